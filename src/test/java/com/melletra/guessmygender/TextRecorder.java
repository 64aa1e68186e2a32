package com.melletra.guessmygender;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.SurfaceView;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/** A canvas that keeps the lines of text drawn on it, with their baselines. */
class TextRecorder extends Canvas {
    /**
     * Keyed by text, so a line drawn twice keeps only its last baseline. Only this drawText
     * overload is recorded.
     */
    final Map<String, Float> lines = new HashMap<>();

    TextRecorder(int width, int height) {
        super(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }

    /** Renders a frame of the view here, under the lock that its own thread draws with. */
    boolean render(SurfaceView view, Consumer<Canvas> render, String line) {
        // The same lock the view's own thread holds while drawing, so the two never draw at once.
        synchronized (view.getHolder()) {
            render.accept(this);
        }
        return lines.containsKey(line);
    }

    @Override
    public void drawText(String text, float x, float y, Paint paint) {
        lines.put(text, y);
    }
}

package com.melletra.guessmygender;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.HashMap;
import java.util.Map;

/** A canvas that keeps the lines of text drawn on it, with their baselines. */
class TextRecorder extends Canvas {
    final Map<String, Float> lines = new HashMap<>();

    TextRecorder(int width, int height) {
        super(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }

    @Override
    public void drawText(String text, float x, float y, Paint paint) {
        lines.put(text, y);
    }
}

// Stand-in, not part of the app: the phone's display, which Robolectric lacks.
package com.melletra.guessmygender.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewTreeObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the phone's display, which Robolectric lacks: a shadow of SurfaceView that gives
 * each SurfaceView a surface the size of the laid-out view. It calls surfaceCreated and
 * surfaceChanged once the view is attached and laid out, and surfaceDestroyed when it is
 * detached; lockCanvas draws on a bitmap of that size, and the last posted frame can be read
 * back. The window's other views are drawn over it with the surface's area left clear, as a
 * phone's compositor shows them.
 */
@Implements(SurfaceView.class)
public class Display extends ShadowSurfaceView {

    @RealObject
    private SurfaceView view;

    private final Holder holder = new Holder();

    public static Display of(SurfaceView view) {
        return (Display) Shadow.extract(view);
    }

    @Implementation
    @Override
    protected void onAttachedToWindow() {
        view.getViewTreeObserver().addOnGlobalLayoutListener(holder);
    }

    @Implementation
    protected void onDetachedFromWindow() {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(holder);
        holder.destroy();
    }

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Implementation
    protected void dispatchDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }

    @Implementation
    protected void draw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }

    /** The last frame posted to the surface, or null before the first. */
    public Bitmap frame() {
        synchronized (holder.frameLock) {
            return holder.frame == null ? null : holder.frame.copy(Bitmap.Config.ARGB_8888, false);
        }
    }

    private class Holder implements SurfaceHolder, ViewTreeObserver.OnGlobalLayoutListener {
        private final List<Callback> callbacks = new CopyOnWriteArrayList<>();
        private final Object frameLock = new Object();
        private volatile Bitmap back;
        private Bitmap frame;

        @Override
        public void onGlobalLayout() {
            int width = view.getWidth();
            int height = view.getHeight();
            if (width <= 0 || height <= 0) {
                return;
            }
            Bitmap surface = back;
            if (surface != null && surface.getWidth() == width && surface.getHeight() == height) {
                return;
            }
            back = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            synchronized (frameLock) {
                frame = null;
            }
            for (Callback callback : callbacks) {
                if (surface == null) {
                    callback.surfaceCreated(this);
                }
                callback.surfaceChanged(this, PixelFormat.RGBA_8888, width, height);
            }
        }

        void destroy() {
            if (back == null) {
                return;
            }
            for (Callback callback : callbacks) {
                callback.surfaceDestroyed(this);
            }
            back = null;
        }

        @Override
        public Canvas lockCanvas() {
            Bitmap surface = back;
            return surface == null ? null : new Canvas(surface);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            Bitmap surface = back;
            if (surface == null) {
                return;
            }
            synchronized (frameLock) {
                if (frame == null || frame.getWidth() != surface.getWidth() || frame.getHeight() != surface.getHeight()) {
                    frame = Bitmap.createBitmap(surface.getWidth(), surface.getHeight(), Bitmap.Config.ARGB_8888);
                }
                frame.eraseColor(Color.TRANSPARENT);
                new Canvas(frame).drawBitmap(surface, 0, 0, null);
            }
        }

        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        /**
         * Always false here. On Android it is true while the surfaceCreated callbacks are running.
         */
        @Override
        public boolean isCreating() {
            return false;
        }

        @Override
        public void setType(int type) {
        }

        /**
         * Ignored here, so the surface always follows the laid-out view size. On Android it fixes
         * the surface buffer's size.
         */
        @Override
        public void setFixedSize(int width, int height) {
        }

        @Override
        public void setSizeFromLayout() {
        }

        /**
         * Ignored here; on Android it sets the surface's pixel format.
         */
        @Override
        public void setFormat(int format) {
        }

        /**
         * Ignored here. On Android it keeps the screen on while the view is shown.
         */
        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }

        @Override
        public Rect getSurfaceFrame() {
            Bitmap surface = back;
            return surface == null ? new Rect() : new Rect(0, 0, surface.getWidth(), surface.getHeight());
        }

        @Override
        public Surface getSurface() {
            // Always null here. On Android the holder returns the view's Surface object.
            return null;
        }
    }
}

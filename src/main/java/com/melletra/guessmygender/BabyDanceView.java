/*
 * Shows a background with three babies rocking in place on a surface, drawn by its own render
 * thread. The surface callbacks start a new thread when the surface appears and stop and join it
 * when the surface goes away. On each loop the thread locks the canvas, calls update to advance
 * the tilt and render to paint, then either sleeps out the rest of MainActivity.FRAME_PERIOD or
 * runs extra updates to catch up. Scaling and positions are worked out once, from the first
 * non-null canvas.
 */
package com.melletra.guessmygender;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class BabyDanceView extends SurfaceView implements  SurfaceHolder.Callback {

    private BabyDanceThread thread;
    private Bitmap babyboy,babynoidea,babygirl,background;
    private int angle=0;
    private int x_position = 0;
    private int y_position = 0;
    private boolean toTheRight = true;
    private boolean isDoDrawSet = false;
    /**
     * Holds the time of the last tilt stamp between update calls; -1 means restamp on the next
     * call.
     */
    long updateTime;

    public BabyDanceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        getHolder().addCallback(this);

        babyboy=BitmapFactory.decodeResource(this.getResources(), R.drawable.babyboy1);
        babygirl=BitmapFactory.decodeResource(this.getResources(), R.drawable.babygirl1);
        babynoidea=BitmapFactory.decodeResource(this.getResources(), R.drawable.babynoidea1);
        // Loaded through LoadBigBitmap rather than BitmapFactory; it is later scaled to fill the
        // canvas.
        background = LoadBigBitmap.load(this.getResources(), R.drawable.background1);

        setFocusable(true);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A fresh thread is made for each surface, since a Thread cannot be started twice and the
        // previous one was joined in surfaceDestroyed.
        thread = new BabyDanceThread(getHolder(), this);
        thread.setRunning(true);
        thread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The surface must not be drawn to after this returns, so it waits for the loop to finish
        // and retries the join if interrupted.
        boolean retry = true;
        thread.setRunning(false);
        while (retry) {
            try {
                thread.join();
                retry = false;
            } catch (InterruptedException e) { }
        }
    }

    public void update(Canvas c) {

        long now = System.currentTimeMillis();
        // Runs before the timing check so updateTime is -1, not 0, on the first frame; it waits for
        // a canvas, since lockCanvas can return null while the surface is not ready.
        if (!isDoDrawSet && c != null) doDrawSet(c);
        if(updateTime==-1) updateTime=now;
        // The tilt steps one degree once more than 15 ms have passed since the stamp, between -3
        // and 3, with one call spent turning at each end.
        if(now>(updateTime + 15)){
            if(toTheRight)
                if (angle<3){angle++;}else{toTheRight=false;}
            else
                if (angle>-3) {angle--;}else{toTheRight=true;}
            updateTime=-1;
        }
    }

    public void render(Canvas c){
        if(c!=null){
            // Clearing first keeps any transparent parts of the background from showing the
            // previous frame.
            c.drawColor(Color.WHITE);
            c.drawBitmap(background, 0, 0 , null);
            doDrawDanceBaby(c);
        }
    }

    private void doDrawSet(Canvas c){

        int w = c.getWidth();
        int h = c.getHeight();

        angle = 0;
        updateTime = -1;

        background=Bitmap.createScaledBitmap(background, w,h, true);
        int newwidth=w*100/540;
        int newheight=w*136/540;

        babyboy=Bitmap.createScaledBitmap(babyboy, newwidth,newheight, true);
        babygirl=Bitmap.createScaledBitmap(babygirl, newwidth,newheight, true);
        babynoidea=Bitmap.createScaledBitmap(babynoidea, newwidth,newheight, true);

        // x_position is the left edge of the centred middle baby; the other two are drawn one
        // width to either side.
        x_position = (w-babyboy.getWidth())/2;
        y_position = (h-babyboy.getHeight())/2;

        isDoDrawSet=true;
    }
    private void doDrawDanceBaby(Canvas c){

        c.drawBitmap(RotateBitmap(babyboy,angle), x_position-babyboy.getWidth()*1, y_position,null);
        c.drawBitmap(RotateBitmap(babynoidea,-angle), x_position, y_position, null);
        c.drawBitmap(RotateBitmap(babygirl,angle), x_position+babyboy.getWidth()*1, y_position,null);
    }

    private Bitmap RotateBitmap(Bitmap source, float angle){
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source,0,0,source.getWidth(),source.getHeight(), matrix, true);
    }

    class BabyDanceThread extends Thread {

        private SurfaceHolder mSurfaceHolder;
        private BabyDanceView gamePanel;
        /**
         * Marked volatile so that setRunning(false) from the UI thread is seen by the loop without
         * locking.
         */
        private volatile boolean running;

        public BabyDanceThread(SurfaceHolder mSurfaceHolder,BabyDanceView mView) {
            this.mSurfaceHolder = mSurfaceHolder;
            this.gamePanel = mView;
        }

        public void setRunning(boolean running){
            this.running=running;
        }

        @Override
        public void run() {
            while (running) {
                Canvas canvas = null;
                try {
                    canvas = mSurfaceHolder.lockCanvas();
                    synchronized (mSurfaceHolder) {
                        long beginTime = System.currentTimeMillis();
                        gamePanel.update(canvas);
                        gamePanel.render(canvas);

                        long timeDiff = System.currentTimeMillis() - beginTime;
                        int sleepTime = (int) (MainActivity.FRAME_PERIOD - timeDiff);
                        if (sleepTime > 0) {
                            try {
                                Thread.sleep(sleepTime);
                            } catch (InterruptedException e) {
                            }
                        }
                        // If a frame took one and a half periods, sleepTime is minus half a period
                        // and one catch-up update makes it positive, so the tilt advances twice
                        // but is drawn once.
                        int framesSkipped = 0;

                        // catch up on missed updates, at most 5 per frame
                        while (sleepTime < 0 && framesSkipped < MainActivity.MAX_FRAME_SKIPS) {
                            // Catch-up updates run while the canvas is still locked, but nothing
                            // is rendered until the next loop.
                            gamePanel.update(canvas);
                            sleepTime += MainActivity.FRAME_PERIOD;
                            framesSkipped++;
                        }
                    }
                }
                finally {
                    // lockCanvas can return null, so only a canvas that was actually locked is
                    // posted; posting in finally releases it even if update or render throws.
                    if (canvas != null) {
                        mSurfaceHolder.unlockCanvasAndPost(canvas);
                    }
                }
            }
        }
    }

}

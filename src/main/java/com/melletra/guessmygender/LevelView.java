/*
 * Shows a full-screen level map on a SurfaceView: a background, three level clouds joined by
 * paths, and a temporary "saving" screen with a rocking baby image. surfaceCreated starts a
 * SurfaceViewThread that repeatedly locks the canvas, calls update then render under the holder's
 * lock, and posts the canvas. surfaceDestroyed stops that thread and waits for it to end. The
 * render thread changes the status TextView only by sending a Message to HandleXMLObjects, which
 * is created on the UI thread and calls back into handleMessage. update sizes and positions
 * everything once the first three clouds have loaded, sets each cloud's mode from levelNr, and,
 * once levelNr reaches 3, finishes the Activity with result 1 after 2.5 s. A tap inside the
 * current level's screen band also finishes it.
 */
package com.melletra.guessmygender;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class LevelView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * A new thread is created on every surfaceCreated, since a finished Thread cannot be started
     * again.
     */
    private SurfaceViewThread thread;

    private Bitmap background;

    private LevelClouds[] levelClouds;
    private int levelNr;

    /**
     * Stays true until setUpSizes finds clouds 0 to 2 loaded and scaled. Until then, update
     * repeats the sizing every frame.
     */
    private boolean setUp;

    /**
     * When true, render draws the baby screen instead of the map. updateLoadingScreen clears it
     * after 4.5 s, and update clears it on the first frame at levelNr 3.
     */
    private boolean loadingScreenOn;
    private long loadingScreenTime;
    private Bitmap baby;
    private int x_positionLoading, y_positionLoading;
    private int angleLoading;
    private boolean toTheRightLoading;
    private long updateTimeLoading;

    /**
     * -1 until update first sees levelNr 3, then the time the 2.5 s countdown to finishing began.
     */
    private long gameTimeWait;

    private TextView mStatusText;

    private Typeface tf;

    public LevelView(Context context, AttributeSet attrs) {
        super(context, attrs);

        getHolder().addCallback(this);

        init(context);

        setFocusable(true);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The Handler is created here on the UI thread, where surfaceCreated runs, so its
        // handleMessage runs on that thread and may touch the TextView.
        thread = new SurfaceViewThread(getHolder(), this, new HandleXMLObjects(this));
        thread.setRunning(true);
        thread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // join is retried after an interruption so this method returns only when the render thread
        // has stopped using the surface.
        boolean retry = true;
        thread.setRunning(false);
        while(retry) {
            try {
                thread.join();
                retry = false;
            } catch (InterruptedException e) { }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // Each touch event is delayed 50 ms on the UI thread before it is handled.
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        switch (me.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The screen is split into horizontal thirds, and only the current level's band
                // reacts. With height 1800, level 0 takes y 0..600, level 1 600..1200 (1800/3*2 is
                // 1200) and level 2 1200..1800.
                if(levelNr == 0) {
                    if((me.getY() <= this.getHeight()/3) && (me.getY() >= 0)) {
                        this.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        // Ends the Activity with result code 1 and an empty Intent.
                        Intent intent = new Intent();
                        ((Activity) getContext()).setResult(1, intent);
                        ((Activity) getContext()).finish();
                        // in order to deal with accessibility.
                        this.performClick();
                    }
                }
                if(levelNr == 1) {
                    if((me.getY() <= this.getHeight()/3*2) && (me.getY() >= this.getHeight() / 3)){
                        this.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        Intent intent = new Intent();
                        ((Activity) getContext()).setResult(1, intent);
                        ((Activity) getContext()).finish();
                        // in order to deal with accessibility.
                        this.performClick();
                    }
                }
                if(levelNr == 2) {
                    if((me.getY() <= this.getHeight()) && (me.getY() >= this.getHeight()/3*2)){
                        this.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        Intent intent = new Intent();
                        ((Activity) getContext()).setResult(1, intent);
                        ((Activity) getContext()).finish();
                        // in order to deal with accessibility.
                        this.performClick();
                    }
                }
                // At level 3 a tap anywhere finishes the Activity.
                if(levelNr == 3) {
                    this.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    Intent intent = new Intent();
                    ((Activity) getContext()).setResult(1, intent);
                    ((Activity) getContext()).finish();
                    // in order to deal with accessibility.
                    this.performClick();
                }
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    /**
     * The background and baby images are decoded here on the calling thread. The four clouds start
     * decoding in the background and are sized later, in update.
     */
    private void init(Context context) {
        background = LoadBigBitmap.load(getResources(),R.drawable.background1);
        levelClouds = new LevelClouds[4];
        levelClouds[0] = new LevelClouds(context,0);
        levelClouds[1] = new LevelClouds(context,1);
        levelClouds[2] = new LevelClouds(context,2);
        levelClouds[3] = new LevelClouds(context,3);
        setUp = true;
        levelNr = 0;
        loadingScreenOn = false;
        baby = BitmapFactory.decodeResource(getResources(), R.drawable.babymausi);
        x_positionLoading = 0;
        y_positionLoading = 0;
        angleLoading = 0;
        toTheRightLoading = true;
        updateTimeLoading = -1;
        gameTimeWait = -1;
    }

    /**
     * Values of 3 or more are stored as 3, and smaller values are stored as given. levelNr indexes
     * levelClouds in update.
     */
    public void setLevelNr(int x) {
        if(x < 3)
            levelNr = x;
        else {
            levelNr = 3;
        }
    }

    public void setLoadingScreen(boolean x) {
        loadingScreenOn = x;
    }

    public void setTextView1(TextView tv) {
        mStatusText = tv;
    }

    /**
     * Static, and it refers to the view only weakly, so queued messages do not keep the view
     * reachable. A message that arrives after the view is gone is dropped.
     */
    static class HandleXMLObjects extends Handler {

        private final WeakReference<LevelView> mView;

        HandleXMLObjects(LevelView view) {
            mView = new WeakReference<LevelView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            LevelView view = mView.get();
            if (view != null) {
                view.handleMessage(msg);
            }
        }
    }

    /**
     * Visibility 0 (View.VISIBLE) shows the text, and any other value hides it as INVISIBLE, so
     * GONE is also shown as INVISIBLE.
     */
    private void handleMessage(Message m) {

        mStatusText.setTypeface(tf);
        mStatusText.setTextColor(TextStyle.getColor());

        int viz = 0;
        if(m.getData().getInt("viz1") != viz)
            viz = View.INVISIBLE;
        mStatusText.setVisibility(viz);

        mStatusText.setText(m.getData().getString("text1"));
    }

    /**
     * Scales the baby to the canvas width, giving 200x272 at width 1080, then centres it and
     * resets the loading timers. It runs every frame while setUp is true, and each run rescales
     * the already scaled image to the same size.
     */
    private void doDrawWaitBabySetUp(Canvas c) {
        int c_w = c.getWidth(), c_h = c.getHeight();
        int b_w = c_w * 100 / 540, b_h = c_w * 136 / 540;
        baby = Bitmap.createScaledBitmap(baby, b_w, b_h, true);

        x_positionLoading = (c_w - baby.getWidth())/2;
        y_positionLoading = (c_h - baby.getHeight())/2;

        angleLoading = 0;
        updateTimeLoading = -1;
        loadingScreenTime = -1;
    }

    /**
     * The baby rocks with the same -3..3 degree, 15 ms stepping as the cloud locks. After 1500*3 =
     * 4500 ms from the first call, the loading screen turns itself off and both timers reset.
     */
    public void updateLoadingScreen() {
        long now = System.currentTimeMillis();
        if(loadingScreenTime == -1)
            loadingScreenTime = now;
        if(now < loadingScreenTime+1500*3) {
            if(updateTimeLoading == -1)
                updateTimeLoading = now;
            if(now > (updateTimeLoading + 15)) {
                if (toTheRightLoading) {
                    if (angleLoading < 3)
                        angleLoading += 1;
                    else
                        toTheRightLoading = false;
                } else {
                    if (angleLoading > -3)
                        angleLoading -= 1;
                    else
                        toTheRightLoading = true;
                }
                updateTimeLoading = -1;
            }
        }
        else {
            loadingScreenOn = false;
            loadingScreenTime = -1;
            updateTimeLoading = -1;
        }
    }

    /**
     * Re-sends the status text through the handler on every frame the loading screen is shown.
     */
    private void doDrawWaitBaby(Canvas c) {
        c.drawColor(Color.WHITE);
        c.drawBitmap(background, 0, 0, null);
        thread.setTextView1Text("SAVING YOUR GUESSES!",View.VISIBLE);
        c.drawBitmap(rotateBitmap(baby,angleLoading), x_positionLoading, y_positionLoading, null);
    }

    private Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * Only clouds 0 to 2 are counted and scaled, and positions are computed once all three report
     * loaded. The background is rescaled on each call until then.
     */
    private void setUpSizes(Canvas c) {
        background = Bitmap.createScaledBitmap(background,c.getWidth(),c.getHeight(),true);
        int clouds_done = 0;
        for (int i = 0; i < 3; i++) {
            if(levelClouds[i].loadingDone) {
                levelClouds[i].setUp(c);
                clouds_done++;
            }
        }
        if(clouds_done == 3) {
            setUpPositions(c);
            setUp = false;
        }
    }

    /**
     * Positions come from the canvas size and the scaled clouds. With a 1080x1920 canvas and
     * 820x472 clouds, cloud 0 lands at x = 540-546 = -6 and y = 480-314 = 166, and its 138-wide
     * lock at -6+820-138-34 = 642.
     */
    private void setUpPositions(Canvas c) {
        int c_w = c.getWidth(), c_h = c.getHeight();
        int x = c_w/2 - levelClouds[0].getWidth()*2/3;
        int y = c_h/4 - levelClouds[0].getHeight()*2/3;
        levelClouds[0].setCloudPosition(x, y);
        levelClouds[0].setLockPosition(x + levelClouds[0].getWidth() - levelClouds[0].getLockWidth() - levelClouds[0].getLockWidth()/4, y + levelClouds[0].getLockHeight()/2);
        levelClouds[0].setPathPosition(levelClouds[0].getWidth()/8, 0);
        levelClouds[0].setCertifiedPosition(x+15, y);

        x = c_w/2 - levelClouds[1].getWidth()*2/5;
        y = c_h/2 - levelClouds[1].getHeight()*2/4;
        levelClouds[1].setCloudPosition(x, y);
        levelClouds[1].setLockPosition(x + levelClouds[1].getWidth() - levelClouds[1].getLockWidth() - levelClouds[1].getLockWidth()/4, y + levelClouds[1].getLockHeight() * 3/4);
        levelClouds[1].setPathPosition(levelClouds[1].getWidth()/9, y - levelClouds[1].getHeight()/2);
        levelClouds[1].setCertifiedPosition(x+20, y);

        x = c_w/2 - levelClouds[2].getWidth()/2;
        y = c_h*2/3;
        levelClouds[2].setCloudPosition(x, y);
        levelClouds[2].setLockPosition(x + levelClouds[2].getWidth() - levelClouds[2].getLockWidth() - levelClouds[2].getLockWidth()/2, y);
        levelClouds[2].setPathPosition(x, y - levelClouds[2].getHeight()*3/8);
        levelClouds[2].setCertifiedPosition(x+20, y);

        // Cloud 3 and its parts are placed at the negated level-2 coordinates, above and left of
        // the visible area when those are positive. The render loops also never draw index 3.
        x = c_w/2 - levelClouds[2].getWidth()/2;
        y = c_h*2/3;
        levelClouds[3].setCloudPosition(-x, -y);
        levelClouds[3].setLockPosition(-x, -y);
        levelClouds[3].setPathPosition(-x, -y);
        levelClouds[3].setCertifiedPosition(-x, -y);

        setUp = false;
    }

    /**
     * Per frame: one-time sizing, the loading-screen timer, then modes. Every cloud below levelNr
     * is set to OVER and cloud levelNr to OPEN, while higher clouds keep LOCKED from loading. With
     * levelNr 2, clouds 0 and 1 are OVER and 2 is OPEN.
     */
    public void update(Canvas c) {
        if(c != null) {
            long gameTimeMillis = System.currentTimeMillis();
            if(setUp) {
                doDrawWaitBabySetUp(c);
                setUpSizes(c);
            }
            if(loadingScreenOn)
                updateLoadingScreen();
            if(!loadingScreenOn)
                thread.setTextView1Text("", View.INVISIBLE);
            for (int i = levelNr; i > 0; i--){
                levelClouds[i-1].setMode(LevelClouds.OVER);
            }
            levelClouds[levelNr].setMode(LevelClouds.OPEN);
            for (int i = 0; i < 4; i++) {
                levelClouds[i].update();
            }
            // On the first frame at level 3 the loading screen is dropped and the countdown
            // starts. 2500 ms later the Activity finishes with result 1.
            if(levelNr == 3) {
                if(gameTimeWait == -1) {
                    loadingScreenOn = false;
                    gameTimeWait = gameTimeMillis;
                }
                if(gameTimeWait + 2500 <= gameTimeMillis) {
                    Intent intent = new Intent();
                    ((Activity) getContext()).setResult(1, intent);
                    ((Activity) getContext()).finish();
                }
            }
        }
    }
    /**
     * All paths are painted before the clouds so the clouds overlap them. The baby screen replaces
     * the whole map while loadingScreenOn is set.
     */
    public void render(Canvas c) {
        if(c != null) {
            if (!loadingScreenOn) {
                c.drawColor(Color.WHITE);
                c.drawBitmap(background, 0, 0, null);
                for (int i = 0; i < 3; i++)
                    levelClouds[i].drawPaths(c);
                for (int i = 0; i < 3; i++)
                    levelClouds[i].draw(c);
            } else {
                doDrawWaitBaby(c);
            }
        }
    }

    public void setTypeface(Typeface typeface) {
        this.tf = typeface;
    }

    class SurfaceViewThread extends Thread {
        private SurfaceHolder mSurfaceHolder;
        private LevelView gamePanel;
        private volatile boolean running;
        private Handler mHandler;

        public SurfaceViewThread(SurfaceHolder mSurfaceHolder, LevelView mView, Handler mHandler) {
            this.mSurfaceHolder = mSurfaceHolder;
            gamePanel = mView;
            this.mHandler = mHandler;
        }

        public void setRunning(boolean running) {
            this.running = running;
        }

        /**
         * The Bundle keys text1 and viz1 are the ones handleMessage reads. Locking the holder here
         * also works when called from inside run's synchronized block, because Java monitors are
         * re-entrant.
         */
        public void setTextView1Text(String text, int visibility) {
            synchronized (mSurfaceHolder) {
                Message msg = mHandler.obtainMessage();
                Bundle b = new Bundle();
                b.putString("text1", text);
                b.putInt("viz1", visibility);
                msg.setData(b);
                mHandler.sendMessage(msg);
            }
        }

        /**
         * Each pass sleeps out whatever remains of MainActivity.FRAME_PERIOD. If a pass overran,
         * up to MAX_FRAME_SKIPS extra update calls run without rendering. A pass taking 2.5
         * periods leaves sleepTime at -1.5 periods, which gives two extra updates (-1.5, then
         * -0.5, then +0.5).
         */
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
                        int sleepTime = (int)(MainActivity.FRAME_PERIOD - timeDiff);
                        if (sleepTime > 0) {
                            try {
                                Thread.sleep(sleepTime);
                            } catch (InterruptedException e) { }
                        }
                        // catch up on missed frames by updating without rendering
                        int framesSkipped = 0;
                        while (sleepTime < 0 && framesSkipped < MainActivity.MAX_FRAME_SKIPS) {
                            gamePanel.update(canvas);
                            sleepTime += MainActivity.FRAME_PERIOD;
                            framesSkipped++;
                        }
                    }
                } finally {
                    // lockCanvas can return null when the surface is not ready. update and render
                    // skip a null canvas, and it is unlocked only when one was obtained.
                    if (canvas != null)
                        mSurfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }
}

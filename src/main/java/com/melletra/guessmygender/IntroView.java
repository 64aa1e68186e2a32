/*
 * Draws the game's animated title screen on a SurfaceView and starts the quiz or credits screen
 * when their buttons are tapped. Once the surface exists, an IntroThread repeatedly locks the
 * canvas and calls update and then render, aiming at 50 frames a second. update advances the
 * hospital, cloud and baby animations and links their state codes into one sequence. On the first
 * frame with a canvas, it also scales the bitmaps to the canvas width and places the buttons.
 * Touches arrive on the UI thread and test against the button rectangles that the drawing thread
 * maintains, while two stored flags decide whether the credits button shows and whether the intro
 * jumps straight to its final screen.
 */
package com.melletra.guessmygender;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class IntroView extends SurfaceView implements SurfaceHolder.Callback {
    
    /**
     * Game loop thread: each pass locks the canvas, runs one update and one render of the view,
     * then paces itself against FRAME_PERIOD.
     */
    public class IntroThread extends Thread {
     
        private final SurfaceHolder mSurfaceHolder;
        private IntroView gamePanel;

        /**
         * Written from the UI thread in surfaceDestroyed and read by this loop; volatile makes the
         * false value visible so the loop ends and join can return.
         */
        private volatile boolean running;
        
        public IntroThread(SurfaceHolder mSurfaceHolder, IntroView mView) {
          this.mSurfaceHolder = mSurfaceHolder;
          this.gamePanel = mView;
        }
        
        public void setRunning(boolean running) {
          this.running = running;
        }
        
        @Override
        public void run() {
          Canvas canvas;

          while(running) {
            canvas = null;
            // lockCanvas can return null when the surface is not usable; update and render then
            // skip their work and the finally block posts nothing.
            try {
              // locking the canvas
              canvas = this.mSurfaceHolder.lockCanvas();
              synchronized (mSurfaceHolder) {
                long beginTime = System.currentTimeMillis();
                
                this.gamePanel.update(canvas);
                this.gamePanel.render(canvas);
                
                long timeDiff = System.currentTimeMillis() - beginTime;
                
                // With FRAME_PERIOD at 20 ms, a frame taking 8 ms sleeps 12 ms; one taking 45 ms
                // gives -25, so the loop below runs two extra updates (-25 to -5 to 15) before the
                // next render.
                int sleepTime = (int) (IntroView.FRAME_PERIOD - timeDiff);
                  
                if (sleepTime > 0) {
                  try {
                    // The sleep happens before the canvas is posted, so the finished frame appears
                    // only after the pacing delay.
                    Thread.sleep(sleepTime);
                  } catch (InterruptedException e) {
                    
                  }
                }
                
                // Bounds the catch-up to MAX_FRAME_SKIPS extra updates per frame, so a very slow
                // frame cannot keep the loop from rendering.
                int skippedFrames = 0;
                
                // catch up on updates when the frame took too long, without rendering
                while (sleepTime < 0 && skippedFrames < MAX_FRAME_SKIPS) {
                  this.gamePanel.update(canvas);
                  sleepTime += IntroView.FRAME_PERIOD;
                  skippedFrames++;
                }
              }
            } finally {
                // Runs even when update or render throws, so the canvas is not left locked.
                if (canvas != null) {
                  this.mSurfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
          }
        }
      }
    
    private static final int MAX_FPS = 50;

    /**
     * Integer division gives 20 ms per frame at 50 frames a second.
     */
    private static final int FRAME_PERIOD = 1000 / MAX_FPS;

    private static final int MAX_FRAME_SKIPS = 5;

    private HospitalScreams mHospitalScreams;
    
    private BabyDance mBabyDance;
    
    private MovingClouds mMovingClouds;
    
    /**
     * Replaced in buttonsSetUp by copies scaled to the canvas; until then they keep their loaded
     * size, and a touch in that window is tested against the unscaled buttons at position 0,0.
     */
    private Bitmap background, button_start, button_credits;
    
    private Bitmap baby;
    
    private Paint  paint1, paint2, paintLoadingScreen;
    
    /**
     * Canvas pixels. The y values are fixed when the buttons are set up, and the x values are
     * recomputed on every update from the dance's centre; marginTopText is the baseline of the
     * first title line and stays 0 unless setMarginTopText is called.
     */
    private int button_start_x, button_start_y, button_credits_x, button_credits_y, marginTopText;
    
    /**
     * When buttons_isSet is false, the next update rescales the bitmaps and places the buttons;
     * loadingScreen switches render to the rocking-baby screen once the start button is hit.
     */
    private boolean buttons_isSet, showTitle, loadingScreen, toTheRightLoading;

    /**
     * Both are read from preferences in init: showCredits gates both drawing and hit-testing of
     * the credits button, and quitAgain selects the final-screen render.
     */
    private boolean  quitAgain, showCredits;
    
    private IntroThread thread;
    
    private SharedPreferences data;
    
    /**
     * Top-left corner of the loading baby and its tilt in degrees, which updateLoadingScreen keeps
     * between -3 and 3.
     */
    private int x_positionLoading, y_positionLoading, angleLoading;
    
    /**
     * updateTimeLoading holds the start of the current loading tick, or -1 when no tick is being
     * timed.
     */
    long updateTimeLoading, loadingScreenTime;
    
    /**
     * Two-argument constructor used when the view is inflated from a layout; the drawing thread
     * starts later, when the surface is created.
     */
    public IntroView(final Context context, AttributeSet attrs) {
        super(context, attrs);
         
        // adding the callback (this) to the surface holder to intercept events
        getHolder().addCallback(this);
        
        init(context);
        
        // make the view focusable so it can handle events
        setFocusable(true);
    }
    
    /**
     * Loads the bitmaps at their resource size and builds the paints; scaling to the screen waits
     * for update because the canvas size is not known yet.
     */
    private void init(final Context context) {
        
        // Uses the same preference file as MainActivity.filename; "credits" and "quitAgain" count
        // as false when absent.
        data = context.getSharedPreferences(MainActivity.filename, Context.MODE_PRIVATE);
               
        showCredits = data.getBoolean("credits", false);
        quitAgain = data.getBoolean("quitAgain", false);
        
        background = LoadBigBitmap.load(getResources(), R.drawable.background1);
        button_start = LoadBigBitmap.load(getResources(), R.drawable.button_start);
        button_credits = LoadBigBitmap.load(getResources(), R.drawable.button_credits);

        mHospitalScreams = new HospitalScreams(LoadBigBitmap.load(getResources(), R.drawable.hospital0),
                                               LoadBigBitmap.load(getResources(), R.drawable.weewee1),
                                               LoadBigBitmap.load(getResources(), R.drawable.weewee2));
        
        mBabyDance= new BabyDance(LoadBigBitmap.load(getResources(), R.drawable.babynoidea1),
                                  LoadBigBitmap.load(getResources(), R.drawable.babynoidea1),
                                  LoadBigBitmap.load(getResources(), R.drawable.babynoidea1));
        
        mMovingClouds = new MovingClouds(context);

        buttons_isSet = false;
        loadingScreen = false;
        showTitle = false;
        
        // paint1 draws the two large title lines and paint2 draws the subtitle; both use the game
        // font and colour from TextStyle.
        Typeface tf = Typeface.createFromAsset(context.getResources().getAssets(), TextStyle.getFont());
       
        paint1 = new Paint();
        paint1.setTypeface(tf);
        paint1.setTextSize(getResources().getDimension(R.dimen.textsize35));
        paint1.setAntiAlias(true);
        paint1.setColor(TextStyle.getColor());
        
        paint2 = new Paint();
        paint2.setTypeface(tf);
        paint2.setTextSize(getResources().getDimension(R.dimen.textsize30));
        paint2.setAntiAlias(true);
        paint2.setColor(TextStyle.getColor());
        
        // Decoded directly rather than through LoadBigBitmap, then scaled in doDrawWaitBabySetUp.
        baby = BitmapFactory.decodeResource(getResources(), R.drawable.babymausi);
        
        paintLoadingScreen = new Paint();
        paintLoadingScreen.setAntiAlias(true);
        paintLoadingScreen.setColor(TextStyle.getColor());
        paintLoadingScreen.setTypeface(Typeface.createFromAsset(context.getResources().getAssets(), TextStyle.getFont()));
        
        x_positionLoading = 0;
        y_positionLoading = 0;
        angleLoading = 0;
        toTheRightLoading = true;
        updateTimeLoading = -1;
    }
    
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        
        // A new thread is made for each surface, since the previous one was joined in
        // surfaceDestroyed and a Thread cannot be started twice.
        thread = new IntroThread(getHolder(), this);
        
        thread.setRunning(true);
        thread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        
        // Stops the loop and blocks until the thread has exited, retrying join after an interrupt,
        // so no frame is drawn to the surface after this returns.
        boolean retry = true;
     
        thread.setRunning(false);
     
        while (retry) {
          try {
            thread.join();
            retry = false;
          } catch (InterruptedException e) {
              // try again and again
          }
        }
        
    }
    
    public void setMarginTopText(int m){
        marginTopText = m;
    }
    
    public void setPaint1TextSize(float s){
        paint1.setTextSize(s);
    }
    
    public void setPaint2TextSize(float s){
        paint2.setTextSize(s);
        // The loading label shares paint2's size; paintLoadingScreen gets no other size, so until
        // this is called it uses Paint's default.
        paintLoadingScreen.setTextSize(s);
    }
    
    /**
     * Puts the intro straight into its end state: full title, hospital gone, babies placed by
     * setBabyDanceHere. It also clears the stored flag so the shortcut happens once.
     */
    private void setQuitAgain(){
             showTitle = true;
             mHospitalScreams.setTitleState(HospitalScreams.STATE_TITLE3);
             mHospitalScreams.setScreaming(false);
             mHospitalScreams.setState(HospitalScreams.STATE_GONE);
             mBabyDance.setBabyDanceHere();
             // Makes buttonsSetUp run (again) in this update, under the dance's new place.
             buttons_isSet = false;
             SharedPreferences.Editor editor = data.edit();
             editor.putBoolean("quitAgain", false);
             editor.apply();
    }
    
    @Override
    public boolean onTouchEvent(final MotionEvent me) {

        try {
          // Every touch event holds the UI thread for 50 ms before it is handled.
          Thread.sleep(50);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
       }
        
        // Only ACTION_DOWN is handled; every other action is consumed by returning true with no
        // effect.
        switch(me.getAction()) {
        case MotionEvent.ACTION_DOWN:

            // Inclusive hit test on the start button's rectangle, using the positions and sizes
            // the drawing thread last set.
            if(me.getX() >= button_start_x && me.getX() <= button_start_x + button_start.getWidth() && me.getY() >= button_start_y && me.getY() <= button_start_y + button_start.getHeight()) {
                
                performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                // From here on, render shows the loading screen until the activity is gone.
                loadingScreen = true;
               
                // Copies the stored "done" flag into "init", with an absent "done" counting as
                // true: done=false writes init=false, and anything else writes init=true.
                if(!data.getBoolean("done", true)){
                    SharedPreferences.Editor editor = data.edit();
                    editor.putBoolean("init", false);
                    editor.apply();
               }else{
                   SharedPreferences.Editor editor = data.edit();
                   editor.putBoolean("init", true);
                   editor.apply();
               }
               
               ((Activity)getContext()).startActivity(new Intent("com.melletra.guessmygender.QUIZ"));
               ((Activity)getContext()).finish();    
            }
            
            // Tested independently of the start button, and only while the credits button is
            // shown.
            if(showCredits && me.getX() >= button_credits_x && me.getX() <= button_credits_x + button_credits.getWidth() && me.getY() >= button_credits_y && me.getY() <= button_credits_y + button_credits.getHeight()) {
                
                performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                ((Activity)getContext()).startActivity(new Intent("com.melletra.guessmygender.CREDITS"));
             
           }
            
           // Reports a click on every ACTION_DOWN, whether or not a button was hit.
           this.performClick();
            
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
     * Scales the loading baby in proportion to the canvas width and centres it; on a
     * 1080-pixel-wide canvas it becomes 200 by 272 pixels.
     */
    private void doDrawWaitBabySetUp(final Canvas c){  
        int cWidth = c.getWidth();
        int cHeight = c.getHeight();
        
        int x = (cWidth*100)/540;
        int y = (cWidth*136)/540;
        baby = Bitmap.createScaledBitmap(baby, x, y, true);
        x_positionLoading = (cWidth - baby.getWidth()) / 2;
        y_positionLoading = (cHeight - baby.getHeight()) / 2;
        angleLoading = 0 ;
        updateTimeLoading = -1;
        loadingScreenTime = -1;
    }

    /**
     * Rocks the loading baby one degree per tick between -3 and 3. Because the timestamp is reset
     * to -1 after each step, one call only starts the timer and a later call more than 15 ms after
     * it makes the step. At 20 ms per frame the angle therefore changes every second frame, and at
     * either end the direction flips on a tick of its own without moving.
     */
    public void updateLoadingScreen(){
        
        long now = System.currentTimeMillis();

        if(updateTimeLoading == -1){
            updateTimeLoading = now;
        }
        
        if (now > updateTimeLoading + 15) {
           
            if(toTheRightLoading){
                
                if(angleLoading < 3){
                    angleLoading++;
                }else{
                    toTheRightLoading = false;
                }
                
            }else{
                
                if(angleLoading > -3){
                    angleLoading--;
                }else{
                    toTheRightLoading = true;
                }
            }
            updateTimeLoading = -1;
       }
    }
    
   /**
    * Paints white and the background again, then the label centred with its baseline two text
    * sizes from the top, then the tilted baby at the corner fixed in doDrawWaitBabySetUp.
    */
   private void doDrawWaitBaby(final Canvas c){
       
        c.drawColor(Color.WHITE);
        c.drawBitmap(background, 0, 0, null);

        c.drawText("LOADING", (c.getWidth() - paintLoadingScreen.measureText("LOADING"))/2, 2*paintLoadingScreen.getTextSize(), paintLoadingScreen);
        c.drawBitmap(rotateBitmap(baby,angleLoading), x_positionLoading, y_positionLoading, null);
        
    }
   
   /**
    * Returns a new rotated copy whose bounds grow to hold the turned image, so tilted frames are
    * slightly larger than the upright one but are drawn at the same corner.
    */
   private Bitmap rotateBitmap(Bitmap source, float angle) {
       
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
   }
    
    /**
     * Scales everything against a 540-pixel-wide reference: start is 173 by 80 there, so 346 by
     * 160 on a 1080-wide canvas, and credits goes from 100 by 45 to 200 by 90. Start sits 1.5
     * button heights below the dance's baseline (baseline + 240 at 1080), and credits sits one
     * start height plus half its own height below that (+160 + 45).
     */
    private void buttonsSetUp(final Canvas c){
        int cWidth = c.getWidth();
        int cHeight = c.getHeight();
        
        doDrawWaitBabySetUp(c);
        
        background = Bitmap.createScaledBitmap(background, cWidth, cHeight, true);
        
        int x = (cWidth*173)/540;
        int y = (cWidth*80)/540;
        button_start = Bitmap.createScaledBitmap(button_start, x, y, true);
        
        x = (cWidth*100)/540;
        y = (cWidth*45)/540;
        button_credits = Bitmap.createScaledBitmap(button_credits, x, y, true);
        
        button_start_y = mBabyDance.getBaseline() + button_start.getHeight() + (button_start.getHeight()/2) ;        
        button_credits_y = button_start_y + (button_credits.getHeight()/2) + button_start.getHeight() ;
        
        buttons_isSet = true;
    }
    
    /**
     * Runs every frame, so the buttons move sideways with the dance's centre; the full setup runs
     * only while buttons_isSet is false.
     */
    private void updateButtonPositions(final Canvas c){
        
        if(!buttons_isSet){
            buttonsSetUp(c);
        }
        
        button_start_x = mBabyDance.getCenterX() - (button_start.getWidth()/2);  
        button_credits_x = mBabyDance.getCenterX() - (button_credits.getWidth()/2);   
    }
    
    /**
     * The intro is driven by state codes: STATE_TITLE0 turns the title on, STATE_TITLE4 sends the
     * hospital to STATE_LEAVING, which starts the babies coming, and once they have arrived they
     * are held in STATE_BABYDANCE.
     */
    public void update(final Canvas c) {
        
        // Skips the frame when the canvas lock failed.
        if(c != null){
            
            if(loadingScreen){
                updateLoadingScreen();
            }
            
            // The components advance first, so the checks below see this frame's states.
            mHospitalScreams.update(c);
            mMovingClouds.update(c);
            mBabyDance.update(c);
            
            // quitAgain stays true for the final screen's render; the shortcut is applied once,
            // while the stored flag is still set, after the first updates have set up the
            // hospital and the dance, which would otherwise undo it.
            if(quitAgain && data.getBoolean("quitAgain", false)){
                setQuitAgain();
            }
            
            // The title appears once the hospital reaches STATE_TITLE0; showTitle is never cleared
            // afterwards.
            if(mHospitalScreams.getTitleState() == HospitalScreams.STATE_TITLE0 ){
                showTitle = true;
            }
            
            if(mHospitalScreams.getTitleState() == HospitalScreams.STATE_TITLE4 ){
                mHospitalScreams.setState(HospitalScreams.STATE_LEAVING);
            }
            
            // Checked every frame, so BabyDance is set to STATE_COMING for as long as the hospital
            // stays leaving; once isHere is true, the check below overrides it with
            // STATE_BABYDANCE in the same update.
            if(mHospitalScreams.getState() == HospitalScreams.STATE_LEAVING ){
                mBabyDance.setState(BabyDance.STATE_COMING);
            }
            
            if(mBabyDance.isHere){
                mBabyDance.setState(BabyDance.STATE_BABYDANCE);
            }
                   
            updateButtonPositions(c);
        }

    }

    /**
     * Picks one of three screens: loading once start was tapped, the finished title screen when
     * quitAgain was stored, and otherwise the animated intro.
     */
    public void render(final Canvas c) {
        
        if (c != null){
            
            c.drawColor(Color.WHITE);
            c.drawBitmap(background, 0, 0, null);
            
            if(loadingScreen){
                doDrawWaitBaby(c);
            }else if(quitAgain){
                mMovingClouds.draw(c);
                c.drawText("GUESS MY",(c.getWidth() - paint1.measureText("GUESS MY"))/2,marginTopText,paint1);
                c.drawText("GENDER",(c.getWidth() - paint1.measureText("GENDER"))/2,marginTopText+paint1.getTextSize(),paint1);
                // The subtitle's baseline is two paint1 text sizes plus two thirds of the top
                // margin.
                c.drawText("* THE GAME *",(c.getWidth() - paint2.measureText("* THE GAME *"))/2,paint1.getTextSize()*2+(marginTopText*2/3),paint2);
                mBabyDance.draw(c);
                c.drawBitmap(button_start, button_start_x, button_start_y, null);
                if(showCredits){
                    c.drawBitmap(button_credits, button_credits_x, button_credits_y, null);
                }
            }else{
                mHospitalScreams.draw(c);
                mMovingClouds.draw(c);
                mBabyDance.draw(c);
                
                // The title builds up with the hospital's title state; STATE_TITLE0 draws "GUESS"
                // but centres it by the width of "GUESS MY", so the word stays put when "MY" is
                // added.
                if(showTitle){
                    
                    switch (mHospitalScreams.getTitleState()){
                    
                        case HospitalScreams.STATE_TITLE0:
                            c.drawText("GUESS",(c.getWidth() - paint1.measureText("GUESS MY"))/2,marginTopText,paint1);
                            break;
                    
                        case HospitalScreams.STATE_TITLE1:
                            c.drawText("GUESS MY",(c.getWidth() - paint1.measureText("GUESS MY"))/2,marginTopText,paint1);
                            break;
                            
                        case HospitalScreams.STATE_TITLE2:
                            c.drawText("GUESS MY",(c.getWidth() - paint1.measureText("GUESS MY"))/2,marginTopText,paint1);
                            c.drawText("GENDER",(c.getWidth() - paint1.measureText("GENDER"))/2,marginTopText+paint1.getTextSize(),paint1);
                            break;
                            
                        case HospitalScreams.STATE_TITLE3:
                            c.drawText("GUESS MY",(c.getWidth() - paint1.measureText("GUESS MY"))/2,marginTopText,paint1);
                            c.drawText("GENDER",(c.getWidth() - paint1.measureText("GENDER"))/2,marginTopText+paint1.getTextSize(),paint1);
                            c.drawText("* THE GAME *",(c.getWidth() - paint2.measureText("* THE GAME *"))/2,paint1.getTextSize()*2+(marginTopText*2/3),paint2);
                            break;
                            
                        case HospitalScreams.STATE_TITLE4:
                            c.drawText("GUESS MY",(c.getWidth() - paint1.measureText("GUESS MY"))/2,marginTopText,paint1);
                            c.drawText("GENDER",(c.getWidth() - paint1.measureText("GENDER"))/2,marginTopText+paint1.getTextSize(),paint1);
                            c.drawText("* THE GAME *",(c.getWidth() - paint2.measureText("* THE GAME *"))/2,paint1.getTextSize()*2+(marginTopText*2/3),paint2);     
                            break;
                    }
                }
                    
                // The buttons are drawn in every intro state, including before the babies have
                // arrived.
                c.drawBitmap(button_start, button_start_x, button_start_y, null);
                if(showCredits){
                    c.drawBitmap(button_credits, button_credits_x, button_credits_y, null);
                }
            }
        }
    }
}

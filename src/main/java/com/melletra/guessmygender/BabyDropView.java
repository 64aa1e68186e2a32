/*
 * Plays a staged end sequence on a SurfaceView: a rocking waiting baby, the stored girl, boy and
 * no-idea guess counts shown as falling baby icons with a text tally, a full field of falling
 * babies that blink through random genders and then dance, a line-by-line text over clouds and a
 * hospital, and finally a launch of the take-picture activity. While the surface exists, a
 * BabyDropThread calls update and then render at up to 50 frames per second, and both switch on
 * newselection, the stage index. Touches, timers and completion checks move that index forward.
 * Per-stage set-up methods run once, guarded by boolean flags, before the draw methods use the
 * positions they compute. Text for the two TextViews goes from the game thread through a Handler
 * to the UI thread, while onTouchEvent on the UI thread reads and writes the same flags and stage
 * index as the game thread.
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
import java.util.Locale;
import java.util.Random;

public class BabyDropView extends SurfaceView implements SurfaceHolder.Callback
{
	/**
	 * Replaced by a new thread each time the surface is created and stopped in surfaceDestroyed.
	 */
	private BabyDropThread thread;
	/**
	 * next1 is the step of the tally text in doDrawONE and repeat counts frames within a step; the
	 * *There fields count babies released per group; buttonx and buttony are the top-left corner
	 * of the ok button, computed in setSizes.
	 */
	private int max_babies, girl, boy, noidea, repeat, p, next1, newselection, babygirlThere, babyboyThere, babynoideaThere, buttonx, buttony;
	int rows, newrow;
	/**
	 * Static and indexed 0, 1, 2 in the same order as the values passed to the Baby constructors,
	 * so getBabyPic can serve it without an instance.
	 */
	private static Bitmap[] babyPic;
	private Baby[] babyGirl, babyBoy, babyNoIdea;
	private Bitmap next_button, background, hospital, baby;
	private Paint paint1, paint2;
	private Typeface tf;
	private Random generator;
	private HospitalScreams2 mHospitalScreams2;
	private MovingClouds mMovingClouds;
	private TextView mStatusText, mHospitalText;
	/**
	 * showLoadingScreen and isDrawONEDone are what update uses to re-enable screenIsClickable
	 * after a touch has cleared it.
	 */
	private boolean screenIsClickable, isDrawONESet, isDrawTWOSet, isDrawONEDone, isDrawHospitalSet, showLoadingScreen, doDrawWaitBabySet, toTheRightLoading, sizesSet, blinkingDone;
	boolean newSentence;
	/**
	 * The loading fields drive the rocking baby; textposition is the top offset of the tally text,
	 * and zero means that text has not started.
	 */
	private int x_positionLoading, y_positionLoading, angleLoading, textposition, blinkCounter;
	long updateTimeLoading, updateTextTime;
	String text;
	private String textpart;
	/**
	 * timeBefore belongs to wait(int) and before to the hold after blinking; -1 means no start
	 * time has been taken yet.
	 */
	private long timeBefore, before;

	//selection values used in update() and render()
	public static final int LOADING_SCREEN_ONE = 0;
	/**
	 * Values 1, 4 and 9 have no constant; render handles them as 1600 ms pauses through wait(int).
	 */
	public static final int SEE_YOUR_GUESSES = 2;
	public static final int LOADING_SCREEN_TWO = 3;
	public static final int SEE_RESULTS_ONE = 5;
	public static final int SEE_RESULTS_TWO = 6;
	public static final int SEE_RESULTS_TEXT = 7;
	public static final int GENDER_QUITTER = 8;
	
	//this constructor gets called when the view is inflated from a layout
	public BabyDropView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Registering the callback makes surfaceCreated and surfaceDestroyed start and stop the
		// game thread.
		getHolder().addCallback(this);
		screenIsClickable = false;
		initializeStuff(context);
		setFocusable(true);
	}
	
	/**
	 * Method to initialize stuff which is necessary for the BabyDrop game
	 * @param context
	 */
	private void initializeStuff(Context context)
	{
		// Girl and boy arrays hold this many babies because the results stage fills every slot;
		// the tally stage indexes them only up to the stored counts, which must stay within this
		// size.
		max_babies = 144;
		// Counts default to 0 when a key is missing, which leaves that group empty in the tally
		// stage.
		SharedPreferences settings = context.getSharedPreferences(MainActivity.filename, Context.MODE_PRIVATE);
		girl = settings.getInt("girl", 0);
		boy = settings.getInt("boy", 0);
		noidea = settings.getInt("noidea", 0);
		
		background = LoadBigBitmap.load(getResources(), R.drawable.background1);
		next_button = LoadBigBitmap.load(getResources(), R.drawable.button_ok);
		babyPic = new Bitmap[3];
		babyPic[0] = LoadBigBitmap.load(getResources(), R.drawable.babygirl1_s); babyPic[2] = LoadBigBitmap.load(getResources(), R.drawable.babynoidea1_s);babyPic[1] = LoadBigBitmap.load(getResources(), R.drawable.babyboy1_s); 
		// The no-idea array is sized to its stored count, since only the tally stage draws no-idea
		// babies.
		babyGirl = new Baby[max_babies];
		for(int i = 0; i < max_babies; i++) { babyGirl[i] = new Baby(0); }
		babyNoIdea = new Baby[noidea];
		for(int i = 0; i < noidea; i++) { babyNoIdea[i] = new Baby(2); }
		babyBoy = new Baby[max_babies];
		for(int i= 0 ; i < max_babies; i++) { babyBoy[i] = new Baby(1); }
		hospital = BitmapFactory.decodeResource(getResources(), R.drawable.hospital1);
		baby = BitmapFactory.decodeResource(getResources(), R.drawable.babymausi);
		
		mMovingClouds = new MovingClouds(context);
		mHospitalScreams2 = new HospitalScreams2(context);
		next1 = 0;
		repeat = 0;
		isDrawONESet = false; isDrawTWOSet = false; isDrawONEDone = false; isDrawHospitalSet = false;
		generator = new Random();
		// The same typeface is applied to both paints here and to the TextViews in handleMessage.
		tf = Typeface.createFromAsset(context.getResources().getAssets(), TextStyle.getFont());
		paint1 = new Paint(); paint1.setTypeface(tf); paint1.setTextSize(getResources().getDimension(R.dimen.textsize35)); paint1.setAntiAlias(true); paint1.setColor(TextStyle.getColor());
		paint2 = new Paint(); paint2.setTypeface(tf); paint2.setTextSize(getResources().getDimension(R.dimen.textsize30)); paint2.setAntiAlias(true); paint2.setColor(TextStyle.getColor());
		showLoadingScreen = false; doDrawWaitBabySet = false;
		x_positionLoading = 0; y_positionLoading = 0; angleLoading = 0; toTheRightLoading = true; updateTimeLoading = -1;
		newselection = 0;
		sizesSet = false;
		textposition = 0;
		timeBefore = -1; before = -1; blinkingDone = false; blinkCounter = 0;
		textpart = "";
	}

	/**
	 * paint1's size sets textposition in drawTextCase0, and paint2's size sets the line spacing p,
	 * so changing them moves the whole tally.
	 */
	public void setPaint1TextSize(float f)
	{
		paint1.setTextSize(f);
	}
	
	public void setPaint2TextSize(float f)
	{
		paint2.setTextSize(f);
	}
	
	public void setTextView1(TextView t)
	{
		mStatusText = t;
	}
	
	public void setTextView2(TextView t)
	{
		mHospitalText = t;
	}
	
	/* Callback invoked when the surface dimensions change. */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	/**
	 * A Java Thread cannot be restarted, so every new surface gets a fresh thread; the Handler is
	 * built here on the UI thread, which makes handleMessage run there.
	 */
	public void surfaceCreated(SurfaceHolder holder)
	{
		//Tell the thread of the game panel that it can run now
		thread = new BabyDropThread(getHolder(), this, new HandleXMLObjects(this));
		thread.setRunning(true);
		thread.start();
	}

	/**
	 * join is retried until it completes, so the surface is not released while the thread may
	 * still be drawing on it.
	 */
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		//Tell the thread to shut down and wait for it to finish
		boolean retry = true;
		thread.setRunning(false);
		while(retry)
		{
			try
			{
				thread.join();
				retry = false;
			}
			catch (InterruptedException e)
			{
				//try again
			}
		}
	}

	/**
	 * Receives the messages sent from the thread and passes them on to the view
	 */
	static class HandleXMLObjects extends Handler
	{
		/**
		 * The weak reference keeps queued messages from holding the view alive; once the view is
		 * collected, messages are dropped.
		 */
		private final WeakReference<BabyDropView> mView; 

		HandleXMLObjects(BabyDropView view)
		{
			mView = new WeakReference<BabyDropView>(view);
		}
		@Override
		public void handleMessage(Message msg)
		{
			BabyDropView view = mView.get();
			if(view != null)
			{
				view.handleMessage(msg);
			}
		}
	};

	/**
	 * 
	 * @param msg
	 * private method to handle the message delivered by the child thread.
	 * deciding what to do with the textview depending on the case.
	 * 
	 */
	private void handleMessage(Message msg)
	{
		// Each message carries the text of one view only; the other view keeps what it shows.
		int visibility;
		// Any visibility value other than VISIBLE, GONE included, becomes INVISIBLE. mStatusText
		// and mHospitalText must be supplied through setTextView1 and setTextView2 before the
		// thread sends messages.
		if(msg.getData().containsKey("text1"))
		{
			mStatusText.setTypeface(tf); mStatusText.setTextColor(TextStyle.getColor());
			if(View.VISIBLE == msg.getData().getInt("viz1")) { visibility = View.VISIBLE; }
			else { visibility = View.INVISIBLE; }
			mStatusText.setVisibility(visibility);
			mStatusText.setText(msg.getData().getString("text1"));
		}
		
		if(msg.getData().containsKey("text2"))
		{
			mHospitalText.setTypeface(tf); mHospitalText.setTextColor(TextStyle.getColor());
			if(View.VISIBLE == msg.getData().getInt("viz2")) { visibility = View.VISIBLE; }
			else { visibility = View.INVISIBLE; }
			mHospitalText.setVisibility(visibility);
			mHospitalText.setText(msg.getData().getString("text2"));
		}
	}
	
	/**
	 * Runs the frame loop that drives update and render, and is the only path by which the game
	 * code changes the TextViews.
	 */
	class BabyDropThread extends Thread
	{
		/////////////////////////////////////////
	    private final SurfaceHolder mSurfaceHolder;	    
		private Handler mHandler;
		/////////////////////////////////////////
		private volatile boolean running;
		private BabyDropView gamePanel;

		public BabyDropThread(SurfaceHolder surfaceHolder, BabyDropView gamePanel, Handler handler)
		{
			this.mSurfaceHolder = surfaceHolder;
			this.gamePanel = gamePanel;
			this.mHandler = handler;
		}

		public void setRunning(boolean running)
		{
			this.running = running;
		}

		/**
		 * here we do our infinite loop which will generate all it needed. like new positions and so on.
		 */
		@Override
		public void run()
		{
			Canvas canvas;
			long beginTime;
			long timeDiff;
			int sleepTime;
			int framesSkipped;

			// Checked once per frame, so after setRunning(false) the current frame finishes before
			// the loop ends.
			while (running)
			{
				canvas = null;
				//try locking the canvas for exclusive pixel editing in the surface
				try
				{
					// lockCanvas can return null, for example while the surface is going away;
					// update and render both skip their work on a null canvas.
					canvas = this.mSurfaceHolder.lockCanvas();
					synchronized(mSurfaceHolder)
					{
						beginTime = System.currentTimeMillis();
						framesSkipped = 0; //resetting framesSkipped
						//update game state
						this.gamePanel.update(canvas);
						//render state to the screen
						//draws the canvas on the panel
						this.gamePanel.render(canvas);

						//calculate the time required to draw the frame in ms
						timeDiff = System.currentTimeMillis() - beginTime;

						// The frame budget is 1000/50 = 20 ms; a frame that took 8 ms leads to a
						// 12 ms sleep.
						int MAX_FPS = 50;
						//calculate the time it should sleep to meet the needed fps
						sleepTime = (int)(1000/MAX_FPS-timeDiff);

						//if sleepTime > 0 we're OK
						if(sleepTime > 0)
						{
							//send the thread to sleep
							try
							{
								Thread.sleep(sleepTime);
							}
							catch (InterruptedException e)
							{}
						}

						// When a frame overruns, extra updates run without drawing. Example: 45 ms
						// taken gives sleepTime -25, then -5 after one update and 15 after a
						// second, so two catch-up updates run. Each catch-up also advances
						// frame-counted state such as blinkCounter and the tally steps.
						int MAX_FRAME_SKIPS = 5;
						//if sleepTime < 0 we need to skip frames to catch up
						while (sleepTime < 0 && framesSkipped < MAX_FRAME_SKIPS)
						{
							//update without rendering
							this.gamePanel.update(canvas);
							//add frame period to check if in next frame
							sleepTime += (1000/MAX_FPS);
							framesSkipped++;
						}

					}
				}
				finally
				{
					// Posting only a canvas that was locked keeps the surface usable even if
					// update or render threw.
					if (canvas != null)
					{
						//in case of an exception the surface is not left in an unsuitable state
						this.mSurfaceHolder.unlockCanvasAndPost(canvas);
					}
				}
			}
		}
		
		public void setTextView1Text(String text, int visibility)
		{
			// Each call sends a separate message that carries only one view's keys, which
			// handleMessage relies on to leave the other view alone.
			synchronized(mSurfaceHolder)
			{
				Message msg = mHandler.obtainMessage();
				Bundle b = new Bundle();
				b.putString("text1", text);
				b.putInt("viz1", visibility);
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		}
		
		public void setTextView2Text(String text, int visibility)
		{
			synchronized(mSurfaceHolder)
			{
				Message msg = mHandler.obtainMessage();
				Bundle b = new Bundle();
				b.putString("text2", text);
				b.putInt("viz2", visibility);
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent me)
	{
		boolean eventhandled = false;
		// screenIsClickable is cleared on every handled press and set again by update on the game
		// thread, so one press cannot act on two stages.
		if(screenIsClickable)
		{
			//sometimes screenIsClickable doesn't get set early enough. waiting is needed.
			try { Thread.sleep(50); }
			catch (InterruptedException e) { e.printStackTrace(); }
			
			
			// On a loading screen a press moves to the following pause stage (1 or 4) and hides
			// the status text. This branch leaves eventhandled false, so Android sends no further
			// events of that gesture to the view.
			if(showLoadingScreen == true && me.getAction() == MotionEvent.ACTION_DOWN)
			{
				screenIsClickable = false;
				performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

				showLoadingScreen = false;
				thread.setTextView1Text("", View.INVISIBLE);
				setSelection(getSelection() + 1); //let's set the next selection.
			}
			// isDrawONEDone is set only once the ok button is drawn at the end of the tally, and a
			// press there jumps to the second loading screen.
			if(isDrawONEDone == true)
			{
				eventhandled = true;
				switch(me.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						screenIsClickable = false;
						performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
	
						setDrawONEDone(false);
						if(getSelection() == SEE_YOUR_GUESSES)
						{
							setSelection(LOADING_SCREEN_TWO);
						}
						//we have to call super.performClick() overriding the method (see below) in order to meet all touchscreen compatibility
						performClick();
						break;
				}
			}
		}
	    // True only for presses taken while the tally is finished.
	    return eventhandled;
	}
	
	/**
	 * Called when a click is performed. Calls super.performClick().
     *
     * @return always true
	 */
	public boolean performClick()
	{
		super.performClick();
		return true;
	}
	
	/**
	 * Runs once on the first non-null canvas; all sizes scale from a 540-pixel-wide layout and use
	 * the width for heights too, which keeps aspect ratios.
	 */
	private void setSizes(int w, int h)
	{
		background = Bitmap.createScaledBitmap(background, w, h, true);
		
		// Example for w = 1080: baby icons 74 by 100, hospital 680 by 1138, button 160 by 94,
		// waiting baby 200 by 272.
		int newW = 37*w/540, newH = 50*w/540;
		for(int i = 0; i < 3; i++) { babyPic[i] = Bitmap.createScaledBitmap(babyPic[i], newW, newH, true); }
		
		newW = 340*w/540; newH = 569*w/540;
		hospital = Bitmap.createScaledBitmap(hospital, newW, newH, true);
		newW = 80*w/540; newH = 47*w/540;
		next_button = Bitmap.createScaledBitmap(next_button, newW, newH, true);
		// The button is centered horizontally and starts half its height below the line one
		// seventh of the hospital height above the bottom; for h = 1920 that is 1920 - 162 + 47 =
		// 1805.
		buttonx = (w - next_button.getWidth()) / 2; buttony = h - (hospital.getHeight()/7) + next_button.getHeight()/2;
		
		newW = 100*w/540; newH = 136*w/540;
		baby = Bitmap.createScaledBitmap(baby, newW, newH, true);
		
		sizesSet = true;
	}
	
	public static Bitmap getBabyPic(int b) { return babyPic[b]; }
	/**
	 * Read and written from both the game thread and the UI thread without synchronization.
	 */
	public int getSelection() { return newselection; }
	public void setSelection(int s) { newselection = s; }

	/**
	 * Centers the unrotated baby on the canvas and restarts the rocking; doDrawWaitBabySet stays
	 * true afterwards, so the second loading screen keeps the position and angle of the first.
	 */
	private void doDrawWaitBabySetUp(Canvas canvas)
	{
		showLoadingScreen = true;
		int cw = canvas.getWidth(), ch = canvas.getHeight();
		x_positionLoading = (cw - baby.getWidth()) / 2; y_positionLoading = (ch - baby.getHeight()) / 2;
		angleLoading = 0;
		updateTimeLoading = -1;
		doDrawWaitBabySet = true;
	}
	
	/**
	 * Sends the stage's status text on every call and rocks the angle between -3 and 3 degrees.
	 */
	public void updateLoadingScreen()
	{
		long time = System.currentTimeMillis();
		if(updateTimeLoading == -1)
		{
			updateTimeLoading = time;
		}
		
		if(getSelection() == LOADING_SCREEN_ONE)
		{
			thread.setTextView1Text("YOU COMPLETED ALL THE LEVELS!\nNOW LET'S HAVE A LOOK AT WHAT YOU'VE GUESSED!", View.VISIBLE);
		}
		if(getSelection() == LOADING_SCREEN_TWO)
		{
			thread.setTextView1Text("AND HERE IS THE RESULT!", View.VISIBLE);
		}
		
		// A timestamp is taken on one call and a step happens on a later call more than 15 ms
		// after it, so at 20 ms frames the angle moves once every two frames. Reaching 3 or -3
		// spends one step only flipping the direction.
		if(time > updateTimeLoading + 15)
		{
			if(toTheRightLoading == true)
			{
				if(angleLoading < 3)
				{
					angleLoading += 1;
				}
				else
				{
					toTheRightLoading = false;
				}
			}
			else
			{
				if(angleLoading > -3)
				{
					angleLoading -= 1;
				}
				else
				{
					toTheRightLoading = true;
				}
			}
			updateTimeLoading = -1;
		}
	}
	
	/**
	 * Called from render each frame on both loading screens; render then draws the ok button on
	 * top.
	 */
	private void doDrawWaitBaby(Canvas canvas)
	{
		if(doDrawWaitBabySet == false)
		{
			doDrawWaitBabySetUp(canvas);
		}
		
		updateLoadingScreen();
		canvas.drawColor(Color.WHITE); canvas.drawBitmap(background, 0, 0, null);
		Bitmap rotatedBitmap = rotateBitmap(baby, angleLoading);
		canvas.drawBitmap(rotatedBitmap, x_positionLoading, y_positionLoading, null);
	}

	/**
	 * createBitmap with a rotating matrix returns a bitmap sized to the rotated bounds, so it is
	 * slightly larger than the source at non-zero angles and is still drawn from the same top-left
	 * corner. A new bitmap is made on every frame.
	 */
	private Bitmap rotateBitmap(Bitmap bitmap, float angle)
	{
	    Matrix matrix = new Matrix();
	    matrix.postRotate(angle);
	    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
	
	public void setDrawONEDone(boolean t) { isDrawONEDone = t; }
	
	/**
	 * Lays the three groups out in thirds of the width: girls left, boys middle, no-idea right,
	 * six columns each, all starting one icon height above the top edge.
	 */
	private void doDrawONESet(Canvas c)
	{
		isDrawONEDone = false;
		repeat = 0; 
		next1 = 0; 
		babygirlThere = 0;
		babyboyThere = 0;
		babynoideaThere = 0;
		int cols = 6, speed = 12;
		int w = c.getWidth();
		int h = c.getHeight();
		int pho = babyPic[0].getHeight();
		// Bottom row target: one icon height plus one seventh of the hospital height above the
		// bottom; each further row of six sits one icon height higher.
		int y_goal = h - pho - (hospital.getHeight()/7);
		
		for(int i = 0; i < girl; i++)
		{
			babyGirl[i].setSpeed((speed + generator.nextInt(3)));
			babyGirl[i].setYPosition(-pho);
			// Evaluated left to right; for w = 1080 and i = 7, 1*1080/3/6 gives x = 60, the second
			// column of the second row. Boys add w/3, giving 420.
			babyGirl[i].setXPosition((i%cols)*w/3/cols);
			babyGirl[i].setYPositionGoal(y_goal - (i/cols)*pho);
		}
		
		for(int i = 0; i < boy; i++)
		{
			babyBoy[i].setSpeed((speed + generator.nextInt(3)));
			babyBoy[i].setYPosition(-pho);
			babyBoy[i].setXPosition((w/3) + (i%cols)*w/3/cols);
			babyBoy[i].setYPositionGoal(y_goal - (i/cols)*pho);
		}
		
		for(int i = 0; i < noidea; i++)
		{
			babyNoIdea[i].setSpeed((speed + generator.nextInt(3)));
			babyNoIdea[i].setYPosition(-pho);
			babyNoIdea[i].setXPosition(2*w/3 + (i%cols)*w/3/cols);
			babyNoIdea[i].setYPositionGoal(y_goal - (i/cols)*pho);
		}
		
		isDrawONESet = true;
	}
	
	/**
	 * Lays out all 144 girls in the left half and 144 boys in the right half, nine columns and
	 * sixteen rows each, after resetting babies left over from the tally stage.
	 */
	private void doDrawTWOSet(Canvas c)
	{
		repeat = 0; 
		babygirlThere = 0;
		babyboyThere = 0;
		babynoideaThere = 0;
		int cols = 9;
		int w = c.getWidth();
		int h = c.getHeight();
		int pho = babyPic[0].getHeight();
		int y_goal = h - pho - (hospital.getHeight()/7);

		for(int i = 0; i < max_babies; i++)
		{
			babyGirl[i].reset();
			babyBoy[i].reset();
		}
		int speed = 16;
		// Indices 0 to 30 get 16 plus 0 to 2. From index 31 on, speed grows by 20 per baby (36,
		// 56, ... up to 2276 at index 143), and the same amount is taken off each baby's falling
		// speed.
		for(int i = 0; i < max_babies; i++) {
			if(i > 30)
			{
				babyGirl[i].setSpeed((speed += 20));
				babyGirl[i].setFallingSpeed(babyGirl[i].getFallingSpeed() - speed);
			}
			else
			{
				babyGirl[i].setSpeed((speed + generator.nextInt(3)));
			}
			babyGirl[i].setYPosition(-pho);
			babyGirl[i].setXPosition((i%cols)*w/2/cols);
			babyGirl[i].setYPositionGoal(y_goal - (i/cols)*pho);
			
		}
		
		for(int i = 0; i < max_babies; i++) {
			if(i > 30)
			{
				// Boys past index 30 copy the matching girl's values, so each pair on the two
				// halves falls alike.
				babyBoy[i].setSpeed(babyGirl[i].getSpeed());
				babyBoy[i].setFallingSpeed(babyGirl[i].getFallingSpeed());
			}
			else
			{
				babyBoy[i].setSpeed((16 + generator.nextInt(3)));
			}
			babyBoy[i].setYPosition(-pho);
			babyBoy[i].setXPosition((w/2) + (i%cols)*w/2/cols);
			babyBoy[i].setYPositionGoal(y_goal - (i/cols)*pho);
		}
		isDrawTWOSet = true;
	}
	
	/**
	 * Releases at most one new baby per group per call, and only while no baby in that group is
	 * falling. This makes each group fall one at a time. The *There counters record how many have
	 * been released.
	 */
	private void doDrawFallingBabies(int g, int b, int n)
	{
		boolean allfalling = true;
		for(int i = 0; i < g; i++)
		{
			if(babyGirl[i].getMode() == Baby.MODE_FALLING) { allfalling = false; break; }
		}
		if(allfalling == true && babygirlThere < g)
		{
			babyGirl[babygirlThere].setMode(Baby.MODE_FALLING);
			babygirlThere++;
		}
		
		allfalling = true;
		for(int i = 0; i < b; i++)
		{
			if(babyBoy[i].getMode() == Baby.MODE_FALLING) { allfalling = false; break; }
		}
		if(allfalling == true && babyboyThere < b)
		{
			babyBoy[babyboyThere].setMode(Baby.MODE_FALLING);
			babyboyThere++;
		}
		
		allfalling = true;
		for(int i = 0; i < n; i++)
		{
			if(babyNoIdea[i].getMode() == Baby.MODE_FALLING) { allfalling = false; break; }
		}
		if(allfalling == true && babynoideaThere < n)
		{
			babyNoIdea[babynoideaThere].setMode(Baby.MODE_FALLING);
			babynoideaThere++;
		}
	}
	
	private void drawTextCaseTitle()
	{
		thread.setTextView1Text("YOU IDENTIFIED", View.VISIBLE);
	}
	
	/**
	 * Also sets textposition and the line spacing p that drawTextCase1 and drawTextCase2 use, so
	 * it must run before them in each frame.
	 */
	private void drawTextCase0(Canvas canvas)
	{
		int startx = 0;
		textposition = (int) (2*paint1.getTextSize());

		// One and a half text heights; at a text size of 30 that is 45 pixels between lines.
		p = (int) (paint2.getTextSize() + 0.5*paint2.getTextSize()); // line spacing between different texts
	
		// Centering measures a sample with the same digit count as the number: one digit below 10,
		// two digits otherwise.
		if(girl == 1) 
		{
			startx = (int) (canvas.getWidth() - paint2.measureText("1 BABY AS A GIRL"))/2;
			canvas.drawText(girl + " BABY AS A GIRL", startx, textposition + p , paint2);
		}
		else
		{
			if(girl < 10) 
			{
				startx = (int) (canvas.getWidth() - paint2.measureText("2 BABIES AS GIRLS"))/2;
			}
			else
			{
				startx = (int) (canvas.getWidth() - paint2.measureText("22 BABIES AS GIRLS"))/2;
			}
			canvas.drawText(girl + " BABIES AS GIRLS", startx, textposition + p, paint2);
		}
	}
	
	/**
	 * Draws on the second line, textposition + 2p, using values drawTextCase0 set in the same
	 * frame.
	 */
	private void drawTextCase1(Canvas canvas)
	{
		int startx;
		if(boy == 1) 
		{
			startx = (int) (canvas.getWidth() - paint2.measureText("1 AS A BOY"))/2;
			canvas.drawText(boy + " AS A BOY", startx, textposition + 2*p , paint2);
		}
		else
		{
			if(boy < 10) 
			{
				startx = (int) (canvas.getWidth() - paint2.measureText("2 AS BOYS"))/2;
			}
			else
			{
				startx = (int) (canvas.getWidth() - paint2.measureText("22 AS BOYS"))/2;
			}
			canvas.drawText(boy + " AS BOYS", startx, textposition + 2*p, paint2);
		}
	}
	
	/**
	 * The count line goes at textposition + 3p, and its second line one text height lower.
	 */
	private void drawTextCase2(Canvas canvas)
	{
		int startx;
		if(noidea == 1) 
		{
			startx = (int) (canvas.getWidth() - paint2.measureText("AND 1 TIME"))/2;
			canvas.drawText("AND " + noidea + " TIME", startx, textposition + 3*p , paint2);
			startx = (int) (canvas.getWidth() - paint2.measureText("YOU COULDN'T TELL"))/2;
			canvas.drawText("YOU COULDN'T TELL", startx, textposition + 3*p + (int)paint2.getTextSize(), paint2);
		}
		else
		{
			if(noidea < 10)
			{
				startx = (int) (canvas.getWidth() - paint2.measureText("AND 2 TIMES"))/2;
			}
			else
			{
				startx = (int) (canvas.getWidth() - paint2.measureText("AND 22 TIMES"))/2;
			}
			canvas.drawText("AND " + noidea + " TIMES", startx, textposition + 3*p, paint2);
			startx = (int) (canvas.getWidth() - paint2.measureText("YOU COULDN'T TELL"))/2;
			canvas.drawText("YOU COULDN'T TELL", startx, textposition + 3*p + (int)paint2.getTextSize(), paint2);
		}
	}
	
	/**
	 * Releases and draws the tally babies every frame; once all are released and none is falling,
	 * runs a frame-counted text sequence that ends with the ok button.
	 */
	private void doDrawONE(Canvas canvas)
	{
		if(isDrawONESet == false)
		{
			doDrawONESet(canvas);
		}
		doDrawFallingBabies(girl, boy, noidea);
		for(int i = 0; i < girl; i++) { babyGirl[i].draw(canvas); }
		for(int i = 0; i < boy; i++) { babyBoy[i].draw(canvas); }
		for(int i = 0; i < noidea; i++) { babyNoIdea[i].draw(canvas); }

		boolean stilldrawing = true;
		for(int i = 0; i < girl; i++) { if(babyGirl[i].getMode() == Baby.MODE_FALLING) stilldrawing = false; }
		for(int i = 0; i < boy; i++) { if(babyBoy[i].getMode() == Baby.MODE_FALLING) stilldrawing = false; }
		for(int i = 0; i < noidea; i++) { if(babyNoIdea[i].getMode() == Baby.MODE_FALLING) stilldrawing = false; }
		// The text sequence starts only when every baby has been released and none is falling.
		if(stilldrawing == true && babynoideaThere == noidea && babyboyThere == boy && babygirlThere == girl)
		{
			// Marks that the text phase has begun; drawTextCase0 then replaces the 70 with twice
			// paint1's text size.
			if(textposition == 0)
			{
				int[] numbers = new int[3];
				int i, max = 0;
				numbers[0] = girl; numbers[1] = boy; numbers[2] = noidea;
				for(i = 0; i < numbers.length; i++)
					if(numbers[i] > max)
						max = numbers[i];
				textposition = 70;
			}
			
			// Step 0 shows the title after 50 frames and the girl line after 120, and lasts until
			// repeat passes 150, which takes 151 frames. Steps 1 and 2 each add one line and last
			// 51 frames. Step 3 keeps everything on screen. At 50 fps step 0 is about three
			// seconds.
			switch(next1)
			{
				case 0:
					if(repeat >= 50)
					{
						drawTextCaseTitle();
					}
					if(repeat >= 120)
					{
						drawTextCase0(canvas);
					}
					if(repeat <= 150)
					{
						repeat++;
						next1 = 0;
					}
					else
					{
						repeat = 0;
						next1 = 1;
					}
					break;
				case 1:
					drawTextCaseTitle();
					drawTextCase0(canvas);
					drawTextCase1(canvas);
					if(repeat <= 50)
					{
						repeat++;
						next1 = 1;
					}
					else
					{
						repeat = 0;
						next1 = 2;
					}
					break;
				case 2:
					drawTextCaseTitle();
					drawTextCase0(canvas);
					drawTextCase1(canvas);
					drawTextCase2(canvas);
					if(repeat <= 50)
					{
						repeat++;
						next1 = 2;
					}
					else
					{
						repeat = 0;
						next1 = 3;
					}
					break;
				case 3:
					drawTextCaseTitle();
					drawTextCase0(canvas);
					drawTextCase1(canvas);
					drawTextCase2(canvas);
					// Cleared and then set again in the same frame, so the touch handler sees true
					// only after the 50-frame wait has passed.
					isDrawONEDone = false;
					if(repeat >= 50)
					{
						canvas.drawBitmap(next_button, buttonx, buttony, null);
						isDrawONEDone = true;
					}
					else { repeat++; }
					break;
			}
		}
	}

	/**
	 * Girls and boys are released one per group at a time through doDrawFallingBabies; the
	 * SEE_RESULTS_ONE branch of update checks when they have all settled.
	 */
	private void doDrawTWO(Canvas canvas)
	{
		canvas.drawColor(Color.WHITE); canvas.drawBitmap(background, 0, 0, null);
		if(isDrawTWOSet == false)
		{
			doDrawTWOSet(canvas);
		}
		doDrawFallingBabies(max_babies, max_babies, 0);
		for(int i = 0; i < max_babies; i++) { babyGirl[i].draw(canvas); }
		for(int i = 0; i < max_babies; i++) { babyBoy[i].draw(canvas); }
	}
	
	/**
	 * Resets the row counters and loads the text that getNewHospitalText consumes line by line.
	 */
	private void doDrawHospitalSet()
	{
		rows = 0;
		newrow = 0;
		updateTextTime = -1;
		
		text = "From the moment we are born,\nnowadays usually even before that,\ngender is chosen for us.\nThis decision defines us\nand welcomes us to a world \nwith a load of norms to live up to:\nHow we are supposed to look and act,\nwho we are supposed to love,\nwhat we are supposed to be good at and what we're supposed to be incapable of.\nIt creates us as subjects within a society\nwhere there are only two options to choose from:\nBOY or GIRL\nA decision has to be made.\n\n\nOnly after we are said to be\neither the one or the other,\nwe can speak for ourselves.\nBut before that, someone else has to do the talking.\n\n\nWhy do we need to put anybody into categories to create somebody?\n\n\nIs it true, that people can only exist,\ncan only claim agency within this world,\nif there is \"order\" among them?\nWhat if there would be an end to that?\n\n\nWhat if this decision wouldn't be a necessity any longer?\n\n\nWhat if it would be possible to just\nquit gender?\n\nWould this world fall apart?\n\n\nWould we lose ourselves?\n\n\nWhat is there to lose except the consequences of a decision,\nsomeone else has made for us?\n\nA decision we keep on making for others.\n\n\nIf there would be a possibility to quit\n\n\nwould you?\n\n\n";

		isDrawHospitalSet = true;
	}

	/**
	 * Takes the first line of text, upper-cased and ending in a newline, and appends it to
	 * textpart, which is cleared every three lines, so the TextView shows blocks of up to three
	 * lines. Blank lines in text count as rows too. text must contain a newline, or the scan runs
	 * past its end.
	 */
	private String getNewHospitalText()
	{
		if(newrow == 3) { newrow = 0; textpart = ""; }
		rows++;
		newrow += 1;
		String hilfe = "";
		int i;
		
		//writing the characters of the next line into textpart
		for(i = 0; text.charAt(i) != '\n'; i++)
			textpart += text.charAt(i);
		
		//upper case
		textpart = textpart.toUpperCase(Locale.getDefault());
		//adding line break
		textpart += '\n';
		
		//if there are characters after the line break, let's increment i by one (jump over the line break)
		if(i < text.length() - 1)
			i++;
		
		//all the characters we didn't write into textpart (the rest text)
		for(; i<text.length(); i++)
			hilfe += text.charAt(i);
		// On the last lines, "WOULD YOU?\n\n\n" leaves "\n\n", then a blank line leaves "\n". The
		// newline index is then the last one, so it is kept, and the length of 1 ends the stage.
		text = hilfe;
		
		//in the end we'll have to return the new text in textpart.
		return textpart;
	}
	
	/**
	 * rows (lines already taken) chooses the pause before the next line, 3000 ms unless listed.
	 * Several rows also switch the hospital or cloud modes, and those setMode calls repeat on
	 * every frame while rows holds that value.
	 */
	private void updateDrawHospitalText() {
		if(isDrawHospitalSet == false)
		{
			doDrawHospitalSet();
		}
		
		long time = System.currentTimeMillis();
		// A fresh timestamp marks the frame right after a line was taken, which is when
		// doDrawHospitalText sends the block. The very first frame also sends the still empty
		// textpart.
		if(updateTextTime == -1) { updateTextTime = time; newSentence = true; }
		else { newSentence = false; }
		//pause in ms before the next line, depending on the current row
		int newpause = 3000;
		switch(rows)
		{
			case 3: mHospitalScreams2.setMode(HospitalScreams2.STATE_SCREAMING); newpause = 3500; break;
			case 6: newpause = 4500; break;
			case 9: newpause = 5000; break;
			case 12: mHospitalScreams2.setMode(HospitalScreams2.STATE_TURN_ON_LIGHTS); break;
			case 13: newpause = 3500; break;
			case 14: newpause = 2000; break;
			case 15: newpause = 0; break;
			case 18: newpause = 4500; break;
			case 20: newpause = 2000; break;
			case 21: newpause = 0; break;
			case 24: newpause = 3000; break;
			case 27: newpause = 5000; break;
			case 29: newpause = 2000; break;
			case 30: newpause = 0; break;
			case 32: newpause = 2000; break;
			case 33: newpause = 0; break;
			case 36: newpause = 0; mHospitalScreams2.setTimeBeforeLights(-1); mHospitalScreams2.setMode(HospitalScreams2.STATE_TURN_OFF_LIGHTS); break;
			case 38: newpause = 1000; break;
			case 39: newpause = 0; mMovingClouds.setMode(MovingClouds.NO_NEW_CLOUDS); break;
			case 41: newpause = 1000; break;
			case 42: newpause = 0; break;
			case 45: newpause = 4000; break;
			case 48: newpause = 0; mHospitalScreams2.setMode(HospitalScreams2.STATE_GONE); break;
			case 51: newpause = 1500; break;
			case 53: newpause = 3000; break;
		}
		// With a pause of 0 the line is taken on the same frame the timestamp is set, so it goes
		// out at once.
		if(time >= updateTextTime + newpause)
		{
			textpart = getNewHospitalText();
			updateTextTime = -1;
		}
		// Checked every frame, so the stage advances as soon as only the final newline remains.
		if(text.length() <= 1)
		{
			setSelection(getSelection() + 1);
		}
	}
	
	/**
	 * Sends the block only once per new line rather than every frame.
	 */
	private void doDrawHospitalText() {
		if(newSentence == true)
		{
			thread.setTextView2Text(textpart, View.VISIBLE);
			newSentence = false;
		}
	}
	
	/**
	 * Runs on the game thread; getContext must be an Activity. Clearing running ends the frame
	 * loop after this frame, and finish runs even if starting the activity throws.
	 */
	private void doDrawGenderQuitter(Canvas canvas) {
		canvas.drawColor(Color.WHITE); canvas.drawBitmap(background, 0, 0, null);
		
		try
		{
			// The following line opens the take picture activity.
			((Activity)getContext()).startActivity(new Intent("com.melletra.guessmygender.TAKEPICTURE"));
		}
		finally
		{
			// stop the thread and close this activity
			thread.setRunning(false);
			((Activity)getContext()).finish();
		}

	}
	
	/**
	 * An int parameter makes this a private overload next to Object.wait(long), and wait(1600)
	 * binds here. The first call takes the start time and a later call after ms have passed
	 * advances the stage and clears it, so the pause counts from the stage's first frame.
	 */
	private void wait(int ms)
	{
		long time = System.currentTimeMillis();
		if(timeBefore == -1)
		{
			timeBefore = time;
		}
		else
		{
			if(time > timeBefore + ms)
			{
				setSelection(getSelection() + 1);
				timeBefore = -1;
			}
		}
	}
	
	/**
	 * Over here we can update the positions of different things like {x,y} of the baby
	 * 
	 * @param canvas
	 */
	public void update(Canvas canvas)
	{
		// Re-enables touch every frame while a tally is finished or a loading screen shows;
		// onTouchEvent clears it on a handled press.
		if(isDrawONEDone == true) { screenIsClickable = true; }
		if(showLoadingScreen == true) { screenIsClickable = true; }
		
		// Cloud and hospital set-up needs a canvas for its sizes, so it waits until the loading of
		// those helpers is done and then runs once.
		if(canvas != null && mHospitalScreams2.loadingDone == true && mHospitalScreams2.isSet == false)
		{
			mHospitalScreams2.setUp(canvas);
		}
		if(canvas != null && mMovingClouds.loadingDone == true && mMovingClouds.isSet == false)
		{
			mMovingClouds.setUp(canvas);
		}
		
		if(canvas != null)
		{
			if(sizesSet == false)
			{
				setSizes(canvas.getWidth(), canvas.getHeight());
			}
			switch(getSelection())
			{
				case SEE_YOUR_GUESSES:
					for(int i = 0; i < girl; i++) { this.babyGirl[i].update(); }
					for(int i = 0; i < boy; i++) { this.babyBoy[i].update(); }
					for(int i = 0; i < noidea; i++) { this.babyNoIdea[i].update(); }
					break;
				// Moves on only when every baby in both halves is released and has stopped
				// falling.
				case SEE_RESULTS_ONE:
					for(int i = 0; i < max_babies; i++) { this.babyGirl[i].update(); this.babyBoy[i].update(); }
					//this polls whether or not all the boys and girls are in the right places
					boolean stilldrawing = true;
					// Checks every pair while both groups are fully released and not falling.
					// The first pair that fails ends the loop with stilldrawing set to false.
					for(int i = 0; i < max_babies; i++) { if(babygirlThere == max_babies && babyboyThere == max_babies && babyGirl[i].getMode() != Baby.MODE_FALLING && babyBoy[i].getMode() != Baby.MODE_FALLING) { stilldrawing = true; } else { stilldrawing = false; break; } }
					if(stilldrawing == true)
					{
						for(int i = 1; i < max_babies; i++) 
						{ 
							// Index 0 keeps its gender. nextInt(10) % 2 gives 0 or 1 evenly, while
							// nextInt(11) % 2 gives 0 six times in eleven.
							babyGirl[i].setGender(generator.nextInt(10) % 2);
							babyBoy[i].setGender(generator.nextInt(11) % 2);
						}
						
						setSelection(getSelection() + 1);
					}
					break;
				case SEE_RESULTS_TWO: //blinking
					for(int i = 0; i < max_babies; i++) { this.babyGirl[i].update(); this.babyBoy[i].update(); }
					
					// Every 4 frames the genders are reshuffled, for 80 frames. After that all
					// babies are set to gender 2 and MODE_DANCING, which ends the blinking. The stage
					// then lasts another 7200 ms.
					if(babyGirl[0].getMode() != Baby.MODE_DANCING)
					{
						// Baby 0's mode shows whether the blinking is still running.
						if(blinkCounter >= 80)
						{
							for(int i = 0; i < max_babies; i++)
							{
								babyGirl[i].setGender(2);
								babyBoy[i].setGender(2);
								babyGirl[i].setMode(Baby.MODE_DANCING);
								babyBoy[i].setMode(Baby.MODE_DANCING);
							}
							blinkingDone = true;
						}
						else
						{
							if(blinkCounter % 4 == 0)
							{
								for(int i = 1; i < max_babies; i++) 
								{ 
									babyGirl[i].setGender(generator.nextInt(10) % 2);
									babyBoy[i].setGender(generator.nextInt(11) % 2);
								}
							}
							blinkCounter += 1;
						}
					}
					
					//wait a short time and go on
					if(blinkingDone == true)
					{
						long time = System.currentTimeMillis();
						// before is not reset after use, so the 7200 ms hold counts from the first
						// frame after blinking ended.
						if(before == -1)
						{
							before = time;
						}
						else
						{
							if(time > before + 7200) //wait 7200ms
							{
								setSelection(getSelection() + 1);
							}
						}
					}
					break;
				// Only the clouds and hospital move here; the text itself is advanced from render.
				case SEE_RESULTS_TEXT:
					mMovingClouds.update(canvas);
					mHospitalScreams2.update(canvas);
					break;
			}
		}
	}
	
	/**
	 * Here we render things like the babys,polygons on the screen using canvas.
	 * We didn't initialize our bitmaps inside of this function due to the fact that render and update are called more often
	 * than onCreate() and the method surfaceCreated()
	 * @param canvas
	 */
	public void render(Canvas canvas)
	{
		// Runs after update on the same canvas; stage changes made inside render, such as by wait
		// or updateDrawHospitalText, take effect on the next frame.
		if(canvas != null)
		{
			canvas.drawColor(Color.WHITE);
			canvas.drawBitmap(background, 0, 0, null);
			switch(getSelection())
			{
				case LOADING_SCREEN_ONE:
					showLoadingScreen = true;
					doDrawWaitBaby(canvas);
					canvas.drawBitmap(next_button, buttonx, buttony, null);
					break;
				case LOADING_SCREEN_TWO:
					showLoadingScreen = true;
					doDrawWaitBaby(canvas);
					canvas.drawBitmap(next_button, buttonx, buttony, null);
					break;
				// Pauses of 1600 ms between a loading screen and the stage after it, with touch
				// turned off.
				case 1:
				case 4:
					showLoadingScreen = false;
					canvas.drawBitmap(background, 0, 0, null);
					wait(1600);
					break;
				case 9:
					wait(1600);
					break;
				case SEE_YOUR_GUESSES:
					showLoadingScreen = false;
					doDrawONE(canvas);
					break;
				case SEE_RESULTS_ONE: //falling
					showLoadingScreen = false;
					doDrawTWO(canvas);
					break;
				case SEE_RESULTS_TWO: //blinking
					canvas.drawColor(Color.WHITE); canvas.drawBitmap(background, 0, 0, null);

					for(int i = 0; i < max_babies; i++) { this.babyGirl[i].draw(canvas); this.babyBoy[i].draw(canvas); }
					break;
				case SEE_RESULTS_TEXT: //text with moving clouds and thunder and such :)
					canvas.drawColor(Color.WHITE);
					canvas.drawBitmap(background, 0, 0, null);
					mHospitalScreams2.draw(canvas);
					mMovingClouds.draw(canvas);
					updateDrawHospitalText();
					doDrawHospitalText();
					break;
				// Starts the take-picture activity and stops this view's thread and activity.
				case GENDER_QUITTER:
					doDrawGenderQuitter(canvas);
					break;
			}
		}
	}

}

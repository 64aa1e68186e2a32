/*
 * A full-screen end view whose own thread redraws a scaled background and a centred back button,
 * and which finishes the hosting Activity when that button is touched. surfaceCreated starts
 * SurfaceViewEndThread; each pass it calls update, which sizes the bitmaps once from the first
 * canvas, then render, which draws. Each render also posts a Message through HandleXMLObjects,
 * which runs handleMessage on the thread that created it to style and show the two TextViews.
 * setTextView and setTypeface must be called before that first message is handled.
 */
package com.melletra.guessmygender;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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

@SuppressWarnings("deprecation")
@SuppressLint("ViewConstructor")
public class SurfaceViewEnd extends SurfaceView implements SurfaceHolder.Callback {
	
	//setting up variables
	private SurfaceViewEndThread thread;
	private Bitmap background;
	private Bitmap back_button;
	private TextView mTextView;
	private TextView mTextView2;
	/**
	 * False until setSizes has run on a real canvas, so the scaling happens once.
	 */
	private boolean sizesSet;
	private Typeface tf;
	/**
	 * Button hit box in canvas pixels; it stays zero until setSizes runs.
	 */
	private int buttonx;
	private int buttony;
	private int buttonw;
	private int buttonh;
	
	//constructor setting function
	public SurfaceViewEnd(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Registering the callback ties the drawing thread's start and stop to the surface's
		// lifetime.
		getHolder().addCallback(this);
		setFocusable(true);
		init();
	}

	//initnialise function
	private void init() {
		sizesSet=false;
		background = LoadBigBitmap.load(getResources(), R.drawable.background1);
		back_button =  LoadBigBitmap.load(getResources(),R.drawable.button_back);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The no-argument Handler constructor binds to the Looper of the thread running this
		// callback, so the TextView changes happen there, not on the drawing thread.
		thread = new SurfaceViewEndThread(getHolder(),this, new HandleXMLObjects(this));
		thread.setRunning(true);
		thread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		//need to be sure that the thread has finished
		boolean retry=true;
		thread.setRunning(false);
		// join is retried after each interruption, so this method only returns once run has exited
		// and no longer locks the canvas.
		while (retry) {
			try {
				thread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
	}
	
	public void setTypeface(Typeface f){
		this.tf=f;
	}
	
	/////////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////
	public void setTextView(TextView tv, TextView tv2) {
		this.mTextView=tv;
		this.mTextView2=tv2;
	}
	
	
	/**
	 * Holding the view weakly lets it be collected while messages are queued; messages that arrive
	 * after that are dropped.
	 */
	static class HandleXMLObjects extends Handler{
		   private final WeakReference<SurfaceViewEnd> mView; 

		   HandleXMLObjects(SurfaceViewEnd view) { 
		        mView = new WeakReference<SurfaceViewEnd>(view); 
		    } 
		   
		   @Override
		    public void handleMessage(Message msg) {
		       SurfaceViewEnd view = mView.get();
		       if (view != null) {
		           view.handleMessage(msg);
		       }
		   }
	}
			   
	private void handleMessage(Message m){
		   mTextView.setTypeface(tf);
		   mTextView.setTextColor(TextStyle.getColor());
		   int viz=View.INVISIBLE;
		   // viz1 of 0 means VISIBLE and any other value means INVISIBLE; render always sends 0.
		   if (m.getData().getInt("viz1")==0)viz=View.VISIBLE;
		   mTextView.setVisibility(viz);
		   
		   mTextView2.setTypeface(tf);
		   mTextView2.setTextColor(TextStyle.getColor());
		   mTextView2.setVisibility(viz);
	}
	/////////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////	
	
	
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		
		try {Thread.sleep(50);} 
		catch (InterruptedException e1) {e1.printStackTrace();}           

		switch (me.getAction()) { 
		case MotionEvent.ACTION_DOWN:
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			// Edges count as hits; the cast requires the view's context to be an Activity.
			if (me.getX()>=buttonx&&me.getX()<=buttonx+buttonw&&me.getY()>=buttony&&me.getY()<=buttony+buttonh){
				((Activity) getContext()).finish();
			}

		}
	return true;
	}

	public void update(Canvas c) {
		// A null canvas, which happens when lockCanvas fails, leaves sizes unset for a later
		// frame.
		if (c!=null&&!sizesSet){
			setSizes(c);
		}
	}
	
	private void setSizes(Canvas c){
		
		int bgw = c.getWidth();
		int bgh = c.getHeight();
		background = Bitmap.createScaledBitmap(background, bgw, bgh, true);
		
		// Both button sides scale with canvas width. For a 1080x1920 canvas the button is 152x90,
		// so buttonx=(1080-152)/2=464 and buttony=1920-2*90=1740, one button height above the
		// bottom edge.
		int buttonw_temp=c.getWidth()*76/540;
		int buttonh_temp=c.getWidth()*45/540;
		
		back_button = Bitmap.createScaledBitmap(back_button,buttonw_temp, buttonh_temp, true);
		
		buttonx=(c.getWidth()-back_button.getWidth())/2;
		buttony=c.getHeight()-2*back_button.getHeight();
		buttonw=back_button.getWidth();
		buttonh=back_button.getHeight();
		
		sizesSet=true;
	}

	public void render(Canvas c) {
		
		if (c==null){
			return;
		}
		
 		c.drawColor(Color.WHITE);
 		c.drawBitmap(background, 0, 0, null);
		c.drawBitmap(back_button, buttonx, buttony, null);
		
		// This is sent every frame, so the TextViews are restyled and shown on each pass.
		thread.setTextViewText("",0);
	}
	
	class SurfaceViewEndThread extends Thread {

		private SurfaceViewEnd gamePanel;
		private final SurfaceHolder mSurfaceHolder;
		/**
		 * Volatile so that setRunning(false) from surfaceDestroyed is seen by the loop here.
		 */
		private volatile boolean running;
		private Handler mHandler;

		public SurfaceViewEndThread(SurfaceHolder surfaceHolder,SurfaceViewEnd gamePanel, Handler h) {
			this.mSurfaceHolder = surfaceHolder; 
			this.gamePanel = gamePanel;
			this.mHandler = h;
		}

		public void setRunning(boolean running) { //Allow us to stop the thread
			this.running = running;
		}

		@Override
		public void run() {
			Canvas c;
			while (running) {
		        c = null;
		        try {
		            // The canvas may be null. update and render both tolerate null, and the
		            // finally block only posts a canvas that was locked.
		            c = mSurfaceHolder.lockCanvas();
		            synchronized (mSurfaceHolder) {
		            	long beginTime = System.currentTimeMillis();
		                int framesSkipped = 0; // resetting the frames skipped
		                this.gamePanel.update(c);
		                this.gamePanel.render(c);
		                long timeDiff = System.currentTimeMillis() - beginTime;
		                // Time left in the frame budget. If it is positive the thread sleeps it
		                // off; if negative the frame overran.
		                int sleepTime = (int)(MainActivity.FRAME_PERIOD - timeDiff);
		                if (sleepTime > 0) {
		                    try {
		                        // send the thread to sleep for a short period
		                        Thread.sleep(sleepTime);
		                    } catch (InterruptedException e) {}
		                }
		                // After an overrun, update runs again without rendering, up to
		                // MAX_FRAME_SKIPS times. With a 20 ms period, a 50 ms frame gives -30,
		                // then -10, then +10, so there are two extra updates.
		                while (sleepTime < 0 && framesSkipped < MainActivity.MAX_FRAME_SKIPS) {
		                    this.gamePanel.update(c);
		                    sleepTime += MainActivity.FRAME_PERIOD;
		                    framesSkipped++;
		                }
		            }
		        } finally {
		            if (c != null) {
		                mSurfaceHolder.unlockCanvasAndPost(c);
		            }
		        }
			}
		}
		
		public void setTextViewText(String text, int visibility) {
			synchronized (mSurfaceHolder) {
				// This runs inside run's lock on mSurfaceHolder; Java locks are reentrant, so
				// taking it again does not block.
				Message msg = mHandler.obtainMessage();
				Bundle b = new Bundle();
				b.putString("text1", text);
				b.putInt("viz1", visibility);
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		}
	}
}

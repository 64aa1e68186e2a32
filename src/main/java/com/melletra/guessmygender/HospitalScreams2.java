/*
 * Animates a hospital sprite on an Android canvas through timed modes: lights fading on or off,
 * speech bubbles popping up over it, sliding off to the left, or standing still. The constructor
 * decodes every bitmap on a background AsyncTask and sets loadingDone when finished, and until
 * then update and draw do nothing. Each frame the caller runs update, which first scales the
 * bitmaps to the canvas through setUp, then advances the timer or position for the current mode.
 * draw then paints the frame that state selects, and setMode switches modes from outside.
 */
package com.melletra.guessmygender;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Build;

public class HospitalScreams2 {
	//Hopital modes
	public static final int STATE_LEAVING=1;
	public static final int STATE_SCREAMING=2;
	public static final int STATE_TURN_ON_LIGHTS=3;
	public static final int STATE_TURN_OFF_LIGHTS=4;
	public static final int STATE_GONE=5;
	public static final int STATE_DEFAULT=0;
	public static final int STATE_COMING=6;
	/**
	 * lightState indexes a frame in drawLights (0 to 11), screamState picks a bubble in
	 * drawScreaming (0 to 4), hospitalMode holds a STATE_ constant, and hospitalx/hospitaly are
	 * the sprite's top-left corner in canvas pixels.
	 */
	private int lightState,hospitalx, hospitaly,hospitalMode,screamState;
	private Bitmap hospital0,hospital1,hospital2,hospital3,hospital4,hospital5,hospital6,hospital7,hospital8,hospital9,hospital11,hospital12,scream1,scream2;
	/**
	 * Wall-clock start of the bubble script in milliseconds, or -1 until updateScreaming first
	 * runs; only the constructor sets it to -1.
	 */
	private long timeBeforeScreams;
	/**
	 * Start of the light script, -1 meaning not started; the on and off sequences share it, so
	 * restarting one goes through setTimeBeforeLights(-1).
	 */
	private long timeBeforeLights;
	/**
	 * Set in onPostExecute, on the UI thread, after all bitmaps are decoded; update and draw
	 * return early while false.
	 */
	public boolean loadingDone;
	public boolean isSet;
	public HospitalScreams2(Context context) {
		loadingDone = false;
		final Resources res = context.getResources();
		AsyncTask<Void, Void, Void> loader = new AsyncTask<Void, Void, Void>() {

		    @Override
		    protected Void doInBackground(Void... params) {
		    	hospital0 = BitmapFactory.decodeResource(res, R.drawable.hospital0);
				hospital1 = BitmapFactory.decodeResource(res, R.drawable.hospital1);
				hospital2 = BitmapFactory.decodeResource(res, R.drawable.hospital2);
				hospital3 = BitmapFactory.decodeResource(res, R.drawable.hospital3);
				hospital4 = BitmapFactory.decodeResource(res, R.drawable.hospital4);
				hospital5 = BitmapFactory.decodeResource(res, R.drawable.hospital5);
				hospital6 = BitmapFactory.decodeResource(res, R.drawable.hospital6);
				hospital7 = BitmapFactory.decodeResource(res, R.drawable.hospital7);
				hospital8 = BitmapFactory.decodeResource(res, R.drawable.hospital8);
				hospital9 = BitmapFactory.decodeResource(res, R.drawable.hospital9);
				hospital11 = BitmapFactory.decodeResource(res, R.drawable.hospital11);
				hospital12 = BitmapFactory.decodeResource(res, R.drawable.hospital12);
				scream1 = BitmapFactory.decodeResource(res, R.drawable.boyblase);
				scream2 = BitmapFactory.decodeResource(res, R.drawable.girlblase);
				setTimeBeforeLights(-1);
				timeBeforeScreams = -1;
				screamState = HospitalScreams2.STATE_DEFAULT;
				lightState = HospitalScreams2.STATE_DEFAULT;
				hospitalMode = HospitalScreams2.STATE_DEFAULT;
				isSet = false;
		        return null;
		    }

		    @Override
		    protected void onPostExecute(Void result) {
		        super.onPostExecute(result);
		        loadingDone = true;
		    }
		};

		// From Honeycomb on, plain execute runs tasks one at a time on a shared serial executor,
		// so the thread pool keeps this decode from waiting behind other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		    loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
		    loader.execute();
	}
	/**
	 * Replaces each bitmap with a copy scaled by canvas width against a 540-pixel reference,
	 * keeping the art's proportions; for cx = 1080 the bubbles become 200 x 166 and the hospital
	 * 680 x 1138.
	 */
	public void setUp(Canvas c){
		if(loadingDone){
			int cx = c.getWidth();
			int cy = c.getHeight();
			//Scream Sizing
			int sx = cx*100/540;
			int sy = cx*83/540;
			scream1 = Bitmap.createScaledBitmap(scream1, sx, sy, true);
			scream2 = Bitmap.createScaledBitmap(scream2, sx, sy, true);
			//Hospital Resizing
			sx = cx*340/540;
			sy = cx*569/540;
			hospital0 = Bitmap.createScaledBitmap(hospital0, sx, sy, true);
			hospital1 = Bitmap.createScaledBitmap(hospital1, sx, sy, true);
			hospital2 = Bitmap.createScaledBitmap(hospital2, sx, sy, true);
			hospital3 = Bitmap.createScaledBitmap(hospital3, sx, sy, true);
			hospital4 = Bitmap.createScaledBitmap(hospital4, sx, sy, true);
			hospital5 = Bitmap.createScaledBitmap(hospital5, sx, sy, true);
			hospital6 = Bitmap.createScaledBitmap(hospital6, sx, sy, true);
			hospital7 = Bitmap.createScaledBitmap(hospital7, sx, sy, true);
			hospital8 = Bitmap.createScaledBitmap(hospital8, sx, sy, true);
			hospital9 = Bitmap.createScaledBitmap(hospital9, sx, sy, true);
			hospital11 = Bitmap.createScaledBitmap(hospital11, sx, sy, true);
			hospital12 = Bitmap.createScaledBitmap(hospital12, sx, sy, true);
			//Positioning for hospital
			hospitalx = cx/2-hospital0.getWidth()/2;
			hospitaly = cy-hospital0.getHeight()-hospital0.getHeight()/12;
			setScreamState(STATE_DEFAULT);
			setLightState(STATE_DEFAULT);
			isSet = true;
		}
	}
	public void setMode(int state){
		hospitalMode=state;
	}
	public void setScreamState(int state){
		screamState=state;
	}
	public int getScreamState(){
		return screamState;
	}
	public int getMode(){
		return hospitalMode;
	}
	/**
	 * isSet makes the scaling run only once; modes GONE, COMING and DEFAULT leave all state
	 * unchanged.
	 */
	public void update(Canvas c){
		if(loadingDone){
			if(!isSet)
				setUp(c);
			switch(getMode()){
				case STATE_TURN_ON_LIGHTS:{
					updateLights(true);
				break;}
				case STATE_TURN_OFF_LIGHTS:{
					updateLights(false);
				break;}
				case STATE_SCREAMING:
					updateScreaming();
				break;
				case STATE_LEAVING:{
					// Slides left 2 pixels per update; once the right edge is at or left of x = 0
					// the mode becomes GONE, though this frame still takes its step. With no
					// break, control ends at STATE_COMING's break.
					if(hospitalx+hospital0.getWidth()<=0){
						setMode(STATE_GONE);
					}
					hospitalx-=2;
				}
				case STATE_COMING:
				break;
			}
		}
	}
	/**
	 * Works on a 3-second beat: a frame is set only when i equals a listed multiple of 30, so
	 * between beats the last state holds and after i = 300 nothing changes. Turning on holds frame
	 * 11; turning off goes 9, 7, 6, 4, 3, 2, 2, 0. For example 6050 ms elapsed gives i = 60 and
	 * frame 6.
	 */
	private void updateLights(boolean turnOn){
		long now = System.currentTimeMillis();
		if(getTimeBeforeLights()==-1){
			setTimeBeforeLights(now);
		}
		// The cast applies to the difference before dividing, so i is whole tenths of a second; a
		// value like 30 matches only if some update lands in that 100 ms window.
		int i = (int) (now-getTimeBeforeLights())/100;
		switch(i){
		case 0:{
			if(turnOn)
				setLightState(11);
			else
				setLightState(9);
		break;}
		case 30:{
			if(turnOn)
			setLightState(11);
		else
			
			setLightState(7);		
		break;}
		case 60:{
			if(turnOn)
				setLightState(11);
			else
			setLightState(6);
		break;}
		case 90:{
			if(turnOn)
				setLightState(11);
			else
			setLightState(4);
		break;}
		case 120:{
			if(turnOn)
				setLightState(11);
			else
			setLightState(3);
		break;}
		case 150:{
			if(turnOn)
				setLightState(11);
			else
			setLightState(2);
		break;}
		case 180:{
			if(turnOn)
				setLightState(11);
			else
			setLightState(2);
		break;}
		case 210:{
			if(turnOn)
				setLightState(11);
			else
			setLightState(0);
		break;}
		case 240:{
			if(turnOn)
				setLightState(11);
			else
			setLightState(0);
		break;}
		case 270:{
			if(turnOn)
				setLightState(11);
			else
			setLightState(0);
		break;}
		case 300:{
			if(turnOn)
				setLightState(11);
			else
			setLightState(0);
		break;}
		}
	}
	/**
	 * Runs a fixed script from the first call: a bubble appears at 3.0 s and every 4 s after, each
	 * cleared 2.5 s later, cycling 1, 2, 3, 4, 2, 1, 4 until the last clear at 29.5 s; then the
	 * state stays 0.
	 */
	private void updateScreaming(){
		long now = System.currentTimeMillis();
		if(timeBeforeScreams==-1){
			timeBeforeScreams=now;
		}
		int i = (int) (now-timeBeforeScreams)/100;
		switch(i){
		case 30:{
			setScreamState(1);
		break;}
		case 55:{
			setScreamState(0);
		break;}
		case 70:{
			setScreamState(2);
		break;}
		case 95:{
			setScreamState(0);
		break;}
		case 110:{
			setScreamState(3);
		break;}
		case 135:{
			setScreamState(0);
		break;}
		case 150:{
			setScreamState(4);
		break;}
		case 175:{
			setScreamState(0);
		break;}
		case 190:{
			setScreamState(2);
		break;}
		case 215:{
			setScreamState(0);
		break;}
		case 230:{
			setScreamState(1);
		break;}
		case 255:{
			setScreamState(0);
		break;}
		case 270:{
			setScreamState(4);
		break;}
		case 295:{
			setScreamState(0);
		break;}
		}
	}
	/**
	 * Places a bubble from fractions of the hospital's scaled size: states 1 and 3 draw the
	 * girlblase bitmap one sixth in from the left, at 1/19 and 3/8 of the height; states 2 and 4
	 * draw the boyblase bitmap from the middle, at 5/9 and 1/5. Other values draw nothing.
	 */
	private void drawScreaming(Canvas c){
		switch(getScreamState()){
		case 0:
		break;
		case 1:{
			c.drawBitmap(scream2, hospitalx+hospital0.getWidth()/6, hospitaly+hospital0.getHeight()/19, null);
		break;}
		case 2:{
			c.drawBitmap(scream1, hospitalx+hospital0.getWidth()/2, hospitaly+hospital0.getHeight()*5/9, null);
		break;}
		case 3:{
			c.drawBitmap(scream2, hospitalx+hospital0.getWidth()/6, hospitaly+hospital0.getHeight()*3/8, null);
		break;}
		case 4:{
			c.drawBitmap(scream1, hospitalx+hospital0.getWidth()/2, hospitaly+hospital0.getHeight()/5, null);
		break;}
		}
	}
	public void draw(Canvas c){
		if(loadingDone){
			switch(getMode()){
				case STATE_TURN_ON_LIGHTS:{
					drawLights(c);
				break;}
				case STATE_TURN_OFF_LIGHTS:{
					drawLights(c);
				break;}
				case STATE_SCREAMING:{
					// The hospital goes down first so the bubble overlays it.
					c.drawBitmap(hospital0, hospitalx, hospitaly, null);
					drawScreaming(c);
				break;}
				case STATE_LEAVING:{
					// No break: control falls into STATE_COMING's break, and COMING and GONE draw
					// nothing.
					c.drawBitmap(hospital0, hospitalx, hospitaly, null);
				}
				case STATE_COMING:
				break;
				case STATE_DEFAULT:
					c.drawBitmap(hospital0, hospitalx, hospitaly, null);
					break;
			}
	}
}
	/**
	 * Light state maps straight to a bitmap except 10 and 11, which draw hospital11 and
	 * hospital12; a value outside 0 to 11 leaves the canvas untouched.
	 */
	private void drawLights(Canvas c){
		switch(getLightState()){
			case 0:{
				c.drawBitmap(hospital0, hospitalx, hospitaly, null);
			break;}
			case 1:{
				c.drawBitmap(hospital1, hospitalx, hospitaly, null);
			break;}
			case 2:{
				c.drawBitmap(hospital2, hospitalx, hospitaly, null);
			break;}
			case 3:{
				c.drawBitmap(hospital3, hospitalx, hospitaly, null);
			break;}
			case 4:{
				c.drawBitmap(hospital4, hospitalx, hospitaly, null);
			break;}
			case 5:{
				c.drawBitmap(hospital5, hospitalx, hospitaly, null);
			break;}
			case 6:{
				c.drawBitmap(hospital6, hospitalx, hospitaly, null);
			break;}
			case 7:{
				c.drawBitmap(hospital7, hospitalx, hospitaly, null);
			break;}
			case 8:{
				c.drawBitmap(hospital8, hospitalx, hospitaly, null);
			break;}
			case 9:{
				c.drawBitmap(hospital9, hospitalx, hospitaly, null);
			break;}
			case 10:{
				c.drawBitmap(hospital11, hospitalx, hospitaly, null);
			break;}
			case 11:{
				c.drawBitmap(hospital12, hospitalx, hospitaly, null);
			break;}
			}
	}
	private int getLightState() {
		return lightState;
	}
	private void setLightState(int lightState) {
		this.lightState = lightState;
	}
	public long getTimeBeforeLights() {
		return timeBeforeLights;
	}
	public void setTimeBeforeLights(long timeBeforeLights) {
		this.timeBeforeLights = timeBeforeLights;
	}
}

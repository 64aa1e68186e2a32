/*
 * Animates a hospital picture with two alternating scream bubbles, followed by a timed series of
 * title states, on a canvas passed in each frame. The first update call scales the bitmaps to the
 * canvas width and places the hospital near the bottom. Each later update advances the shared
 * state, and draw renders from it, so update should run before draw in each frame.
 */
package com.melletra.guessmygender;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class HospitalScreams {
	
	// animation states of the hospital and the title
	public static final int STATE_LEAVING = 8;
	public static final int STATE_GONE = 39;
	public static final int STATE_TITLE0 = 41;
	public static final int STATE_TITLE1 = 42;
	public static final int STATE_TITLE2 = 43;
	public static final int STATE_TITLE3 = 44;
	public static final int STATE_TITLE4 = 45;
	public static final int STATE_COMING = 46;
	public static final int STATE_TITLE = 66;
	
	private Bitmap hospital;
	private Bitmap scream1;
	private Bitmap scream2;
	
	private int hospitalx, hospitalx_goal;
	private int hospitaly;
	private boolean isSet, screaming;
	private long timeBefore;
	// hospitalState => image
	private int hospitalState;
	// state of the title animation
	private int titlestate;

	public HospitalScreams(Bitmap hospital_, Bitmap scream1_, Bitmap scream2_) {
		hospital = hospital_;
		scream1 = scream1_;
		scream2 = scream2_;
		isSet = false;
	}
	
	private void setUp(Canvas c) {
		
		int width = c.getWidth();
		int height = c.getHeight();
		
		// sizes are relative to a 540 pixel wide screen
		int scream_width = width*110/540;
		int scream_height = width*95/540;
		
		scream1 = Bitmap.createScaledBitmap(scream1, scream_width, scream_height, true);
		scream2 = Bitmap.createScaledBitmap(scream2, scream_width, scream_height, true);
		
		// With a 1080 pixel wide canvas, the bubbles become 220 by 190 pixels and the hospital 680
		// by 1138 pixels.
		int hospital_width = width*340/540;
		int hospital_height = width*569/540;
		
		hospital = Bitmap.createScaledBitmap(hospital, hospital_width, hospital_height, true);
		
    	// For that 680 pixel wide hospital the goal x is 540 - 340 = 200, which centres it; the
    	// start x lies beyond the right edge.
    	hospitalx_goal = width/2 - hospital.getWidth()/2;
		hospitalx = width+hospital.getWidth();
		// place the hospital near the bottom of the screen,
		// lifted by a twelfth of its height
        hospitaly = height-hospital.getHeight()-hospital.getHeight()/12;
		
		setScreaming(false);
		setState(STATE_COMING);
		titlestate = 0;
		isSet = true;
	}
	
	private void updateScreaming() {	
		// time since the screaming started, in tenths of a second
		long now = System.currentTimeMillis();
        // The cast binds before the division, so the elapsed milliseconds become an int first;
        // 3000 ms gives 30, the first case.
        int seconds_passed = (int)(now-timeBefore)/100;
        // A state changes only on a frame whose count equals a case exactly; between cases the
        // previous state holds, and after 195 nothing changes.
        switch (seconds_passed) {
	        case 30: setState(1);
	        	break;
	        case 41: setState(2);
	        	break;
	        case 52: setState(3);
	        	break;
	        case 63: setState(4);
	        	break;
	        case 74: setState(2);
	        	break;
	        case 85: setState(1);
	        	break;
	        case 96: setState(2);
	        	break;	        
	        case 107: setState(3);
	        	break;
	        case 118:setState(7);
	        	break;
	        
	        // At 14 seconds the hospital state becomes STATE_TITLE, for which draw adds no bubble,
	        // and the title states then follow on their own schedule.
	        case 140: setState(STATE_TITLE);
	        	setTitleState(STATE_TITLE0);
	        	break;
	        case 150: setTitleState(STATE_TITLE1);
	        	break;
	        case 160: setTitleState(STATE_TITLE2);
	        	break;
	        case 180: setTitleState(STATE_TITLE3);
	        	break;
	        case 195: setTitleState(STATE_TITLE4);
	        	break;
		}
	}
	
	public void draw(Canvas c) {
		if (getState() != STATE_GONE) {
			if (isScreaming()) {
				c.drawBitmap(hospital, hospitalx, hospitaly, null);
				// States 1 to 4 place a bubble at fractions of the hospital size, alternating the
				// two images; any other state shows the hospital alone.
				switch (getState()) {
				case 1: c.drawBitmap(scream1, hospitalx+hospital.getWidth()/6, hospitaly+hospital.getHeight()/19, null); break;
				case 2: c.drawBitmap(scream2, hospitalx+hospital.getWidth()/2, hospitaly+5*hospital.getHeight()/9, null); break;
				case 3: c.drawBitmap(scream1, hospitalx+hospital.getWidth()/6, hospitaly+3*hospital.getHeight()/8, null); break;
				case 4: c.drawBitmap(scream2, hospitalx+hospital.getWidth()/2, hospitaly+hospital.getHeight()/5, null); break;
				// Moves the hospital two pixels left on each draw; update sets STATE_GONE once its
				// right edge is at x 0 or less.
				case STATE_LEAVING: hospitalx-=2; break;
				default: break;
				}
			}
		}
		// Draws the hospital before screaming starts, because the block above only draws while
		// screaming.
		if (getState() == STATE_COMING) {
			c.drawBitmap(hospital, hospitalx, hospitaly, null);
		}
	}
	
	public int getBaseline() {
		return hospitaly + hospital.getHeight();
	}
	
	public int getCenterX() {
		return hospitalx + hospital.getWidth()/2;
	}
	
	public int getState() {
		return hospitalState;
	}
	
	public int getTitleState() {
		return titlestate;
	}
	
	public boolean isScreaming() {
		return screaming;
	}
	
	public void setScreaming(boolean a) {
		screaming = a;
	}
	
	public void setState(int state) {
		hospitalState = state;
	}
	
	public void setTitleState(int state) {
		titlestate = state;
	}
	
	public void update(Canvas c) {
		if (!isSet) {
			setUp(c);
		}
		switch (getState()) {
		// Snapping to the goal here lets the check below start screaming on this same first
		// update.
		case STATE_COMING: hospitalx = hospitalx_goal; break;
		case STATE_GONE: setScreaming(false); break;
		}
		if (getState() != STATE_GONE) {
			if (!isScreaming()) {
				// hospital at final x-location, start screaming
				if (hospitalx <= hospitalx_goal) {
					// State 0 shows the hospital without a bubble until the 3 second mark.
					setState(0);
					hospitalx = hospitalx_goal;
					setScreaming(true);
					// updateScreaming measures elapsed time from this moment.
					timeBefore = System.currentTimeMillis();
				}
			}
		}
		
		if (isScreaming()) {
			updateScreaming();
		}
		if (hospitalx+hospital.getWidth() <= 0) {
			setState(STATE_GONE);
		}
	}
}

/*
 * Menu screen. It sizes the intro drawing from the two text views in its layout and, when saved
 * quiz state says so, skips straight ahead: a finished quiz goes to the BABYDROP results screen
 * and a paused one resumes the QUIZ screen. Otherwise the menu stays shown.
 */
package com.melletra.guessmygender;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class Menu extends Activity{
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Titelleiste entfernen
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		// Systemleiste entfernen
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	                         WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //Bildschirm anbleiben
        
		setContentView(R.layout.menu);
		
		IntroView mIntroView=(IntroView)findViewById(R.id.introview);
		// The intro text sizes and top margin follow the layout's TextViews; the margin is cut to
		// whole pixels.
		mIntroView.setPaint1TextSize(((TextView)findViewById(R.id.textview1)).getTextSize());
		mIntroView.setPaint2TextSize(((TextView)findViewById(R.id.textview2)).getTextSize());
		mIntroView.setMarginTopText((int)((TextView)findViewById(R.id.textview1)).getTextSize());
		
		SharedPreferences data = getSharedPreferences(MainActivity.filename,Context.MODE_PRIVATE);
		
		// quizdone wins over quizWasPaused. Quiz.saveData stores quizWasPaused as true every time,
		// so after the last level both are true and only this branch runs.
		if(data.getBoolean("quizdone", false)==true){
			startActivity(new Intent("com.melletra.guessmygender.BABYDROP"));
			finish();
		}
		else if(data.getBoolean("quizWasPaused", false)==true){
	
			startActivity(new Intent("com.melletra.guessmygender.QUIZ"));
			finish();
		}
	}
	
	
}

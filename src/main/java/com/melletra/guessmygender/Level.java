/*
 * Opens the level screen as a full-screen, title-less activity that keeps the display on, inflates
 * its layout and hands the LevelView its font, text view and the stored level number. The loading
 * screen is turned on for any level above 0.
 */
package com.melletra.guessmygender;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class Level extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        setContentView(R.layout.level);
        
        SharedPreferences data = getSharedPreferences(MainActivity.filename, Context.MODE_PRIVATE );

        LevelView mLevelView = (LevelView)findViewById(R.id.levelView);
        mLevelView.setTypeface(Typeface.createFromAsset(getResources().getAssets(), TextStyle.getFont()));
        mLevelView.setTextView1((TextView)findViewById(R.id.levelTextView));
        
        // An absent "levelCount" counts as level 0, which gets no loading screen.
        int levelNr = data.getInt("levelCount", 0);
        mLevelView.setLevelNr(levelNr);
        
        if(levelNr > 0){
            mLevelView.setLoadingScreen(true);
        }else{
            mLevelView.setLoadingScreen(false);
        } 
    }
}

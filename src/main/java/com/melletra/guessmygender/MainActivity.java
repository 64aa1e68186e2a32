/*
 * Launch screen: goes full screen with the display kept on, shows its layout, then fires the MENU
 * intent and finishes itself so it does not stay on the back stack. It also holds the preferences
 * file name and frame timing constants.
 */
package com.melletra.guessmygender;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class MainActivity extends Activity {
	/**
	 * Name of the private SharedPreferences file that Menu reads and Quiz writes its progress to.
	 */
	public static String filename = "GuessMyGenderData";
	public final static int MAX_FPS = 50; //maximale Bilder pro Sekunde
	public final static int MAX_FRAME_SKIPS = 5; // maximale Anzahl von übersprungenen Bildern
	/**
	 * Matches MAX_FPS: 1000 ms / 50 frames = 20 ms per frame.
	 */
	public final static int FRAME_PERIOD = 20; // Länge einer Bildperiode in Millisekunden
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Titelleiste entfernen
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		// Systemleiste entfernen
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	                         WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //Bildschirm anbleiben
       
	    setContentView(R.layout.main_activity);
		
	    Thread startMenu = new Thread() {
            public void run() {
                try {
                	startActivity(new Intent("com.melletra.guessmygender.MENU"));
                } finally {
                    // In finally, so the launch screen closes even if starting the menu throws.
                    finish();
                }
            }
        }; startMenu.start();
	}
}

package com.melletra.guessmygender;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Build;

import java.util.Random;

/**
 * Three cloud bitmaps that drift right across the canvas. They are drawn only after background
 * loading has set loadingDone.
 */
public class MovingClouds {
	private Bitmap cloud1,cloud2,cloud3;
	private int cloud1_x,cloud2_x,cloud3_x; 	//x Werte der Wolken
	private int cloud1_y,cloud2_y,cloud3_y; 	//y Werte der Wolken
	private Random r;		//Wird genutzt, um die x-Werte von den Wolken zufällig anzupassen
	public boolean isSet;	
	public static final int DEFAULT=0;	//Werte des modes
	public static final int NO_NEW_CLOUDS =1;
	private int mode;
	long updateTime;		//Speichert die momentane Systemzeit zur Bildanzeige
	public boolean loadingDone=false;	//true, wenn die Wolken geladen sind. false sonst
	
	
	/**
	 * Decoding runs in an AsyncTask. onPostExecute sets loadingDone on the UI thread, so update
	 * and draw skip the clouds until all three bitmaps and r exist.
	 */
	public MovingClouds(Context context){
		final Resources res = context.getResources();
		
		AsyncTask<Void, Void, Void> loader = new AsyncTask<Void, Void, Void>() {
			/*
			 * Bereitet Wolken auf
			 */
			
			@Override
			protected Void doInBackground(Void... params) {
				//Wolkenbilder in fortlaufender Reihenfolge
				cloud1=LoadBigBitmap.load(res, (R.drawable.cloud1));
				cloud2=LoadBigBitmap.load(res, (R.drawable.cloud2));
				cloud3=LoadBigBitmap.load(res, (R.drawable.cloud3));
				
				r=new Random();		//Zufallsgenerator
				mode=DEFAULT;
				isSet=false;
				return null;
			}
			
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				loadingDone=true;
			}
							
		};
		
		// On API 11 and newer the pool executor is requested explicitly, so this load can run
		// alongside other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			loader.execute();
	    }
		
	}
	
	/**
	 * This runs once, on the first update after loading, because only then is the real canvas size
	 * known.
	 */
	public void setUp(Canvas canvas){
		//Wolken werden gelesen und Anfangswerte werden initialisiert
		int screenwidth=canvas.getWidth();
		int screenheight=canvas.getHeight();
		
		// Skalierung der Cloud-Bitmaps
		cloud1 = Bitmap.createScaledBitmap(cloud1,screenwidth*125/540,screenwidth*60/540, true);
		cloud2 = Bitmap.createScaledBitmap(cloud2,screenwidth*45/540,screenwidth*35/540, true);
		cloud3 = Bitmap.createScaledBitmap(cloud3,screenwidth*100/540,screenwidth*66/540, true);
		
		
		// Initialisierung der x,y-Werte der Wolken
		cloud1_x=-370;
		cloud1_y=screenheight/19;
		cloud2_x=-250;
		cloud2_y=screenheight/9;
		cloud3_x=-160;
		cloud3_y=screenheight/8;
		
		isSet=true;
		
	}
	public void update(Canvas canvas) {
		long now=System.currentTimeMillis();
		
		//Wolken werden aktualisiert
		if(loadingDone) {		//nur, wenn die Wolken geladen sind
			if(!isSet){		//wenn die Wolken noch nicht aufgebaut wurden
				setUp(canvas);
			}
			switch(mode){		//welche Update-Reihenfolge wird bearbeitet ?
			case DEFAULT:	
				// A value of -1 means no timestamp is pending. The next call stores the current
				// time, and a later millisecond moves the clouds.
				if (updateTime == -1) {			//erste Bildschirmaktualisierung
					updateTime = now;
				}
				
				// The step is at most one pixel per call, and only once the clock has moved past
				// the stored time.
				if (now > updateTime) {
					cloud1_x++;					//setzt die Wolken langsam nach rechts
					cloud2_x++;
					cloud3_x++;
					updateTime=-1;
				}
				
				// Once a cloud is fully past the right edge, it restarts left of the screen,
				// shifted by 0 to 29 extra pixels so the clouds do not line up.
				if(cloud1_x>=canvas.getWidth()+cloud1.getWidth()) {
					cloud1_x=-cloud1.getWidth()-r.nextInt(30);
				}
				
				if(cloud2_x>=canvas.getWidth()+cloud2.getWidth() ) {
					cloud2_x=-cloud2.getWidth()-r.nextInt(30);
				}
				
				if(cloud3_x>=canvas.getWidth()+cloud3.getWidth()) {
					cloud3_x=-cloud3.getWidth()-r.nextInt(30);
				}
				
				break;
			case NO_NEW_CLOUDS:
				//neues update der Wolkenposition
				if (updateTime == -1) {
					updateTime = now;
				}

				// Wolken nur weiterbewegen, solange nicht alle den Bildschirm verlassen haben
				if(	cloud1_x<=canvas.getWidth()+cloud1.getWidth()+10 ||
						cloud2_x<=canvas.getWidth()+cloud2.getWidth()+10 ||
						cloud3_x<=canvas.getWidth()+cloud3.getWidth()+10){
					if (now > updateTime) {							
						cloud1_x++;					//setzt die Wolken langsam nach rechts
						cloud2_x++;
						cloud3_x++;
						updateTime=-1;
					}
				}
				break;
			default:
				break;
			}
		}

	}
	
	/**
	 * Nothing is drawn until loading is done, because the bitmaps are still null before that.
	 */
	public void draw(Canvas canvas){
		if(loadingDone) {		//nur, wenn die Wolken geladen sind
			canvas.drawBitmap(cloud1,cloud1_x,cloud1_y,null);
			canvas.drawBitmap(cloud2,cloud2_x,cloud2_y,null);
			canvas.drawBitmap(cloud3,cloud3_x,cloud3_y,null);
		}
	}
	
	public void setMode(int newMode){
		mode=newMode;
	}
}

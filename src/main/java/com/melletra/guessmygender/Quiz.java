/*
 * Picture quiz: shows baby pictures one at a time with three answer buttons (boy, girl, no idea)
 * in a rotated order and counts the answers. Pictures fall into levels by the cumulative limits in
 * level; each one is drawn at random below the current limit, shown ones are skipped, and when
 * every picture up to the limit is shown the level advances and a LEVEL screen comes first.
 * Progress lives in fields and saveData writes it to shared preferences on pause and when the last
 * level ends, after which the BABYDROP results screen starts.
 */
package com.melletra.guessmygender;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Random;

public class Quiz extends Activity {
	private boolean done;
	private static final int numberofpics = 63;
	private Typeface tf;
	public static final int LEVEL_REQUEST=1;
	private int lastRandom;
	private int chosenPic;
	private TextView tv1;
	private ImageButton button1, button2, button3;
	private int button1_info, button2_info, button3_info;
	/**
	 * Indexed by answer code: 0 boy, 1 girl, 2 no idea, the same codes onGenderDecision counts.
	 */
	private Bitmap buttonImage[];
	private ImageView pic;
	/**
	 * True once picture i has been answered; newBabyPic skips such indices.
	 */
	private boolean[] shownPics;
	private int piccounter;
	SharedPreferences data;
	/**
	 * Exclusive upper bounds per level: level 1 draws from 0-20, level 2 from 0-41, so later
	 * levels cover earlier pictures again but skip those already shown.
	 */
	private int[] level;
	private int levelCount;
	private boolean quizWasPaused;
	private boolean newLevel;

	private int girl = 0;
	private int boy = 0;
	private int noidea = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Titelleiste entfernen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//Systemleiste entfernen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//Bildschirm anlassen
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.quiz);

		// init must run first: run reads level, shownPics and buttonImage that init fills.
		init();

		run();

	}

	private void init() {
		/*
		 *  WENN INIT == true -> DEFAULTWERTE LADEN
		 *  SONST -> DATEN LADEN
		 */
		
		data = getSharedPreferences(MainActivity.filename, Context.MODE_PRIVATE);
		newLevel = true;
		// Levels
		level = new int[4];
		level[0] = 21; // Level1
		level[1] = 42; // Level2
		level[2] = 62; // Level3
		level[3] = 63; // Level4

		// Only an explicit init true loads defaults; a missing key falls to the else branch and
		// restores saved progress.
		if (data.getBoolean("init", false) == true) {
			
			// DEFAULT Zuweisungen
			levelCount = 0;
			girl = 0;
			boy = 0;
			noidea = 0;
			chosenPic = 0;
			quizWasPaused = false;
			piccounter = 0;
			shownPics = new boolean[numberofpics];
			for (int i = 0; i < numberofpics; i++) {
				shownPics[i] = false;
			}
		} else {

			levelCount = data.getInt("levelCount", 0);
			// A saved 4 (quiz finished) is lowered to 3 so level[levelCount] stays inside the
			// four-element array.
			if (levelCount == 4) {
				levelCount = 3;
			}
			girl = data.getInt("girl", 0);
			boy = data.getInt("boy", 0);
			noidea = data.getInt("noidea", 0);
			chosenPic = data.getInt("chosenPic", 0);
			quizWasPaused = data.getBoolean("quizWasPaused", false);
			piccounter = data.getInt("piccounter", 0);

			shownPics = new boolean[numberofpics];
			for (int i = 0; i < numberofpics; i++) {
				shownPics[i] = data.getBoolean("shownPics" + i, false);
			}
		}
		// 4 lies outside 0-2, so the first mixButtons call never shifts its random value.
		lastRandom = 4;
		tf = Typeface.createFromAsset(getResources().getAssets(),
				TextStyle.getFont());

		// Actual Button Images
		buttonImage = new Bitmap[3];
		buttonImage[0] = BitmapFactory.decodeResource(getResources(),
				(R.drawable.button_boy));
		buttonImage[1] = BitmapFactory.decodeResource(getResources(),
				(R.drawable.button_girl));
		buttonImage[2] = BitmapFactory.decodeResource(getResources(),
				(R.drawable.button_noidea));

		// Default info of each button
		button1_info = 0;
		button2_info = 1;
		button3_info = 2;
	}

	private void run() {
		// newBabyPic returns false only after all levels are used up; then the results screen
		// replaces the quiz.
		if (newBabyPic()) {
			mixButtons();
			setOnClickListener();
		} else {
			// Started here, on the UI thread, so that the results always start before the last
			// level screen below, which then shows over them.
			Intent i = new Intent("com.melletra.guessmygender.BABYDROP");
			startActivity(i);
			finish();
		}
		// A fresh start has newLevel true from init, so level 1 opens with a level screen; at
		// levelCount 3, the one-picture last level, the quiz screen shows directly.
		if (newLevel && levelCount != 3) {		//TODO Anpassen wenn mehr als 4 levels
			showLevelScreen();
		}else if(levelCount==4){
			showLevelScreen();
		} else{
			showQuizScreen();
		}
	}

	private void setOnClickListener() {
		// OnClick Listener
		button1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				
				onGenderDecision(button1_info);
			}
		});
		button2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				
				onGenderDecision(button2_info);
			}
		});
		button3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				
				onGenderDecision(button3_info);
			}
		});
	}

	private void showQuizScreen() {
		LinearLayout layout = (LinearLayout)findViewById(R.id.LinearLayout1);
		layout.setVisibility(View.VISIBLE);								//LinearLayout1 wird wieder sichtbar gemacht
		pic.setVisibility(View.VISIBLE);
		tv1.setVisibility(View.VISIBLE);
		button1.setVisibility(View.VISIBLE);
		button2.setVisibility(View.VISIBLE);
		button3.setVisibility(View.VISIBLE);
		button1.setClickable(true);
		button2.setClickable(true);
		button3.setClickable(true);
	}
	
	private void showLevelScreen() {
		
		button1.setClickable(false);
		button2.setClickable(false);
		button3.setClickable(false);
		
		LinearLayout layout = (LinearLayout)findViewById(R.id.LinearLayout1);
		layout.setVisibility(View.INVISIBLE);		//LinearLayout1 wird invisible gemacht
		// Started for a result with LEVEL_REQUEST, so onActivityResult restores the quiz screen
		// once the level screen closes.
		Thread levelScreen = new Thread() {
			public void run() {

				Intent j = new Intent("com.melletra.guessmygender.LEVEL");
				startActivityForResult(j,LEVEL_REQUEST);
				
			}
		};
		levelScreen.start();
		
		// Cleared so later pictures in this level go straight to the quiz screen.
		newLevel = false;				//da das neue Level jetzt angezeigt wird
		
		
	}
	
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		// Any result code, cancelled included, reveals the quiz screen again.
		if(requestCode==LEVEL_REQUEST)
			showQuizScreen();
		}

	private boolean newBabyPic() {
		// Quiz Screen
		pic = (ImageView) findViewById(R.id.pic);
		// TextView
		tv1 = (TextView) findViewById(R.id.textView1);
		tv1.setTypeface(tf);
		tv1.setTextColor(TextStyle.getColor());

		done = false;
		// A resumed quiz keeps the saved chosenPic, so the paused picture is shown again.
		if (quizWasPaused == false) {
			Random generator = new Random();
			chosenPic = generator.nextInt(level[levelCount]);
			int startOverAt = chosenPic;
			// Probe upward with wrap-around inside the level until an unshown index turns up, e.g.
			// limit 21, start 20 shown: 20, 0, 1 and so on. Returning to the start means the whole
			// level is shown, so the level advances.
			while (shownPics[chosenPic]) {
				chosenPic++;
				chosenPic = chosenPic % level[levelCount];// modulo, damit immer
															// dieses level
															// hochgezählt wird
				if (startOverAt == chosenPic) {
					
					// levelCount anpassen
					levelCount++;
					newLevel = true;
					if (levelCount == 4) {
						newLevel = false;
						done = true;
						break;
					} 
					done = false;
					

					// Counter restarts and a new random start is drawn within the larger limit.
					piccounter = 0;
					chosenPic = generator.nextInt(level[levelCount]);
					startOverAt = chosenPic;
				}
			}
		}
		boolean returnValue = true;
		// done is set only when levelCount reached 4; the quiz views are hidden and progress saved
		// with quizdone true.
		if (done) {
			((LinearLayout) findViewById(R.id.LinearLayout1))
					.setBackgroundResource(R.drawable.background1);
			button1.setVisibility(View.INVISIBLE);
			button2.setVisibility(View.INVISIBLE);
			button3.setVisibility(View.INVISIBLE);
			pic.setVisibility(View.INVISIBLE);
			tv1.setVisibility(View.INVISIBLE);
			saveData();

			returnValue = false;
		} else {
			// A resumed picture was already counted, so only the paused flag is cleared, letting
			// the next call draw normally.
			if(quizWasPaused==false){
				piccounter++;
			}
			else{
				quizWasPaused=false;
			}
			String PictureName = ("baby" + (chosenPic + 1));
			// Index i maps to drawable baby(i+1), e.g. index 0 loads baby1.
			int intdraw = getResources().getIdentifier(("drawable/" + PictureName),
					null, getPackageName());
			Bitmap picture = LoadBigBitmap.load(getResources(), intdraw);
			pic.setImageBitmap(picture);
			
			int endingAt=0;
			// Picture total per level: 21; 42-21 = 21; 62-42+1 = 21; and for the last level
			// 62-42+1 = 21 with piccounter forced to it, so its single picture reads 21/21.
			switch(levelCount){
			case 0: endingAt=level[levelCount];
			break;
			case 2:	endingAt=level[levelCount]-level[levelCount-1]+1;
			break;
			case 3:	endingAt=level[levelCount-1]-level[levelCount-2]+1;piccounter=endingAt;
			break;
			default: endingAt=level[levelCount]-level[levelCount-1];
			}
			String displaypicnumber = piccounter + "/" + endingAt;
			
			tv1.setText(displaypicnumber);
			// Kept hidden until showQuizScreen reveals them, directly or after the level screen.
			pic.setVisibility(View.INVISIBLE);
			tv1.setVisibility(View.INVISIBLE);

		}
		return returnValue;
		
	}

	// Randomisation
	private void mixButtons() {
		button1 = (ImageButton) findViewById(R.id.button1);
		button2 = (ImageButton) findViewById(R.id.button2);
		button3 = (ImageButton) findViewById(R.id.button3);

		// Randomisation of PictureInfo
		Random gen = new Random();
		// Rotation: r picks button1's image and the others follow in order, e.g. r = 2 gives no
		// idea, boy, girl. Bumping r when it repeats the last rotation keeps two pictures in a row
		// from sharing an order.
		int r = gen.nextInt(3);
		if ((lastRandom) == (r % 3))
			r++;
		lastRandom = r % 3;

		button1.setImageBitmap(buttonImage[(r + 0) % 3]);
		button1_info = (r + 0) % 3;
		button2.setImageBitmap(buttonImage[(r + 1) % 3]);
		button2_info = (r + 1) % 3;
		button3.setImageBitmap(buttonImage[(r + 2) % 3]);
		button3_info = (r + 2) % 3;

		// Sichtbarkeit
		button1.setVisibility(View.INVISIBLE);
		button2.setVisibility(View.INVISIBLE);
		button3.setVisibility(View.INVISIBLE);

	}

	private void onGenderDecision(int decisionInfo) {
		button1.setClickable(false);	//sonst wird automatisch sofort ein nächstes Bild angezeigt
		button2.setClickable(false);
		button3.setClickable(false);
		if (decisionInfo == 0) {
			boy++;
		}
		if (decisionInfo == 1) {
			girl++;
		}
		if (decisionInfo == 2) {
			noidea++;
		}
		// Marked before run so the next draw skips this picture and saveData stores it.
		shownPics[chosenPic] = true;
		run();
	}

	private void saveData() {
		data = getSharedPreferences(MainActivity.filename,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = data.edit();
		editor.putInt("levelCount", levelCount);
		editor.putBoolean("quizdone", done);
		editor.putInt("piccounter", piccounter);
		editor.putInt("girl", girl);
		editor.putInt("boy", boy);
		editor.putInt("noidea", noidea);
		editor.putInt("chosenPic", chosenPic);
		// Always saved true, so the next start resumes at chosenPic; init false makes init restore
		// this state instead of defaults.
		editor.putBoolean("quizWasPaused", true);
		editor.putBoolean("init", false);

		for (int i = 0; i < numberofpics; i++) {
			editor.putBoolean("shownPics" + i, shownPics[i]);
		}

		editor.apply();
	}

	@Override
	protected void onPause() {
		super.onPause();
		saveData(); // damit der Spielstand gespeichert wird, wenn das Quiz
					// weggemacht wird
		

	}
}

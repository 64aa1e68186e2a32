package com.melletra.guessmygender;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Credits screen. SurfaceViewEnd draws the background and the back button that closes it, and
 * shows the two credits texts in the game's typeface.
 */
public class Credits extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView; Android throws once the window has
        // content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.end);

        // Both text views must be in the end layout; SurfaceViewEnd shows them in the typeface set
        // just before.
        SurfaceViewEnd mSurfaceViewEnd = (SurfaceViewEnd)findViewById(R.id.surfaceViewEnd);
        mSurfaceViewEnd.setTypeface(Typeface.createFromAsset(getResources().getAssets(), TextStyle.getFont()));
        mSurfaceViewEnd.setTextView((TextView)findViewById(R.id.textView), (TextView)findViewById(R.id.textView2));
    }
}

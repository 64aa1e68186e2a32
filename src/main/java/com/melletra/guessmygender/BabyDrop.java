/*
 * Opens a full-screen screen with no title that keeps the display on and shows the babydrop
 * layout. It then hands its BabyDropView the layout's two text views and their text sizes.
 */
package com.melletra.guessmygender;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class BabyDrop extends Activity {

    public BabyDropView mBabyDropView;

    @Override
    protected void onCreate(Bundle savedInstanceState){
           super.onCreate(savedInstanceState);

            // Window features must be requested before setContentView, which would otherwise
            // throw.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
           getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // Mantiene la pantalla encendida
                setContentView(R.layout.babydrop);

            // Creo objeto BabyDropView
            mBabyDropView = (BabyDropView)findViewById(R.id.babydropview);

        mBabyDropView.setTextView1((TextView) findViewById(R.id.textview1));
        mBabyDropView.setTextView2((TextView) findViewById(R.id.textview2));

        // Hands over the text sizes resolved from the layout rather than fixed values.
        mBabyDropView.setPaint1TextSize(((TextView)findViewById(R.id.textview1)).getTextSize());
        mBabyDropView.setPaint2TextSize(((TextView)findViewById(R.id.textview2)).getTextSize());
    }


}

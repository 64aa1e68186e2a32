/*
 * A plain View that fills itself with a background bitmap. On its first draw it switches to a
 * low-resolution image on screens whose horizontal dpi is at most 180, then scales the bitmap to
 * the canvas size once and reuses it.
 */
package com.melletra.guessmygender;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class TakePictureView extends View {

	//vars
	Bitmap background;
	private boolean setUpSizes;
	
	//set up
    public TakePictureView(Context context) {
        super(context);
        setFocusable(true);
        init();
    }
    
    public TakePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        init();
    }
    
    private void init() {
        background= LoadBigBitmap.load(getResources(),R.drawable.background_takepicture);
    }
    
    private void setUpSizes(Canvas c) {
    	int viewW=c.getWidth();
    	int viewH=c.getHeight();

		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		if(metrics.xdpi<=180){
			background = LoadBigBitmap.load(getResources(),R.drawable.background_takepicture_low);
		}
		
    	// Scaling to the canvas size before setting the flag means later draws reuse the result
    	// and never rescale.
    	background = Bitmap.createScaledBitmap(background, viewW, viewH, true);
    	setUpSizes=true;
    }
    
    @Override
    protected void onDraw(Canvas c) {
    	super.onDraw(c);
       
    	if (!setUpSizes) setUpSizes(c);
    	c.drawColor(Color.WHITE);
    	c.drawBitmap(background, 0, 0, null);
    }
}

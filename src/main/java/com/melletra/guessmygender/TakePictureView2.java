/*
 * A View that draws the quitter bitmap at its top-left corner. On the first draw the bitmap is
 * rescaled once from the canvas width.
 */
package com.melletra.guessmygender;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class TakePictureView2 extends View {

	//vars
	private Bitmap quitter;
	private Paint paint;
	private boolean sizesSet;
	
	//set up
    public TakePictureView2(Context context) {
        super(context);
        setFocusable(true);
        init();
    }
    
    public TakePictureView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        init();
    }
    
    private void init() {
    	sizesSet=false;
    	quitter=BitmapFactory.decodeResource(getResources(), R.drawable.quitter);
    	paint = new Paint();
    	paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
    	paint.setTextSize(getResources().getDimension(R.dimen.textsize17));
    }
    
    private void setSizes(Canvas c) {
    	// Both sides come from the width. At 1080 px wide the image becomes 700x696.
    	int sealw=c.getWidth()*350/540;
    	int sealh=c.getWidth()*348/540;
    	quitter = Bitmap.createScaledBitmap(quitter, sealw, sealh, true);
    	sizesSet=true;
    }
    
    @Override
    protected void onDraw(Canvas c) {
       super.onDraw(c);
       if (!sizesSet) setSizes(c);
       c.drawBitmap(quitter, 0, 0, null);
    }
}

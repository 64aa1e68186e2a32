/*
 * Custom view that draws one quitter image in its bottom-right corner, scaled once to a square
 * half the canvas width on the first draw.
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

public class QuitterSeal extends View {
	private Bitmap quitter;
	/**
	 * False until the first onDraw has scaled the bitmap, so scaling does not repeat every frame.
	 */
	private boolean sizesSet;
	
	public QuitterSeal(Context context){
		super(context);
		setFocusable(true);
		init();

	}
	
	public QuitterSeal(Context context, AttributeSet attrs){
		super(context, attrs);
		setFocusable(true);
		init();

	}
	
	private void init() {
		sizesSet=false;
		quitter=BitmapFactory.decodeResource(getResources(), (R.drawable.quitter));
		
		Paint chatPaint=new Paint();
		chatPaint.setColor(Color.BLACK);
		chatPaint.setAntiAlias(true);
		chatPaint.setTextSize(getResources().getDimension(R.dimen.textsize17));
		
	}
	
	private void setSizes(Canvas canvas) {
		// Example: a 1080 px wide canvas gives a 540 x 540 bitmap, whatever the source
		// proportions.
		int factor=canvas.getWidth()/2;
		quitter=Bitmap.createScaledBitmap(quitter,factor,factor,true);
		
		sizesSet=true;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(!sizesSet)
			setSizes(canvas);
		// Offsetting by the bitmap size puts it flush with the bottom-right corner.
		canvas.drawBitmap(quitter, canvas.getWidth()-quitter.getWidth(), canvas.getHeight()-quitter.getHeight(), null);

	}

}

/*
 * Shared font asset path and text colour, with alpha 150 of 255.
 */
package com.melletra.guessmygender;

import android.graphics.Color;

public class TextStyle {
	
	public static String getFont() {
		return "fonts/Futura-CondensedExtraBold.ttf";
	}
	
	public static int getColor() {
		return Color.argb(150, 39, 112, 107);
	}
	
}

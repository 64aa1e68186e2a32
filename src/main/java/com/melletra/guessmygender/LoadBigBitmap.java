/*
 * Decodes a drawable resource, first reading only its bounds, and downsamples any image larger
 * than one million pixels by a power-of-two sample size.
 */
package com.melletra.guessmygender;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class LoadBigBitmap {

    public static Bitmap load(Resources res, int imageNr) {
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, imageNr, options);

        long maxPixels = 1000000;
        // A 2000x2000 image has 4,000,000 pixels. sqrt(4) is 2, so the sample size is 2^2 = 4 and
        // the image decodes at 500x500.
        long totalImagePixes = options.outHeight * options.outWidth;

        int sampleSize;

        Bitmap bitmap;
        if (totalImagePixes > maxPixels) {
            sampleSize = (int) Math.pow(2d, Math.floor(Math.sqrt((float) totalImagePixes / maxPixels)));
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            bitmap = BitmapFactory.decodeResource(res,imageNr,options);

        } else {
            bitmap = BitmapFactory.decodeResource(res,imageNr);
        }

        return bitmap;
    }

}

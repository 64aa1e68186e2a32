/*
 * Loads, scales, animates and draws one level marker on a Canvas: a cloud, a lock, a path and a
 * certificate bitmap, chosen by the index given to the constructor. The bitmaps are decoded on a
 * background AsyncTask. loadingDone turns true in onPostExecute once every field has been set. The
 * owner must then call setUp to scale the bitmaps to the canvas width and set the four positions
 * before calling update, drawPaths and draw each frame. The mode (OPEN, LOCKED or OVER) picks the
 * coloured or grey variants, and in OPEN the open lock rocks between -3 and 3 degrees. The drawing
 * and updating methods do nothing until loadingDone is true.
 */
package com.melletra.guessmygender;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;

public class LevelClouds {

	/**
	 * OPEN draws the coloured cloud and path with the rocking open lock. LOCKED draws grey ones
	 * with the closed lock. OVER draws grey ones and adds the certificate.
	 */
	public static final int OPEN = 0;
	public static final int LOCKED = 1;
	public static final int OVER = 2;
	private int mode;
	/**
	 * -1 means the animation timer is not running, and the next update call stamps it with the
	 * current time.
	 */
	private long updateTime;
	private Bitmap cloud, cloud_grey;
	private int cloudXPosition;
	private int cloudYPosition;
	private Bitmap lock_closed, lock_open, lock_open_grey;
	private int lockXPosition;
	private int lockYPosition;
	private Bitmap path, path_grey;
	private int pathXPosition;
	private int pathYPosition;
	private Bitmap certified;
	private int certifiedXPosition;
	private int certifiedYPosition;

	/**
	 * Lock tilt in whole degrees, kept within -3..3. toTheRight is the direction of the next step.
	 */
	private int angle;
	private boolean toTheRight;

	/**
	 * Written only in onPostExecute, after doInBackground has assigned every bitmap, and read by
	 * the drawing code as a gate.
	 */
	public boolean loadingDone = false;

	public LevelClouds(Context context, int nr) {

		final Resources res = context.getResources();

		// On HONEYCOMB and later, executeOnExecutor uses the thread pool, so several LevelClouds
		// can decode at the same time instead of queueing on the default serial executor.
		AsyncTask<Void, Void, Void> loader = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {

				// Indices 0 to 2 pick their own cloud, path and certificate images. Index 3 reuses
				// the level-3 cloud and bottom path with certified2. Any other index assigns no
				// bitmaps, but loadingDone is still set.
				switch (nr) {
					case 0:
						cloud = LoadBigBitmap.load(res, R.drawable.level1cloud);
						cloud_grey = LoadBigBitmap.load(res, R.drawable.level1cloud_grey);
						lock_closed = LoadBigBitmap.load(res, R.drawable.lock_closed_grey);
						lock_open = LoadBigBitmap.load(res, R.drawable.lock_open);
						lock_open_grey = LoadBigBitmap.load(res, R.drawable.lock_open_grey);
						path = LoadBigBitmap.load(res, R.drawable.path_top);
						path_grey = LoadBigBitmap.load(res, R.drawable.path_top_grey);
						certified = LoadBigBitmap.load(res, R.drawable.certified1);
						break;
					case 1:
						cloud = LoadBigBitmap.load(res, R.drawable.level2cloud);
						cloud_grey = LoadBigBitmap.load(res, R.drawable.level2cloud_grey);
						lock_closed = LoadBigBitmap.load(res, R.drawable.lock_closed_grey);
						lock_open = LoadBigBitmap.load(res, R.drawable.lock_open);
						lock_open_grey = LoadBigBitmap.load(res, R.drawable.lock_open_grey);
						path = LoadBigBitmap.load(res, R.drawable.path_middle);
						path_grey = LoadBigBitmap.load(res, R.drawable.path_middle_grey);
						certified = LoadBigBitmap.load(res, R.drawable.certified2);
						break;
					case 2:
						cloud = LoadBigBitmap.load(res, R.drawable.level3cloud);
						cloud_grey = LoadBigBitmap.load(res, R.drawable.level3cloud_grey);
						lock_closed = LoadBigBitmap.load(res, R.drawable.lock_closed_grey);
						lock_open = LoadBigBitmap.load(res, R.drawable.lock_open);
						lock_open_grey = LoadBigBitmap.load(res, R.drawable.lock_open_grey);
						path = LoadBigBitmap.load(res, R.drawable.path_bottom);
						path_grey = LoadBigBitmap.load(res, R.drawable.path_bottom_grey);
						certified = LoadBigBitmap.load(res, R.drawable.certified3);
						break;
					case 3:
						cloud = LoadBigBitmap.load(res, R.drawable.level3cloud);
						cloud_grey = LoadBigBitmap.load(res, R.drawable.level3cloud_grey);
						lock_closed = LoadBigBitmap.load(res, R.drawable.lock_closed_grey);
						lock_open = LoadBigBitmap.load(res, R.drawable.lock_open);
						lock_open_grey = LoadBigBitmap.load(res, R.drawable.lock_open_grey);
						path = LoadBigBitmap.load(res, R.drawable.path_bottom);
						path_grey = LoadBigBitmap.load(res, R.drawable.path_bottom_grey);
						certified = LoadBigBitmap.load(res, R.drawable.certified2);
						break;
				}
				cloudXPosition = 0;
				cloudYPosition = 0;
				lockXPosition = 0;
				lockYPosition = 0;
				pathXPosition = 0;
				pathYPosition = 0;
				certifiedXPosition = 0;
				certifiedYPosition = 0;
				// Each marker starts LOCKED, and the owner overrides the mode every frame.
				setMode(LOCKED);
				toTheRight = false;
				angle = 0;
				updateTime = -1;

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// onPostExecute runs on the main thread after doInBackground returns, so the flag
				// is raised only once loading has finished.
				loadingDone = true;
			}
		};

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			loader.execute();
	}

	/**
	 * Sizes are fractions of the canvas width over a 540-unit reference, and heights are also
	 * taken from the width so the aspect ratio holds. At width 1080 the cloud becomes 820x472 and
	 * the open lock 138x198. Each call replaces the fields with the scaled copies.
	 */
	public void setUp(Canvas c) {
		if(loadingDone) {
			int width = c.getWidth();
			int cl_w = width * 410 / 540, cl_h = width * 236 / 540;
			cloud = Bitmap.createScaledBitmap(cloud, cl_w, cl_h, true);
			cloud_grey = Bitmap.createScaledBitmap(cloud_grey, cl_w, cl_h, true);
			int l_w = width * 69 / 540, l_h = width * 99 / 540;
			lock_open = Bitmap.createScaledBitmap(lock_open, l_w, l_h, true);
			lock_open_grey = Bitmap.createScaledBitmap(lock_open_grey, l_w, l_h, true);
			int l_w2 = width * 66 / 540, l_h2 = width * 96 / 540;
			lock_closed = Bitmap.createScaledBitmap(lock_closed, l_w2, l_h2, true);
			int p_w = width * 300 / 540, p_h = width * 181 / 540;
			path = Bitmap.createScaledBitmap(path, p_w, p_h, true);
			path_grey = Bitmap.createScaledBitmap(path_grey, p_w, p_h, true);
			int c_w = width * 300 / 540, c_h = width * 200 / 540;
			certified = Bitmap.createScaledBitmap(certified, c_w, c_h, true);
		}
	}

	public void setCloudPosition(int x, int y) {
		cloudXPosition = x;
		cloudYPosition = y;
	}

	public void setLockPosition(int x, int y) {
		lockXPosition = x;
		lockYPosition = y;
	}

	public void setPathPosition(int x, int y) {
		pathXPosition = x;
		pathYPosition = y;
	}

	public void setCertifiedPosition(int x, int y) {
		certifiedXPosition = x;
		certifiedYPosition = y;
	}

	/**
	 * Builds a new bitmap on every call. Its bounds grow to fit the rotated image, and it is drawn
	 * from the same top-left position.
	 */
	private Bitmap rotateBitmap(Bitmap source, float angle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
				matrix, true);
	}

	/**
	 * One tilt step happens per call made at least 15 ms after the timer was stamped. From 0 going
	 * left the angle runs -1, -2, -3. At -3 one step only flips the direction, and then it climbs
	 * back toward 3.
	 */
	public void update() {
		if(loadingDone && getMode() == OPEN) {
			long now = System.currentTimeMillis();
			if (updateTime == -1)
				updateTime = now;
			if (now >= (updateTime + 15)) {
				if (toTheRight) {
					if (angle < 3)
						angle += 1;
					else
						toTheRight = false;
				} else {
					if (angle > -3)
						angle -= 1;
					else
						toTheRight = true;
				}
				// Resetting to -1 makes the next call stamp a fresh start, so each interval is
				// timed from the call after a step.
				updateTime = -1;
			}
		}
	}

	/**
	 * Kept apart from draw so the owner can paint every path before any cloud, leaving clouds on
	 * top.
	 */
	public void drawPaths(Canvas c) {
		if(loadingDone) {
			switch (getMode()) {
				case OPEN:
					c.drawBitmap(path, pathXPosition, pathYPosition, null);
				break;
				case LOCKED:
					c.drawBitmap(path_grey, pathXPosition, pathYPosition, null);
				break;
				case OVER:
					c.drawBitmap(path_grey, pathXPosition, pathYPosition, null);
				break;
			}
		}
	}

	public void draw(Canvas c) {
		if(loadingDone) {
			switch (getMode()) {
				case OPEN:
					c.drawBitmap(cloud, cloudXPosition, cloudYPosition, null);
					c.drawBitmap(rotateBitmap(lock_open,angle), lockXPosition, lockYPosition, null);
				break;
				case LOCKED:
					c.drawBitmap(cloud_grey, cloudXPosition, cloudYPosition, null);
					c.drawBitmap(lock_closed, lockXPosition, lockYPosition, null);
				break;
				case OVER:
					c.drawBitmap(cloud_grey, cloudXPosition, cloudYPosition, null);
					c.drawBitmap(lock_closed, lockXPosition, lockYPosition, null);
					c.drawBitmap(certified, certifiedXPosition, certifiedYPosition, null);
				break;
			}
		}
	}

	/**
	 * Reports the cloud bitmap size, which is the scaled size once setUp has run. The owner uses
	 * it for layout.
	 */
	public int getWidth() {
		return cloud.getWidth();
	}

	public int getHeight() {
		return cloud.getHeight();
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Lock size for layout is taken from the open lock, even though the closed lock is scaled
	 * slightly smaller.
	 */
	public int getLockWidth() {
		return lock_open.getWidth();
	}

	public int getLockHeight() {
		return lock_open.getHeight();
	}

	public int getMode() {
		return mode;
	}
}

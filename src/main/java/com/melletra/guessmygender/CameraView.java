package com.melletra.guessmygender;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PictureCallback;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.HapticFeedbackConstants;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.List;

/**
 * Activity that shows the front camera preview, takes one picture, composes it with a frame and
 * logo, saves it and offers it for sharing. The camera is opened in surfaceCreated and released in
 * surfaceDestroyed, so mCamera is null whenever the surface is absent or no front camera exists.
 */
public class CameraView extends Activity implements SurfaceHolder.Callback {
	
	// for camera
	private Camera mCamera;
	private QuitterSeal mQuitterSeal;
	private SurfaceHolder mSurfaceHolder;
	private SurfaceView mSurfaceViewCamera;
	private boolean mPreviewRunning;
	
	// XML layout elements
	private ImageButton button1, button2, button3;
	
	// actual quitter picture
	private Bitmap quitterPic;
	// the id of the camera in use (the front facing one, if found)
	private int cameraId;
	
	// after the picture was shared (and the Activity resumes)
	// go back to the main menu
	private boolean picWasShared;
	
	// where the picture was saved to
	// (used for sharing)
	private File takenPicture;
	
	// variable for SharedPreference
    private SharedPreferences data;
	
	// fetch the data from the camera by passing the picture
	// to the PictureCallback
    private PictureCallback mPictureCallback = new PictureCallback() {

		// Runs after takePicture; the bytes are decoded, turned by -90 degrees and mirrored
		// horizontally before the frame and logo are drawn over them.
		@Override
		public void onPictureTaken(byte[] data, Camera c) {
									
			// write bytes to a Bitmap
			Bitmap bmp = BitmapFactory.decodeByteArray(data, 0,
					data.length);

			// rotate and mirror the picture
			bmp = rotateBitmap(bmp, -90.0f);
			// Mirroring after the rotation flips along the final horizontal axis of the upright
			// picture.
			bmp = flipBitmap(bmp);
			// set the completed quitterPicture
			setQuitterPic(bmp);
			
			
		}

	};
	
    public static final int SHARE_IMAGE = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// set visual settings:
		// translucent window format, no title bar, fullscreen
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		// requestWindowFeature must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// keep screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.camera_surface);

		// hide preview layer
		ImageView mImageView = (ImageView) findViewById(R.id.imageView);
		mImageView.setVisibility(View.INVISIBLE);
		// First, the quitter seal overlay (hidden until a picture is taken)
		mQuitterSeal = (QuitterSeal) findViewById(R.id.quitterSeal);
		mQuitterSeal.setVisibility(View.INVISIBLE);
		// Second, the surfaceview to hold the video currently filmed by the
		// cameraPreview
		mSurfaceViewCamera = (SurfaceView) findViewById(R.id.camera_surface);
		mSurfaceHolder = mSurfaceViewCamera.getHolder();
		mSurfaceHolder.addCallback(this);
		
		// button1 (camera button) takes the picture
		button1 = (ImageButton) findViewById(R.id.button1);
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled at once so a second tap cannot start another capture while the first is
				// pending.
				button1.setClickable(false);
				button1.setVisibility(View.INVISIBLE);
				mSurfaceViewCamera
						.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				// With no front camera mCamera stays null; the seal and buttons are still shown,
				// but no picture is ever set, so sharing does nothing.
				if (mCamera != null) {
					mCamera.takePicture(null, null, mPictureCallback);
				}
				// unhide the overlaying QuitterSeal and the two upper
				// buttons
				mQuitterSeal.setVisibility(View.VISIBLE);
				button2.setVisibility(View.VISIBLE);
				button3.setVisibility(View.VISIBLE);
			}
		});

		// button2 shares the quitter picture
		button2 = (ImageButton) findViewById(R.id.button2);
		button2.setVisibility(View.INVISIBLE);
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stays unclickable after one tap that shares; before the picture is composed
				// (getQuitterPic returns null) nothing is shared and the button stays clickable.
				button2.setClickable(getQuitterPic() == null);
				mSurfaceViewCamera.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				
				// share the quitter picture through the installed apps of the phone
				shareMyPicture(getQuitterPic());
			}
		});

		// button3 (back button) -> go back to main menu
		button3 = (ImageButton) findViewById(R.id.button3);
		button3.setVisibility(View.INVISIBLE);
		button3.setOnClickListener(new View.OnClickListener() {
		@Override
			public void onClick(View v) {
				button3.setClickable(false);
				// tell the MainActivity that the game needs
				// to be reloaded
		        data = getSharedPreferences(MainActivity.filename, Context.MODE_PRIVATE);
		        SharedPreferences.Editor editor = data.edit();
		        editor.putBoolean("credits", true);
	            editor.putBoolean("init", true);
	            editor.putBoolean("quizdone", false);
	            editor.putBoolean("quizWasPaused", false);
	            editor.putBoolean("quitAgain", true);
	            editor.apply();
		        
		        // finish runs even if startActivity throws, so this screen is never left open
		        // behind the menu.
		        try {
					startActivity(new Intent("com.melletra.guessmygender.MENU"));
				} finally {
					finish();
				}
		    }
		});

		// camera
		// reset camera id
		// and set PreviewRunning = false;
		cameraId = 0;
		// Reset so that the first surfaceChanged does not call stopPreview on a camera that was
		// never started.
		mPreviewRunning = false;
		picWasShared = false;
		
        // set booleans to init in game Activity:
	    // credits = true, so restart is possible
	    // init = true, so new initialization of near all views is possible
	    // quizdone = false, quizWasPaused = false
		data = getSharedPreferences(MainActivity.filename, Context.MODE_PRIVATE);
        // Written on every creation of this screen; quitAgain is only written on leaving.
        SharedPreferences.Editor editor = data.edit();
        editor.putBoolean("credits", true);
        editor.putBoolean("init", true);
        editor.putBoolean("quizdone", false);
        editor.putBoolean("quizWasPaused", false);
        editor.apply();
	}
	
	// returns the id of the first front facing camera, or -1 if there is none
    private int findFrontFacingCamera() {
        // Stays -1 when no camera faces front, which surfaceCreated treats as "none found".
        int cameraId = -1;
        // Search for the front facing camera
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
          CameraInfo info = new CameraInfo();
          Camera.getCameraInfo(i, info);
          if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
            cameraId = i;
            break;
          }
        }
        return cameraId;
    }
	
	private Bitmap flipBitmap(Bitmap bitmap) {
		
		// horizontally flip the camera picture
		
	    Matrix m = new Matrix();
	    // Scaling x by -1 mirrors around x = 0; shifting by the width moves the image back into
	    // the visible area, e.g. width 640 maps x 0..640 onto 640..0.
	    m.setScale(-1, 1);
	    m.postTranslate(bitmap.getWidth(), 0);
	    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
	            bitmap.getHeight(), m, true);
	}

	// getter-method for the quitterPic
	private Bitmap getQuitterPic() {
		return quitterPic;
	}
	
	private Bitmap rotateBitmap(Bitmap bm, float degrees) {
		
		// rotate the camera picture by the given angle
		
        Matrix m = new Matrix();
        // createBitmap with a rotation matrix gives a bitmap of the rotated bounds, so width and
        // height swap for -90 degrees.
        m.postRotate(degrees);
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
	}
	
	private void saveMyPicture(Bitmap bmp) {
		
		// save into DCIM/GuessMyGender
        File mDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + File.separator
                                                         + "GuessMyGender" + File.separator);
        // The result is ignored; if the folder cannot be made, the FileOutputStream below fails
        // and the error is swallowed.
        mDirectory.mkdirs();
 
        Calendar c = Calendar.getInstance(); 
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour  = c.get(Calendar.HOUR_OF_DAY);
        // Fields are joined without padding, so 2024-12-13 hour 9 gives "202412139"; pictures
        // taken within the same hour overwrite each other.
        String date = "" + year + month + day + hour;
        
        // file name is built from year, month, day and hour
        File outputFile = new File(mDirectory.toString(),"GenderQuitter_" + date + ".jpg");
        // path for sharing
        // (takenPicture is used in the ACTION_SEND Intent "EXTRA_STREAM" below)
        takenPicture = outputFile;
        // Any write failure is swallowed; takenPicture still points at the file, which may then be
        // missing when shared. The stream is closed either way.
        try (BufferedOutputStream bos = new BufferedOutputStream
                                                  (new FileOutputStream(outputFile))) {
            // write picture to the filesystem
    		bmp.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
        } catch (FileNotFoundException fnfe) {
        } catch (IOException ioe) {
        }
	}

	private void setQuitterPic(Bitmap bmp) {
		
		// compose camera picture, frame and quitter logo
		// to one image for sharing and saving to the filesystem
		// then set the image to the global quitterPic
		
		Resources r = getResources();
	
		// Size after rotation, so the composed image takes the portrait orientation of the turned
		// picture.
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		
		// the new Bitmap gets the resolution of the taken picture
		Bitmap pictDest = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		
		// load frame and logo
		Bitmap frame = BitmapFactory.decodeResource(r, R.drawable.frame);
		// Decoded on each picture; the logo is scaled to a square half the picture width.
		Bitmap quitter = BitmapFactory.decodeResource(r, R.drawable.quitter);

		// scale frame and logo
		frame = Bitmap.createScaledBitmap(frame, pictDest.getWidth(), pictDest.getHeight(), true);
		quitter = Bitmap.createScaledBitmap(quitter, pictDest.getWidth()/2, pictDest.getWidth()/2, true);
		
		// combine the taken camera picture
		// with frame and the quitter logo
		// to share them as one quitterPic
		Canvas canvas = new Canvas(pictDest);

		// Draw order sets layering: photo, then frame over it, then logo at the bottom-right
		// corner.
		canvas.drawBitmap(bmp, 0, 0, null);
		canvas.drawBitmap(frame, 0, 0, null);
		canvas.drawBitmap(quitter, pictDest.getWidth()-quitter.getWidth(), pictDest.getHeight()-quitter.getHeight(), null);

		// set global quitterPic
		quitterPic = pictDest;
		
		// save the picture to the File System
		saveMyPicture(quitterPic);
	}

	private void shareMyPicture(Bitmap bitmap) {
		
		// Null until a picture has been composed; nothing is shared before that.
		if (bitmap!=null){
		    // insert the picture into the media store
	        String insertedImageURL = MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(), bitmap, "Title", "Description");
		      
	        Uri sdCardUri = Uri.parse("file://"+ Environment.getExternalStorageDirectory());
	        Intent shareIntent = new Intent(Intent.ACTION_SEND);
	        
	        // From API 19 the file written by saveMyPicture is shared directly; below it the
	        // MediaStore entry is used instead.
	        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
	            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	            // request scan of the saved picture for proper recognition by Android filesystem
	            Uri contentUri = Uri.fromFile(takenPicture);
	            mediaScanIntent.setData(contentUri);
	            this.sendBroadcast(mediaScanIntent);
				// set type as jpg-images
				shareIntent.setType("image/jpg");
	            // put Extra Stream (the desired image)
	            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(takenPicture));
	        } else {
	            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, sdCardUri));
						// set type as jpg-images
		        shareIntent.setType("image/jpg");
		        // tell the receiving app what kind of file it needs to handle
		        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(insertedImageURL));
	        }
	        
	        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "I officially QUIT MY GENDER today!");
	        shareIntent.putExtra(Intent.EXTRA_TEXT, "I officially QUIT MY GENDER today!\n\n" +
	        "Get your approval NOW!\n\nhttps://play.google.com/store/apps/details?id=com.melletra.guessmygender");
	        // The result is checked in onActivityResult; RESULT_OK closes this screen.
	        startActivityForResult(Intent.createChooser(shareIntent, "Spread the news!"), SHARE_IMAGE);
	        
	        // the picture was shared
	        // so onResume goes back to the main menu
	        picWasShared = true;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	  super.onActivityResult(requestCode, resultCode, data);
	
	  // When the chooser returns, onResume also runs and, with picWasShared set, moves to the menu
	  // and finishes regardless of the result.
	  if(requestCode == SHARE_IMAGE && resultCode == RESULT_OK){
		  // close camera view (this view)
		  finish();
	  }
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        
        // returning after the picture was shared
        if(picWasShared){
            // Set booleans for MainActivity to create new game:
            // credits = true, takes us out of credits
            // init = true, because we want to reload the game
            // quizdone = false, because we want to play again
            // and quizWasPaused = false, because we do not want to have a saved state
            // and quitAgain = true, for an alternative next screen
            data = getSharedPreferences(MainActivity.filename, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = data.edit();
            editor.putBoolean("credits", true);
            editor.putBoolean("init", true);
            editor.putBoolean("quizdone", false);
            editor.putBoolean("quizWasPaused", false);
            editor.putBoolean("quitAgain", true);
            editor.apply();
            try {
    			startActivity(new Intent("com.melletra.guessmygender.MENU"));
    		} finally {
    			finish();
    		}
            
        }
    }
	
	/**
	 * Calls setDisplayOrientation through reflection so a missing method only ends in the ignored
	 * exception; a null camera likewise throws and is ignored.
	 */
	protected void setDisplayOrientation(Camera camera, int angle) {
		Method method;
		try {
			method = camera.getClass().getMethod("setDisplayOrientation", new Class[] { int.class });
			if (method != null)
				method.invoke(camera, new Object[] { angle });
		} catch (Exception e1) {
		}
	}

	/**
	 * The preview is stopped before changing parameters because preview size cannot be changed
	 * while it runs.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
		// if a previous camera view is running
		// stop it
		if (mPreviewRunning && mCamera != null) {
			mCamera.stopPreview();
		}

		// Set even when mCamera is null, which only causes a null-guarded stop on the next change.
		mPreviewRunning = true;
		
		setDisplayOrientation(mCamera, 90);
		
		if (mCamera != null) {
			
			// Only from API 21 the largest preview size is chosen and reused as the picture size
			// where the camera takes pictures of that size, so the photo matches what the user saw.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// use the largest supported preview size
				Camera.Parameters mParameters = mCamera.getParameters();
				List<Camera.Size> sizeList = mCamera.getParameters().getSupportedPreviewSizes();
				Camera.Size bestSize = sizeList.get(0);
		
				for(int i = 1; i < sizeList.size(); i++){
		            // Picks the largest area; on a tie the earlier entry is kept.
		            if((sizeList.get(i).width * sizeList.get(i).height) > (bestSize.width * bestSize.height)){
		                bestSize = sizeList.get(i);
		            }
		        }
				
				mParameters.setPreviewSize(bestSize.width, bestSize.height);
				if (mParameters.getSupportedPictureSizes().contains(bestSize)) {
					mParameters.setPictureSize(bestSize.width, bestSize.height);
				}
				
				mCamera.setParameters(mParameters);
			}
			
			try {
				mCamera.setPreviewDisplay(mSurfaceHolder);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// starts actual camera capture
			mCamera.startPreview();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Without the front camera feature mCamera stays null and the screen shows no preview and
		// no message.
		boolean has_front_camera = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
		if (has_front_camera) {
			cameraId = findFrontFacingCamera();
	        if (cameraId < 0) {
	        	Toast.makeText(this, "No front facing camera found.", Toast.LENGTH_LONG).show();
	      	} else {
	      		mCamera = Camera.open(cameraId);
	      	}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Releasing here lets other apps use the camera while this surface is gone.
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
			mPreviewRunning = false;
		}
	}
}

/*
 * Tests the TAKEPICTURE screen twice: once with a front camera installed through FrontCamera, and
 * once without one. With the camera, the test waits for a first preview frame and then taps the
 * first button. It then reads back the JPEG saved under DCIM/GuessMyGender and checks its
 * orientation and overlays by sampling colours. Sharing must insert the image into the media store
 * and send a chooser around a SEND intent. Both runs end in assertMenuForANewGame, which checks
 * the saved flags and the intro's final title.
 */
package com.melletra.guessmygender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.view.View;

import com.melletra.guessmygender.stubs.Display;
import com.melletra.guessmygender.stubs.FrontCamera;
import com.melletra.guessmygender.stubs.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CameraViewTest {

    private final Phone phone = new Phone();
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences data = context.getSharedPreferences(MainActivity.filename, Context.MODE_PRIVATE);
    private final File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "GuessMyGender");

    @After
    public void close() {
        phone.close();
    }

    /**
     * Each channel may differ by at most 23. The saved picture is a lossy JPEG, so exact matches
     * would fail. The failure message is the actual colour in hex.
     */
    private static void assertColour(int expected, int actual) {
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 24
                && Math.abs(Color.green(expected) - Color.green(actual)) < 24
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24);
    }

    /** The menu opens for a new game: "quitAgain" shows the intro's final title at once. */
    private void assertMenuForANewGame() {
        assertTrue(phone.runUntil(() -> phone.foreground() instanceof Menu, 5000));
        // Each default is the opposite of the wanted value, so a key that was never written fails
        // the check.
        assertTrue(data.getBoolean("credits", false) && data.getBoolean("init", false));
        assertFalse(data.getBoolean("quizdone", true) || data.getBoolean("quizWasPaused", true));
        IntroView intro = phone.foreground().findViewById(R.id.introview);
        TextRecorder title = new TextRecorder(intro.getWidth(), intro.getHeight());
        assertTrue(phone.runUntil(() -> title.render(intro, intro::render, "* THE GAME *"), 2000));
    }

    @Test
    public void takenPictureIsComposedSavedAndShared() throws IOException {
        FrontCamera.install(context);
        Activity camera = phone.start(new Intent("com.melletra.guessmygender.TAKEPICTURE"));
        SurfaceView preview = camera.findViewById(R.id.camera_surface);
        // A null frame means nothing has been posted yet. Each copy that is read is recycled
        // before the answer is returned.
        assertTrue(phone.runUntil(() -> {
            Bitmap frame = Display.of(preview).frame();
            if (frame != null) {
                frame.recycle();
            }
            return frame != null;
        }, 5000));

        phone.tap(camera.findViewById(R.id.button1));
        assertFalse(camera.findViewById(R.id.button1).isShown());
        for (int id : new int[] {R.id.quitterSeal, R.id.button2, R.id.button3}) {
            assertTrue(camera.findViewById(id).isShown());
        }
        Calendar c = Calendar.getInstance();
        // Year, month, day and hour are joined without zero padding, and Calendar months start at
        // 0, hence the +1. Month 3, day 5 and hour 9 give the year followed by "359". The test
        // must therefore run within the same hour as the save.
        String date = "" + c.get(Calendar.YEAR) + (c.get(Calendar.MONTH) + 1) + c.get(Calendar.DAY_OF_MONTH) + c.get(Calendar.HOUR_OF_DAY);
        File saved = new File(folder, "GenderQuitter_" + date + ".jpg");
        Bitmap picture = BitmapFactory.decodeStream(new FileInputStream(saved));
        // The camera's picture, turned upright and mirrored, under the frame and with the seal
        // in its corner: the mark in its sensor's upper right quarter stays there.
        Bitmap taken = FrontCamera.picture(640, 480);
        // Width and height swap because the picture is turned a quarter turn: the 640×480 sensor
        // picture is saved 480 wide and 640 high.
        assertEquals(taken.getHeight(), picture.getWidth());
        assertEquals(taken.getWidth(), picture.getHeight());
        int w = picture.getWidth();
        int h = picture.getHeight();
        assertColour(taken.getPixel(320, 240), picture.getPixel(w / 2, h / 2));
        // The mark drawn at three quarters of the sensor width and one quarter of its height must
        // still be in the saved picture's upper right quarter. That holds only for the turn
        // combined with the mirror.
        assertColour(taken.getPixel(480, 120), picture.getPixel(w * 3 / 4, h / 4));
        // The sensor's corner shows only the background colour, which must appear at the picture's
        // (w/4, h/4).
        assertColour(taken.getPixel(5, 5), picture.getPixel(w / 4, h / 4));
        assertColour(0xFF6D4C41, picture.getPixel(3, 3));
        // For a 480×640 picture this samples (360, 580): a quarter width from the right and an
        // eighth of the width from the bottom.
        assertColour(0xFFE53935, picture.getPixel(w - w / 4, h - w / 8));

        phone.tap(camera.findViewById(R.id.button2));
        // Sharing first registers the file with the media store. The first insert must target
        // external images.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(context.getContentResolver()).getInsertStatements().get(0).getUri());
        // The first intent sent out of the app must be a chooser wrapping the SEND intent. That
        // intent carries the saved file's URI and the fixed share text.
        Intent chooser = phone.outside().get(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("I officially QUIT MY GENDER today!"));
        assertMenuForANewGame();
    }

    @Test
    public void withoutAFrontCameraTheButtonsWorkWithoutAPicture() {
        // FrontCamera.install is not called here, so the device reports no front camera.
        Activity camera = phone.start(new Intent("com.melletra.guessmygender.TAKEPICTURE"));
        phone.run(500);
        phone.tap(camera.findViewById(R.id.button1));
        View share = camera.findViewById(R.id.button2);
        assertTrue(share.isShown() && camera.findViewById(R.id.quitterSeal).isShown());
        phone.tap(share);
        // Without a picture, sharing sends nothing out. The folder check also passes when the
        // folder was never created.
        assertTrue(phone.outside().isEmpty());
        assertFalse(folder.exists() && folder.list().length > 0);
        phone.tap(camera.findViewById(R.id.button3));
        assertMenuForANewGame();
    }
}

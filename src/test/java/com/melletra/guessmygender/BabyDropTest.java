/*
 * Drives the BabyDrop results screen from saved counts of 14 girls, 2 boys and 1 no-idea, through
 * its status texts, the summary, two taps, the result animation and the closing message, until
 * CameraView is in front. The helper shows scans a copy of the view's last posted frame for an
 * exact ARGB value. The helper tap taps the view's centre after phone.run(500). The summary's
 * lines and their baselines are read by rendering the view into a TextRecorder, which records each
 * drawText call instead of drawing it.
 */
package com.melletra.guessmygender;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.melletra.guessmygender.stubs.Display;
import com.melletra.guessmygender.stubs.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BabyDropTest {

    private final Phone phone = new Phone();

    @After
    public void close() {
        phone.close();
    }

    private static boolean shows(BabyDropView view, int colour) {
        Bitmap frame = Display.of(view).frame();
        int[] pixels = new int[frame.getWidth() * frame.getHeight()];
        frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
        // The pixels are already copied into the array, so the frame copy can be freed before the
        // scan.
        frame.recycle();
        for (int pixel : pixels) {
            if (pixel == colour) {
                return true;
            }
        }
        return false;
    }

    /** A user's tap on the screen, a moment after it showed what asks for it. */
    private void tap(BabyDropView view) {
        phone.run(500);
        phone.tap(view.getWidth() / 2f, view.getHeight() / 2f);
    }

    @Test
    public void resultsRunFromTheirFirstTapToThePhotoScreen() {
        // The counts must be stored before the activity starts so that its summary can show them.
        // apply writes to disk later, but later reads of these preferences in the same process see
        // the new values at once.
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.filename, Context.MODE_PRIVATE)
                .edit().putInt("girl", 14).putInt("boy", 2).putInt("noidea", 1).apply();
        Activity drop = phone.start(new Intent("com.melletra.guessmygender.BABYDROP"));
        BabyDropView view = drop.findViewById(R.id.babydropview);
        TextView status = drop.findViewById(R.id.textview1);
        TextView hospital = drop.findViewById(R.id.textview2);

        assertTrue(phone.runUntil(() -> status.getText().toString().startsWith("YOU COMPLETED ALL THE LEVELS!"), 5000));
        tap(view);
        assertTrue(phone.runUntil(() -> "YOU IDENTIFIED".contentEquals(status.getText()), 30000));
        // The whole summary stands under the status text, and then the OK button shows.
        TextRecorder summary = new TextRecorder(view.getWidth(), view.getHeight());
        // render holds the surface holder's lock, so the recorder gets one whole frame. The check
        // is repeated until the summary's last line has been drawn.
        assertTrue(phone.runUntil(() -> summary.render(view, view::render, "YOU COULDN'T TELL"), 30000));
        Float girls = summary.lines.get("14 BABIES AS GIRLS");
        assertTrue(summary.lines.toString(), girls != null && summary.lines.containsKey("2 AS BOYS")
                && summary.lines.containsKey("AND 1 TIME"));
        // A drawText y is a baseline, so the girls line's baseline minus one text size is roughly
        // its top. For example, a baseline of 600 and a text size of 40 require the status view to
        // end at 560 or above.
        assertTrue(status.getBottom() <= girls - hospital.getTextSize());

        assertTrue(phone.runUntil(() -> shows(view, 0xFF2E7D32), 10000));
        tap(view);
        assertTrue(phone.runUntil(() -> "AND HERE IS THE RESULT!".contentEquals(status.getText()), 5000));
        tap(view);
        // 144 girls and 144 boys fall, blink, and all turn into dancing no-idea babies.
        assertTrue(phone.runUntil(() -> view.getSelection() == BabyDropView.SEE_RESULTS_TWO, 60000));
        assertTrue(phone.runUntil(() -> shows(view, 0xFF43A047) && !shows(view, 0xFFEC407A) && !shows(view, 0xFF1E88E5), 8000));

        assertTrue(phone.runUntil(() -> hospital.getText().toString().startsWith("FROM THE MOMENT WE ARE BORN,"), 15000));
        assertTrue(phone.runUntil(() -> hospital.getText().toString().contains("GENDER IS CHOSEN FOR US."), 15000));
        // The selection is set from the test rather than by a tap. After that, CameraView must
        // come to the front and BabyDrop must be finishing.
        view.setSelection(BabyDropView.GENDER_QUITTER);
        assertTrue(phone.runUntil(() -> phone.foreground() instanceof CameraView, 5000));
        assertTrue(drop.isFinishing());
    }
}

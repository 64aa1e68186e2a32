/*
 * Two runs of the intro after a quit: "quitAgain" must open the menu's intro straight on its final
 * title and then be cleared. In the first run, the credits button opens Credits with both texts.
 * In Credits, a tap in the middle is ignored and a tap on the back button returns to the same
 * menu. In the second run, a single ACTION_DOWN on the start button must finish the menu at once.
 * The intro must then show a loading frame and, later, a different frame, which proves the loading
 * baby moves.
 */
package com.melletra.guessmygender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.melletra.guessmygender.stubs.Display;
import com.melletra.guessmygender.stubs.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class CreditsTest {

    private final Phone phone = new Phone();
    private final SharedPreferences data = RuntimeEnvironment.getApplication()
            .getSharedPreferences(MainActivity.filename, Context.MODE_PRIVATE);

    @After
    public void close() {
        phone.close();
    }

    @Test
    public void introAfterQuittingOpensOnItsFinalTitleAndTheCreditsOpenAndClose() {
        // Both flags are set before launch: "quitAgain" for the final title and "credits" so that
        // the credits button answers.
        data.edit().putBoolean("quitAgain", true).putBoolean("credits", true).apply();
        phone.launch();
        assertTrue(phone.runUntil(() -> phone.foreground() instanceof Menu, 5000));
        Activity menu = phone.foreground();
        IntroView intro = menu.findViewById(R.id.introview);
        TextRecorder title = new TextRecorder(intro.getWidth(), intro.getHeight());
        assertTrue(phone.runUntil(() -> title.render(intro, intro::render, "* THE GAME *"), 2000));
        assertTrue(title.lines.containsKey("GUESS MY"));
        // The intro clears "quitAgain" once it has used it.
        assertFalse(data.getBoolean("quitAgain", true));

        // The credits button hangs half its height under the start button, which hangs one and
        // a half of its heights under the babies' baseline.
        int w = intro.getWidth();
        // For w = 540 and h = 960, the baseline is (960 + 136) / 2 = 548. Adding 80 × 2.5 = 200
        // and then 22.5 gives a credits top of 770.5, and the tap lands on its centre at 793.
        float creditsTop = (intro.getHeight() + w * 136 / 540) / 2f + w * 80 / 540 * 2.5f + w * 45 / 540 / 2f;
        phone.run(500);
        phone.tap(w / 2f, creditsTop + w * 45 / 540 / 2f);
        assertTrue(phone.runUntil(() -> phone.foreground() instanceof Credits, 5000));
        Activity credits = phone.foreground();
        TextView first = credits.findViewById(R.id.textView);
        TextView second = credits.findViewById(R.id.textView2);
        phone.run(500);
        assertTrue(first.isShown() && second.isShown());
        assertEquals(credits.getString(R.string.credits1), first.getText().toString());
        assertEquals(credits.getString(R.string.credits2), second.getText().toString());

        // Only its back button, centred one button height above the bottom, closes it.
        int h = credits.getWindow().getDecorView().getHeight();
        int buttonHeight = w * 45 / 540;
        phone.tap(w / 2f, h / 2f);
        assertFalse(credits.isFinishing());
        // For h = 960 and a 45-pixel button, this taps y = 892.5.
        phone.tap(w / 2f, h - buttonHeight * 1.5f);
        assertTrue(credits.isFinishing());
        assertTrue(phone.runUntil(() -> phone.foreground() == menu, 1000));
    }

    /** Waits up to two seconds for a frame of the intro that the test wants, the phone standing still. */
    private static Bitmap frame(IntroView intro, Predicate<Bitmap> wanted) {
        // The deadline is measured with System.currentTimeMillis, and the phone is never run
        // inside the loop. Each rejected copy is recycled; the returned copy is the caller's to
        // recycle.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; SystemClock.sleep(20)) {
            Bitmap frame = Display.of(intro).frame();
            if (frame != null && wanted.test(frame)) {
                return frame;
            }
            if (frame != null) {
                frame.recycle();
            }
        }
        return null;
    }

    @Test
    public void introAfterQuittingSwingsItsLoadingBabyOnceStartIsTapped() {
        data.edit().putBoolean("quitAgain", true).apply();
        phone.launch();
        assertTrue(phone.runUntil(() -> phone.foreground() instanceof Menu, 5000));
        Activity menu = phone.foreground();
        IntroView intro = menu.findViewById(R.id.introview);
        phone.run(500);

        // The tap reaches the menu alone, so that it shows its loading screen until the quiz opens;
        // the loading baby stands where the middle dancing baby stood.
        int w = intro.getWidth();
        int h = intro.getHeight();
        long time = SystemClock.uptimeMillis();
        // The y is the baseline plus two start-button heights, the same start-button centre that
        // MenuTest taps. Only ACTION_DOWN is sent, so the menu must react to the press itself.
        MotionEvent down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, w / 2f, (h + w * 136 / 540) / 2f + w * 80 / 540 * 2, 0);
        menu.dispatchTouchEvent(down);
        down.recycle();
        assertTrue(menu.isFinishing());
        // The loading frame is the first whose centre pixel differs from the colour that MenuTest
        // waits for at the middle baby's place.
        Bitmap loading = frame(intro, frame -> frame.getPixel(w / 2, h / 2) != 0xFF43A047);
        assertTrue(loading != null);
        // Any later frame that is not pixel-identical to the loading frame counts as the swing.
        Bitmap swung = frame(intro, frame -> !frame.sameAs(loading));
        assertTrue(swung != null);
        loading.recycle();
        swung.recycle();
    }
}

/*
 * Checks the launch routing from saved flags: no flags gives Menu, "quizdone" gives BabyDrop, and
 * "quizWasPaused" alone gives Quiz or Level. In the first test, the menu stays up after its babies
 * reach the centre. A tap where the credits button sits does nothing while "credits" is unsaved.
 * The start button opens Level and resets the earlier game's counts.
 */
package com.melletra.guessmygender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.SurfaceView;

import com.melletra.guessmygender.stubs.Display;
import com.melletra.guessmygender.stubs.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private final Phone phone = new Phone();
    private final SharedPreferences data = RuntimeEnvironment.getApplication()
            .getSharedPreferences(MainActivity.filename, Context.MODE_PRIVATE);

    @After
    public void close() {
        phone.close();
    }

    /**
     * Returns null while no activity is in front, so the comparisons simply fail.
     */
    private Class<?> shown() {
        Activity activity = phone.foreground();
        return activity == null ? null : activity.getClass();
    }

    @Test
    public void launchOpensTheMenuAndItsStartButtonOpensTheQuiz() {
        // Non-zero counts from an earlier game must be zero again after the start tap.
        data.edit().putInt("girl", 5).putInt("levelCount", 2).apply();
        phone.launch();
        assertTrue(phone.runUntil(() -> shown() == Menu.class, 5000));

        SurfaceView intro = phone.foreground().findViewById(R.id.introview);
        int w = intro.getWidth();
        int h = intro.getHeight();
        // The middle baby stands at the screen's centre once the three have walked in.
        assertTrue(phone.runUntil(() -> {
            android.graphics.Bitmap frame = Display.of(intro).frame();
            if (frame == null) {
                return false;
            }
            int middle = frame.getPixel(w / 2, h / 2);
            frame.recycle();
            return middle == 0xFF43A047;
        }, 60000));
        // The menu must not move on by itself once the babies have arrived.
        phone.run(1000);
        assertEquals(Menu.class, shown());

        // The start button hangs one and a half button heights under the babies' baseline; the
        // credits button under it answers only once "credits" is saved.
        int babyHeight = w * 136 / 540;
        int buttonHeight = w * 80 / 540;
        // This is the baseline plus 200 plus 45, the credits button's centre. With "credits"
        // unsaved, the tap must be ignored.
        phone.tap(w / 2f, (h + babyHeight) / 2f + buttonHeight * 2.5f + w * 45 / 540);
        phone.run(500);
        assertEquals(Menu.class, shown());
        // The baseline plus 160 is the start button's centre.
        phone.tap(w / 2f, (h + babyHeight) / 2f + buttonHeight * 2);
        // "init" makes the quiz start afresh, over the counts of an earlier game, and open level 1.
        assertTrue(phone.runUntil(() -> shown() == Level.class, 5000));
        assertEquals(0, data.getInt("girl", -1));
        assertEquals(0, data.getInt("levelCount", -1));
    }

    @Test
    public void menuForwardsToTheResultsWhenTheQuizIsDone() {
        data.edit().putBoolean("quizdone", true).putBoolean("quizWasPaused", true).apply();
        phone.launch();
        assertTrue(phone.runUntil(() -> shown() == BabyDrop.class, 5000));
    }

    @Test
    public void menuForwardsToAPausedQuiz() {
        data.edit().putBoolean("quizWasPaused", true).apply();
        phone.launch();
        assertTrue(phone.runUntil(() -> shown() == Quiz.class || shown() == Level.class, 5000));
    }
}

package com.melletra.guessmygender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.melletra.guessmygender.stubs.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        data.edit().putBoolean("quitAgain", true).putBoolean("credits", true).apply();
        phone.launch();
        assertTrue(phone.runUntil(() -> phone.foreground() instanceof Menu, 5000));
        Activity menu = phone.foreground();
        IntroView intro = menu.findViewById(R.id.introview);
        TextRecorder title = new TextRecorder(intro.getWidth(), intro.getHeight());
        assertTrue(phone.runUntil(() -> title.render(intro, intro::render, "* THE GAME *"), 2000));
        assertTrue(title.lines.containsKey("GUESS MY"));
        assertFalse(data.getBoolean("quitAgain", true));

        // The credits button hangs half its height under the start button, which hangs one and
        // a half of its heights under the babies' baseline.
        int w = intro.getWidth();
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
        phone.tap(w / 2f, h - buttonHeight * 1.5f);
        assertTrue(credits.isFinishing());
        assertTrue(phone.runUntil(() -> phone.foreground() == menu, 1000));
    }
}

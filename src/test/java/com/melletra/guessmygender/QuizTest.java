/*
 * Plays the whole quiz by taps: it passes each level screen and answers 63 pictures, 21 per level.
 * Along the way it checks the "n/21" counter and that no picture repeats. It also checks that the
 * first button does not always hold the same bitmap, and that the saved totals match the answers
 * given. Answers are found by comparing each button's bitmap with the boy, girl and no-idea
 * drawables. A second test taps each third of the level screen, and a third closes the phone
 * mid-level and relaunches to check the quiz resumes where it was.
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
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.melletra.guessmygender.stubs.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    private static final int[] BUTTONS = {R.id.button1, R.id.button2, R.id.button3};

    /**
     * Not final, because the pause test replaces the phone with a new one.
     */
    private Phone phone = new Phone();
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences data = context.getSharedPreferences(MainActivity.filename, Context.MODE_PRIVATE);
    /** The buttons' images in Quiz's order of answers: boy, girl, no idea. */
    private final Bitmap[] answers = {
            BitmapFactory.decodeResource(context.getResources(), R.drawable.button_boy),
            BitmapFactory.decodeResource(context.getResources(), R.drawable.button_girl),
            BitmapFactory.decodeResource(context.getResources(), R.drawable.button_noidea)};

    @After
    public void close() {
        phone.close();
    }

    private Activity shown() {
        return phone.foreground();
    }

    private static Bitmap image(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * The picture is identified by the hash of all its pixels. Two different pictures could in
     * principle collide, but a repeat always matches.
     */
    private static int picture(Activity quiz) {
        Bitmap picture = image(quiz.findViewById(R.id.pic));
        int[] pixels = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        return Arrays.hashCode(pixels);
    }

    private static String counter(Activity quiz) {
        return ((TextView) quiz.findViewById(R.id.textView1)).getText().toString();
    }

    private boolean quizAsks() {
        return shown() instanceof Quiz && shown().findViewById(R.id.button1).isShown();
    }

    /** Waits out the level screen's loading, then taps the open level's third of the screen. */
    private void passLevel() {
        assertTrue(phone.runUntil(() -> shown() instanceof Level, 5000));
        TextView status = shown().findViewById(R.id.levelTextView);
        assertTrue(phone.runUntil(() -> !status.isShown(), 10000));
        View view = shown().findViewById(R.id.levelView);
        int level = data.getInt("levelCount", 0);
        // The level's third is centred at (2 × level + 1) / 6 of the height: level 0 taps h/6,
        // level 1 taps h/2, level 2 taps 5h/6.
        phone.tap(view.getWidth() / 2f, view.getHeight() * (2 * level + 1) / 6f);
        assertTrue(phone.runUntil(this::quizAsks, 5000));
    }

    /** Taps the button that shows the answer's image. */
    private void answer(int answer) {
        for (int id : BUTTONS) {
            ImageButton button = shown().findViewById(id);
            // sameAs compares size, configuration and pixels, so the buttons can be reordered
            // without breaking the lookup.
            if (image(button).sameAs(answers[answer])) {
                phone.tap(button);
                return;
            }
        }
        throw new AssertionError("no button for answer " + answer);
    }

    @Test
    public void quizRunsThroughItsLevelsToTheResultsWithTheAnswersCounted() {
        data.edit().putBoolean("init", true).apply();
        phone.start(new Intent("com.melletra.guessmygender.QUIZ"));
        int[] counts = new int[3];
        Set<Integer> pictures = new HashSet<>();
        Set<String> firstButtons = new HashSet<>();
        boolean savingShown = false;
        // 63 answers are three levels of 21. Whenever Quiz is not asking, a level screen must be
        // in front first.
        for (int n = 0; n < 63; n++) {
            if (!quizAsks()) {
                assertTrue(phone.runUntil(() -> shown() instanceof Level, 5000));
                TextView status = shown().findViewById(R.id.levelTextView);
                // The saving message only has to be seen once across all the level screens.
                savingShown |= phone.runUntil(() -> "SAVING YOUR GUESSES!".equals(status.getText().toString()), 1000);
                passLevel();
            }
            // The counter restarts at each level: n = 0 shows "1/21", n = 21 shows "1/21" again,
            // and n = 45 shows "4/21".
            assertEquals((n < 21 ? n + 1 : n < 42 ? n - 20 : n - 41) + "/21", counter(shown()));
            assertTrue("picture " + n + " shown before", pictures.add(picture(shown())));
            // More than one bitmap instance must appear on the first button over the run, so its
            // answer does not stay fixed.
            firstButtons.add(String.valueOf(image(shown().findViewById(R.id.button1)).getGenerationId()));
            // Multiples of 3 answer girl, other multiples of 5 answer boy, and the rest answer no
            // idea. Over 0 to 62 that gives 21 girls, 8 boys and 34 no-idea.
            int answer = n % 3 == 0 ? 1 : n % 5 == 0 ? 0 : 2;
            counts[answer]++;
            answer(answer);
        }
        assertTrue(savingShown);
        assertTrue(firstButtons.size() > 1);
        // The last level screen shows over the results and returns by itself.
        assertTrue(phone.runUntil(() -> shown() instanceof Level, 5000));
        assertTrue(phone.runUntil(() -> shown() instanceof BabyDrop, 10000));
        assertEquals(counts[0], data.getInt("boy", -1));
        assertEquals(counts[1], data.getInt("girl", -1));
        assertEquals(counts[2], data.getInt("noidea", -1));
        assertTrue(data.getBoolean("quizdone", false));
    }

    @Test
    public void levelScreenReturnsOnlyForATapInTheOpenLevelsThird() {
        // With levelCount 1, the open level is the middle third of the screen.
        data.edit().putInt("levelCount", 1).apply();
        Activity level = phone.start(new Intent("com.melletra.guessmygender.LEVEL"));
        View view = level.findViewById(R.id.levelView);
        phone.tap(view.getWidth() / 2f, view.getHeight() / 6f);
        phone.tap(view.getWidth() / 2f, view.getHeight() * 5 / 6f);
        assertFalse(level.isFinishing());
        phone.tap(view.getWidth() / 2f, view.getHeight() / 2f);
        assertTrue(level.isFinishing());
        // A correct tap finishes the level screen with result code 1.
        assertEquals(1, shadowOf(level).getResultCode());
    }

    @Test
    public void pausedQuizResumesOnTheSamePictureAndCounter() {
        data.edit().putBoolean("init", true).apply();
        phone.start(new Intent("com.melletra.guessmygender.QUIZ"));
        passLevel();
        // After a boy and a girl answer, the counter shows the third picture.
        answer(0);
        answer(1);
        int picture = picture(shown());
        assertEquals("3/21", counter(shown()));
        phone.close();

        // A new phone launch must come back through Menu and the level screen to the same picture
        // and counter.
        phone = new Phone();
        phone.launch();
        passLevel();
        assertEquals(picture, picture(shown()));
        assertEquals("3/21", counter(shown()));
    }
}

// Stand-in, not part of the app: the system's part of a phone, which Robolectric leaves out.
package com.melletra.guessmygender.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Stand-in for the system's part of a phone, which Robolectric leaves to its caller. Each intent
 * that the foreground activity starts is resolved through the app's manifest (the
 * PackageManager) and that activity created and resumed, the caller paused first and stopped
 * after. When an activity finishes, the one below comes back, and a result that it was started
 * for is handed back to its caller first. An intent that no activity of the app answers (the
 * share chooser) opens an outside screen that returns at once, as a user leaving it would. The
 * main looper runs in real time, since the views' threads time themselves by the clock.
 */
public class Phone {

    private static class Screen {
        Intent intent;
        ActivityController<? extends Activity> controller;
        Activity activity;
        Screen caller;
        int requestCode;
        boolean resumed;
        boolean stopped;
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Screen> stack = new ArrayList<>();
    private final List<Intent> outside = new ArrayList<>();
    private long clock = System.currentTimeMillis();
    /** Any activity made here: through it, Robolectric tells the intents that activities start. */
    private Activity any;

    /** Starts the app as the launcher does. */
    public Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        return start(intent.setClassName(context, info.activityInfo.name));
    }

    /** Starts the activity that the intent names, as another app would. */
    public Activity start(Intent intent) {
        open(intent, null, -1);
        follow();
        return foreground();
    }

    public Activity foreground() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity;
    }

    /** The intents that went outside the app, oldest first. */
    public List<Intent> outside() {
        return outside;
    }

    /** Brings the main looper up to the clock and follows what the activities started or ended. */
    public void step() {
        long now = System.currentTimeMillis();
        // The main looper moves only here. Between steps its posted work waits, unlike on a
        // device, where the looper runs on its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - clock)));
        clock = now;
        follow();
    }

    public void run(long millis) {
        runUntil(() -> false, millis);
    }

    /** Runs until the condition holds, for at most the given time; says whether it held. */
    public boolean runUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            SystemClock.sleep(5);
        }
    }

    /** A finger's tap on the foreground screen at these window coordinates. */
    public void tap(float x, float y) {
        Activity activity = foreground();
        long time = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0);
        activity.dispatchTouchEvent(down);
        down.recycle();
        MotionEvent up = MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, x, y, 0);
        activity.dispatchTouchEvent(up);
        up.recycle();
        step();
    }

    /** A tap on the middle of the view. */
    public void tap(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        tap(location[0] + view.getWidth() / 2f, location[1] + view.getHeight() / 2f);
    }

    /** The foreground screen as it shows: the surfaces' frames under the window's views. */
    public Bitmap screen() {
        View decor = foreground().getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        drawSurfaces(decor, canvas);
        Bitmap window = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        PixelCopy.request(foreground().getWindow(), window, result -> { }, new Handler(Looper.getMainLooper()));
        canvas.drawBitmap(window, 0, 0, null);
        return screen;
    }

    /** Ends every activity, so that no view's thread outlives the phone. */
    public void close() {
        while (!stack.isEmpty()) {
            end(stack.get(stack.size() - 1));
        }
    }

    private void drawSurfaces(View view, Canvas canvas) {
        if (view instanceof SurfaceView && view.isShown()) {
            Bitmap frame = Display.of((SurfaceView) view).frame();
            if (frame != null) {
                int[] location = new int[2];
                view.getLocationInWindow(location);
                canvas.drawBitmap(frame, location[0], location[1], null);
                frame.recycle();
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                drawSurfaces(group.getChildAt(i), canvas);
            }
        }
    }

    /**
     * Launch modes and intent flags are not applied here: every start pushes a new screen, where
     * Android may bring back or clear an existing one.
     */
    private void open(Intent intent, Screen caller, int requestCode) {
        Screen below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        Screen screen = new Screen();
        screen.intent = intent;
        screen.caller = caller;
        screen.requestCode = requestCode;
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (below != null && below.resumed) {
            below.controller.pause();
            below.resumed = false;
        }
        stack.add(screen);
        // A screen with no activity is ended on the next pass of follow, and a caller that asked
        // for a result gets RESULT_CANCELED and no data.
        if (info == null) {
            outside.add(intent);
        } else {
            try {
                Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
                screen.controller = Robolectric.buildActivity(type, intent).setup();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            screen.activity = screen.controller.get();
            any = screen.activity;
            screen.resumed = true;
        }
        if (below != null && below.controller != null && !below.stopped) {
            below.controller.stop();
            below.stopped = true;
        }
    }

    private void follow() {
        boolean changed = true;
        while (changed) {
            changed = false;
            Screen top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (any != null) {
                List<ShadowActivity.IntentForResult> started = new ArrayList<>();
                ShadowActivity.IntentForResult next;
                // Robolectric hands them back newest first.
                while ((next = shadowOf(any).getNextStartedActivityForResult()) != null) {
                    started.add(0, next);
                }
                for (ShadowActivity.IntentForResult start : started) {
                    open(start.intent, top, start.requestCode);
                    changed = true;
                }
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Screen screen = stack.get(i);
                if (screen.activity == null || screen.activity.isFinishing()) {
                    end(screen);
                    changed = true;
                }
            }
        }
    }

    private void end(Screen screen) {
        boolean top = stack.get(stack.size() - 1) == screen;
        stack.remove(screen);
        if (screen.resumed) {
            screen.controller.pause();
        }
        Screen caller = screen.caller;
        boolean answer = screen.requestCode >= 0 && caller != null && stack.contains(caller)
                && !caller.activity.isFinishing();
        Screen below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (top && below != null && below.stopped) {
            below.controller.restart();
            below.stopped = false;
        }
        if (answer) {
            int code = screen.activity == null ? Activity.RESULT_CANCELED : shadowOf(screen.activity).getResultCode();
            Intent data = screen.activity == null ? null : shadowOf(screen.activity).getResultIntent();
            shadowOf(caller.activity).callOnActivityResult(screen.requestCode, code, data);
        }
        if (top && below != null && !below.resumed) {
            below.controller.resume();
            below.resumed = true;
        }
        if (screen.controller != null) {
            if (!screen.stopped) {
                screen.controller.stop();
            }
            screen.controller.destroy();
            View decor = screen.activity.getWindow().getDecorView();
            if (decor.isAttachedToWindow()) {
                screen.activity.getWindowManager().removeViewImmediate(decor);
            }
        }
    }
}

// Stand-in, not part of the app: the start, in place of a phone's launcher.
package com.melletra.guessmygender.stubs;

import android.app.Activity;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The start, in place of a phone's launcher: Robolectric runs it as
 * mvn test -Dtest=Start -Dsteps="30s 360,940 10s". It launches MainActivity as the launcher
 * does, with the front camera of FrontCamera, and lets Phone play the system's part. Each step
 * is a wait (seconds, "30s") or a tap on the foreground screen at window pixels ("x,y"); after
 * each it prints which activity shows and saves the screen as target/start/step-N.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws IOException {
        FrontCamera.install(RuntimeEnvironment.getApplication());
        Phone phone = new Phone();
        File folder = new File("target/start");
        folder.mkdirs();
        phone.launch();
        report(phone, folder, 0, "launch");
        int n = 0;
        for (String step : System.getProperty("steps", "30s").trim().split("\\s+")) {
            if (step.endsWith("s")) {
                phone.run((long) (Double.parseDouble(step.substring(0, step.length() - 1)) * 1000));
            } else {
                String[] xy = step.split(",");
                phone.tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
                phone.run(1000);
            }
            report(phone, folder, ++n, step);
        }
        phone.close();
    }

    private static void report(Phone phone, File folder, int n, String step) throws IOException {
        Activity shown = phone.foreground();
        File picture = new File(folder, "step-" + n + ".png");
        if (shown != null) {
            try (OutputStream out = new FileOutputStream(picture)) {
                phone.screen().compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        System.out.println("step " + n + " (" + step + "): "
                + (shown == null ? "nothing" : shown.getClass().getSimpleName()) + " shows"
                + (shown == null ? "" : ", screen in " + picture));
    }
}

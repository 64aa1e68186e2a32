// Stand-in, not part of the app: the phone's front camera, a device.
package com.melletra.guessmygender.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the phone's front camera, a device that is not rebuilt here. install() makes the
 * device report a front-facing camera (the system feature and a CameraInfo facing front). The
 * preview shows the camera's picture, and takePicture hands the JPEG callback a real JPEG of the
 * picture size set in the camera's parameters, made from that picture: a face on a background,
 * with a mark in one quarter that shows how the picture is turned and mirrored.
 */
@Implements(Camera.class)
public class FrontCamera extends ShadowCamera {

    @RealObject
    private Camera camera;

    public static void install(Context context) {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, info);
    }

    /** The camera's picture at the given size, as its sensor sees it. */
    public static Bitmap picture(int width, int height) {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.rgb(120, 170, 120));
        Paint face = new Paint();
        face.setAntiAlias(true);
        face.setColor(Color.rgb(240, 200, 160));
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 3f, face);
        Paint mark = new Paint();
        mark.setColor(Color.rgb(40, 40, 120));
        float size = Math.min(width, height) / 8f;
        canvas.drawRect(width * 3 / 4f - size / 2, height / 4f - size / 2, width * 3 / 4f + size / 2, height / 4f + size / 2, mark);
        return picture;
    }

    @Implementation
    @Override
    protected void startPreview() {
        super.startPreview();
        SurfaceHolder holder = getPreviewDisplay();
        Canvas canvas = holder == null ? null : holder.lockCanvas();
        if (canvas != null) {
            canvas.drawBitmap(picture(canvas.getWidth(), canvas.getHeight()), 0, 0, null);
            holder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Calls shutter and jpeg at once on the calling thread and never calls raw;
     * android.hardware.Camera calls them later and also calls raw.
     */
    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        Camera.Size size = camera.getParameters().getPictureSize();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture(size.width, size.height).compress(Bitmap.CompressFormat.JPEG, 90, out);
        if (shutter != null) {
            shutter.onShutter();
        }
        if (jpeg != null) {
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }
}

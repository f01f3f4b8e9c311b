package com.brivavik.cloudoor.community;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.brivavik.cloudoor.AppTestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** Photos on the device, as the album hands them over, and what became of them on the stand-in. */
final class Photos {

    /** Writes a PNG of that size and answers its file:// path. */
    static String write(Context context, String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 140, 200));
        File file = new File(context.getExternalFilesDir(null), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return "file://" + file.getAbsolutePath();
    }

    /** Whether the photo the stand-in keeps under that URL is taller than wide. */
    static boolean isTall(AppTestSupport app, String url) {
        String key = url.substring(url.indexOf("/files/") + "/files/".length());
        byte[] data = app.server.file(key);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        if (bounds.outWidth <= 0) {
            throw new AssertionError("no image under " + url);
        }
        return bounds.outHeight > bounds.outWidth;
    }

    /** Long-presses child `from` of the grid and drops it on child `to`, as a finger would. */
    static void drag(ViewGroup grid, int from, int to) {
        // Lets the screen lay the grid out first, so the places touched are where the photos are.
        shadowOf(Looper.getMainLooper()).idle();
        View a = grid.getChildAt(from);
        View b = grid.getChildAt(to);
        float ax = (a.getLeft() + a.getRight()) / 2f;
        float ay = (a.getTop() + a.getBottom()) / 2f;
        float bx = (b.getLeft() + b.getRight()) / 2f;
        float by = (b.getTop() + b.getBottom()) / 2f;
        if (a.getWidth() == 0 || b.getWidth() == 0) {
            throw new AssertionError("the grid is not laid out");
        }
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, ax, ay, 0));
        shadowOf(Looper.getMainLooper()).idleFor(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_MOVE, bx, by, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_UP, bx, by, 0));
    }

    private Photos() {
    }
}

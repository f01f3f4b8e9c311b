/*
 * Static helpers on Bitmap and File. gray, circle and roundCorner draw the source through a paint
 * or shader onto a new ARGB_8888 bitmap. blur works on a copied pixel array, decodeScaled reads an
 * image file at a reduced size, and saveBitmap writes one out as JPEG. None of them recycles the
 * source bitmap.
 */
package com.brivavik.cloudoor.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmap helpers: the shapes and effects of the image loader's transforms, and the scaling and
 * saving of photos before they are uploaded.
 */
public class ImageUtils {

    /**
     * Private, so the class is never instantiated.
     */
    private ImageUtils() {
    }

    /**
     * The bitmap in grey tones.
     */
    public static Bitmap gray(Bitmap source) {
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 maps each colour to its grey level and keeps alpha.
        matrix.setSaturation(0);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        canvas.drawBitmap(source, 0, 0, paint);
        return out;
    }

    /**
     * The largest centred circle of the bitmap, transparent outside it.
     */
    public static Bitmap circle(Bitmap source) {
        // The circle is cut from the centred square of the shorter side. A 200x100 bitmap gives
        // size 100 taken from x 50, y 0, and a circle of radius 50.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;
        Bitmap square = Bitmap.createBitmap(source, x, y, size, size);
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Pixels outside the drawn circle stay transparent in the new bitmap.
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        return out;
    }

    /**
     * The bitmap with its corners rounded to the given radius in pixels.
     */
    public static Bitmap roundCorner(Bitmap source, float radius) {
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // Only the rounded rectangle is painted, so the corners outside it stay transparent.
        canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        return out;
    }

    /**
     * The bitmap blurred: a box blur of radius 8 run twice, across the rows and then the columns.
     */
    public static Bitmap blur(Bitmap source) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        // Each pass blurs the rows and then the columns, covering both directions. Running the box
        // blur twice smooths its edges.
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, w, h, 8, true);
            boxBlur(pixels, w, h, 8, false);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    private static void boxBlur(int[] pixels, int w, int h, int radius, boolean rows) {
        int lines = rows ? h : w;
        int length = rows ? w : h;
        // The line is copied out before writing, so each average uses values from before this pass
        // rather than ones already blurred in the same line.
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) {
                line[i] = pixels[rows ? l * w + i : i * w + l];
            }
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the ends of the line. With radius 8 the first pixel
                // averages 9 values and a middle one 17, so n divides by the count actually
                // summed.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = line[k];
                    // The unsigned shift keeps alpha in 0 to 255; a signed shift would make opaque
                    // pixels negative.
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                // Each channel average stays within 0 to 255, so shifting it back into place
                // cannot spill into the next channel.
                pixels[rows ? l * w + i : i * w + l] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }

    /**
     * Decodes an image file scaled down (never up) to at most maxWidth by maxHeight, keeping its
     * proportions; 0 leaves that side free. Null when the file can't be decoded.
     */
    public static Bitmap decodeScaled(File file, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode only reads the size, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int width = options.outWidth;
        int height = options.outHeight;
        // An undecodable file leaves no positive size and returns null here.
        if (width <= 0 || height <= 0) {
            return null;
        }
        // scale becomes the largest factor that fits both limits, and it never exceeds 1.
        float scale = 1f;
        if (maxWidth > 0 && width > maxWidth) {
            scale = Math.min(scale, (float) maxWidth / width);
        }
        if (maxHeight > 0 && height > maxHeight) {
            scale = Math.min(scale, (float) maxHeight / height);
        }
        int sample = 1;
        // The power-of-two subsample grows while halving still leaves both sides at or above the
        // target, so the decode never falls below it. For 4000x3000 into 1000x1000, scale is 0.25
        // and sample goes 1, 2, 4, stopping there because 4000/8 is below 1000.
        while (width / (sample * 2) >= width * scale && height / (sample * 2) >= height * scale) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // Either no shrinking is needed or the decode failed.
        if (bitmap == null || scale >= 1f) {
            return bitmap;
        }
        int targetWidth = Math.max(1, Math.round(width * scale));
        int targetHeight = Math.max(1, Math.round(height * scale));
        // 4000x3000 sampled by 4 is already 1000x750, so it is returned without another copy.
        if (bitmap.getWidth() == targetWidth && bitmap.getHeight() == targetHeight) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
    }

    /**
     * Writes the bitmap to path as a JPEG; false when it can't be written.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            // The result of mkdirs is not checked; a folder that can't be made shows up as the
            // stream failing to open.
            file.getParentFile().mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 90 out of 100; the result is compress's own success flag.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closing runs after success and failure alike.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // closing failed; the data was flushed or the write already failed
                }
            }
        }
    }
}

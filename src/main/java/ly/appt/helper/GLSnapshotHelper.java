/*
 * Holds two snapshot helpers. The first reads a rectangle of the current GL frame with
 * glReadPixels and repacks its bottom-up RGBA bytes into an upright ARGB bitmap. The second
 * returns a mutable copy of image with watermark drawn over its bottom right corner.
 */
package ly.appt.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Reads the GL frame into bitmaps for snapshots.
 */
public class GLSnapshotHelper {

    /**
     * GL hands the rows bottom-up with RGBA bytes; the bitmap is upright ARGB.
     */
    public static Bitmap savePixels(int x, int y, int w, int h, GL10 gl) {
        // Four bytes per pixel, so a 2x2 read needs 16 bytes; glReadPixels writes into this native
        // buffer.
        ByteBuffer buffer = ByteBuffer.allocateDirect(w * h * 4);
        gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);

        int[] pixels = new int[w * h];
        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                int k = (i * w + j) * 4;
                int r = buffer.get(k) & 0xff;
                int g = buffer.get(k + 1) & 0xff;
                int b = buffer.get(k + 2) & 0xff;
                int a = buffer.get(k + 3) & 0xff;
                // GL row i lands in bitmap row h - i - 1, so with h = 2, GL row 0 becomes the
                // lower bitmap row, and the bytes are packed as one ARGB int.
                pixels[(h - i - 1) * w + j] = (a << 24) | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * The image with the watermark drawn in its bottom right corner.
     */
    public static Bitmap savePixels(int x, int y, int w, int h, GL10 gl, Bitmap image, Bitmap watermark) {
        // Canvas needs a mutable bitmap, so a mutable copy is drawn on and image itself is left as
        // it was.
        Bitmap result = image.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        // The offsets put the watermark's right and bottom edges on the image's; a watermark
        // larger than the image gets negative offsets and is clipped.
        canvas.drawBitmap(watermark, result.getWidth() - watermark.getWidth(),
                result.getHeight() - watermark.getHeight(), null);
        return result;
    }
}

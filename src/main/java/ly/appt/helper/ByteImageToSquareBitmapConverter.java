/*
 * Decodes encoded image bytes in two passes. The first pass reads only the bounds and picks a
 * power-of-two subsample. The second pass decodes the image, and one matrix then crops, scales and
 * turns it into a SIDE by SIDE bitmap. readBytesFromInputStream produces the byte array that
 * either converting method accepts, and scaleAndCropBytes is the zero-degree case of
 * scaleCropAndRotateBytes.
 */
package ly.appt.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Turns encoded image bytes (camera JPEG, picked gallery file) into the square bitmap the face
 * engine takes: centre-cropped, scaled to SIDE and rotated. Bytes that do not decode give null.
 */
public class ByteImageToSquareBitmapConverter {

    private static final String TAG = ByteImageToSquareBitmapConverter.class.getSimpleName();

    /** The side of every bitmap this class answers. */
    public static final int SIDE = 512;

    /**
     * Reads the stream to its end and closes it. A read error gives null, which the converting
     * methods answer with null.
     */
    public static byte[] readBytesFromInputStream(InputStream inputStream) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Bytes are copied in 16384-byte chunks until read answers -1, so a stream of any length
        // ends up whole in the output array.
        byte[] buffer = new byte[16384];
        try {
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            inputStream.close();
        } catch (IOException e) {
            Log.e(TAG, "Could not read image", e);
            return null;
        }
        return bytes.toByteArray();
    }

    public static Bitmap scaleAndCropBytes(byte[] bytes) {
        return scaleCropAndRotateBytes(0f, bytes);
    }

    public static Bitmap scaleCropAndRotateBytes(float degrees, byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, the call allocates no pixels and only fills outWidth and
        // outHeight; bytes that are not an image leave them non-positive, which the next check
        // turns into null.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // A camera photo is far larger than SIDE, so it is subsampled while decoding, as long as
        // the short side stays at least SIDE.
        int shortSide = Math.min(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        // Keeps doubling while the halved short side still reaches SIDE; for a 4000x3000 photo,
        // 3000/2 and 3000/4 pass but 3000/8 = 375 does not, so inSampleSize is 4 and the decode is
        // about 1000x750.
        while (shortSide / (options.inSampleSize * 2) >= SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap source = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        if (source == null) {
            return null;
        }

        // The crop is the centred square of the short side; at 1000x750 it starts at x = 125, y =
        // 0 and is 750 wide, scaled by 512/750 to SIDE, and a 90 or 270 degree turn keeps it
        // square.
        int side = Math.min(source.getWidth(), source.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale((float) SIDE / side, (float) SIDE / side);
        matrix.postRotate(degrees);
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2,
                (source.getHeight() - side) / 2, side, side, matrix, true);
        // createBitmap can hand back the source itself, so the source is recycled only when a new
        // bitmap was made.
        if (square != source) {
            source.recycle();
        }
        return square;
    }
}

/*
 * Turns five face points given in bitmap pixels into fractions and writes them as text for the
 * engine.
 */
package ly.appt.blazar;

import android.graphics.PointF;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.PrintStream;

import ly.appt.model.FaceVectors;

/**
 * The face points file the engine reads: a point count, then one "x y" line a point, as fractions
 * of the square bitmap with y measured from the bottom (FileUtil's sample.txt layout).
 */
public class FaceVectorsFile {
    private final PointF[] points;

    private FaceVectorsFile(PointF[] points) {
        this.points = points;
    }

    /**
     * Eyes, mouth, then ears, in the order of the sample file.
     */
    public static FaceVectorsFile CreateFromFaceVectors(FaceVectors faceVectors, int bitmapHeight) {
        PointF[] source = new PointF[]{faceVectors.getLeftEye(), faceVectors.getRightEye(),
                faceVectors.getMouth(), faceVectors.getLeftEar(), faceVectors.getRightEar()};
        PointF[] points = new PointF[source.length];
        for (int i = 0; i < source.length; i++) {
            // Both axes are divided by the height and y is flipped: with height 800, the point
            // (400, 200) gives (0.5, 0.75).
            points[i] = new PointF(source[i].x / bitmapHeight, 1.0f - source[i].y / bitmapHeight);
        }
        return new FaceVectorsFile(points);
    }

    public void writeFile(String filename) {
        PrintStream out = null;
        try {
            out = new PrintStream(new FileOutputStream(filename));
            // The count line comes first, so a reader knows how many point lines follow.
            out.print(points.length);
            out.println();
            for (PointF point : points) {
                out.print(point.x);
                out.print(" ");
                out.print(point.y);
                out.println();
            }
        } catch (Exception e) {
            // A failed write is only logged, so the caller can't tell a missing or partial file
            // from a good one.
            Log.e("FaceVectorsFile", "Could not write face points", e);
        } finally {
            if (out != null) out.close();
        }
    }
}

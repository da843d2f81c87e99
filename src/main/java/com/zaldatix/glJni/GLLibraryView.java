/*
 * Lists the face files in the faces folder, draws each face's thumbnail in a three-column grid
 * with an OpenGL ES 1 renderer, and maps taps back to grid cells. loadFaces builds the name array
 * on the UI thread, and the render thread reads it, copying the reference once per frame. A normal
 * tap stores the face name in the default preferences and finishes the hosting activity. In the
 * screen's delete mode, a tap only marks the face, and deleteFace removes that face's files later.
 */
package com.zaldatix.glJni;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.zaldatix.main.GalleryScreen;
import com.zaldatix.util.FileUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The face library GalleryScreen shows: the faces saved under the root path's "faces/" (face N
 * exists when faces/N.tga does) drawn as a grid of their thumbnails. A tap picks a face for the
 * face view, or in delete mode asks to delete it.
 */
public class GLLibraryView extends GLSurfaceView {

    private static final String TAG = "GLLibraryView";
    private static final int COLUMNS = 3;

    /**
     * Ends with a slash, so file names and subfolders are appended directly.
     */
    private final String mFacesPath = FileUtil.getInstance().getRootPath() + "faces/";
    private final LibraryRenderer mRenderer = new LibraryRenderer();
    /**
     * Volatile because the render thread reads it while loadFaces may replace it on the UI thread;
     * an array is never changed after it is built.
     */
    private volatile String[] mFaces;
    /**
     * Set only by a tap in delete mode, so a tap must come before deleteFace uses it.
     */
    private String mMarkedFace;

    public GLLibraryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs before the renderer is set, so the first frame finds a non-null list.
        loadFaces();
        setEGLContextClientVersion(1);
        setRenderer(mRenderer);
        // Frames are drawn only on requestRender or surface changes, so every change to the list
        // must be followed by requestRender, as deleteFace does.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public int getFaceNum() {
        return mFaces.length;
    }

    public void toggleDeleteMode() {
        GalleryScreen screen = (GalleryScreen) getContext();
        screen.deleteMode = !screen.deleteMode;
    }

    /**
     * Deletes the face marked by the last tap in delete mode, with its other files.
     */
    public void deleteFace() {
        String[] folders = {"", "thumb/", "org/", "thumbUltra/", "wig/"};
        for (String folder : folders) {
            new File(mFacesPath + folder + mMarkedFace + ".tga").delete();
        }
        new File(mFacesPath + "thumb/" + mMarkedFace + ".txt").delete();
        // Clears the stored choice when it names the deleted face, so the face view is not sent to
        // a face whose files are gone.
        if (mMarkedFace.equals(PreferenceManager.getDefaultSharedPreferences(getContext()).getString("fileName", null))) {
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString("fileName", "").commit();
        }
        loadFaces();
        requestRender();
        // With no faces left nothing can be marked, so the trash button is turned off.
        if (mFaces.length == 0) {
            ((GalleryScreen) getContext()).disableTrashButton();
        }
    }

    private void loadFaces() {
        ArrayList<String> faces = new ArrayList<String>();
        String[] names = new File(mFacesPath).list();
        if (names != null) {
            for (String name : names) {
                // Subfolders such as thumb/ don't end in .tga, so only face files count; the
                // four-character extension is cut, so "12.tga" gives "12".
                if (name.endsWith(".tga")) {
                    faces.add(name.substring(0, name.length() - 4));
                }
            }
        }
        // String order, not numeric, so "10" comes before "2"; grid cell i shows the i-th name,
        // and onTouchEvent and onDrawFrame both rely on this order.
        Collections.sort(faces);
        mFaces = faces.toArray(new String[faces.size()]);
    }

    // A touch that ends on a cell is a tap on that cell.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Cells are square and sized from the width only; for example, width 900 gives
            // 300-pixel cells, and a tap at (450, 700) is column 1, row 2, index 7.
            float cell = getWidth() / (float) COLUMNS;
            int column = (int) (event.getX() / cell);
            int index = (int) (event.getY() / cell) * COLUMNS + column;
            // A tap on the right edge gives column 3 and is ignored, as is an index past the last
            // face (an empty cell).
            if (column < COLUMNS && index < mFaces.length) {
                faceTapped(mFaces[index]);
            }
        }
        // Returning true keeps the gesture's later events, including ACTION_UP, coming to this
        // view.
        return true;
    }

    private void faceTapped(String face) {
        if (((GalleryScreen) getContext()).deleteMode) {
            mMarkedFace = face;
            ((GalleryScreen) getContext()).showDeleteAlert();
        } else {
            // The name the face view loads next.
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString("fileName", face).commit();
            ((Activity) getContext()).finish();
        }
    }

    /**
     * Draws each face's thumbnail (faces/thumb/N.tga, 32-bit TGA) in its grid cell, in view
     * coordinates.
     */
    private class LibraryRenderer implements GLSurfaceView.Renderer {

        /**
         * Maps a face name to its GL texture name, filled lazily on the render thread and valid
         * only for the current surface; a thumbnail that could not be read maps to 0.
         */
        private final HashMap<String, Integer> mTextures = new HashMap<String, Integer>();
        /**
         * Rewritten for every quad: four x,y pairs in the order top-left, bottom-left, top-right,
         * bottom-right for a triangle strip.
         */
        private final FloatBuffer mVertices = floatBuffer(new float[8]);
        // Texture rows are uploaded top row first, so t = 0 is the top of the thumbnail.
        private final FloatBuffer mTexCoords = floatBuffer(new float[]{0, 0, 0, 1, 1, 0, 1, 1});
        private int mWidth;

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // A new surface has lost the old textures.
            mTextures.clear();
            gl.glClearColor(0, 0, 0, 1);
            gl.glEnable(GL10.GL_TEXTURE_2D);
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            mWidth = width;
            gl.glViewport(0, 0, width, height);
            gl.glMatrixMode(GL10.GL_PROJECTION);
            gl.glLoadIdentity();
            // Bottom and top are swapped so y grows downward, letting quads use the same pixel
            // coordinates as touches.
            gl.glOrthof(0, width, height, 0, -1, 1);
            gl.glMatrixMode(GL10.GL_MODELVIEW);
            gl.glLoadIdentity();
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glVertexPointer(2, GL10.GL_FLOAT, 0, mVertices);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexCoords);
            // One read of the volatile field, so the whole frame draws one consistent list.
            String[] faces = mFaces;
            float cell = mWidth / (float) COLUMNS;
            // A 5% inset on each side: a 300-pixel cell gives pad 15, so face 4 (column 1, row 1)
            // covers 315 to 585 on both axes.
            float pad = cell / 20;
            for (int i = 0; i < faces.length; i++) {
                Integer texture = mTextures.get(faces[i]);
                if (texture == null) {
                    texture = loadTexture(gl, new File(mFacesPath + "thumb/" + faces[i] + ".tga"));
                    mTextures.put(faces[i], texture);
                }
                float left = (i % COLUMNS) * cell + pad, right = left + cell - 2 * pad;
                float top = (i / COLUMNS) * cell + pad, bottom = top + cell - 2 * pad;
                // Resetting the position lets GL read from the first vertex and lets the next put
                // start at the beginning instead of overflowing.
                mVertices.put(new float[]{left, top, left, bottom, right, top, right, bottom}).position(0);
                gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
                gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
            }
        }

        // Uncompressed 32-bit TGA: 18-byte header, id field, BGRA pixels bottom row first unless
        // bit 5 of the descriptor says top row first.
        private int loadTexture(GL10 gl, File file) {
            int[] texture = new int[1];
            try {
                byte[] tga = new byte[(int) file.length()];
                DataInputStream in = new DataInputStream(new FileInputStream(file));
                in.readFully(tga);
                in.close();
                // Little-endian 16-bit sizes; masking with 0xff keeps bytes above 127 from turning
                // negative.
                int width = (tga[12] & 0xff) | (tga[13] & 0xff) << 8;
                int height = (tga[14] & 0xff) | (tga[15] & 0xff) << 8;
                boolean topFirst = (tga[17] & 0x20) != 0;
                ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4);
                for (int row = 0; row < height; row++) {
                    // Skips the header and the id field, whose length is byte 0; when the file is
                    // stored bottom row first, output row 0 comes from the file's last row, so the
                    // texture is always top row first.
                    int src = 18 + (tga[0] & 0xff) + (topFirst ? row : height - 1 - row) * width * 4;
                    for (int x = 0; x < width; x++, src += 4) {
                        // Reorders each pixel from BGRA to RGBA for the GL_RGBA upload.
                        pixels.put(tga[src + 2]).put(tga[src + 1]).put(tga[src]).put(tga[src + 3]);
                    }
                }
                pixels.position(0);
                gl.glGenTextures(1, texture, 0);
                gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[0]);
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
                gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, width, height, 0,
                        GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixels);
            } catch (IOException e) {
                Log.e(TAG, "Could not read thumbnail " + file, e);
            }
            // Zero when reading failed, since the array starts at 0; the caller caches that value,
            // so the file is not read again until a new surface clears the cache.
            return texture[0];
        }
    }

    /**
     * Direct and in native byte order, as GL pointer calls need; the position is reset so reads
     * start at the first value.
     */
    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}

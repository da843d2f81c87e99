/*
 * Copies the named asset trees into the app's files dir, keeping their folder layout, and holds a
 * first-run flag in one shared instance.
 */
package com.zaldatix.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the app's bundled files (face engine data and video sounds) out of the assets into the
 * files dir, and keeps the first-run flag Launcher sets.
 */
public class UIUtils {

    // The app's own asset names; the asset manager also lists the framework's folders.
    private static final String[] BUNDLED_ASSETS = {"library_image", "videosound"};

    private static UIUtils instance = new UIUtils();
    private boolean firstRun;

    private UIUtils() {
    }

    public static UIUtils getInstance() {
        return instance;
    }

    public void setFirstRun(boolean firstRun) {
        this.firstRun = firstRun;
    }

    public void copyAssetsToFilesDir(Context context) throws IOException {
        for (String name : BUNDLED_ASSETS) {
            // For example, asset "library_image" goes to filesDir/library_image, where Engine
            // builds its paths.
            copyAsset(context.getAssets(), name, new File(context.getFilesDir(), name));
        }
    }

    // A name with children is a folder and is copied with its folders kept; any other is a file.
    private void copyAsset(AssetManager assets, String name, File target) throws IOException {
        // An asset with children is walked as a folder: library_image/face_mesh.bin recurses once,
        // then is copied to face_mesh.bin inside the target folder.
        String[] children = assets.list(name);
        if (children != null && children.length > 0) {
            // Creates the folder before its children are written into it.
            target.mkdirs();
            for (String child : children) {
                copyAsset(assets, name + "/" + child, new File(target, child));
            }
        } else {
            // Both streams close even when a read or write throws, and the exception still reaches
            // the caller.
            try (InputStream in = assets.open(name);
                    OutputStream out = new FileOutputStream(target)) {
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at the end of the asset, which stops the loop.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }
}

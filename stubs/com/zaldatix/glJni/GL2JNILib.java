package com.zaldatix.glJni;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import ly.appt.oldify.OldifySoundEffects;

/**
 * Stand-in for the native face engine (a JNI renderer library that is not rebuilt here). It draws
 * nothing and makes no video; it keeps the state its callers read back, writes the face files they
 * load again, plays each action's sound as the engine did, and creates the video file it is asked
 * for.
 */
public class GL2JNILib {
    private boolean growingBeard;
    private boolean sweating;
    private boolean editMode;
    private boolean editedEnough;
    private boolean fullMoonFinished;
    private String facePointPath;
    private float downX, downY;
    private float dragX, dragY, dragDx, dragDy;

    public static void robotAllBgStop() {
    }

    public void initJNI() {
    }

    public void loadmodify(String path, int mode) {
    }

    public void setDeviceParam(int param) {
    }

    public void initACP() {
    }

    public void initAnimate(int animate) {
    }

    public void initEffects() {
    }

    public void setViewport(int width, int height) {
    }

    public void setCurrFace(int face) {
    }

    public void setOldMode(int level) {
    }

    public void setWolfMode(int mode) {
    }

    public void setCrossEffect(int effect, boolean on) {
    }

    public void makeFatReq() {
    }

    public void faceDraw(int width, int height) {
    }

    public void stopAllEvents() {
    }

    /**
     * Runs a video action (5 burp ... 10 clear throat, 41 sneeze) with its sound.
     */
    public void makeAction(int action) {
        OldifySoundEffects.makeSound(action == 41 ? 46 : action - 3, false);
    }

    /**
     * Loads a saved face: 1 when its face texture exists, else 0.
     */
    public int faceInitialize(String faceMeshPath, String fatbMeshPath, String mrphMeshPath, String mrphPointPath,
                              String teethTexturePath, String fatbTexturePath, String fatsTexturePath,
                              String ufatTexturePath, String wig2TexturePath, String faceTexturePath,
                              String teeth2TexturePath, String facePointPath) {
        this.facePointPath = facePointPath;
        return new File(faceTexturePath).exists() ? 1 : 0;
    }

    /**
     * Builds a face from width x height ARGB pixels and keeps them as a PNG at its face texture path.
     */
    public int faceInitializeRaw(String faceMeshPath, String fatbMeshPath, String mrphMeshPath, String mrphPointPath,
                                 String teethTexturePath, String fatbTexturePath, String fatsTexturePath,
                                 String ufatTexturePath, String wig2TexturePath, String faceTexturePath,
                                 String teeth2TexturePath, String facePointPath, int[] pixels, int width, int height) {
        this.facePointPath = facePointPath;
        Bitmap face = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(faceTexturePath)) {
            face.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return 0;
        }
        return 1;
    }

    public void enterToEditMode() {
        editMode = true;
        editedEnough = false;
    }

    public void handleActionDown(float x, float y) {
        downX = x;
        downY = y;
    }

    public void handleActionMove(float x, float y) {
    }

    public void handleActionUp(float x, float y) {
        if (editMode && (x != downX || y != downY)) {
            editedEnough = true;
            dragX = downX;
            dragY = downY;
            dragDx = x - downX;
            dragDy = y - downY;
        }
    }

    public boolean didEditEnough() {
        return editedEnough;
    }

    public void applyEditResult() {
        editMode = false;
    }

    public void cancelEditResult() {
        editMode = false;
    }

    /**
     * Writes the face's points at path, the point nearest the edit drag moved by it. Touches and
     * points are both fractions with y from the bottom.
     */
    public void saveFeaturePoints(String path) {
        List<float[]> points = new ArrayList<float[]>();
        try (Scanner in = new Scanner(new File(facePointPath)).useLocale(Locale.US)) {
            int count = in.nextInt();
            for (int i = 0; i < count; i++) {
                points.add(new float[]{in.nextFloat(), in.nextFloat()});
            }
        } catch (IOException | RuntimeException e) {
            return;
        }
        if (editedEnough) {
            float[] nearest = null;
            double best = Double.MAX_VALUE;
            for (float[] p : points) {
                double d = Math.hypot(p[0] - dragX, p[1] - dragY);
                if (d < best) {
                    best = d;
                    nearest = p;
                }
            }
            nearest[0] += dragDx;
            nearest[1] += dragDy;
        }
        try (PrintStream out = new PrintStream(new FileOutputStream(path))) {
            out.println(points.size());
            for (float[] p : points) {
                out.println(p[0] + " " + p[1]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isGrowingBeard() {
        return growingBeard;
    }

    public void applyRipVanWinkle() {
        growingBeard = !growingBeard;
    }

    public boolean isSweating() {
        return sweating;
    }

    public void toggleSweat() {
        sweating = !sweating;
    }

    public void startWolfifyFullMoon() {
        fullMoonFinished = true;
    }

    public boolean checkWolfifyFullMoonFinished() {
        return fullMoonFinished;
    }

    public void stopWolfifyFullMoon() {
        fullMoonFinished = false;
    }

    /**
     * Creates the output file named on the command's last line; no frames are encoded.
     */
    public void ffmpegPipe(String command, int width, int height, int action, int length, int delay, int fps) {
        String[] args = command.split("\n");
        File output = new File(args[args.length - 1]);
        output.getParentFile().mkdirs();
        try {
            output.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

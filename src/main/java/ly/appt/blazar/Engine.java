/*
 * Pairs one native GL2JNILib with the folder that holds the engine's bundled files and builds each
 * file's path from that folder.
 */
package ly.appt.blazar;

import com.zaldatix.glJni.GL2JNILib;

/**
 * The face engine of a model, with the paths of its bundled data under the blazar path.
 */
public class Engine {
    private final GL2JNILib gl2jniLib = new GL2JNILib();
    private final String blazarPath;

    public Engine(String blazarPath) {
        this.blazarPath = blazarPath;
    }

    public GL2JNILib getGl2jniLib() {
        return gl2jniLib;
    }

    /**
     * blazarPath must end with a slash, as DataManager.getBlazarPath's does; with that root, these
     * paths point into the library_image tree that UIUtils copies into the files dir.
     */
    public String getFace_meshpath() {
        return blazarPath + "library_image/face_mesh.bin";
    }

    public String getFatb_mesh_path() {
        return blazarPath + "library_image/brft_mesh.bin";
    }

    public String getMrph_mesh_path() {
        return blazarPath + "library_image/age_mrph_mesh.bin";
    }

    public String getMrph_point_path() {
        return blazarPath + "library_image/mrph_point.txt";
    }

    public String getTeeth_texture_path() {
        return blazarPath + "library_image/teeth.tga";
    }

    public String getTeeth2_texture_path() {
        return blazarPath + "library_image/teeth_old.tga";
    }

    public String getFaceModifyPath() {
        return blazarPath + "library_image/face_modify";
    }
}

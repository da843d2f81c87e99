/*
 * Holds the file paths for one face's meshes, point files and textures as plain strings, with one
 * getter and one setter for each field. Nothing is checked or derived: a setter stores whatever
 * string it gets, empty or null included, and the matching getter returns it unchanged. The class
 * has no constructor or defaults, so every path stays null until its setter runs or package code
 * assigns the field directly.
 */
package com.zaldatix.glJni;

@SuppressWarnings("unused")
public class FaceData {
    /**
     * Fields are package-private, so code in com.zaldatix.glJni can read and write them without the
     * accessors.
     */
    String faceMeshPath;
    /**
     * The fields keep no order or link between them; setting one never changes another.
     */
    String fatb_mesh_path;
    String mrph_mesh_path;
    String face_point_path;
    String mrph_point_path;
    String face_texture_path;
    String fatb_texture_path;
    String fats_texture_path;
    String ufat_texture_path;
    String wig2_texture_path;
    String teeth_texture_path;
    String teeth2_texture_path;

    /**
     * getFacemeshpath and setFace_mesh_path both work on faceMeshPath, so code looking for a
     * getFace_mesh_path or a setFacemeshpath pair must use these two names instead.
     */
    public String getFacemeshpath() { return faceMeshPath; }

    public void setFace_mesh_path(String face_mesh_path) { faceMeshPath = face_mesh_path; }

    public String getFatb_mesh_path() {
        return fatb_mesh_path;
    }

    public void setFatb_mesh_path(String fatb_mesh_path) {
        this.fatb_mesh_path = fatb_mesh_path;
    }

    public String getMrph_mesh_path() {
        return mrph_mesh_path;
    }

    public void setMrph_mesh_path(String mrph_mesh_path) {
        this.mrph_mesh_path = mrph_mesh_path;
    }

    public String getFace_point_path() {
        return face_point_path;
    }

    public void setFace_point_path(String face_point_path) {
        this.face_point_path = face_point_path;
    }

    public String getMrph_point_path() {
        return mrph_point_path;
    }

    public void setMrph_point_path(String mrph_point_path) {
        this.mrph_point_path = mrph_point_path;
    }

    public String getFace_texture_path() {
        return face_texture_path;
    }

    public void setFace_texture_path(String face_texture_path) {
        this.face_texture_path = face_texture_path;
    }

    public String getFatb_texture_path() {
        return fatb_texture_path;
    }

    public void setFatb_texture_path(String fatb_texture_path) {
        this.fatb_texture_path = fatb_texture_path;
    }

    public String getFats_texture_path() {
        return fats_texture_path;
    }

    public void setFats_texture_path(String fats_texture_path) {
        this.fats_texture_path = fats_texture_path;
    }

    public String getUfat_texture_path() {
        return ufat_texture_path;
    }

    public void setUfat_texture_path(String ufat_texture_path) {
        this.ufat_texture_path = ufat_texture_path;
    }

    public String getWig2_texture_path() { return wig2_texture_path; }

    public void setWig2_texture_path(String wig2_texture_path) {
        this.wig2_texture_path = wig2_texture_path;
    }
    
    /**
     * Each texture accessor pair reads or writes exactly one field with no side effects.
     */
    public String getTeeth_texture_path() { return teeth_texture_path; }
    
    public void setTeeth_texture_path(String teeth_texture_path) {
        this.teeth_texture_path = teeth_texture_path;
    }
    
    public String getTeeth2_texture_path() { return teeth2_texture_path; }
    public void setTeeth2_texture_path(String teeth2_texture_path) { this.teeth2_texture_path = teeth2_texture_path; }
}

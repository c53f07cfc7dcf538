package com.music.video.maker.utils;

/**
 * One picture: its name, path and size, and the path of an edited copy (empty until one exists).
 * Two entries with the same picture path are the same picture.
 */
public class pictureFacer {

    private String picturName;
    private String picturePath;
    private String pictureSize;
    private String duplicatePath = "";

    public String getPicturName() {
        return picturName;
    }

    public void setPicturName(String picturName) {
        this.picturName = picturName;
    }

    public String getPicturePath() {
        return picturePath;
    }

    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
    }

    public String getPictureSize() {
        return pictureSize;
    }

    public void setPictureSize(String pictureSize) {
        this.pictureSize = pictureSize;
    }

    public String getDuplicatePath() {
        return duplicatePath;
    }

    public void setDuplicatePath(String duplicatePath) {
        this.duplicatePath = duplicatePath;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof pictureFacer && picturePath != null && picturePath.equals(((pictureFacer) o).picturePath);
    }

    @Override
    public int hashCode() {
        return picturePath == null ? 0 : picturePath.hashCode();
    }
}

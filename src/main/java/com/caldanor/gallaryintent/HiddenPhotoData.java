/*
 * Mutable record for one hidden folder: its name, absolute path, thumbnail path and media count.
 * The two activities fill one per folder, and their grid adapters read it back.
 */
package com.caldanor.gallaryintent;

public class HiddenPhotoData {

    /**
     * thumbnail holds either a file path or the marker no_media, which the adapters draw as the
     * default logo.
     */
    String folderName,thumbnail,folderPath;
    int imageCount;

    public String getFolderName() {
        return folderName;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getImageCount() {
        return imageCount;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }
}

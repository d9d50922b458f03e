/*
 * Mutable holder for one photo album's bucket name, date, data string, bucket id and photo count.
 * It is read and written only through plain getters and setters, which do no checks.
 */
package com.caldanor.gallaryintent;

public class GalleryPhotoAlbum {

    /**
     * These fields are package-private, so code in the same package can set them directly. The
     * strings start as null and the numbers as zero until a setter runs.
     */
    String bucket,date,data;
    long bucketId;
    int photoCountByAlbum;

    public String getBucket() {
        return bucket;
    }

    public String getDate() {
        return date;
    }

    public String getData() {
        return data;
    }
    public long getBucketId() {
        return bucketId;
    }
    public int getPhotoCountByAlbum() {
        return photoCountByAlbum;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setBucketId(long bucketId) {
        this.bucketId = bucketId;
    }

    public void setPhotoCountByAlbum(int photoCountByAlbum) {
        this.photoCountByAlbum = photoCountByAlbum;
    }
}

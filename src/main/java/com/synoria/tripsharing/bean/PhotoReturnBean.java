package com.synoria.tripsharing.bean;

import java.io.Serializable;

/**
 * A photo or video uploaded for a trip sharing: its id, the urls the server gave (picture, thumbnail,
 * compressed video) and the local path it came from. PhotoReturnUploadBean is the form the publish
 * request sends.
 */
public class PhotoReturnBean implements Serializable {
    /**
     * The id is kept as text here, while PhotoReturnUploadBean.photoId is a long, so filling the
     * upload form needs a parse.
     */
    private String id;
    private boolean video;
    private String photoUrl;
    private String photoCompressUrl;
    private String videoCompression;
    /**
     * This is the local path the file was picked from, not a server url.
     */
    private String oldUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getPhotoCompressUrl() {
        return photoCompressUrl;
    }

    public void setPhotoCompressUrl(String photoCompressUrl) {
        this.photoCompressUrl = photoCompressUrl;
    }

    public String getVideoCompression() {
        return videoCompression;
    }

    public void setVideoCompression(String videoCompression) {
        this.videoCompression = videoCompression;
    }

    public String getOldUrl() {
        return oldUrl;
    }

    public void setOldUrl(String oldUrl) {
        this.oldUrl = oldUrl;
    }

    /**
     * A photo of the publish request ("photos"): its id and urls.
     */
    public static class PhotoReturnUploadBean implements Serializable {
        /**
         * These field names become the keys of each entry in the request's "photos" list; renaming
         * a field changes the request.
         */
        private long photoId;
        private String url;
        private String thumUrl;
        private String videoUrl;

        public void setPhotoId(long photoId) {
            this.photoId = photoId;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setThumUrl(String thumUrl) {
            this.thumUrl = thumUrl;
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }
    }
}

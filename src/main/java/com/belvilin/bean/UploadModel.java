package com.belvilin.bean;

/**
 * Answer to an image upload: success flag, stored URL and the file id used for the avatar.
 */
public class UploadModel {

    private boolean status;
    private String url;
    private String fileId;

    public boolean isStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    public String getFileId() {
        return fileId;
    }
}

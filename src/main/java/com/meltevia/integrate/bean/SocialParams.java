/*
 * One share: code 6 shares the picture at photoPath, code 7 the link url with its title and text.
 */
package com.meltevia.integrate.bean;

/**
 * The setters store values unchecked. The code decides which fields a share uses, so photoPath may
 * stay null for a link share, and url, title and desc may stay null for a picture.
 */
public class SocialParams {
    /**
     * A primitive, so an unset code reads 0, which matches neither share kind.
     */
    private int code;
    private String url;
    private String title;
    private String desc;
    private String photoPath;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }
}

/*
 * A policy link shown in the P13 consent dialog.
 */
package vng.com.gtsdk.core.model;

import com.google.gson.annotations.SerializedName;

public class P13Link {
    @SerializedName("title")
    private String title;

    @SerializedName("url")
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}

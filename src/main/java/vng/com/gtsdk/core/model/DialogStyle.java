/*
 * The P13 consent dialog's colours, title and agreement text.
 */
package vng.com.gtsdk.core.model;

import com.google.gson.annotations.SerializedName;

public class DialogStyle extends Style {
    @SerializedName("title")
    private String title;

    @SerializedName("agreement")
    private String agreement;

    public String getTitle() {
        return title;
    }

    public String getAgreement() {
        return agreement;
    }
}

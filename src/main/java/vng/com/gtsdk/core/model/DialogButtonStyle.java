/*
 * A P13 consent dialog button's colours and text.
 */
package vng.com.gtsdk.core.model;

import com.google.gson.annotations.SerializedName;

public class DialogButtonStyle extends Style {
    @SerializedName("text")
    private String text;

    public String getText() {
        return text;
    }
}

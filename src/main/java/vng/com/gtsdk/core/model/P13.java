/*
 * Gson model for the vn_policy_13 block that BootInfo parses. Each private field is filled from
 * the JSON key named in its SerializedName annotation, and the accessors expose them.
 */
package vng.com.gtsdk.core.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class P13 {
    @SerializedName("show")
    private int isShow;

    @SerializedName("links")
    private List<P13Link> links;

    @SerializedName("dialog")
    private DialogStyle dialog;

    @SerializedName("dialog_button_agree")
    private DialogButtonStyle btnAgree;

    @SerializedName("dialog_button_disagree")
    private DialogButtonStyle btnDisagree;

    public boolean isShow() {
        // Only 1 counts as shown. A value of 0 or 2, or a missing key (which leaves 0), gives
        // false.
        return isShow == 1;
    }

    public void setShow(int show) {
        isShow = show;
    }

    public List<P13Link> getLinks() {
        return links;
    }

    public void setLinks(List<P13Link> links) {
        this.links = links;
    }

    public DialogStyle getDialog() {
        return dialog;
    }

    public void setDialog(DialogStyle dialog) {
        this.dialog = dialog;
    }

    public DialogButtonStyle getBtnAgree() {
        return btnAgree;
    }

    public void setBtnAgree(DialogButtonStyle btnAgree) {
        this.btnAgree = btnAgree;
    }

    public DialogButtonStyle getBtnDisagree() {
        return btnDisagree;
    }

    public void setBtnDisagree(DialogButtonStyle btnDisagree) {
        this.btnDisagree = btnDisagree;
    }
}

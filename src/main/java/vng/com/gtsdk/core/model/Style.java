/*
 * Gson model for a color style, with colors kept as strings and converted to Android color ints
 * when read. A color that is missing or cannot be parsed falls back to white for the background,
 * black for text and 0 for the border.
 */
package vng.com.gtsdk.core.model;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;

public class Style {
    @SerializedName("background_color")
    private String backgroundColor;

    @SerializedName("text_color")
    private String textColor;

    @SerializedName("border_color")
    private String borderColor;

    public int getBackgroundColor() {
        int color = getColor(this.backgroundColor);
        // A failed parse gives 0, and so does a parsed fully transparent "#00000000", so both
        // produce white.
        return color == 0 ? Color.WHITE : color;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getTextColor() {
        int color = getColor(this.textColor);
        return color == 0 ? Color.BLACK : color;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public int getBorderColor() {
        // There is no fallback here: a missing or bad value gives 0, which is transparent.
        return getColor(this.borderColor);
    }

    public void setBorderColor(String borderColor) {
        this.borderColor = borderColor;
    }

    private int getColor(String colorString) {
        int result = 0;
        try {
            // Color.parseColor throws on null or on a format it does not accept. The exception is
            // logged and 0 is returned.
            result = Color.parseColor(colorString);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }
}

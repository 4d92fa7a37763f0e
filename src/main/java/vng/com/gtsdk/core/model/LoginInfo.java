/*
 * One login channel: its type code, names, button art and the adapter class that logs in with it.
 */
package vng.com.gtsdk.core.model;

public class LoginInfo {
    public int intType;
    public String type;
    public String name;
    public int icon;
    public String title;
    public int backgroundColor;
    public String adapter;
    public int textColor;

    public LoginInfo(int intType, String type, String name, int icon, String title, int backgroundColor, String adapter, int textColor) {
        this.intType = intType;
        this.type = type;
        this.name = name;
        this.icon = icon;
        this.title = title;
        this.backgroundColor = backgroundColor;
        this.adapter = adapter;
        this.textColor = textColor;
    }
}

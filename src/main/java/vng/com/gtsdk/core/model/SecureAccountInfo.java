/*
 * The user server's answer to a secure-account init: the session and the channels it offers.
 */
package vng.com.gtsdk.core.model;

import java.util.ArrayList;

public class SecureAccountInfo {
    public String secureSessionID;
    public ArrayList<String> secureChannels;
}

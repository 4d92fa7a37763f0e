/*
 * One latency-probe target from the latency server's config (period in milliseconds).
 */
package vng.com.gtsdk.core.model;

public class PingInfo {
    public int mID;
    public String mName;
    public long period;
    public int packetSize;
    public int packet;
    public int ping;
}

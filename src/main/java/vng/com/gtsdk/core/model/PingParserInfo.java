/*
 * The figures PingParser reads from the output of the ping command.
 */
package vng.com.gtsdk.core.model;

import java.util.ArrayList;
import java.util.List;

public class PingParserInfo {
    public String output;
    public String host;
    public String numbericHost;
    public String time;
    public String min;
    public String max;
    public String avg;
    public String stddev;
    public String packetLoss;
    public boolean alive;
    public List<String> times = new ArrayList<>();
}

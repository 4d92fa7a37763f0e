/*
 * Turns the text printed by a ping run into a JSON summary. parse splits the output into lines and
 * walks a small state machine. The first line goes to processHeader for the host names. Lines up
 * to and including the one containing "---" go to processBody for reply times, and the next line
 * goes to processFooter for packet loss. Each later line goes to processEnd for round-trip
 * statistics. All steps fill one PingParserInfo, which parseJSON copies into the returned object.
 */
package vng.com.gtsdk.core.helper;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.core.model.PingParserInfo;

public class PingParser {

    private enum State {HEADER, BODY, FOOTER, END}

    public static JSONObject parse(String output) {
        PingParserInfo pingParserInfo = new PingParserInfo();
        pingParserInfo.output = output;
        if (!TextUtils.isEmpty(output)) {
            String[] temp = output.split("\n");
            State state = State.HEADER;
            for (int i = 0; i < temp.length; i++) {
                if (state == State.HEADER) {
                    processHeader(pingParserInfo, temp[i]);
                    state = State.BODY;
                }
                else if (state == State.BODY) {
                    String line = temp[i];
                    processBody(pingParserInfo, line);
                    if (line.contains("---")) {
                        state = State.FOOTER;
                    }
                }
                else if (state == State.FOOTER) {
                    processFooter(pingParserInfo, temp[i]);
                    // Only one line is treated as the footer; every line after it goes through
                    // processEnd, so a later line overwrites min, avg, max and stddev.
                    state = State.END;
                }
                else if (state == State.END) {
                    processEnd(pingParserInfo, temp[i]);
                }
            }
        }
        else {
            // Empty or null output gives a result where each text field reads "unknown" and alive
            // is false.
            pingParserInfo.host = "unknown";
            pingParserInfo.alive = false;
            pingParserInfo.time = "unknown";
            pingParserInfo.min = "unknown";
            pingParserInfo.max = "unknown";
            pingParserInfo.avg = "unknown";
            pingParserInfo.stddev = "unknown";
            pingParserInfo.packetLoss = "unknown";
        }
        return parseJSON(pingParserInfo);
    }

    /**
     * Keys follow the PingParserInfo fields, except numbericHost, which is written as
     * "numeric_host". On a JSONException, the keys put so far are kept and the partly filled
     * object is returned.
     */
    private static JSONObject parseJSON(PingParserInfo pingParserInfo) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("host", pingParserInfo.host);
            jsonObject.put("alive", pingParserInfo.alive);
            jsonObject.put("output", pingParserInfo.output);
            jsonObject.put("time", pingParserInfo.time);
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < pingParserInfo.times.size(); i++) {
                jsonArray.put(pingParserInfo.times.get(i));
            }
            jsonObject.put("times", jsonArray);
            jsonObject.put("min", pingParserInfo.min);
            jsonObject.put("max", pingParserInfo.max);
            jsonObject.put("avg", pingParserInfo.avg);
            jsonObject.put("stddev", pingParserInfo.stddev);
            jsonObject.put("packetLoss", pingParserInfo.packetLoss);
            jsonObject.put("numeric_host", pingParserInfo.numbericHost);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private static void processHeader(PingParserInfo pingParserInfo, String line) {
        // For a header such as "PING name (n.n.n.n) ...", token[1] is the name and token[2] is the
        // bracketed address; the substring drops its first and last character.
        String[] token = line.split(" ");
        pingParserInfo.host = token[1];
        pingParserInfo.numbericHost = token[2].substring(1, token[2].length() - 1);
    }

    private static void processBody(PingParserInfo pingParserInfo, String line) {
        // Takes the first number followed by optional spaces and "ms". For example, "icmp_seq=1
        // ttl=57 time=12.3 ms" records "12.3", because the other numbers have no "ms" after them.
        Pattern p = Pattern.compile("([0-9.]+)[ ]*ms");
        Matcher m = p.matcher(line);
        if(m.find()) {
            pingParserInfo.times.add(m.group(1));
        }
        // Recomputed on every body line: alive turns true once any time is recorded, and time
        // stays the first recorded reply.
        if (pingParserInfo.times.size() > 0) {
            pingParserInfo.alive = true;
        }
        else {
            pingParserInfo.alive = false;
        }
        if (pingParserInfo.alive) {
            pingParserInfo.time = pingParserInfo.times.get(0);
        }
    }

    private static void processFooter(PingParserInfo pingParserInfo, String line) {
        // A space is required before the number, so "3 packets transmitted, 3 received, 0% packet
        // loss" gives "0".
        Pattern p = Pattern.compile(" ([\\d.]+)%");
        Matcher m = p.matcher(line);
        if(m.find()) {
            pingParserInfo.packetLoss = m.group(1);
        }
    }

    private static void processEnd(PingParserInfo pingParserInfo, String line) {
        ArrayList<String> result = new ArrayList<String>();
        String temp = "";
        // Each pass takes the first remaining number and cuts the line just after it. For example,
        // "rtt min/avg/max/mdev = 10.1/12.3/15.0/2.1 ms" yields 10.1, 12.3, 15.0, 2.1, which are
        // read below as min, avg, max, stddev.
        while(true) {
            Pattern p = Pattern.compile("([0-9.]+)");
            Matcher m = p.matcher(line);
            if(m.find()) {
                temp = m.group(1);
                line = line.substring(line.indexOf(temp) + temp.length());
                result.add(temp);
            }
            else {
                break;
            }
        }
        pingParserInfo.min = result.get(0);
        pingParserInfo.avg = result.get(1);
        pingParserInfo.max = result.get(2);
        pingParserInfo.stddev = result.get(3);
    }
}

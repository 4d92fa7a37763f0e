/*
 * Retry schedule for receipt verification: attempt counters 1 to 6 map to delays of 10, 60, 900,
 * 3600, 10800 and 43200 seconds.
 */
package vng.com.gtsdk.gtpaymentkit.config;

import java.util.HashMap;

public class TimeVerify {

    private static final HashMap<Integer, Long> hashMap = new HashMap<Integer, Long>() {{
        put(1, 10L);
        put(2, 60L);
        put(3, 15 * 60L);
        put(4, 60 * 60L);
        put(5, 3 * 60 * 60L);
        put(6, 12 * 60 * 60L);
    }};

    public static int length() {
        return hashMap.size();
    }

    /**
     * Counters outside 1 to 6, such as 0 or 7, return -1.
     */
    public static long getTime(int counter) {
        Long temp = hashMap.get(counter);
        if (temp != null) {
            return temp;
        }
        return -1;
    }
}

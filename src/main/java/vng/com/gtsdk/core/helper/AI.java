/*
 * Public static wrappers that pass their arguments to private native methods. Those methods come
 * from the library loaded once when the class is first used. Callers such as the forgot-password
 * adapters use the jdwp result as a request parameter.
 */
package vng.com.gtsdk.core.helper;

public class AI {
    static {
        // This runs before any native method can be called, and the calls fail if the library
        // cannot be loaded.
        System.loadLibrary("352");
    }

    private static native String yml(String[] nothing);

    private static native String ggcl(String[] nothing);

    private static native String latencyKey();

    private static native String AIHelpSig(String[] nothing);

    public static native String policySig(String[] nothing);

    public static native String prt(String nothing);

    public static String jdwp(String[] nothing) {
        return yml(nothing);
    }

    public static String jdggcl(String[] nothing) {
        return ggcl(nothing);
    }

    public static String getLatencyKey() {
        return latencyKey();
    }

    public static String getAIHelpSig(String[] nothing) {
        return AIHelpSig(nothing);
    }

    public static String getPolicySig(String[] nothing) {
        return policySig(nothing);
    }
}

package cyvonix.ddtank.global;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "cyvonix.ddtank.global";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 831495;
    public static final String VERSION_NAME = "1.6.9";
}

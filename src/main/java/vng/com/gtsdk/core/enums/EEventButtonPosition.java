/*
 * Maps each on-screen button position to a small number, and looks a position up from a number.
 */
package vng.com.gtsdk.core.enums;

public enum EEventButtonPosition {
    TOP_LEFT(1),
    TOP_CENTER(2),
    TOP_RIGHT(3),
    RIGHT_CENTER(4),
    BOTTOM_RIGHT(5),
    BOTTOM_CENTER(6),
    BOTTOM_LEFT(7),
    LEFT_CENTER(8);

    private int mNum = -1;

    EEventButtonPosition(int intValue) {
        this.mNum = (byte) intValue;
    }

    public int getNum() {
        return mNum;
    }

    /**
     * Negative input gives TOP_LEFT. Other input is cut to a byte before matching, so 257 becomes
     * 1 and gives TOP_LEFT, while 0 or 9 give null.
     */
    public static EEventButtonPosition fromInt(int intValue) {
        if (intValue < 0)
            return TOP_LEFT;
        byte byteValue = (byte) intValue;
        for (EEventButtonPosition status : values()) {
            if (status.mNum == byteValue) {
                return status;
            }
        }
        return null;
    }
}

/*
 * States of a permission request run through PermissionActivity (GTSDK's permission flow).
 */
package vng.com.gtsdk.core.interfaces;

/**
 * Each status is told apart by its class, not by a value. Only the fail state carries data.
 */
public interface IPermissionRequestStatus {
    class PermissionRequestIdle implements IPermissionRequestStatus {
    }

    class PermissionRequesting implements IPermissionRequestStatus {
    }

    class PermissionRequestSuccess implements IPermissionRequestStatus {
    }

    /**
     * The failure's code and message are final and set once in the constructor, so each failure
     * needs a new instance.
     */
    class PermissionRequestFail implements IPermissionRequestStatus {
        private final int code;
        private final String message;

        public PermissionRequestFail(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}

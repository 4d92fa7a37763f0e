/*
 * Stand-in for Google Sign-In's GoogleSignInOptions (play-services-auth; sign-in service): what a
 * sign-in asks for.
 */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new Builder().build();

    final String idTokenClientId;
    final String serverClientId;
    final boolean email;

    private GoogleSignInOptions(Builder builder) {
        this.idTokenClientId = builder.idTokenClientId;
        this.serverClientId = builder.serverClientId;
        this.email = builder.email;
    }

    public static final class Builder {
        private String idTokenClientId;
        private String serverClientId;
        private boolean email;

        /**
         * Private here, so callers start from DEFAULT_SIGN_IN; the real no-argument constructor is
         * public.
         */
        private Builder() {
        }

        public Builder(GoogleSignInOptions options) {
            this.idTokenClientId = options.idTokenClientId;
            this.serverClientId = options.serverClientId;
            this.email = options.email;
        }

        public Builder requestIdToken(String serverClientId) {
            this.idTokenClientId = serverClientId;
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            this.email = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(this);
        }
    }
}

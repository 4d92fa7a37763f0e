/*
 * Stand-in for the AIHelp SDK's UserConfig (customer-support service): the user the support
 * screens speak for. Its fields are public for tests to read what was asked.
 */
package net.aihelp.config;

public final class UserConfig {
    public final String userId;
    public final String userName;
    public final String userTags;
    public final String customData;

    private UserConfig(Builder builder) {
        this.userId = builder.userId;
        this.userName = builder.userName;
        this.userTags = builder.userTags;
        this.customData = builder.customData;
    }

    public static final class Builder {
        private String userId = "";
        private String userName = "";
        private String userTags = "";
        private String customData = "";

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        public Builder setUserTags(String userTags) {
            this.userTags = userTags;
            return this;
        }

        public Builder setCustomData(String customData) {
            this.customData = customData;
            return this;
        }

        public UserConfig build() {
            return new UserConfig(this);
        }
    }
}

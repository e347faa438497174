/*
 * Stand-in for the sign-in service's configuration (outside code that can't be had here).
 */
package authconfig;

import android.content.Context;

import java.util.List;

public class AuthConfig {

    public final Context context;
    public final String customLoginUrl;
    public final String customLogoutUrl;
    public final List<String> facebookPermissions;
    public final boolean logEnabled;

    private AuthConfig(Builder builder) {
        context = builder.context;
        customLoginUrl = builder.customLoginUrl;
        customLogoutUrl = builder.customLogoutUrl;
        facebookPermissions = builder.facebookPermissions;
        logEnabled = builder.logEnabled;
    }

    public static class Builder {
        private Context context;
        private String customLoginUrl;
        private String customLogoutUrl;
        private List<String> facebookPermissions;
        private boolean logEnabled;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setCustomLoginUrl(String url) {
            customLoginUrl = url;
            return this;
        }

        public Builder setCustomLogoutUrl(String url) {
            customLogoutUrl = url;
            return this;
        }

        public Builder setFacebookPermissions(List<String> permissions) {
            facebookPermissions = permissions;
            return this;
        }

        public Builder setLogEnabled(boolean enabled) {
            logEnabled = enabled;
            return this;
        }

        public AuthConfig build() {
            return new AuthConfig(this);
        }
    }
}

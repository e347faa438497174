package com.drarania.unity.auth;

/**
 * The JSON that Unity passes to AndroidAuthBridge.init, read by Gson. A field left out keeps its
 * default: no permissions, no custom URLs, logs off.
 */
public class AuthSetting {

    private String[] facebookPermissions;
    private String customLoginURL;
    private String customLogoutURL;
    private boolean logEnabled;

    public String[] getFacebookPermissions() {
        return facebookPermissions;
    }

    public String getCustomLoginURL() {
        return customLoginURL;
    }

    public String getCustomLogoutURL() {
        return customLogoutURL;
    }

    public boolean getLogEnabled() {
        return logEnabled;
    }
}

/*
 * Stand-in for the sign-in service's platforms (outside code that can't be had here). The name is
 * the issuer string Unity passes to the bridge.
 */
package authtype;

public enum AuthPlatform {
    PRIMARY("primary"),
    SECONDARY("secondary"),
    TERTIARY("tertiary");

    private final String name;

    AuthPlatform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

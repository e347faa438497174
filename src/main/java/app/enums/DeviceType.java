/*
 * Device kinds, each with a fixed lowercase label that getLabel returns for LabeledOption.
 */
package app.enums;

public enum DeviceType implements LabeledOption {
    UNSET("unset"),
    TABLET("tablet"),
    MOBILE("mobile");

    private final String label;

    DeviceType(String label) {
        this.label = label;
    }

    @Override
    public String getLabel() {
        return label;
    }
}

/*
 * Quality tiers from UNSET to ULTRA_HIGH, each holding the fixed label getLabel returns; ordinal
 * follows declaration order.
 */
package app.enums;

public enum QualityLevel implements LabeledOption {
    UNSET("unset"),
    LOW("low"),
    MEDIUM("medium"),
    HIGH("high"),
    ULTRA_HIGH("ultra_high");

    private final String label;

    QualityLevel(String label) {
        this.label = label;
    }

    @Override
    public String getLabel() {
        return label;
    }
}

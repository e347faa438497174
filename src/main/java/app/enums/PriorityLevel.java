package app.enums;

/**
 * Constants compare by declaration order, so MEDIUM sorts before HIGH.
 */
public enum PriorityLevel implements LabeledOption {
    UNSET("unset"),
    LOW("low"),
    MEDIUM("medium"),
    HIGH("high");

    private final String label;

    PriorityLevel(String label) {
        this.label = label;
    }

    @Override
    public String getLabel() {
        return label;
    }
}

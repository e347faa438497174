package app.enums;

/**
 * Constants compare by declaration order, so HIGH sorts before MEDIUM.
 */
public enum PriorityLevel implements LabeledOption {
    UNSET("unset"),
    LOW("low"),
    HIGH("high"),
    MEDIUM("medium");

    private final String label;

    PriorityLevel(String label) {
        this.label = label;
    }

    @Override
    public String getLabel() {
        return label;
    }
}

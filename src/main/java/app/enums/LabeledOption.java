package app.enums;

/**
 * An option that has a label to show or store.
 */
public interface LabeledOption {
    String getLabel();
}

package compliancetext;

/**
 * The texts of the sanctions block dialog.
 */
public class SanctionsText {

    public static final String message = "Sorry, this app is not available in your country or region.";

    public static final String exitButton = "Exit";
}

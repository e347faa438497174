package purchase;

/**
 * The game's own purchase verification, handed over in KitInitParams.
 */
public interface PurchaseVerifier {
}

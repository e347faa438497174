package pushcallback;

/**
 * Callback given to a push register processor.
 */
public interface RegisterCallback {
}

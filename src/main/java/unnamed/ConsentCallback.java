package unnamed;

/**
 * Required callback when requesting to update consent
 *
 */
public interface ConsentCallback {
    /**
     * method to be called when consent update is successful
     */
    void onSuccess();

    /**
     * method to be called when consent update unsuccessful
     */
    void onFailure();
}

/*
 * All three names arrive in one call; failures come through onFailure.
 */
package callback;

/**
 * Company, product and model names (0x15).
 */
public interface StringsCallback extends Callback {
    void onStrings(String companyName, String productName, String model);
}

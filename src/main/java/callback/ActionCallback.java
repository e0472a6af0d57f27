/*
 * onSuccess reports a confirmed command; failures arrive through Callback's onFailure.
 */
package callback;

/**
 * A command the charger only confirms.
 */
public interface ActionCallback extends Callback {
    void onSuccess();
}

/*
 * Hands on the maximum current as a plain int; failures come through onFailure.
 */
package callback;

/**
 * The maximum current in amperes (0x17).
 */
public interface MaxCurrentCallback extends Callback {
    void onMaxCurrent(int maxCurrent);
}

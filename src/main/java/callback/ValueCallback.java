/*
 * Hands on the value as one raw byte; failures come through onFailure.
 */
package callback;

/**
 * One value byte of a command reply (0x05).
 */
public interface ValueCallback extends Callback {
    void onValue(byte value);
}

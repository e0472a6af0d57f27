/*
 * Hands on the reply as a single String; failures come through onFailure.
 */
package callback;

/**
 * A text reply (0x0A).
 */
public interface TextCallback extends Callback {
    void onText(String text);
}

/*
 * A reply arrives as one code byte, two code bytes, or a type with a text code; failures come
 * through onFailure.
 */
package callback;

/**
 * One or two codes, or a typed code read from the payload (0x13).
 */
public interface CodeCallback extends Callback {
    void onCode(byte code);

    void onCodes(byte first, byte second);

    void onCode(int type, String code);
}

/*
 * Hands on a reply code and its text together; failures come through onFailure.
 */
package callback;

/**
 * A reply code with its text (0x14).
 */
public interface ReplyCallback extends Callback {
    void onReply(int code, String message);
}

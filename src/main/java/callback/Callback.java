/*
 * Every callback type extends this single failure method with its own success methods.
 */
package callback;

/**
 * A request's answer: each request queues one, and the reply to its frame, a time-out or a link
 * that is down completes it.
 */
public interface Callback {
    void onFailure(String error);
}

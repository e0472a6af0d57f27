/*
 * Stand-in for the Flutter engine's embedding, which no registry serves: only the members the
 * plugin calls, so that it builds and runs under a host example or a test.
 */
package io.flutter.plugin.common;

/** The host's side of the channels: a channel hands its handler here under the channel's name. */
public interface BinaryMessenger {
    /**
     * Flutter takes a BinaryMessageHandler here, not any Object.
     */
    void setMessageHandler(String channel, Object handler);
}

/*
 * Stand-in for the Flutter engine's embedding, which no registry serves: only the members the
 * plugin calls, so that it builds and runs under a host example or a test.
 */
package io.flutter.plugin.common;

/**
 * Hands its stream handler straight to the messenger with no codec, and its sink lacks Flutter's
 * error and endOfStream.
 */
public final class EventChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        messenger.setMessageHandler(name, handler);
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);
    }
}

/*
 * Stand-in for the Flutter engine's embedding, which no registry serves: only the members the
 * plugin calls, so that it builds and runs under a host example or a test.
 */
package io.flutter.embedding.engine.plugins.activity;

/**
 * Activity lifecycle callbacks, as in Flutter's interface.
 */
public interface ActivityAware {
    void onAttachedToActivity(ActivityPluginBinding binding);

    void onDetachedFromActivityForConfigChanges();

    void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);

    void onDetachedFromActivity();
}

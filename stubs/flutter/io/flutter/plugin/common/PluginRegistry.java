/*
 * Stand-in for the Flutter engine's embedding, which no registry serves: only the members the
 * plugin calls, so that it builds and runs under a host example or a test.
 */
package io.flutter.plugin.common;

/**
 * Holds only Flutter's permission-result listener interface.
 */
public interface PluginRegistry {
    interface RequestPermissionsResultListener {
        boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}

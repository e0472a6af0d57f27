/*
 * Stand-in for the Flutter engine's embedding, which no registry serves: only the members the
 * plugin calls, so that it builds and runs under a host example or a test.
 */
package io.flutter.plugin.common;

import java.util.Map;

/** A Dart call: the method name and its arguments, a map of named values or null. */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments == null) {
            return null;
        }
        if (arguments instanceof Map) {
            return (T) ((Map<?, ?>) arguments).get(key);
        }
        // Flutter also reads a JSONObject argument; here anything but a Map or null throws.
        throw new ClassCastException();
    }

    public boolean hasArgument(String key) {
        if (arguments == null) {
            return false;
        }
        if (arguments instanceof Map) {
            return ((Map<?, ?>) arguments).containsKey(key);
        }
        throw new ClassCastException();
    }
}

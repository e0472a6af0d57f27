/*
 * Stand-in for the Flutter host, which no registry serves: the engine and activity side of a
 * plugin. It attaches a plugin as Flutter does (engine binding with its messenger and the
 * application context, then the activity binding), delivers Dart's calls on the method channel,
 * listens on the event channel, hands permission results back and lets time pass on the main
 * looper. Runs under Robolectric, Android's host here.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Plays the Flutter engine and activity for one plugin under Robolectric. setMessageHandler keeps
 * each channel's handler by name, and call and listen reach those handlers as Dart would. The
 * plugin's answers land in a Reply or in events, and answerPermissions feeds the permission
 * listeners. Answers that come later need the main looper to run, so Reply.await and awaitEvent
 * poll while waitMs idles it.
 */
public class FlutterHost implements BinaryMessenger, ActivityPluginBinding {
    private final Activity activity;
    private final Map<String, Object> handlers = new ConcurrentHashMap<>();
    private final List<PluginRegistry.RequestPermissionsResultListener> permissionListeners = new CopyOnWriteArrayList<>();
    /** Every event the plugin sent while listened to, in order. */
    public final List<Object> events = new CopyOnWriteArrayList<>();
    private final Consumer<String> out;

    public FlutterHost(Activity activity, Consumer<String> out) {
        this.activity = activity;
        this.out = out;
    }

    /**
     * A new app process: the plugin's singletons start over, as they would after a restart of the
     * Flutter app (the Robolectric sandbox keeps static state between runs in one JVM).
     */
    public static void freshProcess() throws ReflectiveOperationException {
        java.lang.reflect.Field instance = ble.equipment.EquipmentManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        config.VersionConfig.version = 0;
    }

    public void attach(FlutterPlugin plugin) {
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(activity.getApplicationContext(), this));
        if (plugin instanceof ActivityAware) {
            ((ActivityAware) plugin).onAttachedToActivity(this);
        }
    }

    @Override
    public void setMessageHandler(String channel, Object handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void addRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener listener) {
        permissionListeners.add(listener);
    }

    @Override
    public void removeRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener listener) {
        permissionListeners.remove(listener);
    }

    /** A Dart call on the method channel; the answer may come later, from any thread. */
    public Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply(method);
        MethodChannel.MethodCallHandler handler = (MethodChannel.MethodCallHandler) handlers.get(channel);
        try {
            // With no handler for the channel, the cast gives null and this throws
            // NullPointerException, which the catch turns into an "exception" answer; Flutter
            // would report the method as missing instead.
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        } catch (RuntimeException e) {
            reply.answer("exception " + e);
        }
        return reply;
    }

    /** Dart subscribes to an event channel. */
    public void listen(String channel) {
        ((EventChannel.StreamHandler) handlers.get(channel)).onListen(null, new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                events.add(event);
                print("event " + event);
            }
        });
    }

    public void cancel(String channel) {
        ((EventChannel.StreamHandler) handlers.get(channel)).onCancel(null);
    }

    /** The user answers the activity's last permission request. */
    public void answerPermissions(boolean grant) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            print("no permission request");
            return;
        }
        // On a grant the array stays all zeros, which is PackageManager.PERMISSION_GRANTED, and
        // the listeners' return values are ignored.
        int[] results = new int[request.requestedPermissions.length];
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            shadowOf(activity.getApplication()).denyPermissions(request.requestedPermissions);
            java.util.Arrays.fill(results, android.content.pm.PackageManager.PERMISSION_DENIED);
        }
        for (PluginRegistry.RequestPermissionsResultListener listener : permissionListeners) {
            listener.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
    }

    /** Lets this much time pass while the main looper runs. */
    public void waitMs(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Waits up to ms for the first event that holds key, from index from on; null if none came. */
    public String awaitEvent(String key, int from, long ms) {
        return waitFor(() -> {
            for (int i = from; i < events.size(); i++) {
                String event = String.valueOf(events.get(i));
                if (event.contains("\"" + key + "\"")) {
                    return event;
                }
            }
            return null;
        }, ms);
    }

    /** Runs the main looper until found gives a value or ms have passed. */
    private <T> T waitFor(java.util.function.Supplier<T> found, long ms) {
        long end = System.currentTimeMillis() + ms;
        T value;
        while ((value = found.get()) == null && System.currentTimeMillis() < end) {
            waitMs(20);
        }
        return value;
    }

    private void print(String line) {
        if (out != null) {
            out.accept(line);
        }
    }

    /** One call's answer: a result, an error, notImplemented or the exception the call threw. */
    public final class Reply implements MethodChannel.Result {
        private final String method;
        private volatile String text;

        Reply(String method) {
            this.method = method;
        }

        private void answer(String value) {
            text = value;
            print(method + " -> " + value);
        }

        @Override
        public void success(Object result) {
            answer(String.valueOf(result));
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            answer("error " + errorCode + ": " + errorMessage);
        }

        @Override
        public void notImplemented() {
            answer("notImplemented");
        }

        /** The answer, waiting up to ms for it while the main looper runs; null if none came. */
        public String await(long ms) {
            return waitFor(() -> text, ms);
        }
    }
}

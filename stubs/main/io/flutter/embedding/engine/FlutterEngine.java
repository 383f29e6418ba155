// Stand-in for Flutter's io.flutter.embedding.engine.FlutterEngine. Flutter's engine is the host
// that loads these plugins and runs the Dart side; this one does what the plugins rely on and no
// more: it hands a call from the Dart side to the handler of its channel and hands back the reply,
// passes what a plugin sends with invokeMethod to the listener that the Dart side sets, and creates
// platform views through their registered factories, placing them in the activity's view.
package io.flutter.embedding.engine;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;
import io.flutter.plugin.platform.PlatformViewRegistry;

public class FlutterEngine {
    /** What the Dart side hears of calls that plugins send to it. */
    public interface DartListener {
        void onMethodCall(String channel, MethodCall call);
    }

    private final Context context;
    private final LinearLayout container;
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();
    private DartListener dartListener;

    private final BinaryMessenger messenger = new BinaryMessenger() {
        @Override
        public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
            if (handler == null) {
                handlers.remove(channel);
            } else {
                handlers.put(channel, handler);
            }
        }

        @Override
        public void send(String channel, MethodCall call) {
            if (dartListener != null) {
                dartListener.onMethodCall(channel, call);
            }
        }
    };

    private final PlatformViewRegistry platformViewRegistry = (viewTypeId, factory) ->
            factories.putIfAbsent(viewTypeId, factory) == null;

    /** {@code container} is the activity's view that platform views are placed in. */
    public FlutterEngine(Context context, LinearLayout container) {
        this.context = context;
        this.container = container;
    }

    public PluginRegistry getPlugins() {
        return plugin -> plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(
                context.getApplicationContext(), messenger, platformViewRegistry));
    }

    public void setDartListener(DartListener listener) {
        dartListener = listener;
    }

    /** A call from the Dart side; a channel with no handler answers notImplemented. */
    public void callFromDart(String channel, String method, Object arguments,
            MethodChannel.Result reply) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        }
    }

    /** Creates the platform view of {@code viewType} and places it in the activity. */
    public View createPlatformView(String viewType, int viewId, Object creationArgs) {
        PlatformViewFactory factory = factories.get(viewType);
        if (factory == null) {
            throw new IllegalArgumentException("No factory for view type " + viewType);
        }
        PlatformView platformView = factory.create(context, viewId, creationArgs);
        View view = platformView.getView();
        container.addView(view, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        return view;
    }
}

// Stand-in for Flutter's io.flutter.embedding.engine.plugins.PluginRegistry.
package io.flutter.embedding.engine.plugins;

public interface PluginRegistry {
    /** Attaches {@code plugin} to the engine with a binding. */
    void add(FlutterPlugin plugin);
}

// Stand-in for Flutter's io.flutter.plugin.platform.PlatformViewRegistry.
package io.flutter.plugin.platform;

public interface PlatformViewRegistry {
    /** Registers the factory for {@code viewTypeId}; false when that type already has one. */
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}

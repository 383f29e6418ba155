// Stand-in for Flutter's io.flutter.plugin.common.BinaryMessenger: the engine's side of the
// channels. Flutter's engine is the host that loads these plugins; messages here are not encoded.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Routes calls that the Dart side makes on {@code channel} to {@code handler} (null: none). */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Hands a call from the Android side to the Dart side. */
    void send(String channel, MethodCall call);
}

// Stand-in for Flutter's io.flutter.plugin.common.MessageCodec. The stand-in engine hands values
// on as they are, so a codec only names the kind of encoding.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}

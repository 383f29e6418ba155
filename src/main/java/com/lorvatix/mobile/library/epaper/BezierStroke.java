package com.lorvatix.mobile.library.epaper;

/**
 * One handwritten stroke, as StrokeCodec encodes and decodes it.
 */
final class BezierStroke {
}

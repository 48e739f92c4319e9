/*
 * A plain holder whose defaults suit a tightly packed pixel frame: stride falls back to width and
 * rotation to 0. A texture frame can leave buffer as an empty allocation.
 */
package com.android.streamingengine.Bytedance

import android.opengl.EGLContext
import java.nio.ByteBuffer

/**
 * A video frame of the pod: pixels in [buffer] with rows [stride] bytes apart, or, for format 11,
 * an OES texture of [eglContext14].
 */
class GameVideoFrame(
  val format: Int,
  val width: Int,
  val height: Int,
  val buffer: ByteBuffer = ByteBuffer.allocate(0),
  val stride: Int = width,
  val rotation: Int = 0,
  val textureId: Int = 0,
  val eglContext14: EGLContext? = null
)

/**
 * GameVideoSink and GameAudioSink declare no members; they type the sinks that IStreamNode's setup
 * calls take.
 */
interface GameVideoSink

interface GameAudioSink

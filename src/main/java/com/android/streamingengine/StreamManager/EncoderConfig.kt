/*
 * Encoder settings as immutable values: VideoConfig for the video track and AudioConfig for audio.
 * InputType says whether frames come as OES textures or YUV buffers; the tests see its names as
 * the capture type in record_state events.
 */
package com.android.streamingengine.StreamManager

enum class InputType {
  OES_TEXTURE,
  YUV_BUFFER
}

class VideoConfig(
  val mp4Width: Int,
  val mp4Height: Int,
  val fps: Int,
  val bitrate: Int,
  val mimeType: String,
  val iFrameInterval: Int,
  val colorFormat: Int,
  val rotation: Int,
  val hasRotation: Boolean,
  val inputType: InputType
)

class AudioConfig(
  val mimeType: String,
  val sampleRate: Int,
  val sample: Int,
  val channelCount: Int,
  val bitrate: Int
)

/**
 * Receives the recorded MP4 in numbered chunks. A chunk may come again under the same index with
 * corrected bytes, so the receiver places each chunk by its index.
 */
interface EncodedDataCallback {
  /**
   * The returned Boolean tells the sender whether the chunk was taken; isLast marks the final
   * index.
   */
  fun onMp4DataEncoded(data: ByteArray, index: Int, isLast: Boolean): Boolean
  fun onEncodingError(error: String)
}

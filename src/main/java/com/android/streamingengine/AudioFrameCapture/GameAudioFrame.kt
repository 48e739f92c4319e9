/*
 * Describes PCM frames with format enums whose value() gives the plain channel count or rate in
 * Hz.
 */
package com.android.streamingengine.AudioFrameCapture

/** PCM audio of the pod: [samples] samples per channel in [buffer]. */
class GameAudioFrame(
  val sampleRate: GameAudioSampleRate,
  val samples: Int,
  val channel: GameAudioChannel,
  val buffer: ByteArray
)

enum class GameAudioChannel(private val channels: Int) {
  MONO(1),
  STEREO(2);

  fun value() = channels
}

enum class GameAudioSampleRate(private val hz: Int) {
  SAMPLE_RATE_16000(16000),
  SAMPLE_RATE_32000(32000),
  SAMPLE_RATE_44100(44100),
  SAMPLE_RATE_48000(48000);

  fun value() = hz
}

/*
 * Records the game stream by feeding captured video and audio frames into a local AvcHevcEncoder
 * and handing its output to a callback, instead of sending them through a streaming engine. Call
 * order: init builds the encoder, initEncoder stores the callback and buffer size, and startPush
 * starts the encoder with them. The first video frame and the first audio frame each start their
 * codec, with size, format and sample rate taken from that frame. Video frames are thinned to the
 * configured fps, and NV21 frames are converted to NV12 first. stopPush hands the encoder to a
 * background thread to stop, and most other interface methods do nothing or return fixed values.
 */
package com.android.streamingengine.StreamManager

import android.content.Context
import android.media.MediaCodecInfo
import android.media.MediaFormat
import com.android.cloudgame.utils.IntervalChecker
import com.android.cloudgame.utils.YuvUtils
import com.android.cloudgame.utils.log.ALogUtil
import com.android.streamingengine.AudioFrameCapture.GameAudioChannel
import com.android.streamingengine.AudioFrameCapture.GameAudioFrame
import com.android.streamingengine.AudioFrameCapture.GameAudioSampleRate
import com.android.streamingengine.Bytedance.GameAudioSink
import com.android.streamingengine.Bytedance.GameVideoFrame
import com.android.streamingengine.Bytedance.GameVideoSink
import com.android.streamingengine.CaptureConfigure
import com.android.streamingengine.GameStreamInfo
import org.json.JSONObject
import java.io.PrintWriter
import java.nio.ByteBuffer

class RecordNode : IStreamNode {

  /**
   * startVideoCodec accepts only the color formats in supportFormat; getColorFormat returns -1 for
   * any other frame format, and -1 is not in the set.
   */
  companion object {
    /**
     * Every AudioConfig built in startAudioCodec uses this AAC bitrate.
     */
    private const val AUDIO_BITRATE = 192 * 1000  // 192Kbps
    private val supportFormat by lazy {
      setOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar,
        MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar,
        MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
    }
  }

  /**
   * TAG is a var because init appends the room id, which tells apart the logs of nodes in
   * different rooms.
   */
  private var TAG = "RecordNode"
  private var bitrate = 0
  private var fps = 0
  private var forceRotation: Boolean = false
  /**
   * These volatile flags are read on the frame threads and reset by startPush, so each codec
   * starts once per encoder.
   */
  @Volatile private var firstVideoFrame = true
  @Volatile private var firstAudioFrame = true

  /**
   * This is null between stopPush and the next startPush; every use goes through ?., so frames
   * arriving then are dropped.
   */
  @Volatile private var avcHevcEncoder: AvcHevcEncoder? = null
  private var frameIntervalChecker = IntervalChecker()
  // Holds each NV21 frame as NV12; kept so that frames don't each allocate one.
  private var nv12Buffer: ByteBuffer? = null

  /**
   * Set by initEncoder and read by startPush; stopPush clears it, so initEncoder must run again
   * before a restart can start the encoder.
   */
  private var encodeCallback: EncodedDataCallback? = null
  private var bufferSize = 0
  private lateinit var context: Context

  override fun init(context: Context, streamingConfig: StreamingConfig, roomInfo: RoomInfo,
    mainRoom: Boolean) : Boolean {
    TAG += "[${roomInfo.roomId}]"
    this.context = context
    handleStreamConfig(streamingConfig)
    // Only the encoder object is made here; its codecs start later, from the first frames.
    avcHevcEncoder = AvcHevcEncoder()
    return true
  }

  /**
   * Non-positive settings fall back to 30 fps and 4,000,000 bps, so the interval checker below
   * always gets a positive fps.
   */
  private fun handleStreamConfig(streamingConfig: StreamingConfig) {
    bitrate = streamingConfig.recordBitrate
    fps = streamingConfig.recordFps
    if (fps <= 0) {
      fps = 30
    }
    if (bitrate <= 0) {
      bitrate = 4000000
    }
    forceRotation = streamingConfig.mForceRotation

    initFrameIntervalChecker(fps)
  }

  private fun initFrameIntervalChecker(fps: Int) {
    if (fps <= 0) {
      ALogUtil.e(TAG, "initFrameIntervalChecker but fps invalid fps = $fps")
      return
    }

    // The 1000L factors keep the math in Long; for example, 30 fps gives 1,000,000,000 / 30 =
    // 33,333,333 ns between frames.
    val intervalNs = 1000L * 1000L * 1000L / fps
    frameIntervalChecker.setInternal(intervalNs)
  }

  /**
   * The codec is configured only from the first frame's size, format and rotation.
   */
  override fun onFrameAvailable(frame: GameVideoFrame) {
    if (firstVideoFrame) {
      firstVideoFrame = false
      startVideoCodec(frame)
    }

    // Frames are encoded only when the checker, set to 1/fps in handleStreamConfig, passes; all
    // other frames are dropped.
    if (frameIntervalChecker.check()) {
      // 11: OES texture frame
      if (frame.format == 11) {
        avcHevcEncoder?.encodeOESTextureFrame(frame.textureId, frame.width, frame.height)
        return
      }
      
      // 3: NV21. The encoder takes NV12, whose chroma pairs are in the other order.
      val buffer = if (frame.format == 3) {
        YuvUtils.nv21ToNv12(nv12Buffer, frame.buffer, frame.stride, frame.height).also { nv12Buffer = it }
      } else {
        frame.buffer
      }
      avcHevcEncoder?.encodeVideoFrame(buffer, frame.width, frame.height, frame.stride)
    }
  }

  /**
   * For an unsupported format this only logs and returns; because firstVideoFrame is already
   * false, the codec is not started for later frames either.
   */
  private fun startVideoCodec(frame: GameVideoFrame) {
    val colorFormat = getColorFormat(frame)
    if (!supportFormat.contains(colorFormat)) {
      ALogUtil.e(TAG, "not support color format")
      return
    }
    // OES frames are sent as texture input, using the frame's eglContext14; every other format is
    // sent as byte buffers.
    val inputType =
      if (frame.format == 11) {
        InputType.OES_TEXTURE
      } else {
        InputType.YUV_BUFFER
      }
    ALogUtil.i(TAG, "startVideoCodec width ${frame.width} height ${frame.height} " +
      "colorFormat $colorFormat")
    // The video is encoded as HEVC, and !forceRotation is passed along with the frame's rotation.
    val config = VideoConfig(frame.width, frame.height, fps, bitrate, MediaFormat.MIMETYPE_VIDEO_HEVC,
            2, colorFormat, frame.rotation, !forceRotation, inputType)
    avcHevcEncoder?.startVideoCodec(config, frame.eglContext14)
  }

  private fun startAudioCodec(sampleRate: Int, sample: Int, channelCount: Int) {
    val config = AudioConfig(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, sample, channelCount, AUDIO_BITRATE)
    avcHevcEncoder?.startAudioCodec(config)
  }

  /**
   * This only stores the values; nothing starts until startPush.
   */
  fun initEncoder(bufferSize: Int, listener: EncodedDataCallback) {
    ALogUtil.i(TAG, "setEncodeListener $listener")
    encodeCallback = listener
    this.bufferSize = bufferSize
  }

  override fun pushAudioFrame(audioFrame: GameAudioFrame, elapse: Long): Boolean {
    // The audio codec takes its sample rate, sample count and channel count from the first frame,
    // and the flag is cleared after the start call.
    if (firstAudioFrame) {
      startAudioCodec(audioFrame.sampleRate.value(), audioFrame.samples, audioFrame.channel.value())
      firstAudioFrame = false
    }
    avcHevcEncoder?.encodeAudioFrame(audioFrame.buffer)
    return true
  }

  override fun startPush(): Boolean {
    ALogUtil.i(TAG, "startPush")
    if (avcHevcEncoder == null) {
      avcHevcEncoder = AvcHevcEncoder()
      // A new encoder starts its codecs from the frames that follow.
      firstVideoFrame = true
      firstAudioFrame = true
    }

    // A null encoder also passes this check (null != false), so the method returns true without
    // starting anything.
    if (avcHevcEncoder?.hasStart() != false) {
      ALogUtil.i(TAG, "avcHevcEncoder?.hasStart() != false")
      return true
    }

    // The encoder starts only if initEncoder has supplied a callback; otherwise startPush still
    // returns true.
    encodeCallback?.let { avcHevcEncoder?.start(context, bufferSize, it) }
    return true
  }

  override fun stopPush() {
    // Stops on a new thread so the caller is not blocked. The encoder and the listener are let go
    // at once, so a startPush right after makes a new encoder instead of finding the stopping one.
    val encoder = avcHevcEncoder
    avcHevcEncoder = null
    encodeCallback = null
    Thread {
      ALogUtil.i(TAG, "stopPush")
      encoder?.stop()
    }.start()
  }

  override fun getNodeType(): NodeType {
    return NodeType.Record
  }

  override fun getStreamEngine(): IStreamingEngine? {
    return null
  }

  override fun refreshToken(token: String?): Int {
    return 0
  }

  override fun publish(publish: Boolean) {}

  override fun setupRemoteVideoSink(streamInfo: GameStreamInfo, videoSink: GameVideoSink, pixelFormat: Int) {}

  override fun setupAudioSink(
    audioSink: GameAudioSink,
    channel: GameAudioChannel,
    sampleRate: GameAudioSampleRate
  ) {}

  override fun muteStream(mute: Boolean): Boolean {
    return true
  }

  override fun publishAudioStream(publish: Boolean): Boolean {
    return true
  }

  override fun setRTCAudioEventListener(
    listener: RTCAudioEventListener,
    channel: GameAudioChannel,
    sampleRate: GameAudioSampleRate
  ) {}

  override fun setRTCVideoEventListener(listener: RTCVideoEventListener) {}

  /**
   * A record node never creates an engine; this logs an error and returns false.
   */
  override fun createStreamingEngine(type: EngineFactory.EngineType): Boolean {
    ALogUtil.e(TAG, "Record Node doesn't require streamEngine")
    return false
  }

  override fun destroyStreamingEngine() { }

  override fun pullExternalAudioFrame(audioFrame: GameAudioFrame): Int {
    return 0
  }

  override fun changeRotation(rotation: Int) { }

  override fun setRuntimeParameters(jsonObject: JSONObject?) {
  }

  override fun onAppLaunched(packageName: String) { }

  /**
   * Returns a new, empty RoomInfo, not the room given to init.
   */
  override fun getRoomInfo(): RoomInfo {
    return RoomInfo()
  }

  override fun setAppSei(data: String?) { }

  override fun dump(pw: PrintWriter?) { }

  override fun sendBinaryMessage(uid: String?, message: ByteArray?): Long {
    return 0
  }

  override fun sendToClient(
    uid: String?,
    eventType: Int,
    message: String?
  ) {}

  override fun isMainRoom(): Boolean {
    return false
  }

  override fun generateSei(checkCmd: DelayTest.TestCheckCmd?): ByteBuffer? {
    return null
  }

  override fun sendMessage(uid: String?, message: String?, seq: Long): Long {
    return 0
  }

  /**
   * Only logs; the stream settings from init are not changed.
   */
  override fun onStreamConfig(width: Int, height: Int, fps: Int, bitrate: Int) {
    ALogUtil.i(TAG, "onStreamConfig $width $height $fps $bitrate")
  }

  override fun setVideoEncodeConfigure(videoConfig: List<CaptureConfigure.VideoStreamDescription>): Int {
    return 0
  }

  override fun fixedRotation(fixed: Boolean) {}

  override fun enableRotation(enable: Boolean) {}

  override fun updateResolution(width: Int, height: Int) {
    ALogUtil.i(TAG, "updateResolution ${width}x$height")
  }

  override fun changeOversize(w: Int, h: Int) {}

  override fun updateVideoProfile(
    width: Int,
    height: Int,
    fps: Int,
    kbps: Int,
    forceUpdate: Boolean
  ): Boolean {
    return true
  }

  /**
   * For example, format 3 (NV21) maps to COLOR_FormatYUV420SemiPlanar, which matches the NV12 data
   * that onFrameAvailable produces from it.
   */
  private fun getColorFormat(frame: GameVideoFrame): Int {
    return when (frame.format) {
      // PIXEL_FORMAT_OES
      11 -> {
        MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
      }
      // PIXEL_FORMAT_I420
      1 -> {
        MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
      }
      // PIXEL_FORMAT_NV12 ,PIXEL_FORMAT_NV21
      2, 3 -> {
        MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
      }
      else -> {
        -1
      }
    }
  }

}

package com.android.streamingengine.StreamManager

import android.opengl.EGL14
import android.opengl.EGLConfig
import com.android.streamingengine.AudioFrameCapture.GameAudioChannel
import com.android.streamingengine.AudioFrameCapture.GameAudioFrame
import com.android.streamingengine.AudioFrameCapture.GameAudioSampleRate
import com.android.streamingengine.Bytedance.GameVideoFrame
import com.android.streamingengine.stubs.ShadowDeviceEncoder
import com.android.streamingengine.stubs.ShadowMp4Muxer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import java.nio.ByteBuffer
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowDeviceEncoder::class, ShadowMp4Muxer::class])
class RecordNodeTest {
  companion object {
    private const val BUFFER_SIZE = 4096
  }

  /** The caller's side: keeps every chunk in the order it came. */
  private class Chunks : EncodedDataCallback {
    val sends: MutableList<Pair<Int, ByteArray>> = Collections.synchronizedList(mutableListOf())
    val lastIndices: MutableList<Int> = Collections.synchronizedList(mutableListOf())
    val errors: MutableList<String> = Collections.synchronizedList(mutableListOf())

    override fun onMp4DataEncoded(data: ByteArray, index: Int, isLast: Boolean): Boolean {
      sends += index to data
      if (isLast) lastIndices += index
      return true
    }

    override fun onEncodingError(error: String) {
      errors += error
    }
  }

  @Before
  fun setUp() {
    ShadowDeviceEncoder.install()
  }

  private fun yuvFrame(format: Int, width: Int, height: Int) =
    GameVideoFrame(format, width, height, ByteBuffer.wrap(ByteArray(width * height * 3 / 2) { it.toByte() }))

  /**
   * Records 40 frames 40 ms apart, with PCM beside each unless [audio] is false, then stops. The
   * listener is handed in before startPush unless [listenerFirst] is false.
   */
  private fun record(chunks: Chunks, forceRotation: Boolean = false, audio: Boolean = true,
    listenerFirst: Boolean = true, frame: (Int) -> GameVideoFrame) {
    val node = RecordNode()
    val config = StreamingConfig().apply { mForceRotation = forceRotation }
    node.init(RuntimeEnvironment.getApplication(), config, RoomInfo().apply { roomId = "room" }, true)
    if (listenerFirst) node.initEncoder(BUFFER_SIZE, chunks)
    node.startPush()
    if (!listenerFirst) node.initEncoder(BUFFER_SIZE, chunks)
    val pcm = ByteArray(4096) { it.toByte() }
    repeat(40) {
      node.onFrameAvailable(frame(it))
      if (audio) {
        node.pushAudioFrame(GameAudioFrame(GameAudioSampleRate.SAMPLE_RATE_48000, 1024,
          GameAudioChannel.STEREO, pcm), 0)
      }
      Thread.sleep(40)
    }
    node.stopPush()
  }

  private fun recordStates() = ShadowLog.getLogsForTag("MonitorEngineHelper")
    .map { JSONObject(it.msg.removePrefix("record_state ")) }

  private fun awaitEndState(): JSONObject {
    repeat(600) {
      recordStates().firstOrNull { it.getString("stage") == "end" }?.let { return it }
      Thread.sleep(50)
    }
    throw AssertionError("no record_state end event")
  }

  private fun assertRecorded(chunks: Chunks, inputType: String) {
    val end = awaitEndState()
    assertEquals(listOf(inputType), recordStates().filter { it.getString("stage") == "start" }
      .map { it.getString("capture_video_type") })
    assertEquals(0, end.getInt("code"))
    assertEquals(inputType, end.getString("capture_video_type"))
    assertEquals(listOf<String>(), chunks.errors)

    val indices = chunks.sends.map { it.first }
    val highest = indices.max()
    assertEquals((1..highest).toList(), indices.distinct().sorted())
    assertEquals(listOf(highest), chunks.lastIndices)
    // The file put together by index, each index with the bytes it was sent last.
    val file = chunks.sends.toMap().toSortedMap().values.reduce(ByteArray::plus)
    val mdatOffset = String(file, Charsets.ISO_8859_1).indexOf("mdat") - 4
    assertEquals(2, indices.count { it == mdatOffset / BUFFER_SIZE + 1 })
    assertEquals(file.size - mdatOffset, ByteBuffer.wrap(file, mdatOffset, 4).int)
  }

  @Test
  fun recordsI420FramesIntoChunksOfAnMp4() {
    val chunks = Chunks()
    record(chunks) { yuvFrame(1, 64, 48) }
    assertRecorded(chunks, "YUV_BUFFER")
    assertTrue(chunks.sends.size > 2)
  }

  @Test
  fun scalesNv12FramesOfAnotherSizeToTheFirstOne() {
    val chunks = Chunks()
    // The later frames are larger than the encoder's input buffers; scaled to 64x48 they fit.
    record(chunks, forceRotation = true) { if (it == 0) yuvFrame(2, 64, 48) else yuvFrame(2, 480, 400) }
    assertRecorded(chunks, "YUV_BUFFER")
  }

  @Test
  fun recordsOesTextureFrames() {
    val display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
    val configs = arrayOfNulls<EGLConfig>(1)
    EGL14.eglChooseConfig(display, intArrayOf(EGL14.EGL_NONE), 0, configs, 0, 1, IntArray(1), 0)
    val eglContext = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
      intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE), 0)
    val chunks = Chunks()
    record(chunks) { GameVideoFrame(11, 64, 48, textureId = 1, eglContext14 = eglContext) }
    assertRecorded(chunks, "OES_TEXTURE")
  }

  @Test
  fun startPushBeforeInitEncoderRecordsNothing() {
    val chunks = Chunks()
    record(chunks, listenerFirst = false) { yuvFrame(1, 64, 48) }
    Thread.sleep(1000)
    assertEquals(listOf<Pair<Int, ByteArray>>(), chunks.sends)
    assertTrue(recordStates().none { it.getString("stage") == "end" })
  }

  @Test
  fun endOfStreamTimeoutReportsFailure() {
    val chunks = Chunks()
    // Without audio the audio end of stream never comes and the stop waits out its 10 s.
    record(chunks, audio = false) { yuvFrame(1, 64, 48) }
    val end = awaitEndState()
    assertEquals(-1, end.getInt("code"))
    assertEquals(listOf("Encoding timeout or failed"), chunks.errors)
    assertEquals(listOf<Int>(), chunks.lastIndices)
  }

  @Test
  fun refusesOtherPixelFormats() {
    val node = RecordNode()
    node.init(RuntimeEnvironment.getApplication(), StreamingConfig(), RoomInfo().apply { roomId = "room" }, true)
    node.onFrameAvailable(yuvFrame(5, 64, 48))
    assertTrue(ShadowLog.getLogsForTag("RecordNode[room]").any { it.msg == "not support color format" })
    assertEquals(listOf<JSONObject>(), recordStates())
  }

  @Test
  fun answersAsARecordingNodeWithoutStreamingEngine() {
    val node: IStreamNode = RecordNode()
    assertEquals(NodeType.Record, node.getNodeType())
    assertNull(node.getStreamEngine())
    assertFalse(node.isMainRoom())
    assertNull(node.generateSei(null))
  }
}

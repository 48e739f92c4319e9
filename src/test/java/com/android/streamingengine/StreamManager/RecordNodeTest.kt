/*
 * Runs RecordNode against the shadowed encoder and muxer and judges each session only by what
 * comes out of it. That means the chunks and isLast flags handed to the callback, the errors it
 * reports, and the record_state events MonitorEngineHelper logs. assertRecorded rebuilds the file
 * by index and checks the chunk numbering and the final mdat size field. The other tests vary one
 * thing each: frame size, NV21 order, back-to-back sessions, a stalled codec, refused chunks, OES
 * input, call order, end-of-stream timeouts and an unsupported format.
 */
package com.android.streamingengine.StreamManager

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.os.Handler
import android.os.HandlerThread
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
import org.robolectric.util.ReflectionHelpers
import java.nio.ByteBuffer
import java.util.Collections
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowDeviceEncoder::class, ShadowMp4Muxer::class])
class RecordNodeTest {
  companion object {
    /**
     * The chunk size handed to initEncoder; assertRecorded divides by it to find the index that
     * holds the mdat size field.
     */
    private const val BUFFER_SIZE = 4096
  }

  /** The caller's side: keeps every chunk in the order it came, and takes them unless [accept] is false. */
  private class Chunks(val accept: Boolean = true) : EncodedDataCallback {
    /**
     * Synchronized lists, because the node may call back from its own threads while the test
     * thread reads them.
     */
    val sends: MutableList<Pair<Int, ByteArray>> = Collections.synchronizedList(mutableListOf())
    val lastIndices: MutableList<Int> = Collections.synchronizedList(mutableListOf())
    val errors: MutableList<String> = Collections.synchronizedList(mutableListOf())

    override fun onMp4DataEncoded(data: ByteArray, index: Int, isLast: Boolean): Boolean {
      sends += index to data
      if (isLast) lastIndices += index
      // Returning false refuses the chunk, which is what
      // reportsAnErrorWhenTheFinalChunksAreRefused exercises.
      return accept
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

  private fun newNode(forceRotation: Boolean = false) = RecordNode().apply {
    // Only mForceRotation is changed; recordBitrate and recordFps stay 0.
    val config = StreamingConfig().apply { mForceRotation = forceRotation }
    init(RuntimeEnvironment.getApplication(), config, RoomInfo().apply { roomId = "room" }, true)
  }

  /**
   * Records 40 frames 40 ms apart, with PCM beside each unless [audio] is false, then stops. The
   * listener is handed in before startPush unless [listenerFirst] is false.
   */
  private fun record(chunks: Chunks, forceRotation: Boolean = false, audio: Boolean = true,
    listenerFirst: Boolean = true, node: RecordNode = newNode(forceRotation), frame: (Int) -> GameVideoFrame) {
    if (listenerFirst) node.initEncoder(BUFFER_SIZE, chunks)
    node.startPush()
    // With listenerFirst false the callback arrives after startPush, the order that
    // startPushBeforeInitEncoderRecordsNothing expects to record nothing.
    if (!listenerFirst) node.initEncoder(BUFFER_SIZE, chunks)
    val pcm = ByteArray(4096) { it.toByte() }
    repeat(40) {
      node.onFrameAvailable(frame(it))
      if (audio) {
        node.pushAudioFrame(GameAudioFrame(GameAudioSampleRate.SAMPLE_RATE_48000, 1024,
          GameAudioChannel.STEREO, pcm), 0)
      }
      // About 25 frames per second of wall time; 40 frames take at least 1.6 s.
      Thread.sleep(40)
    }
    node.stopPush()
  }

  /**
   * Each MonitorEngineHelper line is the event name, a space and JSON, so dropping the prefix
   * leaves the parameters.
   */
  private fun recordStates() = ShadowLog.getLogsForTag("MonitorEngineHelper")
    .map { JSONObject(it.msg.removePrefix("record_state ")) }

  private fun awaitEndStates(count: Int = 1): List<JSONObject> {
    // Polls up to 600 times 50 ms apart, 30 s in all, which outlasts the 10 s end-of-stream waits.
    repeat(600) {
      val ends = recordStates().filter { it.getString("stage") == "end" }
      if (ends.size >= count) return ends
      Thread.sleep(50)
    }
    throw AssertionError("fewer than $count record_state end events")
  }

  /** Checks [records] successful recordings and returns the file that [chunks] put together. */
  private fun assertRecorded(chunks: Chunks, inputType: String, records: Int = 1): ByteArray {
    val ends = awaitEndStates(records)
    // One start event per session, each tagged with the expected capture type.
    assertEquals(List(records) { inputType }, recordStates().filter { it.getString("stage") == "start" }
      .map { it.getString("capture_video_type") })
    ends.forEach {
      assertEquals(0, it.getInt("code"))
      assertEquals(inputType, it.getString("capture_video_type"))
    }
    assertEquals(listOf<String>(), chunks.errors)

    val indices = chunks.sends.map { it.first }
    val highest = indices.max()
    // Indices start at 1 and leave no gaps: every index up to the highest was sent at least once.
    assertEquals((1..highest).toList(), indices.distinct().sorted())
    // Exactly one chunk carried isLast, and it is the highest index.
    assertEquals(listOf(highest), chunks.lastIndices)
    // The file put together by index, each index with the bytes it was sent last.
    val file = chunks.sends.toMap().toSortedMap().values.reduce(ByteArray::plus)
    // The box's size field is the 4 bytes before its type, hence the - 4.
    val mdatOffset = String(file, Charsets.ISO_8859_1).indexOf("mdat") - 4
    // The chunk holding the size field is sent twice. With 4096-byte chunks, a field at offset 40
    // lies in chunk 40 / 4096 + 1 = 1.
    assertEquals(2, indices.count { it == mdatOffset / BUFFER_SIZE + 1 })
    // Read big-endian, the field must equal the bytes from the box start to the file's end, so
    // mdat is the last box.
    assertEquals(file.size - mdatOffset, ByteBuffer.wrap(file, mdatOffset, 4).int)
    return file
  }

  @Test
  fun recordsI420FramesIntoChunksOfAnMp4() {
    val chunks = Chunks()
    record(chunks) { yuvFrame(1, 64, 48) }
    assertRecorded(chunks, "YUV_BUFFER")
    // More than two sends, so the recording spans more than the field's chunk sent twice.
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
  fun swapsTheChromaPairsOfNv21Frames() {
    val chunks = Chunks()
    val y = ByteArray(64 * 48) { 16 }
    // Flat luma of 16 and every chroma pair stored 0x77, 0x22, as format 3 frames.
    record(chunks) { GameVideoFrame(3, 64, 48, ByteBuffer.wrap(y + ByteArray(64 * 24) { if (it % 2 == 0) 0x77 else 0x22 })) }
    // The same frame with each pair swapped; the assertion below looks for it as one unbroken run
    // in the recorded file.
    val nv12 = y + ByteArray(64 * 24) { if (it % 2 == 0) 0x22 else 0x77 }
    val file = assertRecorded(chunks, "YUV_BUFFER")
    assertTrue(String(file, Charsets.ISO_8859_1).contains(String(nv12, Charsets.ISO_8859_1)))
  }

  @Test
  fun recordsAgainOnTheSameNodeRightAfterAStop() {
    val node = newNode()
    val first = Chunks()
    val second = Chunks()
    record(first, node = node) { yuvFrame(1, 64, 48) }
    // Same node again; this session starts as soon as the first stopPush returns.
    record(second, node = node) { yuvFrame(1, 64, 48) }
    // Both checks wait for two end events, because the log holds both sessions; each then checks
    // its own chunks.
    assertRecorded(first, "YUV_BUFFER", records = 2)
    assertRecorded(second, "YUV_BUFFER", records = 2)
  }

  @Test
  fun endsTheStreamWhenTheCodecHoldsEveryVideoInputBufferAtTheStop() {
    val node = newNode()
    val codecBusy = CountDownLatch(1)
    val chunks = Chunks()
    record(chunks, node = node) {
      if (it == 1) {
        // Holds up the video codec's callbacks, so that no input buffer comes back until after the stop.
        val encoder = ReflectionHelpers.getField<AvcHevcEncoder>(node, "avcHevcEncoder")
        val callbackThread = ReflectionHelpers.getField<HandlerThread>(encoder, "videoCodecCallbackThread")
        // Blocks the codec's callback thread until the latch opens, after the stop.
        Handler(callbackThread.looper).post { codecBusy.await() }
      }
      yuvFrame(1, 64, 48)
    }
    // Keeps the codec blocked for half a second past stopPush; the session must still end with
    // code 0.
    Thread.sleep(500)
    codecBusy.countDown()
    assertRecorded(chunks, "YUV_BUFFER")
  }

  @Test
  fun reportsAnErrorWhenTheFinalChunksAreRefused() {
    val chunks = Chunks(accept = false)
    record(chunks) { yuvFrame(1, 64, 48) }
    // Refused final chunks end the session with code -1 and one error message.
    assertEquals(-1, awaitEndStates().single().getInt("code"))
    assertEquals(listOf("Failed to send the recorded data"), chunks.errors)
  }

  @Test
  fun recordsOesTextureFrames() {
    val display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
    val configs = arrayOfNulls<EGLConfig>(1)
    // An empty attribute list takes whatever config matches first.
    EGL14.eglChooseConfig(display, intArrayOf(EGL14.EGL_NONE), 0, configs, 0, 1, IntArray(1), 0)
    // A real ES 2 context for the frames to share, so the renderer can be set up.
    val eglContext = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
      intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE), 0)
    val chunks = Chunks()
    // Format 11 with a texture id and a context takes the OES path; texture 1 is passed as is.
    record(chunks) { GameVideoFrame(11, 64, 48, textureId = 1, eglContext14 = eglContext) }
    assertRecorded(chunks, "OES_TEXTURE")
  }

  @Test
  fun startPushBeforeInitEncoderRecordsNothing() {
    val chunks = Chunks()
    record(chunks, listenerFirst = false) { yuvFrame(1, 64, 48) }
    // Waits another second, so any late chunk would have arrived.
    Thread.sleep(1000)
    assertEquals(listOf<Pair<Int, ByteArray>>(), chunks.sends)
    // No end event either, so the session never started.
    assertTrue(recordStates().none { it.getString("stage") == "end" })
  }

  @Test
  fun endOfStreamTimeoutReportsFailure() {
    // Without audio the audio end of stream never comes; an OES recording without a shared context
    // never starts its video codec; a refused pixel format makes none. Each stop waits out its 10 s.
    val cases = mapOf(
      "YUV_BUFFER" to Chunks().also { record(it, audio = false) { yuvFrame(1, 64, 48) } },
      "OES_TEXTURE" to Chunks().also { record(it) { GameVideoFrame(11, 64, 48, textureId = 1) } },
      "" to Chunks().also { record(it) { yuvFrame(5, 64, 48) } })
    // Keyed by capture type, so the three end events match their cases in whatever order they
    // came.
    val ends = awaitEndStates(3).associateBy { it.getString("capture_video_type") }
    cases.forEach { (inputType, chunks) ->
      assertEquals(-1, ends.getValue(inputType).getInt("code"))
      assertEquals(listOf("Encoding timeout or failed"), chunks.errors)
      // No chunk of a timed-out session is ever marked last.
      assertEquals(listOf<Int>(), chunks.lastIndices)
    }
  }

  @Test
  fun refusesOtherPixelFormats() {
    val node = RecordNode()
    node.init(RuntimeEnvironment.getApplication(), StreamingConfig(), RoomInfo().apply { roomId = "room" }, true)
    node.onFrameAvailable(yuvFrame(5, 64, 48))
    // RecordNode logs under a tag that carries the room id, hence "RecordNode[room]".
    assertTrue(ShadowLog.getLogsForTag("RecordNode[room]").any { it.msg == "not support color format" })
    assertEquals(listOf<JSONObject>(), recordStates())
  }

  @Test
  fun answersAsARecordingNodeWithoutStreamingEngine() {
    // Calls only interface members, on a node that was never initialized.
    val node: IStreamNode = RecordNode()
    assertEquals(NodeType.Record, node.getNodeType())
    assertNull(node.getStreamEngine())
    assertFalse(node.isMainRoom())
    assertNull(node.generateSei(null))
  }
}

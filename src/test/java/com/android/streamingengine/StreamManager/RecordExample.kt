/*
 * Drives a RecordNode the way a caller would: init, initEncoder with a chunk callback, startPush,
 * 45 frames of 160x120 with PCM 40 ms apart, then stopPush. Chunks go into a TreeMap by index, so
 * a chunk resent under an index replaces the earlier bytes. The map's ascending order is then the
 * file's byte order. Before writing the file, the example polls the MonitorEngineHelper log for
 * the end event, because chunks keep arriving after stopPush returns.
 */
package com.android.streamingengine.StreamManager

import com.android.streamingengine.AudioFrameCapture.GameAudioChannel
import com.android.streamingengine.AudioFrameCapture.GameAudioFrame
import com.android.streamingengine.AudioFrameCapture.GameAudioSampleRate
import com.android.streamingengine.Bytedance.GameVideoFrame
import com.android.streamingengine.stubs.ShadowDeviceEncoder
import com.android.streamingengine.stubs.ShadowMp4Muxer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.nio.ByteBuffer
import java.util.TreeMap

/**
 * The README's example, run by `mvn test -Dtest=RecordExample`: records 1.5 s of I420 frames and
 * silent PCM through RecordNode on the stand-ins in stubs/, and writes the chunks by index to
 * target/record.mp4.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowDeviceEncoder::class, ShadowMp4Muxer::class])
class RecordExample {
  @Test
  fun record() {
    ShadowDeviceEncoder.install()
    // Guarded by synchronized, because the callback may run on another thread while the test
    // thread later reads the map.
    val chunks = TreeMap<Int, ByteArray>()
    val node = RecordNode()
    node.init(RuntimeEnvironment.getApplication(), StreamingConfig(), RoomInfo().apply { roomId = "example" }, true)
    node.initEncoder(64 * 1024, object : EncodedDataCallback {
      override fun onMp4DataEncoded(data: ByteArray, index: Int, isLast: Boolean): Boolean {
        println("chunk $index: ${data.size} bytes, last $isLast")
        synchronized(chunks) { chunks[index] = data }
        return true
      }

      override fun onEncodingError(error: String) = println("error: $error")
    })
    node.startPush()
    val width = 160
    val height = 120
    repeat(45) { frame ->
      // A gradient that moves a little each frame.
      val pixels = ByteArray(width * height * 3 / 2) { (it + frame * 4).toByte() }
      // Format 1 with stride left at its default of width passes the frame as packed rows.
      node.onFrameAvailable(GameVideoFrame(1, width, height, ByteBuffer.wrap(pixels)))
      // 1024 stereo samples in 4096 bytes of zeros, with elapse 0.
      node.pushAudioFrame(GameAudioFrame(GameAudioSampleRate.SAMPLE_RATE_48000, 1024,
        GameAudioChannel.STEREO, ByteArray(4096)), 0)
      Thread.sleep(40)
    }
    node.stopPush()

    // The end event is reported after the last chunk.
    fun events() = ShadowLog.getLogsForTag("MonitorEngineHelper").map { it.msg }
    // Polls up to 300 times 100 ms apart, about 30 s, for a log line containing "end". The file is
    // written either way.
    repeat(300) { if (events().none { it.contains("\"end\"") }) Thread.sleep(100) }
    val file = File("target/record.mp4")
    // TreeMap's values come in ascending index order, the order in which the chunks make up the
    // file.
    synchronized(chunks) { file.outputStream().use { out -> chunks.values.forEach(out::write) } }
    println("${file.path}: ${file.length()} bytes")
    events().forEach(::println)
  }
}

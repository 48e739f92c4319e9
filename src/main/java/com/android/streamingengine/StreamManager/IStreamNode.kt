/*
 * Every node kind implements this contract. init binds a node to a context, a config and a room,
 * and startPush and stopPush bracket a session. Between those calls, video arrives through
 * onFrameAvailable and audio through pushAudioFrame. The other members cover engines, sinks,
 * messaging, rotation and profile changes.
 */
package com.android.streamingengine.StreamManager

import android.content.Context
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

/**
 * A node of the streaming engine: it takes the pod's video and audio frames and sends, forwards or
 * records them.
 */
interface IStreamNode {
  /**
   * Returns whether set-up worked; mainRoom is passed per node.
   */
  fun init(context: Context, streamingConfig: StreamingConfig, roomInfo: RoomInfo, mainRoom: Boolean): Boolean
  fun onFrameAvailable(frame: GameVideoFrame)
  /**
   * The Boolean tells whether the frame was taken; the recording tests pass 0 as elapse.
   */
  fun pushAudioFrame(audioFrame: GameAudioFrame, elapse: Long): Boolean
  /**
   * RecordNodeTest runs two such sessions back to back on one node, the second starting as soon as
   * stopPush returns.
   */
  fun startPush(): Boolean
  fun stopPush()
  fun getNodeType(): NodeType
  /**
   * Nullable: a node can run without a streaming engine, and RecordNode returns null here.
   */
  fun getStreamEngine(): IStreamingEngine?
  fun refreshToken(token: String?): Int
  fun publish(publish: Boolean)
  fun setupRemoteVideoSink(streamInfo: GameStreamInfo, videoSink: GameVideoSink, pixelFormat: Int)
  fun setupAudioSink(audioSink: GameAudioSink, channel: GameAudioChannel, sampleRate: GameAudioSampleRate)
  fun muteStream(mute: Boolean): Boolean
  fun publishAudioStream(publish: Boolean): Boolean
  fun setRTCAudioEventListener(listener: RTCAudioEventListener, channel: GameAudioChannel, sampleRate: GameAudioSampleRate)
  fun setRTCVideoEventListener(listener: RTCVideoEventListener)
  fun createStreamingEngine(type: EngineFactory.EngineType): Boolean
  fun destroyStreamingEngine()
  fun pullExternalAudioFrame(audioFrame: GameAudioFrame): Int
  fun changeRotation(rotation: Int)
  fun setRuntimeParameters(jsonObject: JSONObject?)
  fun onAppLaunched(packageName: String)
  fun getRoomInfo(): RoomInfo
  fun setAppSei(data: String?)
  fun dump(pw: PrintWriter?)
  fun sendBinaryMessage(uid: String?, message: ByteArray?): Long
  fun sendToClient(uid: String?, eventType: Int, message: String?)
  fun isMainRoom(): Boolean
  /**
   * Null when the node adds no SEI; RecordNode returns null even for a null command.
   */
  fun generateSei(checkCmd: DelayTest.TestCheckCmd?): ByteBuffer?
  fun sendMessage(uid: String?, message: String?, seq: Long): Long
  fun onStreamConfig(width: Int, height: Int, fps: Int, bitrate: Int)
  fun setVideoEncodeConfigure(videoConfig: List<CaptureConfigure.VideoStreamDescription>): Int
  fun fixedRotation(fixed: Boolean)
  fun enableRotation(enable: Boolean)
  fun updateResolution(width: Int, height: Int)
  fun changeOversize(w: Int, h: Int)
  fun updateVideoProfile(width: Int, height: Int, fps: Int, kbps: Int, forceUpdate: Boolean): Boolean
}

/**
 * Record is the only constant, the one RecordNode reports.
 */
enum class NodeType {
  Record
}

/**
 * These interfaces and nested classes declare no members; they only name the types used in the
 * node's signatures.
 */
interface IStreamingEngine

class EngineFactory {
  enum class EngineType
}

class DelayTest {
  class TestCheckCmd
}

interface RTCAudioEventListener

interface RTCVideoEventListener

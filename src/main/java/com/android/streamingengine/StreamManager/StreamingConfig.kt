/*
 * Mutable per-node settings, and the room's id, which is empty until set.
 */
package com.android.streamingengine.StreamManager

class StreamingConfig {
  var recordBitrate = 0
  var recordFps = 0
  var mForceRotation = false
}

class RoomInfo {
  var roomId: String = ""
}

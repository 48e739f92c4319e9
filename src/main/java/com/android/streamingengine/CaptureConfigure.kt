/*
 * Declares CaptureConfigure and a memberless nested VideoStreamDescription that
 * IStreamNode.setVideoEncodeConfigure takes as a list.
 */
package com.android.streamingengine

class CaptureConfigure {
  class VideoStreamDescription
}

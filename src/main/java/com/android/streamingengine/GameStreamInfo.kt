/*
 * An empty class that IStreamNode.setupRemoteVideoSink takes to say which stream a video sink is
 * for.
 */
package com.android.streamingengine

class GameStreamInfo

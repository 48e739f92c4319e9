/*
 * Stand-in for the device's HEVC and AAC encoders, for runs under Robolectric. Robolectric's
 * MediaCodec has no codec info until one is registered, holds 512-byte buffers, gives no input
 * Surface and ignores signalEndOfInputStream. install() registers both encoders, passing the data
 * through in buffers large enough for the frames; as a shadow it adds the input Surface and the end
 * of stream. It encodes nothing: the samples are the raw frames.
 */
package com.android.streamingengine.stubs;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Codecs here exist only after install() runs.
 */
@Implements(MediaCodec.class)
public class ShadowDeviceEncoder extends ShadowMediaCodec {
    public static final int BUFFER_SIZE = 256 * 1024;

    @RealObject
    private MediaCodec codec;

    public static void install() {
        MediaFormat video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC, 1920, 1080);
        register("stub.hevc.encoder", video, new int[] {
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface});
        register("stub.aac.encoder",
                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 48000, 2), null);
    }

    private static void register(String name, MediaFormat format, int[] colorFormats) {
        MediaCodecInfoBuilder.CodecCapabilitiesBuilder capabilities =
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format)
                        .setIsEncoder(true);
        if (colorFormats != null) {
            capabilities.setColorFormats(colorFormats);
        }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName(name)
                .setIsEncoder(true)
                .setCapabilities(capabilities.build())
                .build());
        ShadowMediaCodec.addEncoder(format.getString(MediaFormat.KEY_MIME),
                new CodecConfig(BUFFER_SIZE, BUFFER_SIZE, (in, out) -> out.put(in)));
    }

    @Implementation
    protected Surface createInputSurface() {
        // Unlike MediaCodec, this Surface is not connected to the codec, so frames drawn on it
        // never reach an output buffer.
        return new Surface(new SurfaceTexture(0));
    }

    /** Ends the stream as an encoder does: an empty output buffer flagged end of stream. */
    @Implementation
    protected void signalEndOfInputStream() {
        List<Integer> free = ReflectionHelpers.getField(this, "inputBuffersPendingQueuing");
        // MediaCodec allows this only for input from a Surface, but here it takes the first free
        // input buffer, so it also works for byte-buffer input.
        codec.queueInputBuffer(free.get(0), 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    }
}

/*
 * Stand-in for the device's MP4 muxer, for runs under Robolectric, whose MediaMuxer writes the bare
 * samples. Like a real muxer it writes an ftyp box and an mdat box whose size field holds 0 while
 * it records, appends each sample, and writes the real mdat size when it is released. It writes no
 * moov box, so players can't open the file.
 */
package com.android.streamingengine.stubs;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Only the constructor, writeSampleData and release touch the file.
 */
@Implements(MediaMuxer.class)
public class ShadowMp4Muxer {
    private static final int MDAT_OFFSET = 24;

    private RandomAccessFile file;
    private int trackCount;

    @Implementation
    protected void __constructor__(String path, int format) throws IOException {
        file = new RandomAccessFile(path, "rw");
        file.setLength(0);
        ByteBuffer header = ByteBuffer.allocate(MDAT_OFFSET + 8);
        header.putInt(MDAT_OFFSET).put(ascii("ftypisom")).putInt(0x200).put(ascii("isommp42"));
        header.putInt(0).put(ascii("mdat"));
        file.write(header.array());
    }

    @Implementation
    protected int addTrack(MediaFormat format) {
        return trackCount++;
    }

    @Implementation
    protected void setOrientationHint(int degrees) {
    }

    @Implementation
    protected void start() {
    }

    /**
     * Unlike MediaMuxer, the track index and timestamps are ignored and nothing checks that
     * start() came first, so samples of all tracks are appended in call order.
     */
    @Implementation
    protected void writeSampleData(int trackIndex, ByteBuffer data, MediaCodec.BufferInfo info)
            throws IOException {
        ByteBuffer sample = data.duplicate();
        sample.limit(info.offset + info.size);
        sample.position(info.offset);
        file.getChannel().write(sample);
    }

    @Implementation
    protected void release() throws IOException {
        if (file == null) {
            return;
        }
        file.seek(MDAT_OFFSET);
        file.writeInt((int) (file.length() - MDAT_OFFSET));
        file.close();
        file = null;
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }
}

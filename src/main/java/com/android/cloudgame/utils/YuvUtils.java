/*
 * copyPlanarData and copySemiPlanarData work out where each plane starts in source and destination
 * and leave the row copies to copyPlane. copyPlane reads and writes through duplicates, so the
 * callers' buffers keep their position and limit. scaleSemiPlanarData works on the buffers with
 * absolute get and put instead. nv21ToNv12 is the one method that resets its destination for
 * reading.
 */
package com.android.cloudgame.utils;

import java.nio.ByteBuffer;

/**
 * Copies YUV 4:2:0 frames into an encoder's input buffer. The source rows are srcStride bytes
 * apart, the destination rows dstStride bytes apart, and the destination planes follow one another
 * with no padding rows (slice height = height). Positions and limits of the buffers are left as
 * they were.
 */
public final class YuvUtils {
    private YuvUtils() {
    }

    /** I420: the Y plane, then U and V at half width and height, each with half the stride. */
    public static void copyPlanarData(ByteBuffer dst, ByteBuffer src, int width, int height,
            int srcStride, int dstStride) {
        int srcChromaStride = srcStride / 2;
        int dstChromaStride = dstStride / 2;
        int srcU = srcStride * height;
        int dstU = dstStride * height;
        // Each chroma plane has half the stride and half the rows. For 640x480 at stride 640, U
        // starts at 307200 and V at 307200 + 320 * 240 = 384000.
        int srcV = srcU + srcChromaStride * (height / 2);
        int dstV = dstU + dstChromaStride * (height / 2);
        copyPlane(dst, 0, dstStride, src, 0, srcStride, width, height);
        copyPlane(dst, dstU, dstChromaStride, src, srcU, srcChromaStride, width / 2, height / 2);
        copyPlane(dst, dstV, dstChromaStride, src, srcV, srcChromaStride, width / 2, height / 2);
    }

    /** NV12/NV21: the Y plane, then half as many rows of interleaved chroma pairs. */
    public static void copySemiPlanarData(ByteBuffer dst, ByteBuffer src, int width, int height,
            int srcStride, int dstStride) {
        copyPlane(dst, 0, dstStride, src, 0, srcStride, width, height);
        // Interleaved chroma rows are as many bytes as a luma row and use the same strides, so
        // only the row count halves.
        copyPlane(dst, dstStride * height, dstStride, src, srcStride * height, srcStride, width,
                height / 2);
    }

    /** Scales an NV12/NV21 frame to the destination size by nearest neighbour, chroma pairs kept together. */
    public static void scaleSemiPlanarData(ByteBuffer dst, ByteBuffer src, int srcWidth,
            int srcHeight, int srcStride, int dstWidth, int dstHeight, int dstStride) {
        for (int y = 0; y < dstHeight; y++) {
            // Nearest neighbour in integer arithmetic, multiplying before dividing. Scaling 4 rows
            // to 2, output row 1 reads source row 1 * 4 / 2 = 2.
            int srcRow = y * srcHeight / dstHeight * srcStride;
            for (int x = 0; x < dstWidth; x++) {
                dst.put(y * dstStride + x, src.get(srcRow + x * srcWidth / dstWidth));
            }
        }
        int srcUv = srcStride * srcHeight;
        int dstUv = dstStride * dstHeight;
        // A destination 1 pixel high or wide gives 0 chroma rows or pairs, so the loops are
        // skipped rather than dividing by zero.
        for (int y = 0; y < dstHeight / 2; y++) {
            int srcRow = srcUv + y * (srcHeight / 2) / (dstHeight / 2) * srcStride;
            for (int x = 0; x < dstWidth / 2; x++) {
                // The pair index is scaled on the half-width grid and doubled back to a byte
                // offset. U and V are therefore always taken from the same source pair, never from
                // neighbouring ones.
                int srcPair = srcRow + x * (srcWidth / 2) / (dstWidth / 2) * 2;
                int dstPair = dstUv + y * dstStride + x * 2;
                dst.put(dstPair, src.get(srcPair));
                dst.put(dstPair + 1, src.get(srcPair + 1));
            }
        }
    }

    /**
     * Copies an NV21 frame into dst with the two bytes of each chroma pair swapped, which makes it
     * NV12, and returns dst; a null or too small dst is replaced by a new buffer.
     */
    public static ByteBuffer nv21ToNv12(ByteBuffer dst, ByteBuffer src, int stride, int height) {
        ByteBuffer from = src.duplicate();
        // Rewinding the duplicate copies from index 0 up to src's limit, whatever src's position
        // is, without moving src.
        from.rewind();
        // dst is reused only when its capacity holds the whole copy; otherwise a heap buffer of
        // exactly that size replaces it.
        if (dst == null || dst.capacity() < from.remaining()) {
            dst = ByteBuffer.allocate(from.remaining());
        }
        dst.clear();
        // After the flip, dst is ready to read: position 0, with the limit at the copied length.
        dst.put(from).flip();
        // Chroma starts after stride * height luma bytes. The i + 1 bound leaves a lone trailing
        // byte unswapped. A pair stored 0x77, 0x22 becomes 0x22, 0x77.
        for (int i = stride * height; i + 1 < dst.limit(); i += 2) {
            byte v = dst.get(i);
            dst.put(i, dst.get(i + 1));
            dst.put(i + 1, v);
        }
        return dst;
    }

    private static void copyPlane(ByteBuffer dst, int dstOffset, int dstStride, ByteBuffer src,
            int srcOffset, int srcStride, int rowBytes, int rows) {
        ByteBuffer from = src.duplicate();
        ByteBuffer to = dst.duplicate();
        for (int row = 0; row < rows; row++) {
            int start = srcOffset + row * srcStride;
            // The limit must be set before the position, because a position may not pass the
            // current limit and a padded row starts past the previous row's limit.
            from.limit(start + rowBytes);
            from.position(start);
            to.position(dstOffset + row * dstStride);
            // Moves exactly rowBytes bytes. If the destination can't hold the row, put throws
            // BufferOverflowException and writes none of it.
            to.put(from);
        }
    }
}

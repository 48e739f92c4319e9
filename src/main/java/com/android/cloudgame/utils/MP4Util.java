/*
 * Steps from box to box by each header's size, reading only the 8- or 16-byte headers and never a
 * payload.
 */
package com.android.cloudgame.utils;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class MP4Util {
    private MP4Util() {
    }

    /**
     * Walks the top-level boxes of an MP4 file and returns the byte offset of the first mdat box,
     * which is where its 32-bit size field starts. Returns -1 when there is no mdat box or the file
     * can't be read.
     */
    public static long findFirstMdatSizeOffset(String path) {
        try (RandomAccessFile raf = new RandomAccessFile(path, "r")) {
            long length = raf.length();
            long position = 0;
            while (position + 8 <= length) {
                raf.seek(position);
                // The size field is unsigned; the mask keeps sizes of 2^31 and above positive.
                long size = raf.readInt() & 0xFFFFFFFFL;
                int type = raf.readInt();
                if (type == 0x6D646174) { // "mdat"
                    return position;
                }
                long headerSize = 8;
                // Size 1 means a 64-bit size follows the type, making the header 16 bytes.
                if (size == 1) {
                    size = raf.readLong();
                    headerSize = 16;
                }
                // A size of 0 means the box runs to the end of the file.
                if (size < headerSize) {
                    // This covers a box that runs to the end, which leaves nothing after it to
                    // search, and a size too small for its own header. With size 0 the position
                    // would otherwise never move.
                    return -1;
                }
                // For example, a 24-byte ftyp followed by a 20-byte free box with a 64-bit size
                // moves the position from 0 to 24 to 44.
                position += size;
            }
        } catch (IOException e) {
            // A 64-bit size cut off by the end of the file makes readLong throw EOFException,
            // which lands here too.
            return -1;
        }
        return -1;
    }
}

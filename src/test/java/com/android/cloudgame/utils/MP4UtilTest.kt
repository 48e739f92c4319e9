/*
 * Writes MP4 files from raw box headers into a temporary folder and checks the offset found. It
 * covers the 64-bit size path, a file with no mdat and a file that can't be opened.
 */
package com.android.cloudgame.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.nio.ByteBuffer

class MP4UtilTest {
  @get:Rule val folder = TemporaryFolder()

  /**
   * Writes a 32-bit size that covers header and payload, then the four type characters; allocate
   * supplies the zero payload bytes.
   */
  private fun box(type: String, payload: Int) =
    ByteBuffer.allocate(8 + payload).putInt(8 + payload).put(type.toByteArray()).array()

  private fun file(vararg boxes: ByteArray) =
    folder.newFile().apply { writeBytes(boxes.reduce { a, b -> a + b }) }.path

  @Test
  fun findsTheMdatAfterTheBoxesBeforeIt() {
    // A free box with a 64-bit size: size field 1, then the large size.
    val free = ByteBuffer.allocate(20).putInt(1).put("free".toByteArray()).putLong(20).array()

    // ftyp is 8 + 16 = 24 bytes and free is 20, so mdat starts at 44.
    assertEquals(24L + 20, MP4Util.findFirstMdatSizeOffset(file(box("ftyp", 16), free, box("mdat", 10))))
  }

  @Test
  fun answersNoOffsetWithoutAnMdat() {
    assertTrue(MP4Util.findFirstMdatSizeOffset(file(box("ftyp", 16), box("moov", 30))) <= 0)
    // A missing file makes RandomAccessFile throw FileNotFoundException, an IOException.
    assertTrue(MP4Util.findFirstMdatSizeOffset(folder.root.path + "/missing.mp4") <= 0)
  }
}

/*
 * Feeds small hand-made frames whose padding bytes are 0 and compares the destination byte for
 * byte. Any copied padding or misplaced row shows up as a wrong value.
 */
package com.android.cloudgame.utils

import org.junit.Assert.assertArrayEquals
import org.junit.Test
import java.nio.ByteBuffer

class YuvUtilsTest {

  /** Each value's tens tell its plane (Y 1, U 2, V 3, UV 4); 0 is the source's row padding. */
  private fun source(vararg rows: ByteArray) = ByteBuffer.wrap(rows.reduce { a, b -> a + b })

  private fun row(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }

  @Test
  fun copyPlanarDataDropsTheSourcePaddingOfEachPlane() {
    val src = source(
      row(10, 11, 12, 13, 0, 0), row(14, 15, 16, 17, 0, 0), // Y, stride 6
      row(20, 21, 0), // U, stride 3
      row(30, 31, 0)) // V, stride 3
    // 12 bytes is exactly a 4x2 Y plane plus two 2x1 chroma planes, leaving no room for a padding
    // byte.
    val dst = ByteBuffer.allocate(12)

    // With source stride 6 and destination stride 4, U is read at 12 and V at 15, and they are
    // written at 8 and 10.
    YuvUtils.copyPlanarData(dst, src, 4, 2, 6, 4)

    assertArrayEquals(row(10, 11, 12, 13, 14, 15, 16, 17, 20, 21, 30, 31), dst.array())
  }

  @Test
  fun copySemiPlanarDataKeepsTheInterleavedChromaRows() {
    val src = source(
      row(10, 11, 12, 13, 0, 0), row(14, 15, 16, 17, 0, 0), // Y, stride 6
      row(40, 41, 42, 43, 0, 0)) // UV pairs, stride 6
    val dst = ByteBuffer.allocate(12)

    // The chroma row is copied whole: its 4 bytes are two U,V pairs, not 4 samples of one plane.
    YuvUtils.copySemiPlanarData(dst, src, 4, 2, 6, 4)

    assertArrayEquals(row(10, 11, 12, 13, 14, 15, 16, 17, 40, 41, 42, 43), dst.array())
  }

  @Test
  fun scaleSemiPlanarDataSamplesEachPixelAndKeepsChromaPairsTogether() {
    // 4x4 NV12 with stride 4: Y value 10 * row + column, chroma pairs (U, V) = (100 + pair, 200 + pair).
    val y = ByteArray(16) { (10 * (it / 4) + it % 4).toByte() }
    val uv = row(100, 200, 101, 201, 102, 202, 103, 203)
    // 6 bytes is a 2x2 Y plane plus the single chroma pair a 2x2 NV12 frame has.
    val dst = ByteBuffer.allocate(6)

    YuvUtils.scaleSemiPlanarData(dst, ByteBuffer.wrap(y + uv), 4, 4, 4, 2, 2, 2)

    // Y at source rows 0 and 2, columns 0 and 2; the one chroma pair is the source's first.
    assertArrayEquals(row(0, 2, 20, 22, 100, 200), dst.array())
  }
}

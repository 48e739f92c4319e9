/*
 * Sets a 200 ms interval, then checks that an immediate second call is refused and a call after
 * the interval passes.
 */
package com.android.cloudgame.utils

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class IntervalCheckerTest {
  @Test
  fun acceptsOneCallPerInterval() {
    val checker = IntervalChecker()
    checker.setInternal(200_000_000L)

    assertTrue(checker.check())
    assertFalse(checker.check())
    // Sleeps 50 ms past the interval.
    Thread.sleep(250)
    assertTrue(checker.check())
  }
}

/*
 * Checks MathUtils min and max with the arguments in both orders, and clamp below, inside and
 * above its bounds. Also checks that the range and span factories equal MathSupport's: a range
 * includes its upper end and a span excludes it.
 */
package app.numeric;

import static org.junit.Assert.*;

import org.junit.Test;

public class MathUtilsTest {
  @Test
  public void minMaxClamp() {
    assertEquals(2, MathUtils.min(5, 2));
    assertEquals(2, MathUtils.min(2, 5));
    assertEquals(5, MathUtils.max(2, 5));
    assertEquals(5, MathUtils.max(5, 2));
    assertEquals(0, MathUtils.clamp(-3, 0, 10));
    assertEquals(4, MathUtils.clamp(4, 0, 10));
    assertEquals(10, MathUtils.clamp(12, 0, 10));
    // Sweeps -3 through 13, so values below, on and above the bounds 0 and 10 must all match
    // MathSupport.clamp.
    for (int v = -3; v < 14; v++)
      assertEquals(MathSupport.clamp(v, 0, 10), MathUtils.clamp(v, 0, 10));
  }

  @Test
  public void rangeIncludesEndSpanExcludesIt() {
    MathSupport.Range r = MathUtils.rangeOf(1, 3);
    MathSupport.Span s = MathUtils.spanOf(1, 3);
    assertEquals(MathSupport.rangeOf(1, 3), r);
    assertEquals(MathSupport.spanOf(1, 3), s);
    assertTrue(r.contains(1) && r.contains(3) && !r.contains(0) && !r.contains(4));
    assertTrue(s.contains(1) && s.contains(2) && !s.contains(3) && !s.contains(0));
  }
}

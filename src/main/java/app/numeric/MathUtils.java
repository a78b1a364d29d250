/*
 * Each method passes its arguments unchanged to the same-named MathSupport method.
 */
package app.numeric;

public final class MathUtils extends MathSupport {
  public static int min(int a, int b) {
    // The MathSupport qualifier is required, because an unqualified min here resolves to this
    // method and recurses.
    return MathSupport.min(a, b);
  }

  public static int max(int a, int b) {
    return MathSupport.max(a, b);
  }

  public static int clamp(int value, int low, int high) {
    return MathSupport.clamp(value, low, high);
  }

  public static Range rangeOf(int start, int end) {
    return MathSupport.rangeOf(start, end);
  }

  public static Span spanOf(int start, int end) {
    return MathSupport.spanOf(start, end);
  }
}

package app.numeric;

/**
 * Small integer helpers and interval value types.
 */
public class MathSupport {
  public static int min(int a, int b) {
    return a <= b ? a : b;
  }

  public static int max(int a, int b) {
    return a >= b ? a : b;
  }

  /**
   * The value limited to low..high, both included; low is checked last, so it wins if above high.
   */
  public static int clamp(int value, int low, int high) {
    // For example clamp(5, 0, 3) is 3, and clamp(5, 10, 3) is 10.
    return max(low, min(value, high));
  }

  /**
   * No order is required; with start above end the range contains no value.
   */
  public static Range rangeOf(int start, int end) {
    return new Range(start, end);
  }

  public static Span spanOf(int start, int end) {
    return new Span(start, end);
  }

  /**
   * Integers from start to end, both included.
   */
  public static final class Range {
    public final int start;
    public final int end;

    Range(int start, int end) {
      this.start = start;
      this.end = end;
    }

    public boolean contains(int value) {
      return start <= value && value <= end;
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof Range && ((Range) o).start == start && ((Range) o).end == end;
    }

    @Override
    public int hashCode() {
      // A Range and a Span with the same ends share a hash but are never equal.
      return 31 * start + end;
    }

    @Override
    public String toString() {
      return "[" + start + ", " + end + "]";
    }
  }

  /**
   * Integers from start included to end excluded.
   */
  public static final class Span {
    public final int start;
    public final int end;

    Span(int start, int end) {
      this.start = start;
      this.end = end;
    }

    /**
     * Span(2, 5) contains 2, 3 and 4; start equal to end gives an empty span.
     */
    public boolean contains(int value) {
      return start <= value && value < end;
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof Span && ((Span) o).start == start && ((Span) o).end == end;
    }

    @Override
    public int hashCode() {
      return 31 * start + end;
    }

    @Override
    public String toString() {
      return "[" + start + ", " + end + ")";
    }
  }
}

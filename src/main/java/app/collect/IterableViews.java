/*
 * Publicly exposes IterableSupport's flatten, returning its Iterable for the given Source.
 */
package app.collect;

public final class IterableViews extends IterableSupport {
  public static <T> Iterable<T> flatten(Source<? extends T> source) {
    return IterableSupport.flatten(source);
  }
}

package app.collect;

import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Lazy views over iterables.
 */
public class IterableSupport {
  /**
   * Yields the iterables to walk; asked again for each new iterator of a view.
   */
  public interface Source<T> {
    Iterable<? extends Iterable<? extends T>> iterables();
  }

  /**
   * A view walking the source's iterables in order, skipping empty ones. Nothing is copied, so
   * each iterator sees the source as it is when made.
   */
  public static <T> Iterable<T> flatten(final Source<? extends T> source) {
    // outer is fetched once per iterator, so each new iterator asks source.iterables() afresh.
    return () -> new Iterator<T>() {
      private final Iterator<? extends Iterable<? extends T>> outer =
          source.iterables().iterator();
      private Iterator<? extends T> inner = Collections.emptyIterator();

      @Override
      public boolean hasNext() {
        // This loops rather than checking once, so any run of empty inner iterables is passed over
        // before answering.
        while (!inner.hasNext()) {
          if (!outer.hasNext()) {
            return false;
          }
          inner = outer.next().iterator();
        }
        return true;
      }

      @Override
      public T next() {
        // hasNext moves inner onto the next non-empty iterable; without it, next could call an
        // exhausted iterator.
        if (!hasNext()) {
          throw new NoSuchElementException();
        }
        return inner.next();
      }
    };
  }
}

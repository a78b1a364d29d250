/*
 * Tests IterableViews.flatten as a live view over a list of lists. It yields the elements in order
 * and passes over empty inner lists. A second pass also reflects changes made to the outer and
 * inner lists after the first pass.
 */
package app.collect;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class IterableViewsTest {
  @Test
  public void flattenWalksInOrderSkipsEmptiesAndShowsChanges() {
    List<List<Integer>> src = new ArrayList<>();
    src.add(new ArrayList<>());
    src.add(new ArrayList<>(List.of(1, 2)));
    src.add(List.of());
    src.add(List.of(3));
    Iterable<Integer> view = IterableViews.flatten(() -> src);
    assertEquals(List.of(1, 2, 3), list(view));
    // Adding 0 to the first inner list, which was empty, then appending to src, checks that the
    // second pass puts 0 in front and 4 last.
    src.get(0).add(0);
    src.add(List.of());
    src.add(List.of(4));
    assertEquals(List.of(0, 1, 2, 3, 4), list(view));
  }

  private static List<Integer> list(Iterable<Integer> it) {
    List<Integer> out = new ArrayList<>();
    it.forEach(out::add);
    return out;
  }
}

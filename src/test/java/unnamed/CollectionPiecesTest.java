/*
 * Exercises small collection helpers from unnamed directly: list and collection views that map
 * their backing elements through a function, an iterator over map entries, a multiset entry that
 * reads its count from shared storage, and the messages and equality of a few value classes. Each
 * test builds its inputs by hand, so no fixtures are shared between tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/** The Guava and Kotlin collection pieces in unnamed, through their own classes. */
public class CollectionPiecesTest {
    @Test
    public void transformedListMapsLazilyAndRemovesThrough() {
        AtomicInteger calls = new AtomicInteger();
        List<Integer> backing = new ArrayList<>(Arrays.asList(1, 2, 3, 4));
        TransformedList list = new TransformedList(backing, x -> {
            calls.incrementAndGet();
            return (Integer) x * 10;
        });
        assertEquals(4, list.size());
        // Only size has been asked so far, so the mapping function must not have run; the counter
        // stays at zero.
        assertEquals(0, calls.get());
        // Index 2 holds 3 in the backing list, mapped to 30.
        assertEquals(30, list.get(2));
        // remove returns the mapped value of the removed element (2 becomes 20) and takes it out
        // of the backing list, leaving 1, 3, 4.
        assertEquals(20, list.remove(1));
        // The view now reads 10, 30, 40; clearing indices 1 to 2 removes backing elements 3 and 4,
        // so only 1 is left.
        list.subList(1, 3).clear();
        assertEquals(Arrays.asList(1), backing);
        // An iterator starting at index 1 steps back to the only element, whose mapped value is
        // 10.
        ListIterator it = list.listIterator(1);
        assertEquals(10, it.previous());
    }

    @Test
    public void filteringCollectionIteratesThroughItsFunctionAndClearsTheBacking() {
        List<String> backing = new ArrayList<>(Arrays.asList("a", "b"));
        // The function appends an exclamation mark, so the view shows mapped elements while its
        // size matches the backing list.
        FilteringCollection view = new FilteringCollection(backing, x -> x + "!");
        assertEquals(Arrays.asList("a!", "b!"), new ArrayList<Object>(view));
        assertEquals(2, view.size());
        view.clear();
        assertTrue(backing.isEmpty());
    }

    @Test
    public void entryMapIteratorGivesKeysOrValues() {
        Map<String, Integer> map = new LinkedHashMap<>();
        map.put("k", 1);
        // A mode of 0 yields the entry's key and a mode of 1 its value.
        assertEquals("k", new EntryMapIterator(map.entrySet().iterator(), 0).next());
        Iterator values = new EntryMapIterator(map.entrySet().iterator(), 1);
        assertEquals(1, values.next());
        // remove goes through to the entry-set iterator, so the map loses its only entry.
        values.remove();
        assertTrue(map.isEmpty());
    }

    @Test
    public void countedEntryRereadsItsCountWhenTheStorageMoved() {
        MultisetStorage storage = new MultisetStorage();
        // The storage fields are set directly: parallel arrays of keys and counts, with size
        // giving how many slots are in use.
        storage.keys = new Object[]{"x", "y"};
        storage.values = new int[]{2, 5};
        storage.size = 2;
        CountedEntry entry = new CountedEntry(storage, 1);
        assertEquals(5, entry.getCount());
        // Swapping the arrays moves y to index 0 with count 7; the entry made for index 1 still
        // reports 7, so it follows its key rather than its old slot.
        storage.keys = new Object[]{"y", "x"};
        storage.values = new int[]{7, 2};
        assertEquals(7, entry.getCount());
        // With a count other than 1, toString gives the key, " x " and the count; the last
        // assertion shows a count of 1 gives the key alone.
        assertEquals("y x 7", entry.toString());
        storage.size = 1;
        storage.keys = new Object[]{"x"};
        // With size 1 and only x stored, y is no longer found, so its count reads 0.
        assertEquals(0, entry.getCount());
        storage.values = new int[]{1};
        assertEquals("x", new CountedEntry(storage, 0).toString());
    }

    @Test
    public void duplicateKeyEntryBuildsItsMessage() {
        // The message names the key and both clashing values as key=value pairs.
        assertEquals("Multiple entries with same key: k=1 and k=2",
                new DuplicateKeyEntry("k", 1, 2).buildDuplicateKeyException().getMessage());
    }

    @Test
    public void classReferenceComparesByClassAndRemovedItemNamesItsItem() {
        assertEquals(new ClassReference(String.class), new ClassReference(String.class));
        assertNotEquals(new ClassReference(String.class), new ClassReference(Integer.class));
        // The hash code is the wrapped Class's own, and toString adds a note that Kotlin
        // reflection is not available.
        assertEquals(String.class.hashCode(), new ClassReference(String.class).hashCode());
        assertEquals("class java.lang.String (Kotlin reflection is not available)", new ClassReference(String.class).toString());
        assertEquals("Removed[null]", new RemovedItem(null).toString());
    }
}

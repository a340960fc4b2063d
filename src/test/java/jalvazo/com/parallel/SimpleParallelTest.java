/*
 * Tests SimpleParallel.forEach on 50 numbers with a pool of 3 threads. It checks that every item's
 * square comes back at the item's own index and that the work was spread over more than one
 * thread, but no more than 3.
 */
package jalvazo.com.parallel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.Test;

class SimpleParallelTest {

    @Test
    void runsEveryItemOnSeveralThreadsAndWaits() {
        Integer[] items = new Integer[50];
        for (int i = 0; i < items.length; i++) {
            items[i] = i;
        }

        // A concurrent set, because worker threads add their names at the same time.
        Set<String> threads = ConcurrentHashMap.newKeySet();
        Parallel<Integer, Integer> parallel = new SimpleParallel<>(items);
        parallel.setNumThreads(3);
        List<Integer> results = parallel.forEach(i -> {
            threads.add(Thread.currentThread().getName());
            try {
                // The short sleep keeps each item busy long enough for several threads to take
                // items.
                Thread.sleep(5L);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            return i * i;
        });

        assertEquals(50, results.size());
        for (int i = 0; i < items.length; i++) {
            // Results come back in item order, whichever thread handled each item.
            assertEquals(i * i, results.get(i));
        }
        assertTrue(threads.size() > 1 && threads.size() <= 3);
    }
}

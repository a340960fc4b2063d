/*
 * Applies a function to each array item using numThreads threads, the caller included. Workers
 * share an atomic counter and each claims the next unclaimed index, so items are spread by demand
 * rather than in fixed blocks, and each result lands at its item's index. forEach returns after
 * the caller's own share and a join on each extra thread.
 */
package jalvazo.com.parallel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

/**
 * Runs a function over an array of items on a fixed number of threads, and waits for all.
 */
public class SimpleParallel<I, O> implements Parallel<I, O> {

    private I[] items;

    private int numThreads;

    public SimpleParallel(I[] items) {
        if (items == null) {
            throw new IllegalArgumentException("items is null.");
        }

        this.items = items;
        this.numThreads = 1;
    }

    @Override
    public void setNumThreads(int numThreads) {
        this.numThreads = Math.max(1, numThreads);
    }

    @Override
    public List<O> forEach(Function<I, O> function) {
        if (function == null) {
            return null;
        }

        Object[] results = new Object[this.items.length];
        AtomicInteger next = new AtomicInteger(0);
        // getAndIncrement hands each index to exactly one worker; an exception from the function
        // is printed and leaves null at that index.
        Runnable worker = () -> {
            int index;
            while ((index = next.getAndIncrement()) < this.items.length) {
                try {
                    results[index] = function.apply(this.items[index]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        List<Thread> threads = new ArrayList<>();
        // Example: 4 threads on 2 items gives 2, so one extra thread starts and the caller is the
        // other; with no items none start and an empty list comes back.
        int numThreads = Math.min(this.numThreads, this.items.length);
        for (int i = 1; i < numThreads; i++) {
            Thread thread = new Thread(worker);
            thread.start();
            threads.add(thread);
        }

        // The calling thread works too, which is why the loop above starts one fewer thread.
        worker.run();

        for (Thread thread : threads) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Arrays.asList gives a fixed-size list backed by the results array.
        @SuppressWarnings("unchecked")
        List<O> list = (List<O>) Arrays.asList(results);
        return list;
    }
}

package jalvazo.com.parallel;

import java.util.List;
import java.util.function.Function;

/**
 * Applies a function to every item on several threads.
 */
public interface Parallel<I, O> {

    public void setNumThreads(int numThreads);

    /**
     * Returns when every item is done; the results stand in the order of the items.
     */
    public List<O> forEach(Function<I, O> function);
}

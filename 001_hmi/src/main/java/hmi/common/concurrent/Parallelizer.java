/*
 * Runs an action over a list of objects on a fixed pool of worker threads, each worker taking a
 * contiguous slice, and collects per-object exceptions instead of stopping. Timings of the last
 * run are kept in fields read by the getters, so concurrent execute calls on one instance
 * overwrite each other's values. Static helpers walk a TreeNode tree into per-depth lists;
 * executeBottomUp processes the deepest level first and finishes each level before its parents
 * start.
 */
package hmi.common.concurrent;

import com.google.gwt.core.shared.GwtIncompatible;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.swing.tree.TreeNode;

@GwtIncompatible
public class Parallelizer<T> {

    public interface Runnable<T_RUN> {

        public void run(T_RUN obj) throws Exception;
    }
    private ThreadFactory threadFactory;
    private int numWorkers;
    private long cpuTime;
    private long elapsedTime;

    public Parallelizer() {
        this(Runtime.getRuntime().availableProcessors());
    }

    public Parallelizer(int numWorkers) {
        this.numWorkers = numWorkers;
        // Thread names count up across every pool this instance creates: a first run with four
        // workers gives Parallelizer-0 to Parallelizer-3, and a second run continues from
        // Parallelizer-4.
        this.threadFactory = new ThreadFactory() {
            private int count = 0;

            @Override
            public Thread newThread(java.lang.Runnable r) {
                return new Thread(r, "Parallelizer-" + (count++));
            }
        };
    }

    public int getNumWorkers() {
        return numWorkers;
    }

    /**
     * Sum of the per-worker durations of the last execute, in milliseconds; it exceeds elapsed
     * time when workers overlap.
     */
    public long getCpuTime() {
        return cpuTime;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public Map<T, Throwable> execute(final List<T> objects, final Runnable<T> action) {
        // filled concurrently by all workers
        final Map<T, Throwable> exceptions = Collections.synchronizedMap(new HashMap<T, Throwable>());
        ExecutorService threadPool = Executors.newFixedThreadPool(numWorkers, threadFactory);
        List<Callable<T>> callables = new ArrayList<>();

        // One-element array so the anonymous callables can add to a shared total; updates
        // synchronize on the array.
        final long[] taskTime = new long[]{0};
        long start = System.currentTimeMillis();
        elapsedTime = 0;
        cpuTime = 0;
        // Slice size rounds down; for example, 10 objects and 4 workers give offset 2 and slices
        // 0-2, 2-4, 4-6, with the last worker taking 6-10. With fewer objects than workers, offset
        // is 0 and the last worker takes everything.
        final int offset = objects.size() / numWorkers;
        for (int i = 0; i < numWorkers; i++) {
            final int startIdx = i * offset;
            int end = startIdx + offset;
            if (i == numWorkers - 1) { // last worker takes rest
                end = objects.size();
            }
            final int endIdx = end;
            Callable<T> c = new Callable<T>() {
                @Override
                public T call() {
                    long start = System.currentTimeMillis();
                    for (int l = startIdx; l < endIdx; l++) {
                        try {
                            action.run(objects.get(l));
                        } catch (Throwable th) {
                            exceptions.put(objects.get(l), th);
                        }
                    }
                    long duration = System.currentTimeMillis() - start;
                    synchronized (taskTime) {
                        taskTime[0] += duration;
                    }
                    return null;
                }
            };
            callables.add(c);
        }
        try {
            // Blocks until every callable has finished, so the map is complete when it is
            // returned.
            threadPool.invokeAll(callables);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
            // On interruption the finally block still stores the timings, but the caller receives
            // null rather than the partial map.
            return null;
        } finally {
            cpuTime = taskTime[0];
            elapsedTime = System.currentTimeMillis() - start;
            threadPool.shutdown();
        }
        return exceptions;
    }

    /**
     * Levels run from the deepest up to the root, each with a fresh Parallelizer sized to the
     * processor count, so every child is done before its parent reaches the action. Exceptions
     * from all levels are merged into one map.
     */
    public static <T_NODE extends TreeNode> Map<T_NODE, Throwable> executeBottomUp(T_NODE root, Runnable<T_NODE> action) {
        List<List<T_NODE>> levels = new ArrayList<>();
        Map<T_NODE, Throwable> exceptions = new HashMap<T_NODE, Throwable>();
        collectObjects(root, levels, 0);
        for (int i = levels.size() - 1; i >= 0; i--) {
            List<T_NODE> nodes = levels.get(i);
            Map<T_NODE, Throwable> ex = new Parallelizer<T_NODE>().execute(nodes, action);
            exceptions.putAll(ex);
        }
        return exceptions;
    }

    public static <T_NODE extends TreeNode> List<List<T_NODE>> collectObjectsHierarchical(T_NODE root) {
        List<List<T_NODE>> levels = new ArrayList<>();
        collectObjects(root, levels, 0);
        return levels;
    }

    /**
     * Concatenates level by level, so the root comes first and the deepest nodes come last.
     */
    public static <T_NODE extends TreeNode> List<T_NODE> collectObjectsFlat(T_NODE root) {
        List<List<T_NODE>> levels = new ArrayList<>();
        collectObjects(root, levels, 0);
        List<T_NODE> flatNodes = new ArrayList<T_NODE>();
        for (List<T_NODE> level : levels) {
            flatNodes.addAll(level);
        }
        return flatNodes;
    }

    /**
     * Depth-first recursion that adds children before their parent. Index 0 holds only the root,
     * each node sits at the index of its depth, and nodes within a level keep left-to-right order.
     */
    private static <T_NODE extends TreeNode> void collectObjects(T_NODE root, List<List<T_NODE>> levels, int level) {
        List<T_NODE> nodes;
        try {
            // The first visit to a new depth throws here and the catch appends its list. This
            // works because the recursion only ever goes one level deeper than the existing lists.
            nodes = levels.get(level);
        } catch (IndexOutOfBoundsException aex) {
            nodes = new ArrayList<>();
            levels.add(nodes);
        }
        int l = root.getChildCount();
        for (int i = 0; i < l; i++) {
            @SuppressWarnings("unchecked")
            final T_NODE child = (T_NODE) root.getChildAt(i);
            collectObjects(child, levels, level + 1);
        }
        nodes.add(root);
    }
}

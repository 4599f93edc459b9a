package hmi.common.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Schedules tasks in a shared thread pool.
 */
public abstract class Scheduler {

    /**
     * Returns the global instance of the scheduler.
     */
    public static Scheduler get() {
        return INSTANCE;
    }

    /**
     * Schedules a task for asynchronous execution.
     */
    public abstract void scheduleDeferred(Runnable runnable);

    /**
     * Created once when the class loads and shared by every caller of get().
     */
    private static final Scheduler INSTANCE = new SchedulerImpl();

    /**
     * Backed by a work-stealing pool sized to the available processors. Tasks run in no guaranteed
     * order and the pool threads are daemon threads.
     */
    private static class SchedulerImpl extends Scheduler {

        private final ExecutorService service;

        public SchedulerImpl() {
            this.service = Executors.newWorkStealingPool();
        }

        @Override
        public void scheduleDeferred(Runnable runnable) {
            service.execute(runnable);
        }
    }
}

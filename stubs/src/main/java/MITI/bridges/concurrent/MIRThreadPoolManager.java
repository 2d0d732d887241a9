/* Stand-in for the bridge host's class of the same name. */
package MITI.bridges.concurrent;

import MITI.MIRException;
import MITI.util.log.MIRLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs tasks on a fixed number of daemon threads. The threads stay between calls, so a thread
 * keeps what it has bound, such as a session, from one call to the next; a minute unused ends
 * them.
 */
public class MIRThreadPoolManager
{
    private final String name;
    private final MIRLogger logger;
    private final ExecutorService executor;
    private boolean displayProgress = true;

    public MIRThreadPoolManager(final String name, int threads, MIRLogger logger)
    {
        this.name = name;
        this.logger = logger;
        final AtomicInteger count = new AtomicInteger();
        ThreadPoolExecutor executor = (ThreadPoolExecutor)Executors.newFixedThreadPool(threads, runnable -> {
            Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
        executor.setKeepAliveTime(60, TimeUnit.SECONDS);
        executor.allowCoreThreadTimeOut(true);
        this.executor = executor;
    }

    public void setDisplayProgress(boolean displayProgress)
    {
        this.displayProgress = displayProgress;
    }

    /**
     * Runs the tasks and waits for all of them; a task that throws counts as failed.
     */
    public void invokeTasks(Collection<? extends Task> tasks) throws MIRException
    {
        Collection<Future<Boolean>> futures = new ArrayList<Future<Boolean>>();
        for (Task task : tasks) {
            futures.add(this.executor.submit(task));
        }
        for (Future<Boolean> future : futures) {
            try {
                future.get();
            } catch (ExecutionException e) {
                this.logger.log(MIRLogger.WARNING, this.name + ": " + e.getCause(), e.getCause());
            } catch (InterruptedException e) {
                throw new MIRException(this.name + " was interrupted", e);
            }
        }
        int failed = 0;
        for (Task task : tasks) {
            failed += task.isSuccessful() ? 0 : 1;
        }
        if (this.displayProgress) {
            this.logger.log(MIRLogger.STATUS,
                String.format("%s: %d tasks done, %d failed", this.name, tasks.size(), failed), null);
        }
    }

    /**
     * The number the argument gives, at least 1; an empty argument gives the processor count.
     * The stand-in does not use the second argument.
     */
    public static int computeWorkerThreadsCount(String arg, boolean unused)
    {
        int count = ((arg == null) || arg.trim().isEmpty())
            ? Runtime.getRuntime().availableProcessors() : Integer.parseInt(arg.trim());
        return Math.max(1, count);
    }
}

// Stand-in for the Paper server API (see README): runs tasks on a timer thread of its own.
package io.papermc.paper.threadedregions.scheduler;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import org.bukkit.plugin.Plugin;

public final class AsyncScheduler {
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(run -> {
        Thread thread = new Thread(run, "async-scheduler");
        thread.setDaemon(true);
        return thread;
    });

    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long delay, long period,
                                       TimeUnit unit) {
        ScheduledTask scheduled = new ScheduledTask(null, task, null, 0, period);
        timer.scheduleAtFixedRate(() -> {
            // Throwing ends the repeats of a cancelled task.
            if (scheduled.isCancelled()) throw new CancellationException();
            scheduled.run();
        }, delay, period, unit);
        return scheduled;
    }

    public void shutdown() { timer.shutdownNow(); }
}

// Stand-in for the Paper server API (see README): a task on an entity's scheduler or the async
// timer.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;
import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;

public final class ScheduledTask {
    private final Entity entity;
    private final Consumer<ScheduledTask> task;
    private final Runnable retired;
    private final long period;
    private long due;
    private volatile boolean cancelled;

    ScheduledTask(Entity entity, Consumer<ScheduledTask> task, Runnable retired, long due, long period) {
        this.entity = entity;
        this.task = task;
        this.retired = retired;
        this.due = due;
        this.period = period;
    }

    public void cancel() { cancelled = true; }
    public boolean isCancelled() { return cancelled; }

    void run() { task.accept(this); }

    /**
     * Called by the server each tick: runs the task when due, or the retired callback instead once
     * the entity has been removed. True when the task is finished.
     */
    public boolean tick(long now) {
        if (cancelled) return true;
        if (now < due) return false;
        if (!Bukkit.getServer().entities().contains(entity)) {
            if (retired != null) retired.run();
            return true;
        }
        task.accept(this);
        due = now + period;
        return period <= 0 || cancelled;
    }
}

// Stand-in for the Paper server API (see README): runs tasks for one entity on the server's ticks.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;
import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

public final class EntityScheduler {
    private final Entity entity;

    public EntityScheduler(Entity entity) {
        this.entity = entity;
    }

    public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired) {
        return runAtFixedRate(plugin, task, retired, 1, 0);
    }

    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired, long delay) {
        return runAtFixedRate(plugin, task, retired, delay, 0);
    }

    /** Null when the entity has already been removed; a period of 0 runs the task once. */
    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired,
                                       long delay, long period) {
        if (!Bukkit.getServer().entities().contains(entity)) return null;
        ScheduledTask scheduled = new ScheduledTask(entity, task, retired,
                Bukkit.getServer().currentTick() + Math.max(1, delay), period);
        Bukkit.getServer().schedule(scheduled);
        return scheduled;
    }
}

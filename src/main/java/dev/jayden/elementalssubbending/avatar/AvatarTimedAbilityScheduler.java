/*
 * Runs Runnables after a delay counted in server ticks, driven by the end-of-tick event. Each
 * entry counts down only on ticks of the server it was scheduled for. Entries added while a tick
 * is walking the main list wait in a pending list and join the main list once the walk ends, so
 * the iterator never sees the list change under it.
 */
package dev.jayden.elementalssubbending.avatar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.MinecraftServer;

public final class AvatarTimedAbilityScheduler {
    private static final List<ScheduledAction> ACTIONS = new ArrayList<>();
    private static final List<ScheduledAction> PENDING_ACTIONS = new ArrayList<>();
    /**
     * True only while tick is walking ACTIONS. It sends new schedules to PENDING_ACTIONS instead.
     */
    private static boolean ticking;

    private AvatarTimedAbilityScheduler() {
    }

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(AvatarTimedAbilityScheduler::tick);
    }

    public static void schedule(MinecraftServer server, int delayTicks, Runnable action) {
        // Negative delays are clamped to 0. A delay of 0 or 1 runs on the next tick; a delay of 3
        // counts 2, 1, 0 and runs on the third tick after scheduling.
        ScheduledAction scheduled = new ScheduledAction(server, Math.max(0, delayTicks), action);
        if (ticking) {
            PENDING_ACTIONS.add(scheduled);
        } else {
            ACTIONS.add(scheduled);
        }
    }

    private static void tick(MinecraftServer server) {
        ticking = true;
        try {
            Iterator<ScheduledAction> iterator = ACTIONS.iterator();
            while (iterator.hasNext()) {
                ScheduledAction scheduled = iterator.next();
                // Entries for another server instance are skipped without counting down.
                if (scheduled.server() != server) {
                    continue;
                }

                int ticksLeft = scheduled.ticksLeft() - 1;
                if (ticksLeft > 0) {
                    scheduled.setTicksLeft(ticksLeft);
                    continue;
                }

                // The entry is removed before it runs, so an action that throws is not retried.
                iterator.remove();
                scheduled.action().run();
            }
        } finally {
            ticking = false;
            if (!PENDING_ACTIONS.isEmpty()) {
                ACTIONS.addAll(PENDING_ACTIONS);
                PENDING_ACTIONS.clear();
            }
        }
    }

    private static final class ScheduledAction {
        private final MinecraftServer server;
        private int ticksLeft;
        private final Runnable action;

        private ScheduledAction(MinecraftServer server, int ticksLeft, Runnable action) {
            this.server = server;
            this.ticksLeft = ticksLeft;
            this.action = action;
        }

        private MinecraftServer server() {
            return server;
        }

        private int ticksLeft() {
            return ticksLeft;
        }

        private void setTicksLeft(int ticksLeft) {
            this.ticksLeft = ticksLeft;
        }

        private Runnable action() {
            return action;
        }
    }
}

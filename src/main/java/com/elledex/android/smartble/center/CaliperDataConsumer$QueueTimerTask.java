package com.elledex.android.smartble.center;

import java.util.TimerTask;

final class CaliperDataConsumer$QueueTimerTask extends TimerTask {
    final CaliperDataConsumer consumer;

    CaliperDataConsumer$QueueTimerTask(CaliperDataConsumer consumer) {
        this.consumer = consumer;
    }

    @Override
    public final void run() {
        // Flushes only after more than 500 ms with no new byte; until then each run adds 50 ms to
        // the idle time. Both happen under the queue's monitor, as the run loop's byte handling
        // and idle reset do.
        synchronized (this.consumer.queue) {
            if (this.consumer.idleMillis.get() > 500) {
                // Skips a type 6 frame that flushFrame has already handled, so it is not parsed
                // twice.
                if (!this.consumer.frameFinished.get()) {
                    this.consumer.flushFrame();
                }
            } else {
                this.consumer.idleMillis.set(this.consumer.idleMillis.get() + 50);
            }
        }

        // Cleared last so the consumer can schedule the next check.
        this.consumer.timerScheduled.set(false);
    }
}

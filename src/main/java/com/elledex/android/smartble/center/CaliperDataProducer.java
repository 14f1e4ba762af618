/*
 * Feeds BLE bytes into the queue it shares with CaliperDataConsumer. enqueue puts each byte while
 * holding the queue's monitor and then wakes all waiting threads. run does nothing.
 */
package com.elledex.android.smartble.center;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * 负责将ble返回的数据存储在一个ArrayBlockingQueue中供消费者处理
 */

public class CaliperDataProducer implements Runnable {
    private ArrayBlockingQueue queue;

    public CaliperDataProducer(ArrayBlockingQueue q) {
        queue = q;
    }

    private synchronized void enqueueByte(byte b) {
        try {
            // An interrupt only prints the stack trace and drops this byte, and the remaining
            // bytes are still queued.
            queue.put(b);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public final synchronized void enqueue(byte[] arr) {
        synchronized (queue) {
            for (byte b : arr) {
                enqueueByte(b);
            }
            queue.notifyAll();
        }
    }

    @Override
    public void run() {

    }
}

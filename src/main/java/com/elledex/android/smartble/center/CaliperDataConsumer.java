package com.elledex.android.smartble.center;

import com.elledex.android.smartble.utils.DataParseUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 处理数据队列，解析蓝牙传送过来的数据
 */

public class CaliperDataConsumer implements Runnable {

    /**
     * Shared with the producer; its monitor guards all of the consumer's wait and notify calls,
     * and the frame state, which the timer task also takes it for.
     */
    private final ArrayBlockingQueue queue;
    private final Timer timer = new Timer();
    //空闲时间, 毫秒为单位
    AtomicInteger idleMillis = new AtomicInteger(0);
    //判断计时任务是否已安排
    AtomicBoolean timerScheduled = new AtomicBoolean(false);

    // Frame state

    // A frame begins with FF FF, followed by the frame type byte and a length byte.

    // Storage for the frame content.
    private final ArrayList<Byte> frameBuffer = new ArrayList<>();
    /**
     * Set when two FF bytes arrive in a row; the next byte is then read as the frame type.
     */
    private AtomicBoolean frameStarted = new AtomicBoolean(false);
    private AtomicInteger frameType = new AtomicInteger(0);
    /**
     * Holds the previous byte so a header can be spotted when a second FF arrives.
     */
    private AtomicInteger lastByte = new AtomicInteger(0);
    AtomicBoolean frameFinished = new AtomicBoolean(false);
    private AtomicBoolean expectingLength = new AtomicBoolean(false);
    /**
     * Starts at 1 so a buffer holding only a header is not flushed before any length byte has come
     * in.
     */
    private AtomicInteger expectedLength = new AtomicInteger(1);
    private AtomicInteger receivedLength = new AtomicInteger(0);

    public CaliperDataConsumer(ArrayBlockingQueue q) {
        queue = q;
    }

    @Override
    public void run() {
        while (true) {
            try {
                synchronized (queue) {
                    // A type 6 frame has no reliable end marker, so when the queue runs dry the
                    // timer decides when to flush it, instead of this thread waiting.
                    if (queue.size() == 0 && frameType.get() == 6) {
                        //a type 6 frame is still open; the timer flushes it
                        //once no more data arrives.
                        queue.notify();
                        if(!timerScheduled.get()) {
                            // Only one timer task is pending at a time; the task clears
                            // timerScheduled when it runs.
                            timer.schedule(new QueueTimerTask(this), 50);
                            timerScheduled.set(true);
                        }
                        // Keeps looping without waiting while a type 6 frame is open, so new bytes
                        // are picked up as soon as they arrive.
                        continue;
                    }
                    if (queue.isEmpty()) {
                        // When the queue runs dry, a frame that has all its announced bytes is
                        // flushed rather than held until the next header.
                        if (receivedLength.get() >= expectedLength.get() && !frameBuffer.isEmpty()) {
                            flushFrame();
                        }
                        queue.notify();
                        queue.wait();
                    } else {
                        Byte fromQueue = (Byte) queue.take();
                        // Any new byte resets the idle time the timer counts toward its 500 ms
                        // flush.
                        idleMillis.set(0);
                        switch (fromQueue.byteValue()) {
                            case -1:
                                // A second FF in a row is the frame header and is not added to the
                                // buffer.
                                if (lastByte.get() == -1) {
                                    frameStarted.set(true);
                                    //left unparsed, this represents a frame header.
                                    continue;
                                } else {
                                    lastByte.set(-1); //might start a frame header
                                    //in-frame data, needs to go in the buffer.
                                }
                                break;
                            default:
                                //remember the last byte to detect the FF FF header.
                                lastByte.set(fromQueue);
                                break;
                        }
                        // A new header ends the frame in progress, so the old frame is flushed
                        // before the type byte is stored.
                        if (frameStarted.get()) {
                            flushFrame();
                        }

                        if (frameStarted.get()) {
                            frameBuffer.add(fromQueue);
                            int type = fromQueue;
                            frameType.set(type);
                            if (type == 6) {
                                //start of a type6 frame
                                frameFinished.set(false);
                            }
                            frameStarted.set(false);
                            expectingLength.set(true);
                            // The previous frame's count would flush a header that arrives alone.
                            receivedLength.set(0);
                        } else if (expectingLength.get()) {
                            //the length byte follows the type byte
                            frameBuffer.add(fromQueue);
                            // Sign-extended byte: a length byte of 0x80 or above becomes negative,
                            // so no data bytes are accepted for that frame.
                            expectedLength.set(fromQueue);
                            expectingLength.set(false);
                            receivedLength.set(0);
                        } else if (frameType.get() != 6){
                            //other frame types: take at most the announced number of bytes
                            if (receivedLength.get() < expectedLength.get()) {
                                frameBuffer.add(fromQueue);
                                receivedLength.set(receivedLength.get() + 1);
                            }
                        } else { // type 6: its length is checked below
                            frameBuffer.add(fromQueue);
                        }

                        int frameSize = frameBuffer.size();
                        // A type 6 frame carries its data length in bytes 3 (low) and 4 (high).
                        if (frameType.get() == 6 && frameSize > 6) {
                            int expectedFrameLength =
                                    ((frameBuffer.get(4)<<8) | (frameBuffer.get(3) & 0xff));
                            if (expectedFrameLength == frameSize - 5) {
                                flushFrame();
                            }
                        }
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt shuts the consumer down, with its timer.
                e.printStackTrace();
                timer.cancel();
                return;
            }
        }
    }

    /**
     * Synchronized on the consumer, so flushes from the run loop and from the timer thread do not
     * overlap.
     */
    final synchronized void flushFrame() {
        if (frameBuffer.isEmpty()) {
            return;
        }

        // Drops a trailing FF, which may be the first byte of the next header rather than frame
        // data.
        if (frameBuffer.get(frameBuffer.size() - 1) == -1) {
            frameBuffer.remove(frameBuffer.size() - 1);
        }

        switch (frameType.get()) {
            //dispatch the completed frame
            case 0x02:
                // Each parser gets a clone, because the buffer is cleared and reused right after.
                DataParseUtils.Companion.getInstance().parseEartagId((ArrayList<Byte>) frameBuffer.clone());
                break;
            case 0x03:
                DataParseUtils.Companion.getInstance().parseSwitchState((ArrayList<Byte>) frameBuffer.clone());
                break;
            case 0x05:
                DataParseUtils.Companion.getInstance().parseCaliperResult((ArrayList<Byte>) frameBuffer.clone());
                break;
            case 0x06:
                DataParseUtils.Companion.getInstance().parseMagnet((ArrayList<Byte>) frameBuffer.clone());
                //the type 6 frame is handled, so the timer won't flush it again.
                frameFinished.set(true);
                break;
            case 0x07:
                DataParseUtils.Companion.getInstance().parseEartag((ArrayList<Byte>) frameBuffer.clone());
                break;
            default:
                break;
        }
        // The buffer is reset to FF FF, so the next frame's bytes come after a header; this also
        // keeps it non-empty.
        frameType.set(0);
        frameBuffer.clear();
        frameBuffer.add((byte) 0xff);
        frameBuffer.add((byte) 0xff);
    }

    /**
     * Uses the same single-pending rule as the run loop.
     */
    private void scheduleFlush() {
        if (timerScheduled.get()) {
            return;
        }
        timer.schedule(new QueueTimerTask(this), 50);
        timerScheduled.set(true);
    }

    private static void dispatchType6(ArrayList cbuf) {
        DataParseUtils.Companion.getInstance().parseMagnet(cbuf);
    }

    private static void dispatchType5(ArrayList cbuf) {
        DataParseUtils.Companion.getInstance().parseCaliperResult(cbuf);
    }

    private static void dispatchType3(ArrayList cbuf) {
        DataParseUtils.Companion.getInstance().parseSwitchState(cbuf);
    }

    private static void dispatchType2(ArrayList cbuf) {
        DataParseUtils.Companion.getInstance().parseEartagId(cbuf);
    }

    private static void dispatchType7(ArrayList cbuf) {
        DataParseUtils.Companion.getInstance().parseEartag(cbuf);
    }

    private static final class QueueTimerTask extends TimerTask {
        final CaliperDataConsumer consumer;

        QueueTimerTask(CaliperDataConsumer consumer) {
            this.consumer = consumer;
        }

        @Override
        public final void run() {
            // Flushes only after more than 500 ms with no new byte; until then each run adds 50 ms
            // to the idle time. Both happen under the queue's monitor, as the run loop's byte
            // handling and idle reset do.
            synchronized (this.consumer.queue) {
                if (this.consumer.idleMillis.get() > 500) {
                    // Skips a type 6 frame that flushFrame has already handled, so it is not
                    // parsed twice.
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
}

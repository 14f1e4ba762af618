/*
 * Holds one shared pipeline: pushed byte arrays go to the producer, which shares a bounded queue
 * with the consumer, and both run as tasks on one thread pool once start is called.
 */
package com.elledex.android.smartble.center

import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class DataCenter private constructor() {
    private val executor =
        ThreadPoolExecutor(5, 10, 2000, TimeUnit.MICROSECONDS, ArrayBlockingQueue(3000))
    /**
     * Capacity 3000; the producer and consumer receive this same queue instance.
     */
    private val dataQueue = ArrayBlockingQueue<Any>(3000)
    private val producer = CaliperDataProducer(dataQueue)
    private val consumer = CaliperDataConsumer(dataQueue)

    fun start() {
        executor.execute(producer)
        executor.execute(consumer)
    }

    private fun stop() {
        executor.remove(producer)
        executor.remove(consumer)
        executor.shutdown()
    }

    fun pushData(data: ByteArray) {
        producer.enqueue(data)
    }

    companion object {
        @JvmStatic
        val instance = DataCenter()
    }
}

/*
 * HttpUtils hands this the masked tag after an accepted upload.
 */
package com.elledex.android.smartble.listener

/**
 * 耳标解析结果回调
 */
interface ParseDataListener {
    fun onEarTagParse(earTag: String)
}

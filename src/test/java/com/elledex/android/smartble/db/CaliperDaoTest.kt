/*
 * Tests CaliperDao on a new database for each test, and the upload path in HttpUtils against a
 * local stub of the IoT API. A refused post must leave the row pending and call no listener. An
 * accepted post must mark the row uploaded and hand the listener the masked tag.
 */
package com.elledex.android.smartble.db

import com.elledex.android.smartble.TestSupport
import com.elledex.android.smartble.bean.CaliperBean
import com.elledex.android.smartble.config.Config
import com.elledex.android.smartble.constant.Constant
import com.elledex.android.smartble.http.ApiUrls
import com.elledex.android.smartble.http.HttpUtils
import com.elledex.android.smartble.listener.ParseDataListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.CopyOnWriteArrayList

/** Jobs 10 and 11: readings kept in caliper_table, and their upload to the IoT API. */
@RunWith(RobolectricTestRunner::class)
class CaliperDaoTest {

    private val dao get() = CaliperDao.getDao()

    @Before
    fun setUp() {
        TestSupport.freshDatabase()
        Config.CONTEXT = TestSupport.app
        // HttpUtils sends Config.APP_KEY as the Authorization header of each request.
        Config.APP_KEY = "app-key"
        EartagDB.init(TestSupport.app)
    }

    private fun reading(tag: String) = CaliperBean().apply {
        etag = tag
        // Keeps four digits at each end: 982000123456789 gives 9820*******6789, the same as
        // TestSupport.MASKED_TAG.
        encryptedEtag = tag.substring(0, 4) + "*******" + tag.substring(11)
        switchOpen = 1
        caliperResultSp = 300
    }

    private fun ids(rows: List<*>) = rows.map { (it as CaliperBean).id }

    @Test
    fun savesUpdatesFindsListsAndCounts() {
        // saveRecord returns the new row id as a Long.
        val first = dao.saveRecord(reading(TestSupport.TAG)).toInt()
        val second = dao.saveRecord(reading("982000123456790")).toInt()
        // Both rows are pending and come back in the order they were saved.
        assertEquals(listOf(first, second), ids(dao.listNotUploaded()))

        dao.markUploadedById(first)
        assertEquals(listOf(second), ids(dao.listNotUploaded()))
        assertEquals(1L, dao.countNotUploaded())

        // An update keeps the upload flag.
        dao.updateRecord(reading("982000000000001").apply { id = first })
        assertEquals("982000000000001", dao.findById(first).etag)
        assertEquals(1L, dao.countNotUploaded())

        // An unknown id gives an empty bean rather than null, with id 0 and an empty etag.
        val missing = dao.findById(99)
        assertEquals(0, missing.id)
        assertEquals("", missing.etag)
    }

    @Test
    fun uploadMarksTheRowAndHandsOnTheMaskedTag() {
        val api = TestSupport.startApi()
        val tags = CopyOnWriteArrayList<String>()
        HttpUtils.getInstance().setParseDataListener(object : ParseDataListener {
            override fun onEarTagParse(earTag: String) {
                tags.add(earTag)
            }
        })
        try {
            val id = dao.saveRecord(reading(TestSupport.TAG)).toInt()
            // HttpUtils hands the listener the value under comments, here the masked tag.
            val map = hashMapOf<String, Any>("etag" to TestSupport.TAG, "comments" to TestSupport.MASKED_TAG)

            // The my-info address refuses a post: the row waits for the next upload.
            HttpUtils.getInstance().uploadEtagData(id, ApiUrls.myInfoUrl, map)
            // The answer arrives on an OkHttp thread, so the test polls the log for the failure
            // line.
            TestSupport.waitFor("the refused upload") {
                ShadowLog.getLogsForTag(Constant.SMARTBLE_TAG).any { it.msg.startsWith("Upload of reading $id failed") }
            }
            assertEquals(1L, dao.countNotUploaded())
            assertTrue(tags.isEmpty())

            // Same id and map, now sent to the readings address, which the stub accepts.
            HttpUtils.getInstance().uploadEtagData(id, ApiUrls.ETAG_READINGS_URL, map)
            TestSupport.waitFor("the uploaded tag") { tags.isNotEmpty() }
            assertEquals(listOf(TestSupport.MASKED_TAG), tags)
            assertEquals(0L, dao.countNotUploaded())
        } finally {
            // Stops the stub even when an assertion fails.
            api.stop()
        }
    }
}

/*
 * Tests ElleDex.init and destroy under Robolectric against a local stub of the IoT API. Online,
 * init sends the key check, and the stub's refusal must overwrite both Config.IS_VALID and the
 * stored flag. Offline, init sends nothing and takes the stored flag as it is. Destroy must stop
 * the BleService that init started.
 */
package com.elledex.android.smartble

import com.elledex.android.smartble.config.Config
import com.elledex.android.smartble.constant.Constant
import com.elledex.android.smartble.db.EartagDB
import com.elledex.android.smartble.service.BleService
import com.elledex.android.smartble.stubs.IotApiStub
import com.elledex.android.smartble.utils.AppInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** Jobs 1 and 2: starting the library checks the app key; destroy stops the service. */
@RunWith(RobolectricTestRunner::class)
class ElleDexTest {

    private lateinit var api: IotApiStub
    /**
     * Matches, word for word, the text HttpUtils logs when the key check fails.
     */
    private val keyError = "ElleDex SmartBle failed to start, please check your APP KEY."

    @Before
    fun setUp() {
        TestSupport.freshDatabase()
        // Each test gets a new stub, and its port is written into ApiUrls.baseUrl.
        api = TestSupport.startApi()
    }

    @After
    fun tearDown() = api.stop()

    private fun keyErrorLogged() = ShadowLog.getLogsForTag(Constant.SMARTBLE_TAG).any { it.msg == keyError }

    @Test
    fun initOnlineAsksTheApiWhichRefusesTheKey() {
        Config.CONTEXT = TestSupport.app
        // Starting from a stored true flag shows that the refusal really overwrites it.
        AppInfo.setBooleanValueWithKey(Constant.IS_VALID, true)
        Config.IS_VALID = true

        ElleDex.init(TestSupport.app, "app-key")

        assertEquals(BleService::class.java.name, shadowOf(TestSupport.app as android.app.Application).nextStartedService.component!!.className)
        // The query throws if caliper_table is missing, so it checks that init set up the
        // database.
        EartagDB.getInstance().readableDb.rawQuery("select count(*) from caliper_table", null).close()
        // The key check answers on an OkHttp thread, so the test polls for its log.
        TestSupport.waitFor("the refused key check") { keyErrorLogged() }
        assertFalse(Config.IS_VALID)
        assertFalse(AppInfo.getBooleanValueWithKey(Constant.IS_VALID))
    }

    @Test
    fun initOfflineTrustsTheStoredFlag() {
        TestSupport.online(false)
        ElleDex.init(TestSupport.app, "app-key")
        // Nothing is stored yet, which reads as false, so the key error is logged.
        assertFalse(Config.IS_VALID)
        assertTrue(keyErrorLogged())

        AppInfo.setBooleanValueWithKey(Constant.IS_VALID, true)
        ShadowLog.clear()
        ElleDex.init(TestSupport.app, "app-key")
        assertTrue(Config.IS_VALID)
        assertFalse(keyErrorLogged())
    }

    @Test
    fun destroyStopsTheService() {
        TestSupport.online(false)
        ElleDex.init(TestSupport.app, "app-key")
        ElleDex.destroy()
        assertEquals(BleService::class.java.name, shadowOf(TestSupport.app as android.app.Application).nextStoppedService.component!!.className)
    }
}

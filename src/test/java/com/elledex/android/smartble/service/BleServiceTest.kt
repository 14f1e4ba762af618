/*
 * Tests BleService through its LocalBinder, with Robolectric's Bluetooth shadows as the adapter,
 * the scanner and the caliper's GATT link, and a local stub of the IoT API. setUp starts the
 * library offline so that no key check runs, then turns the network on. Scan results, connects and
 * disconnects must come out as broadcasts. Frames notified on the data characteristic pass through
 * the data center and must end either as a saved and uploaded reading, or, offline or with several
 * tags, as a broadcast only. Without a valid key, a cycle is dropped whole.
 */
package com.elledex.android.smartble.service

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.le.ScanResult
import android.content.Intent
import com.elledex.android.smartble.ElleDex
import com.elledex.android.smartble.TestSupport
import com.elledex.android.smartble.center.CenterLocator
import com.elledex.android.smartble.config.Config
import com.elledex.android.smartble.constant.Constant
import com.elledex.android.smartble.db.CaliperDao
import com.elledex.android.smartble.stubs.IotApiStub
import com.elledex.android.smartble.utils.AppInfo
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ServiceController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.util.UUID

/** Jobs 3 to 6 and 9: the service as an app binds it, with Robolectric's shadows as the caliper. */
@RunWith(RobolectricTestRunner::class)
class BleServiceTest {

    /**
     * One address serves for the connect, the scan result and the check of Config.BLE_MAC.
     */
    private val mac = "00:11:22:33:44:55"
    private lateinit var api: IotApiStub
    private lateinit var controller: ServiceController<BleService>
    private lateinit var service: BleService
    /**
     * Read again on each use, so it always shadows the current default adapter.
     */
    private val adapter get() = shadowOf(BluetoothAdapter.getDefaultAdapter())
    /**
     * Writable and notifying, on the data characteristic UUID; notify sets its value one frame at
     * a time.
     */
    private val characteristic = BluetoothGattCharacteristic(UUID.fromString(Constant.JDY_TAG_CHAR_DATA_UUID),
            BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)
    private lateinit var gatt: BluetoothGatt

    @Before
    fun setUp() {
        // Grants the Bluetooth scan and connect permissions before any test reaches the adapter.
        shadowOf(TestSupport.app as Application).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        TestSupport.freshDatabase()
        api = TestSupport.startApi()
        // Offline start: no key check is sent, so the flag a test stores stays.
        TestSupport.online(false)
        ElleDex.init(TestSupport.app, "app-key")
        // Back online after init, so cycles are uploaded unless a test switches the network off
        // again.
        TestSupport.online(true)
        controller = Robolectric.buildService(BleService::class.java).create()
        // Calls onBind directly and takes the service from its LocalBinder, with no
        // ServiceConnection.
        service = (controller.get().onBind(Intent(TestSupport.app, BleService::class.java)) as LocalBinder).getService()
    }

    @After
    fun tearDown() = api.stop()

    /** Reads again when the consumer thread broadcasts while the list is read. */
    private fun broadcasts(action: String): List<Intent> = try {
        shadowOf(TestSupport.app as Application).broadcastIntents.filter { it.action == action }
    } catch (e: ConcurrentModificationException) {
        // Retries until the list is read without a change under it.
        broadcasts(action)
    }

    /** Connects to a caliper named ALFAK100, whose data is not encrypted, offering ffe0 / ffe1 / 2902. */
    private fun connect(name: String = "ALFAK100", offered: String = Constant.JDY_TAG_SERVICE_UUID) {
        adapter.setEnabled(true)
        service.connect(name, mac)
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)
        // The last link the shadow recorded for the device is the one this connect opened.
        gatt = shadowOf(device).bluetoothGatts.last()
        // The 2902 descriptor lets the service write the notification-enable value that is checked
        // later.
        characteristic.addDescriptor(BluetoothGattDescriptor(UUID.fromString(Constant.JDY_TAG_CHAR_DATA_DESP_UUID), 0))
        val gattService = BluetoothGattService(UUID.fromString(offered), BluetoothGattService.SERVICE_TYPE_PRIMARY)
        gattService.addCharacteristic(characteristic)
        shadowOf(gatt).addDiscoverableService(gattService)
        // Without this, the shadow refuses to turn on notifications for the characteristic.
        shadowOf(gatt).allowCharacteristicNotification(characteristic)
        // Reports the link as connected to the service's GATT callback, which drives what the
        // tests then check.
        shadowOf(gatt).notifyConnection(mac)
    }

    /**
     * Setting characteristic.value and the two-argument onCharacteristicChanged are both
     * deprecated in newer Android APIs.
     */
    @Suppress("DEPRECATION")
    private fun notify(vararg frames: ByteArray) {
        for (frame in frames) {
            characteristic.value = frame
            // Each frame arrives as its own notification, as it would from the caliper.
            shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, characteristic)
        }
    }

    private fun tagsBroadcast() = broadcasts(Constant.BLE_EAR_TAG_PARSE_MSG).map { it.getStringExtra(Constant.BLE_EAR_TAG_DATA) }

    @Test
    fun bluetoothState() {
        assertTrue(service.isBleEnable())
        // isBleStart follows the adapter's enabled state in both directions.
        adapter.setEnabled(false)
        assertFalse(service.isBleStart())
        adapter.setEnabled(true)
        assertTrue(service.isBleStart())
    }

    @Test
    fun scanBroadcastsEachDeviceFound() {
        adapter.setEnabled(true)
        service.search()
        val scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner)
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)
        // Feeds one result, with RSSI -50, to the single callback the scan registered.
        scanner.scanCallbacks.single().onScanResult(0, ScanResult(device, null, -50, 0))

        val found = broadcasts(Constant.BLE_MESSAGE_DEVICE_FOUND).single()
        assertEquals(device, found.getParcelableExtra(Constant.BLE_DEVICE_DATA, BluetoothDevice::class.java))
        service.stopScanBLE()
        // Stopping the scan must unregister its callback.
        assertTrue(scanner.scanCallbacks.isEmpty())
    }

    @Test
    fun connectEnablesNotificationsAndDisconnectIsBroadcast() {
        connect()
        assertEquals(1, broadcasts(Constant.BLE_MESSAGE_DEVICE_CONNECT).size)
        assertEquals("ALFAK100", Config.BLE_NAME)
        assertEquals(mac, Config.BLE_MAC)
        // The last write is the descriptor's enable-notification value.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).latestWrittenBytes)

        assertTrue(service.disConnect())
        assertEquals(1, broadcasts(Constant.BLE_MESSAGE_DEVICE_DISCONNECT).size)
    }

    @Test
    fun writeReachesTheCharacteristicOnceFound() {
        // Before connecting there is no characteristic to write to.
        assertFalse(service.write(byteArrayOf(1, 2)))
        connect()
        assertTrue(service.write(byteArrayOf(1, 2)))
        assertArrayEquals(byteArrayOf(1, 2), shadowOf(gatt).latestWrittenBytes)
        // A string is written as its bytes, here 0x41 0x42.
        assertTrue(service.write("AB"))
        assertArrayEquals("AB".toByteArray(), shadowOf(gatt).latestWrittenBytes)
    }

    @Test
    fun aDeviceWithoutTheCaliperServiceIsConnectedWithWritesOff() {
        // 0x180F is the standard Battery Service, so the caliper's data characteristic is never
        // found.
        connect(offered = "0000180f-0000-1000-8000-00805f9b34fb")
        assertEquals(1, broadcasts(Constant.BLE_MESSAGE_DEVICE_CONNECT).size)
        // The device is connected, yet writes answer false.
        assertFalse(service.write(byteArrayOf(1, 2)))
    }

    @Test
    fun destroyClosesTheConnectionAndTheNextServiceTakesOverTheResults() {
        // Unlike the keyless test below, this stores a valid key flag so that the cycles are kept.
        AppInfo.setBooleanValueWithKey(Constant.IS_VALID, true)
        connect()
        // Offline, so a finished cycle is broadcast rather than uploaded.
        TestSupport.online(false)
        controller.destroy()
        assertTrue(shadowOf(gatt).isClosed)
        // After destroy, writes answer false.
        assertFalse(service.write(byteArrayOf(1, 2)))

        // A cycle while no service runs reaches no one; the next service gets the one after it.
        ShadowLog.clear()
        // Pushed straight into the data center, since the GATT link is closed.
        CenterLocator.getDataCenter().pushData(TestSupport.TAG_FRAME + TestSupport.MAGNET_FRAME)
        TestSupport.waitFor("the offline cycle") { ShadowLog.getLogsForTag(Constant.SMARTBLE_TAG).isNotEmpty() }
        // A new service, created but not bound, must receive the next result.
        Robolectric.buildService(BleService::class.java).create()
        CenterLocator.getDataCenter().pushData(TestSupport.SECOND_TAG_FRAME + TestSupport.MAGNET_FRAME)
        TestSupport.waitFor("the masked tag") { tagsBroadcast().isNotEmpty() }
        // Only the second cycle's tag arrives: 982000123456790, masked as 9820*******6790.
        assertEquals(listOf("9820*******6790"), tagsBroadcast())
    }

    @Test
    fun wholeCycleIsSavedAndUploaded() {
        AppInfo.setBooleanValueWithKey(Constant.IS_VALID, true)
        connect()
        // Tag, switch open, switch closed and caliper result, then the magnet frame that ends the
        // cycle.
        notify(TestSupport.TAG_FRAME, TestSupport.SWITCH_OPEN_FRAME, TestSupport.SWITCH_CLOSED_FRAME,
                TestSupport.CALIPER_FRAME, TestSupport.MAGNET_FRAME)

        TestSupport.waitFor("the uploaded tag") { tagsBroadcast().isNotEmpty() }
        assertEquals(listOf(TestSupport.MASKED_TAG), tagsBroadcast())
        // Nothing is pending: the reading was saved and then marked uploaded.
        assertEquals(0L, CaliperDao.getDao().countNotUploaded())
        // The fresh database makes this the first row, with id 1.
        val row = CaliperDao.getDao().findById(1)
        assertEquals(TestSupport.TAG, row.etag)
        assertEquals(TestSupport.MASKED_TAG, row.encryptedEtag)
        // Switch open 1 and switch closed 0 come from the two switch frames; sp 300 is 2C 01 read
        // low byte first.
        assertEquals(listOf(1, 0, 300, 0), listOf(row.switchOpen, row.switchClose, row.caliperResultSp, row.caliperResult))
        // The magnet distances are 0x0110 = 272 and 0x0320 = 800, each followed by a comma.
        assertEquals("272,800,", row.magnetDistance)
        // The reader name and address come from the connect call.
        assertEquals(listOf("ALFAK100", mac), listOf(row.readerBluetoothName, row.readingMac))
    }

    @Test
    fun severalTagsAreBroadcastJoinedAndNotSaved() {
        AppInfo.setBooleanValueWithKey(Constant.IS_VALID, true)
        connect()
        notify(TestSupport.TAG_FRAME, TestSupport.SECOND_TAG_FRAME, TestSupport.MAGNET_FRAME)

        TestSupport.waitFor("the joined tags") { tagsBroadcast().isNotEmpty() }
        // Two tags in one cycle go out unmasked, joined by a bar, and no row is saved.
        assertEquals(listOf("${TestSupport.TAG}|982000123456790"), tagsBroadcast())
        assertTrue(CaliperDao.getDao().listNotUploaded().isEmpty())
    }

    @Test
    fun aNameThatDoesNotEndInANumberStillDeliversItsData() {
        AppInfo.setBooleanValueWithKey(Constant.IS_VALID, true)
        connect("Caliper")
        TestSupport.online(false)
        notify(TestSupport.TAG_FRAME, TestSupport.MAGNET_FRAME)
        TestSupport.waitFor("the masked tag") { tagsBroadcast().isNotEmpty() }
        assertEquals(listOf(TestSupport.MASKED_TAG), tagsBroadcast())
    }

    @Test
    fun offlineTheMaskedTagIsBroadcastAndNotSaved() {
        AppInfo.setBooleanValueWithKey(Constant.IS_VALID, true)
        connect()
        TestSupport.online(false)
        notify(TestSupport.TAG_FRAME, TestSupport.SWITCH_OPEN_FRAME, TestSupport.SWITCH_CLOSED_FRAME,
                TestSupport.CALIPER_FRAME, TestSupport.MAGNET_FRAME)

        TestSupport.waitFor("the masked tag") { tagsBroadcast().isNotEmpty() }
        assertEquals(listOf(TestSupport.MASKED_TAG), tagsBroadcast())
        // Offline, the reading is not saved, so none is pending either.
        assertEquals(0L, CaliperDao.getDao().countNotUploaded())
    }

    @Test
    fun withoutAValidKeyNothingIsKeptAndTheNextCycleStartsEmpty() {
        // No key flag is stored here, and setUp's offline init found none, so Config.IS_VALID is
        // false.
        connect()
        ShadowLog.clear()
        notify(TestSupport.TAG_FRAME, TestSupport.SWITCH_OPEN_FRAME, TestSupport.SWITCH_CLOSED_FRAME,
                TestSupport.CALIPER_FRAME, TestSupport.MAGNET_FRAME)
        TestSupport.waitFor("the key error") {
            ShadowLog.getLogsForTag(Constant.SMARTBLE_TAG).any { it.msg.contains("please check your APP KEY") }
        }
        // Next cycle, offline with a valid key: only a magnet frame, so no tag is left to report.
        AppInfo.setBooleanValueWithKey(Constant.IS_VALID, true)
        TestSupport.online(false)
        // Had the first tag been kept, the leading magnet frame would report it; only 6790
        // arriving shows that it was dropped.
        notify(TestSupport.MAGNET_FRAME, TestSupport.SECOND_TAG_FRAME, TestSupport.MAGNET_FRAME)

        TestSupport.waitFor("the masked tag") { tagsBroadcast().isNotEmpty() }
        assertEquals(listOf("9820*******6790"), tagsBroadcast())
        // Offline, so this cycle is not saved either.
        assertEquals(0L, CaliperDao.getDao().countNotUploaded())
    }
}

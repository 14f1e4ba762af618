/*
 * Connects the app to a BLE device and reports back through broadcasts. onCreate picks the
 * adapter, starts DataCenter, registers this service as the parse listener and builds the scan
 * callback that fits the API level. search and stopScanBLE use that callback, and each device
 * found is broadcast. connect opens GATT, and the callback then stores the device in Config and
 * discovers services. findService then picks the characteristic and enables notifications, so
 * writes only work after that. Incoming values are decrypted according to the device name and
 * queued in DataCenter, and ear-tag results come back as broadcasts.
 */
package com.elledex.android.smartble.service

import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.util.Log

import com.elledex.android.smartble.center.DataCenter
import com.elledex.android.smartble.config.Config
import com.elledex.android.smartble.constant.Constant
import com.elledex.android.smartble.http.HttpUtils
import com.elledex.android.smartble.listener.ParseDataListener
import com.elledex.android.smartble.utils.CaliperDecrypt
import com.elledex.android.smartble.utils.DataParseUtils

class BleService : Service(), ParseDataListener {

    /**
     * Every bind returns a new LocalBinder that wraps this same service instance.
     */
    override fun onBind(intent: Intent?): IBinder {
        return LocalBinder(this);
    }

    /**
     * Null means no Bluetooth adapter; every method checks it before acting.
     */
    private var bleAdapter: BluetoothAdapter? = null
    private var bleGatt: BluetoothGatt? = null
    private var bleScanCallback: ScanCallback? = null
    private var leScanCallback: BluetoothAdapter.LeScanCallback? = null
    /**
     * Set by findService; both write methods return false until it is found.
     */
    private var bleGattCharacteristic: BluetoothGattCharacteristic? = null
    private var bleGattDescriptor: BluetoothGattDescriptor? = null


    /**
     * Recorded by connect and read in onCharacteristicChanged to choose decryption, so it must
     * hold the name of the device now connected.
     */
    private var currentMac = ""
    private var currentName = ""

    override fun onCreate() {
        /*启动时初始化蓝牙适配器*/
        val bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        bleAdapter = bluetoothManager.adapter
        bleAdapter = BluetoothAdapter.getDefaultAdapter()
        DataCenter.instance.start()
        HttpUtils.getInstance().setParseDataListener(this)
        DataParseUtils.instance.setListener(this)
        // The callback built here decides which one search and stopScanBLE later pass; the other
        // callback stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bleScanCallback = object : ScanCallback() {
                override fun onScanResult(callbackType: Int, result: ScanResult?) {
                    result?.let {
                        val intent = Intent(Constant.BLE_MESSAGE_DEVICE_FOUND)
                        intent.putExtra(Constant.BLE_DEVICE_DATA, it.device)
                        sendBroadcast(intent)
                    }
                }
            }
        } else {
            leScanCallback = object : BluetoothAdapter.LeScanCallback {
                override fun onLeScan(device: BluetoothDevice?, rssi: Int, scanRecord: ByteArray?) {
                    device?.let {
                        val intent = Intent(Constant.BLE_MESSAGE_DEVICE_FOUND)
                        intent.putExtra(Constant.BLE_DEVICE_DATA, it)
                        sendBroadcast(intent)
                    }
                }
            }
        }
    }

    /**
     * Closes the connection and unregisters this service from the parse and upload singletons;
     * onCreate registers the next service again. DataCenter keeps running for that next start.
     */
    override fun onDestroy() {
        disConnect()
        HttpUtils.getInstance().setParseDataListener(null)
        DataParseUtils.instance.setListener(null)
        super.onDestroy()
    }

    /**
     * True whenever an adapter exists, whether or not Bluetooth is on; isBleStart also checks
     * isEnabled.
     */
    fun isBleEnable(): Boolean {
        return bleAdapter?.let {
            true
        } ?: false
    }

    fun isBleStart(): Boolean {
        return bleAdapter?.let {
            bleAdapter!!.isEnabled
        } ?: false
    }

    /**
     * Results arrive as broadcasts from the callback built in onCreate; with no adapter or a null
     * scanner this does nothing.
     */
    fun search() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bleAdapter?.let {
                bleAdapter!!.bluetoothLeScanner?.let {
                    it.startScan(bleScanCallback)
                }
            }
        } else {
            bleAdapter?.let {
                bleAdapter!!.startLeScan(leScanCallback)
            }
        }
    }

    fun stopScanBLE() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bleAdapter?.let {
                bleAdapter!!.bluetoothLeScanner?.let {
                    it.stopScan(bleScanCallback)
                }
            }
        } else {
            bleAdapter?.let {
                bleAdapter!!.stopLeScan(leScanCallback)
            }
        }
    }

    /**
     * Any earlier GATT is disconnected and closed first, so only one connection is held; name and
     * address are stored before connecting because the GATT callback reads them.
     */
    fun connect(name: String, address: String) {
        bleAdapter?.let {
            val device = bleAdapter!!.getRemoteDevice(address)
            bleGatt?.let {
                bleGatt!!.disconnect()
                bleGatt!!.close()
                bleGatt = null
            }
            currentMac = address
            currentName = name
            bleGatt = device?.connectGatt(applicationContext, false, bleGattCallback)
        }
    }

    /**
     * Returns true in every case, whether or not a connection existed. The closed GATT and its
     * characteristic are dropped, so writes return false until the next connection is set up.
     */
    fun disConnect(): Boolean {
        bleGatt?.let {
            bleGatt!!.disconnect()
            bleGatt!!.close()
            bleGatt = null
            bleGattCharacteristic = null
        }
        return true
    }

    /**
     * Returns false until findService has stored a characteristic and a GATT exists; otherwise
     * returns whether the stack accepted the write.
     */
    fun write(byteArray: ByteArray): Boolean {
        if (bleGattCharacteristic == null) {
            return false;
        }
        if (bleGatt == null) {
            return false
        }
        bleGattCharacteristic!!.value = byteArray
        return bleGatt!!.writeCharacteristic(bleGattCharacteristic)
    }

    /**
     * Same checks as the byte version; setValue(String) stores the string's bytes in the
     * characteristic.
     */
    fun write(str: String): Boolean {
        if (bleGattCharacteristic == null) {
            return false;
        }
        if (bleGatt == null) {
            return false
        }
        bleGattCharacteristic!!.setValue(str)
        return bleGatt!!.writeCharacteristic(bleGattCharacteristic)
    }

    private val bleGattCallback = object : BluetoothGattCallback() {
        //状态改变时调用的函数
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            // The name and MAC go into Config only after a successful connection; service
            // discovery then starts, which leads to findService.
            if (newState == BluetoothGatt.STATE_CONNECTED) {
                //连接成功后直接搜索服务
                sendBroadcast(Intent(Constant.BLE_MESSAGE_DEVICE_CONNECT))
                Config.BLE_MAC = currentMac
                Config.BLE_NAME = currentName
                gatt.discoverServices()
            } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                sendBroadcast(Intent(Constant.BLE_MESSAGE_DEVICE_DISCONNECT))
            } else {
                gatt.disconnect()
                gatt.close()
            }

        }

        override fun onCharacteristicChanged(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic
        ) {
            // The number is read from the name's last three characters for every name, whether it
            // is decrypted or not; a name that does not end in a number counts as 0.
            var bytes = characteristic.value
            //拿到连接设备的名字，确定自己需要哪种解密方法
            val isAUES =
                currentName.startsWith("AUMA") || currentName.startsWith("AUFA")
            //取出最后的三个数字
            val intName =
                currentName.takeLast(3).toIntOrNull() ?: 0
            // Example: a name ending in 103 gives intName 103, which meets the 102 threshold of
            // this branch, so it is decrypted; in the other branch the same number is below 206
            // and stays raw unless the name matches exactly.
            if (isAUES) {
                //AUES设备需要对AUES的号段以及新版数据进行解密
                if ("AUMAK101".contentEquals(currentName) || intName >= 102) {
                    bytes = CaliperDecrypt().parseByte(bytes)
                }
            } else {
                //ALFAK类型的则对ALFAK的号段以及新版的数据进行解密
                if ("ALFAK205".contentEquals(currentName) || intName >= 206) {
                    bytes = CaliperDecrypt().parseByte(bytes)
                }
            }
            //全部巡行解密后的加入到队列
            DataCenter.instance.pushData(bytes)
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
            gatt?.let {
                gatt.services?.let {
                    findService(it)
                }
            }
        }
    }

    /**
     * Each loop stops at its first match, so later matching services, characteristics or
     * descriptors are ignored; if nothing matches, the fields keep their earlier values.
     */
    fun findService(list: List<BluetoothGattService>) {
        //在获取到服务后对所有的服务进行遍历，获取和通知相关的uuid
        for (service in list) {
            var uuid = service.uuid.toString()
            if (uuid.contentEquals(Constant.JDY_TAG_SERVICE_UUID)) {
                for (characteristic in service.characteristics) {
                    if (characteristic.uuid.toString()
                            .contentEquals(Constant.JDY_TAG_CHAR_DATA_UUID)
                    ) {
                        bleGattCharacteristic = characteristic
                        //查找用于开启通知的描述符
                        for (descriptor in characteristic.descriptors) {
                            if (descriptor.uuid.toString()
                                    .contentEquals(Constant.JDY_TAG_CHAR_DATA_DESP_UUID)
                            ) {
                                bleGattDescriptor = descriptor
                                break
                            }
                        }
                        break
                    }
                }
                break
            }
        }
        //设置订阅通知
        if (bleGatt != null && bleGattCharacteristic != null &&
            bleGatt!!.setCharacteristicNotification(
                bleGattCharacteristic,
                true
            )
        ) {
            Log.d("AcmeBle", "set notification success")
        }
        // Notifications need both the local enable above and writing ENABLE_NOTIFICATION_VALUE to
        // the descriptor on the device; if no descriptor was found, nothing is set or written.
        bleGattDescriptor?.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        if (bleGatt != null && bleGattDescriptor != null &&
            bleGatt!!.writeDescriptor(bleGattDescriptor)
        ) {
            Log.d("AcmeBle", "enable success")
        }

    }


    //接受耳标解析结果
    override fun onEarTagParse(earTag: String) {
        // Reached through the listener registered in onCreate; the result leaves the service as a
        // broadcast that carries the earTag extra.
        val intent = Intent(Constant.BLE_EAR_TAG_PARSE_MSG)
        intent.putExtra(Constant.BLE_EAR_TAG_DATA, earTag)
        sendBroadcast(intent)
    }


}

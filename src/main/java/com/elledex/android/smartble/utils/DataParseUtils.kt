/*
 * Turns raw Bluetooth packets from a reader into ear tag, valve switch, caliper and magnet
 * readings, and gathers them into one record per reading session. A single shared instance keeps
 * the latest reading of each kind until parseMagnet is called. That call parses the magnet packet,
 * then acts on the whole session: with the auth flag set and a network, it saves the record and
 * uploads it, or it reports several tags to the listener; offline, it reports masked tags. It then
 * clears the session. The other parse calls must therefore come before the magnet packet that ends
 * the reading.
 */
package com.elledex.android.smartble.utils

import android.util.Log
import com.elledex.android.smartble.bean.CaliperBean
import com.elledex.android.smartble.bean.EarTagBean
import com.elledex.android.smartble.bean.MagnetBean
import com.elledex.android.smartble.bean.ModuleBean
import com.elledex.android.smartble.bean.SwitchBean
import com.elledex.android.smartble.config.Config
import com.elledex.android.smartble.constant.Constant
import com.elledex.android.smartble.db.CaliperDao
import com.elledex.android.smartble.http.ApiUrls
import com.elledex.android.smartble.http.HttpUtils
import com.elledex.android.smartble.listener.ParseDataListener
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 数据解析工具类
 */
class DataParseUtils {
    /**
     * Gets onEarTagParse callbacks from parseMagnet; each one is skipped while this is null.
     */
    private var listener: ParseDataListener? = null
    /**
     * Latest parsed reading of each kind for the current session; parseMagnet needs all five
     * non-null before it saves, and reset clears them.
     */
    private var eartagData: EarTagBean? = null
    private var switchOnData: SwitchBean? = null
    private var switchOffData: SwitchBean? = null
    private var caliperSpData: ModuleBean? = null
    private var magnetData: MagnetBean? = null
    /**
     * Filled by saveRecord and swapped for a new instance on each save, so the background insert
     * keeps its own copy.
     */
    private var caliperRecord: CaliperBean = CaliperBean()
    /**
     * Counts successful parseEartag calls since the last reset; parseEartagId leaves it unchanged,
     * so a session read only through that path takes the zero-count branch in parseMagnet.
     */
    private var parseCount: Int = 0
    /**
     * An empty string means no tag was stored in that slot; only the first three tags in a session
     * are kept.
     */
    private var firstEartag: String = ""
    private var secondEartag: String = ""
    private var thirdEartag: String = ""

    fun setListener(listener: ParseDataListener?) {
        this.listener = listener
    }

    /**
     * Needs more than 18 bytes. It takes the 12 bytes at indexes 7 to 18, turns their list text
     * through HexUtil, and keeps the text from index 9 onward. A fourth or later call still raises
     * parseCount and replaces eartagData, but stores no slot. A short packet returns an error text
     * that holds the bytes.
     */
    fun parseEartag(eartagBytes: java.util.ArrayList<Byte>): String {
        // The timestamp is taken when the packet is parsed; a Z pattern prints a numeric zone
        // offset such as +0800.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.CHINA)
        val time: String = simpleDateFormat.format(Date(System.currentTimeMillis()))
        if (eartagBytes.size > 18) {
            val etagHex: String = HexUtil.byteStringToString(eartagBytes.subList(7, 19).toString())
            val etag = etagHex.substring(9)
            parseCount += 1
            when (parseCount) {
                1 -> firstEartag = etag // 第1个耳标
                2 -> secondEartag = etag // 第2个耳标
                3 -> thirdEartag = etag // 第3个耳标
            }
            eartagData = EarTagBean(etag, eartagBytes, time)
            return etag
        }
        Log.e(Constant.SMARTBLE_TAG, "Error in data parsing.")
        return "数据错误：$eartagBytes"
    }

    /**
     * Needs more than 14 bytes, but decodes only the 8 bytes at indexes 4 to 11 (IntRange is
     * inclusive) through decodeCaliperCode.
     */
    fun parseEartagId(eartagBytes: java.util.ArrayList<Byte>): String {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.CHINA)
        val time: String = simpleDateFormat.format(Date(System.currentTimeMillis()))
        if (eartagBytes.size > 13) {
            val etag = decodeCaliperCode(eartagBytes.slice(IntRange(4, 11)).toByteArray())
            eartagData = EarTagBean(etag, eartagBytes, time)
            return etag
        }
        Log.e(Constant.SMARTBLE_TAG, "Error in data parsing.")
        return "数据错误：$eartagBytes"
    }

    /**
     * Builds a decimal ID from 8 bytes: a country code from bits 16 to 25, left-padded to at least
     * 3 digits, then a serial number from bit 26 onward, left-padded to 12 digits. For example,
     * country 5 and serial 12345 give "005" + "0000000" + "12345".
     */
    private fun decodeCaliperCode(data: ByteArray): String {
        val src = ByteArray(8)
        System.arraycopy(data, 0, src, 0, 8)
        val list = HexUtil.firstEightBytesToHexList(src)
        // List.toString gives "[a, b, ...]", so the brackets are cut off here and the separators
        // are removed next, which leaves one run of hex.
        val hexText: String = list.toString().substring(1, list.toString().length - 1)
        val hex = hexText.replace(",", "").replace(" ", "")

        // 去除首尾空格: characters at or below the space are trimmed from both ends.
        val trimmedHex = hex.trim { it <= ' ' }

        val binary = HexUtil.hexToBinary(trimmedHex)
        // Ten bits can hold up to 1023, so the country part may be 4 digits; padding only ever
        // adds zeros.
        val countryBits = binary.substring(16, 26)
        val serialBits = binary.substring(26)
        val countryDigits = countryBits.toLong(2).toString()
        val countryCode = StringBuilder(countryDigits)
        if (countryDigits.length < 3) {
            var i = 0
            val padding = 3 - countryDigits.length
            while (i < padding) {
                countryCode.insert(0, "0")
                i++
            }
        }
        val serialNumber = serialBits.toLong(2).toString()
        if (serialNumber.length < 12) {
            var i = 0
            val padding = 12 - serialNumber.length
            while (i < padding) {
                // The zeros go onto the builder before the serial is appended on the next step, so
                // they pad the serial on the left and not the country code.
                countryCode.append("0")
                i++
            }
        }
        countryCode.append(serialNumber)
        return countryCode.toString()
    }

    /**
     * Needs more than 5 bytes. Byte 4 equal to 1 is stored as the open reading, and any other
     * value as the closed reading. It returns byte 4 as a signed Int, or -1 for a short packet.
     */
    fun parseSwitchState(switchBytes: java.util.ArrayList<Byte>): Int {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.CHINA)
        val time: String = simpleDateFormat.format(Date(System.currentTimeMillis()))
        if (switchBytes.size > 5) {
            if (switchBytes.get(4) == 1.toByte()) {
                switchOnData = SwitchBean(1, switchBytes, time)
            } else {
                switchOffData = SwitchBean(0, switchBytes, time)
            }
            return switchBytes.get(4).toInt()
        }
        Log.e(Constant.SMARTBLE_TAG, "Error in data parsing.")
        return -1
    }

    fun parseCaliperResult(resultBytes: java.util.ArrayList<Byte>): String {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.CHINA)
        val time: String = simpleDateFormat.format(Date(System.currentTimeMillis()))
        if (resultBytes.size > 9) {
            // Little-endian 16-bit value. Byte 5 is masked as the low byte, and byte 6 is shifted
            // unmasked, so it keeps its sign. For example, 0x10 and 0x02 give 0x0210 = 528.
            val sp = (resultBytes.get(6).toInt().shl(8)) or (resultBytes.get(5).toInt() and 0xFF)
            val markB = resultBytes.get(7)
            val markC = resultBytes.get(8)

            caliperSpData = ModuleBean(sp, markB.toInt(), markC.toInt(), resultBytes, time)
            // The two marks are printed as signed byte values.
            return "$sp,$markB,$markC"
        }
        Log.e(Constant.SMARTBLE_TAG, "Error in data parsing.")
        return "数据错误：$resultBytes"
    }

    fun parseMagnet(magnetBytes: java.util.ArrayList<Byte>): String {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.CHINA)
        val time: String = simpleDateFormat.format(Date(System.currentTimeMillis()))
        if (magnetBytes.size > 6) {
            // The payload runs from index 5 up to the last byte, which is left out.
            val list = magnetBytes.subList(5, magnetBytes.size - 1).toMutableList()
            val magnetHex = StringBuilder()
            for (i in list.indices) {
                // 2个字节为一组，取出来的原始数据颠倒位置，然后两个字节数据转换为10进制整型数字
                if (i % 2 == 0 && (i != list.size - 1)) {
                    val a = (list.get(i + 1).toInt().shl(8)) or (list.get(i).toInt() and 0xFF)
                    magnetHex.append(a.toString()).append(",")
                }
            }
            magnetData = MagnetBean(magnetHex.toString(), magnetBytes, time)

            // Without the stored auth flag, nothing is saved or reported, but the session is still
            // reset below.
            if (AppInfo.getBooleanValueWithKey(Constant.IS_VALID)) { // 鉴权
                if (NetworkUtils.isNetworkAvailable(Config.CONTEXT)) {
                    if (parseCount > 0) { // 解析到过耳标ID信息
                        // With exactly one tag from parseEartag, the full session is saved and
                        // uploaded; with more than one, the tags are only reported, joined with
                        // "|" in the order they were parsed.
                        if (parseCount == 1) { // 只有一个耳标，保存到数据库
                            if (null != eartagData && null != switchOnData && null != switchOffData && null != caliperSpData && null != magnetData) {
                                saveRecord(
                                    eartagData!!,
                                    switchOnData!!,
                                    switchOffData!!,
                                    caliperSpData!!,
                                    magnetData!!
                                )
                            }
                        } else { // 存在多个耳标，不保存数据到数据库
                            val eartagId = StringBuffer()
                            // 耳标按照解析顺序排列
                            if (!"".contentEquals(firstEartag)) {
                                eartagId.append(firstEartag)
                            }
                            if (!"".contentEquals(secondEartag)) {
                                eartagId.append("|")
                                eartagId.append(secondEartag)
                            }
                            if (!"".contentEquals(thirdEartag)) {
                                eartagId.append("|")
                                eartagId.append(thirdEartag)
                            }
                            // 回调存在多个耳标 提示耳标名称分行
                            if (null != listener) {
                                listener!!.onEarTagParse(eartagId.toString())
                            }
                        }
                    } else {
                        // Reached when no parseEartag call happened, for example when the tag came
                        // from parseEartagId.
                        if (null != eartagData && null != switchOnData && null != switchOffData && null != caliperSpData && null != magnetData) {
                            saveRecord(
                                eartagData!!,
                                switchOnData!!,
                                switchOffData!!,
                                caliperSpData!!,
                                magnetData!!
                            )
                        }
                    }
                } else { // 没用网络
                    // Offline nothing is stored; the listener only gets masked tags, in the same
                    // order and with the same "|" joining as above.
                    if (parseCount > 0) { // 解析到过耳标ID信息
                        if (parseCount == 1) { // 只有一个耳标
                            if (null != listener) {
                                // eartagData is non-null here because parseEartag sets it whenever
                                // it raises parseCount, and reset clears both together.
                                listener!!.onEarTagParse(maskEtag(eartagData!!.earMarkId))
                            }
                        } else {
                            val eartagId = StringBuffer()
                            // 耳标按照解析顺序排列
                            if (!"".contentEquals(firstEartag)) {
                                eartagId.append(maskEtag(firstEartag))
                            }
                            if (!"".contentEquals(secondEartag)) {
                                eartagId.append("|")
                                eartagId.append(maskEtag(secondEartag))
                            }
                            if (!"".contentEquals(thirdEartag)) {
                                eartagId.append("|")
                                eartagId.append(maskEtag(thirdEartag))
                            }
                            // 回调存在多个耳标 提示耳标名称分行
                            if (null != listener) {
                                listener!!.onEarTagParse(eartagId.toString())
                            }
                        }
                    } else {
                        if (null != eartagData) {
                            if (null != listener) {
                                listener!!.onEarTagParse(maskEtag(eartagData!!.earMarkId))
                            }
                        }
                    }
                    Log.e(Constant.SMARTBLE_TAG, "请检查网络")
                }
            } else {
                Log.e(
                    Constant.SMARTBLE_TAG,
                    "ElleDex SmartBle failed to start, please check your APP KEY."
                )
            }
            // 解析完之后，重置相关变量
            reset()
            return magnetHex.toString()
        }
        Log.e(Constant.SMARTBLE_TAG, "Error in data parsing.")
        // 重置相关变量
        reset()
        return "数据错误：$magnetBytes"
    }

    /**
     * Clears all session state back to its start values; listener and caliperRecord are left
     * alone.
     */
    private fun reset() {
        eartagData = null
        switchOnData = null
        switchOffData = null
        caliperSpData = null
        magnetData = null
        parseCount = 0
        firstEartag = ""
        secondEartag = ""
        thirdEartag = ""
    }

    /**
     * 汇总耳标号，耳标读取时间，阀开状态，阀闭状态，模块读数，磁体距离读数，保存到数据库
     * @param eartag 耳标ID，不同的耳标对应的数据不一样
     * @param switchOn 阀门打开信息
     * @param switchOff 阀门关闭信息
     * @param caliperSp 对尺读数
     * @param magnet 磁体读数
     */
    private fun saveRecord(
        eartag: EarTagBean,
        switchOn: SwitchBean,
        switchOff: SwitchBean,
        caliperSp: ModuleBean,
        magnet: MagnetBean
    ) {
        // 保存耳标数据信息
        caliperRecord.etag = eartag.earMarkId
        // The raw packets are stored as their text form next to the parsed values.
        caliperRecord.etagCode = eartag.originData.toString()
        caliperRecord.encryptedEtag = maskEtag(eartag.earMarkId)
        caliperRecord.switchOpen = switchOn.result
        caliperRecord.switchOpenCode = switchOn.originData.toString()
        caliperRecord.switchClose = switchOff.result
        caliperRecord.switchCloseCode = switchOff.originData.toString()
        caliperRecord.caliperResult = caliperSp.isCorrect
        caliperRecord.caliperResultSp = caliperSp.startPoint
        caliperRecord.caliperResultCode = caliperSp.originData.toString()
        caliperRecord.magnetDistance = magnet.parseData
        caliperRecord.magnetDistanceCode = magnet.originData.toString()
        caliperRecord.readingTime = eartag.createDate
        caliperRecord.readerBluetoothName = Config.BLE_NAME
        caliperRecord.readingMac = Config.BLE_MAC
        // 在后台线程保存数据
        // The thread keeps this record and the next save fills a fresh one, so it can't write
        // into a record that is still being inserted.
        val record = caliperRecord
        caliperRecord = CaliperBean()
        Thread {
            // 保存上面的数据到本地数据库
            val dataId = CaliperDao.getDao().saveRecord(record)
            // Upload starts only after the local insert returns a positive ID.
            if (dataId > 0) { // 保存成功后上传数据
                uploadCaliperData()
            }
        }.start()
    }

    /** 处理存在于本地数据表的数据，逐条上传数据到服务器 */
    private fun uploadCaliperData() {
        // Runs on its own thread, apart from the insert thread. Each pass sends every row still
        // marked as not uploaded, so rows left over from earlier runs are retried as well as the
        // new one.
        Thread {
            val count = CaliperDao.getDao().countNotUploaded()
            if (count > 0) {
                val list = CaliperDao.getDao().listNotUploaded() as List<CaliperBean>
                for (item: CaliperBean in list) {
                    // Each row becomes a map of server field names, sent with the row id, which
                    // lets HttpUtils refer to the local record.
                    val map = HashMap<String, Any>()
                    map.put("etag", item.getEtag())
                    map.put("etag_code", item.getEtagCode())
                    map.put("switch_open", item.getSwitchOpen())
                    map.put("switch_open_code", item.switchOpenCode)
                    map.put("switch_close", item.switchClose)
                    map.put("switch_close_code", item.switchCloseCode)
                    map.put("caliper_sp", item.caliperResultSp)
                    map.put("caliper_result", item.caliperResult)
                    map.put("caliper_result_code", item.caliperResultCode)
                    map.put("magnet", item.magnetDistance)
                    map.put("magnet_code", item.magnetDistanceCode)
                    map.put("ble_name", item.readerBluetoothName) // 蓝牙名称
                    map.put("ble_mac", item.readingMac) // 蓝牙mac
                    map.put("collect_time", item.readingTime) // 采集时间
                    map.put("comments", item.encryptedEtag) // 备注，脱敏后的耳标
                    // 上传数据
                    HttpUtils.getInstance().uploadEtagData(item.id, ApiUrls.ETAG_READINGS_URL, map)
                }
            }
        }.start()
    }

    /**
     * Keeps the first 4 characters and everything from index 11 on, and puts 7 asterisks in place
     * of characters 4 to 10, so the length stays the same. The tag must have at least 11
     * characters. For example, "156000000012345" becomes "1560*******2345".
     */
    private fun maskEtag(etag: String): String {
        val pre = etag.substring(0, 4)
        val sub = etag.substring(11)
        val encryptedEtag = StringBuffer()
        encryptedEtag.append(pre).append("*******").append(sub)
        return encryptedEtag.toString()
    }

    companion object {
        /**
         * One shared instance, so readings from separate callers build up in the same session
         * state.
         */
        val instance: DataParseUtils = DataParseUtils()
    }
}

package com.elledex.android.smartble.bean;

/**
 * 卡尺局部数据Bean类
 */
public final class CaliperBean {

    /**
     * Only id has no initializer and starts at 0; the other fields start at "", "[]" or -1 so
     * unset values can be told apart.
     */
    private int id;
    /**
     * 上传状态
     */
    private int isUpload = 0;

    /**
     * 卡尺接口上传标记
     */
    private String etagCode = "";

    //============ 卡尺数据块 ============
    /**
     * 电子耳标ID
     */
    private String etag = "";
    /**
     * 电子耳标ID加密信息
     */
    private String encryptedEtag = "";
    /**
     * 读取时间
     */
    private String readingTime = "";
    /**
     * 读取设备的MAC地址
     */
    private String readingMac = "";
    /**
     * 读取设备的蓝牙设备名
     */
    private String readerBluetoothName = "";
    /**
     * 磁铁位置
     */
    private String magnetDistance = "[]";
    /**
     * 磁铁位置编码
     */
    private String magnetDistanceCode = "[]";
    /**
     * 合拢开始读到数字
     */
    private int switchOpen = -1;
    /**
     * 合拢开始读到的数字的含义
     */
    private String switchOpenCode = "";
    /**
     * 合拢结束读到数字
     */
    private int switchClose = -1;
    /**
     * 合拢结束读到的数字的含义
     */
    private String switchCloseCode = "";
    /**
     * 卡尺结果
     */
    private int caliperResult = -1;
    /**
     * 卡尺结果Sp值
     */
    private int caliperResultSp = -1;
    /**
     * 卡尺结果请求返回code
     */
    private String caliperResultCode = "";

    /**
     * 获取ID
     *
     * @return 卡尺数据ID
     * {@link CaliperBean#id}
     */
    public final int getId() {
        return id;
    }

    /**
     * 设置ID
     *
     * @param id ID信息
     * {@link CaliperBean#id}
     */
    public final void setId(int id) {
        this.id = id;
    }

    /**
     * 获取加密后的完整电子耳标ID
     *
     * @return 完整电子耳标ID
     * {@link CaliperBean#encryptedEtag}
     */
    public final String getEncryptedEtag() {
        return encryptedEtag;
    }

    /**
     * 设置加密后的完整电子耳标ID
     *
     * @param encryptedEtag 完整电子耳标ID信息
     * {@link CaliperBean#encryptedEtag}
     */
    public final void setEncryptedEtag(String encryptedEtag) {
        this.encryptedEtag = encryptedEtag;
    }

    /**
     * 获取上传状态
     *
     * @return 上传状态
     * {@link CaliperBean#isUpload}
     */
    private int isUpload() {
        return isUpload;
    }

    /**
     * 设置上传状态
     *
     * @param upload 上传状态信息
     * {@link CaliperBean#isUpload}
     */
    public final void setUpload(int upload) {
        isUpload = upload;
    }

    /**
     * 获取卡尺接口上传标记code
     *
     * @return 上传标记
     * {@link CaliperBean#etagCode}
     */
    public final String getEtagCode() {
        return etagCode;
    }

    /**
     * 设置卡尺接口上传标记code
     *
     * @param etagCode 上传标记信息
     * {@link CaliperBean#etagCode}
     */
    public final void setEtagCode(String etagCode) {
        this.etagCode = etagCode;
    }

    /**
     * 获取耳标ID
     *
     * @return 耳标ID信息
     * {@link CaliperBean#etag}
     */
    public final String getEtag() {
        return etag;
    }

    /**
     * 设置耳标ID
     *
     * @param etag 耳标ID信息
     * {@link CaliperBean#etag}
     */
    public final void setEtag(String etag) {
        this.etag = etag;
    }

    /**
     * 获取读取耳标的时间
     *
     * @return 读取耳标的时间
     * {@link CaliperBean#readingTime}
     */
    public final String getReadingTime() {
        return readingTime;
    }

    /**
     * 设置读取耳标的时间
     *
     * @param readingTime
     * {@link CaliperBean#readingTime}
     */
    public final void setReadingTime(String readingTime) {
        this.readingTime = readingTime;
    }

    /**
     * 获取读取设备的MAC地址
     *
     * @return 读取设备的MAC地址
     * {@link CaliperBean#readingMac}
     */
    public final String getReadingMac() {
        return readingMac;
    }

    /**
     * 设置读取设备的MAC地址
     *
     * @param readingMac
     * {@link CaliperBean#readingMac}
     */
    public final void setReadingMac(String readingMac) {
        this.readingMac = readingMac;
    }

    /**
     * 获取读取设备的蓝牙设备名
     *
     * @return
     * {@link CaliperBean#readerBluetoothName}
     */
    public final String getReaderBluetoothName() {
        return readerBluetoothName;
    }

    /**
     * 设置读取设备的蓝牙设备名
     *
     * @param readerBluetoothName
     * {@link CaliperBean#readerBluetoothName}
     */
    public final void setReaderBluetoothName(String readerBluetoothName) {
        this.readerBluetoothName = readerBluetoothName;
    }

    /**
     * 获取磁铁位置信息
     *
     * @return 磁铁位置信息
     * {@link CaliperBean#magnetDistance}
     */
    public final String getMagnetDistance() {
        return magnetDistance;
    }

    /**
     * 设置磁铁位置信息
     *
     * @param magnetDistance 磁铁位置信息
     * {@link CaliperBean#magnetDistance}
     */
    public final void setMagnetDistance(String magnetDistance) {
        this.magnetDistance = magnetDistance;
    }

    /**
     * 获取磁铁位置信息编码
     *
     * @return 磁铁位置信息编码
     * {@link CaliperBean#magnetDistanceCode}
     */
    public final String getMagnetDistanceCode() {
        return magnetDistanceCode;
    }

    /**
     * 设置磁铁位置信息编码
     *
     * @param magnetDistanceCode 磁铁位置信息编码
     * {@link CaliperBean#magnetDistanceCode}
     */
    public final void setMagnetDistanceCode(String magnetDistanceCode) {
        this.magnetDistanceCode = magnetDistanceCode;
    }

    /**
     * 获取合拢开始读到数字
     *
     * @return 合拢开始读到数字
     * {@link CaliperBean#switchOpen}
     */
    public final int getSwitchOpen() {
        return switchOpen;
    }

    /**
     * 设置合拢开始读到数字
     *
     * @param switchOpen 合拢开始读到数字
     * {@link CaliperBean#switchOpen}
     */
    public final void setSwitchOpen(int switchOpen) {
        this.switchOpen = switchOpen;
    }

    /**
     * 获取合拢开始读到的数字的含义
     *
     * @return 合拢开始读到的数字的含义
     * {@link CaliperBean#switchOpenCode}
     */
    public final String getSwitchOpenCode() {
        return switchOpenCode;
    }

    /**
     * 设置合拢开始读到的数字的含义
     *
     * @param switchOpenCode 合拢开始读到的数字的含义
     * {@link CaliperBean#switchOpenCode}
     */
    public final void setSwitchOpenCode(String switchOpenCode) {
        this.switchOpenCode = switchOpenCode;
    }

    /**
     * 获取合拢结束读到数字
     *
     * @return 合拢结束读到数字
     * {@link CaliperBean#switchClose}
     */
    public final int getSwitchClose() {
        return switchClose;
    }

    /**
     * 设置合拢结束读到数字
     *
     * @param switchClose 合拢结束读到数字
     * {@link CaliperBean#switchClose}
     */
    public final void setSwitchClose(int switchClose) {
        this.switchClose = switchClose;
    }

    /**
     * 获取合拢结束读到的数字的含义
     *
     * @return 合拢结束读到的数字的含义
     * {@link CaliperBean#switchCloseCode}
     */
    public final String getSwitchCloseCode() {
        return switchCloseCode;
    }

    /**
     * 设置合拢结束读到的数字的含义
     *
     * @param switchCloseCode 合拢结束读到的数字的含义
     * {@link CaliperBean#switchCloseCode}
     */
    public final void setSwitchCloseCode(String switchCloseCode) {
        this.switchCloseCode = switchCloseCode;
    }

    /**
     * 获取卡尺结果
     *
     * @return 卡尺结果
     * {@link CaliperBean#caliperResult}
     */
    public final int getCaliperResult() {
        return caliperResult;
    }

    /**
     * 设置卡尺结果
     *
     * @param caliperResult 卡尺结果
     * {@link CaliperBean#caliperResult}
     */
    public final void setCaliperResult(int caliperResult) {
        this.caliperResult = caliperResult;
    }

    /**
     * 获取卡尺结果Sp值
     *
     * @return 卡尺结果Sp值
     * {@link CaliperBean#caliperResultSp}
     */
    public final int getCaliperResultSp() {
        return caliperResultSp;
    }

    /**
     * 设置卡尺结果Sp值
     *
     * @param caliperResultSp
     * {@link CaliperBean#caliperResultSp}
     */
    public final void setCaliperResultSp(int caliperResultSp) {
        this.caliperResultSp = caliperResultSp;
    }

    /**
     * 获取卡尺结果请求返回code
     *
     * @return
     * {@link CaliperBean#caliperResultCode}
     */
    public final String getCaliperResultCode() {
        return caliperResultCode;
    }

    /**
     * 设置卡尺结果请求返回code
     *
     * @param caliperResultCode
     * {@link CaliperBean#caliperResultCode}
     */
    public final void setCaliperResultCode(String caliperResultCode) {
        this.caliperResultCode = caliperResultCode;
    }

    /**
     * Private and not an override of toString, so string concatenation and logging never use it.
     */
    private String toDebugString() {
        return "CaliperBean{" +
                "id=" + id +
                ", isUpload=" + isUpload +
                ", etagCode='" + etagCode + '\'' +
                ", etag='" + etag + '\'' +
                ", encryptedEtag='" + encryptedEtag + '\'' +
                ", readingTime='" + readingTime + '\'' +
                ", readingMac='" + readingMac + '\'' +
                ", readerBluetoothName='" + readerBluetoothName + '\'' +
                ", magnetDistance='" + magnetDistance + '\'' +
                ", magnetDistanceCode='" + magnetDistanceCode + '\'' +
                ", switchOpen=" + switchOpen +
                ", switchOpenCode='" + switchOpenCode + '\'' +
                ", switchClose=" + switchClose +
                ", switchCloseCode='" + switchCloseCode + '\'' +
                ", caliperResult=" + caliperResult +
                ", caliperResultSp=" + caliperResultSp +
                ", caliperResultCode='" + caliperResultCode + '\'' +
                '}';
    }
}

/*
 * Starts and stops the SDK. init stores the context and app key in Config, starts BleService,
 * opens the eartag database, and then checks the app key: online through a request, offline from
 * the stored result. destroy stops the service through the stored context, so init must run first.
 */
package com.elledex.android.smartble;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elledex.android.smartble.config.Config;
import com.elledex.android.smartble.constant.Constant;
import com.elledex.android.smartble.db.EartagDB;
import com.elledex.android.smartble.http.ApiUrls;
import com.elledex.android.smartble.http.HttpUtils;
import com.elledex.android.smartble.service.BleService;
import com.elledex.android.smartble.utils.AppInfo;
import com.elledex.android.smartble.utils.NetworkUtils;

public class ElleDex {
    public ElleDex() {}

    /**
     * 初始化app,启动蓝牙服务
     *
     * @param context 应用Application的context。不能使用某个具体的Activity,否则可能会发生内存泄漏
     * @param appKey 你的APPKEY
     */
    public static void init(Context context, String appKey) {

        Config.CONTEXT = context;
        Config.APP_KEY = appKey;

        Intent bleServiceIntent = new Intent(Config.CONTEXT, BleService.class);
        Config.CONTEXT.startService(bleServiceIntent);

        //初始化数据库
        EartagDB.init(context);

        //检查APPKEY是否有效
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(context);
        // Online, this method leaves Config.IS_VALID unchanged and hands the check to the org-info
        // request.
        if (isNetworkAvailable) {
            //如果网络畅通,则查看APPKEY是否有效
            HttpUtils.getInstance().requestOrgInfo(ApiUrls.getMyInfoUrl());
        } else {
            //如果网络断开,则查看之前的结果,如果之前APPKEY请求成功,则APPKEY有效
            Config.IS_VALID = AppInfo.getBooleanValueWithKey(Constant.IS_VALID);
            // Offline, the last stored IS_VALID flag decides. A false value only logs an error,
            // and the service started above keeps running.
            if (!Config.IS_VALID) {
                Log.e(Constant.SMARTBLE_TAG, "ElleDex SmartBle failed to start, please check your" +
                        " APP KEY.");
            }
        }

    }

    /**
     * 停止BleService
     */
    public static void destroy() {
        Config.CONTEXT.stopService(new Intent(Config.CONTEXT, BleService.class));
    }
}

package com.elledex.android.smartble.center;

/**
 * 数据中心接口定位器
 */

public final class CenterLocator {
    /**
     * 获取数据中心
     *
     * @return 数据中心单例
     * {@link DataCenter}
     */
    public static DataCenter getDataCenter() {
        // Returns the same DataCenter instance as DataCenter.getInstance().
        return DataCenter.getInstance();
    }

    /**
     * 私有构造，阻止外部实例化
     */
    private CenterLocator() {

    }
}

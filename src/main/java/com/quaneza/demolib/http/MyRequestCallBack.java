package com.quaneza.demolib.http;

/**
 * Like MyRequestCallBackNoCache, plus onCacheSuccued for data read from the cache.
 */
public interface MyRequestCallBack {

    /**
     * 读取缓存数据成功
     *
     * @param cacheJsons 缓存数据
     */
    void onCacheSuccued(String cacheJsons);

    /**
     * 请求网络数据成功
     *
     * @param netJsons 网络数据
     */
    void onSuccess(String netJsons);

    /**
     * 请求网络数据失败
     */
    void onFailure();
}

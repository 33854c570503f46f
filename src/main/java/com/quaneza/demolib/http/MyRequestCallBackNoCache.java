package com.quaneza.demolib.http;

/**
 * onSuccess gets the raw response text. Callers parse it and check status themselves.
 */
public interface MyRequestCallBackNoCache {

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

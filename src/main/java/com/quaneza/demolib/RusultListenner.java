/*
 * Callback through which Census reports a request's or payment's success or failure.
 */
package com.quaneza.demolib;

public interface RusultListenner {
    /**
     * 成功
     */
    void onSuccess();

    /**
     * 失败
     */
    void onFailure();
}

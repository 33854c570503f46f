package com.quaneza.demolib.http;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.File;

/**
 * Download callbacks. Both outcomes receive OkGo's Response wrapping the downloaded File.
 */
public interface MyDownLoadBack {
    /**
     * 成功回调
     *
     * @param response
     */
    void onSuccess(Response<File> response);

    /**
     * 下载进度回调
     *
     * @param progress
     */
    void downloadProgress(Progress progress);

    /**
     * 失败回调
     *
     * @param response
     */
    void onError(Response<File> response);
}

package com.gallazo.band.http;

/**
 * 请求接口
 *
 * @ClassName RequestTaskInterface
 */

public interface RequestTaskInterface {
    /**
     * Callback that receives a request task's string result after it runs.
     */
    void postExecute(String s);
}

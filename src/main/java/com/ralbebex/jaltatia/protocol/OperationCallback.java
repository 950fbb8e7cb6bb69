/*
 * Receives the outcome of one asynchronous controller operation as an OperationResponse.
 */
package com.ralbebex.jaltatia.protocol;

/**
 * 异步操作结果回调
 */
public interface OperationCallback {
    void onResult(OperationResponse response);
}

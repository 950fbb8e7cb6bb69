package com.lanlarex.tiyatir.helper;

/**
 * One-shot result callback, e.g. for a media's play config.
 */
public interface SPCallback<T> {
    /**
     * SPApi calls this on the main thread. data is null when the reply has no data field.
     */
    void onSuccess(T data);
}

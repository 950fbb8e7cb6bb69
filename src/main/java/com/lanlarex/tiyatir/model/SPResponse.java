/*
 * Holds a reply's data object with rc, msg, socket_tag and order_id, plus listener interfaces for
 * a response or a Boolean result.
 */
package com.lanlarex.tiyatir.model;

public class SPResponse{
    public interface Listener{
        void onResponse(SPResponse response);
    }

    public interface BooleanCallback{
        void onComplete(Boolean result);
    }

    public Object data;
    public int rc;
    public int socket_tag;
    public String msg;
    public String order_id;
}

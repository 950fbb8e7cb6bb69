/*
 * HashMap of request parameters, with a static build for the first pair and a chainable add for
 * the rest.
 */
package com.lanlarex.tiyatir.model;

import java.util.HashMap;

public class SPParam extends HashMap<String, Object> {
    public static SPParam build(String key, Object obj) {
    	SPParam ret = new SPParam();
    	ret.put(key, obj);
        return ret;
    }
    
    public SPParam add(String key, Object obj) {
        this.put(key, obj);
        return this;
    }
}

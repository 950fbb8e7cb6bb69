/*
 * Message pairing a MessageType with an info map, which is either passed in directly or built from
 * alternating key and value arguments.
 */
package com.lanlarex.tiyatir.model;

import com.lanlarex.tiyatir.general.SPConstant;

import java.util.HashMap;

public class SPMessage {

	public SPConstant.MessageType type;
	public HashMap<Object, Object> info;

	public SPMessage() {
    }

	public SPMessage(SPConstant.MessageType type, HashMap<Object, Object> info) {
		this.type = type;
		this.info = info;
	}

	public SPMessage(SPConstant.MessageType type, Object... params) {
		this.type = type;
		this.info = new HashMap<>();
		// Steps by two, so an odd argument count throws on the last key.
		for (int i = 0; i < params.length; i += 2) {
			info.put(params[i], params[i + 1]);
		}
	}
}

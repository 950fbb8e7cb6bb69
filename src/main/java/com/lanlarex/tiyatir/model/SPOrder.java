/*
 * Order view model whose params and options arrive as untyped objects. getParam and getOptions
 * convert Gson maps into the typed Param and Option by serializing and parsing them again, and
 * getIconUrl builds an image URL from the option icon.
 */
package com.lanlarex.tiyatir.model;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

public class SPOrder extends SPViewModel {
	public String callback;
	public Object options;
	public Object params;
	public String created_at;
	public int type;
	public String order_id;
	public String method_id;
	public int amount;
	public int state;
	public String title;

	public class Param {
		public int video_id;
		public int movie_id;
		public int user_id;
		public int book_id;
		public int episode_id;
		public int channel_id;
		public int album_id;
	}

	public Param getParam() {
		// Params that are not a map, including null, give a Param with every id set to 0.
		if (params instanceof LinkedTreeMap) {
			String json = new Gson().toJson(params);
			return new Gson().fromJson(json, new TypeToken<Param>() {}.getType());
		}
		return new Param();
	}

	public Option getOptions() {
		if (options instanceof LinkedTreeMap) {
			String json = new Gson().toJson(options);
			return new Gson().fromJson(json, new TypeToken<Option>() {}.getType());
		}
		return null;
	}

	public class Option {
		public String icon;
		public String buyer_name;
	}

	public String getIconUrl(String size) {
		Option option = getOptions();
		if (option != null) {
			// The icon path and the size are joined with "!", so icon "a.jpg" and size "100" end
			// in "a.jpg!100". Without options, a fixed default image path is used.
			return "https://static-cdn.app.example/" + option.icon + "!" + size;
		}
		return "https://static-cdn.app.example/image/user-avatar/12b18ff2-00c2-fef2-21ef-3724786cf488.jpg!" + size;
	}
}

/*
 * Movie view model with episode and download fields, share links that carry the current user id,
 * fixed like messages and the model name "movie@movie". getTable exposes the Table storage
 * interface from the application database.
 */
package com.lanlarex.tiyatir.model;

import com.lanlarex.tiyatir.R;
import com.lanlarex.tiyatir.general.SPApplication;
import com.lanlarex.tiyatir.helper.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class SPMovie extends SPViewModel {
	public String info;
	public String preview_url;
	public ArrayList<SPCategory> category;
	public boolean local = false;
	public boolean active;
	public int downloadOrder;
	public int total_episode;
	public int updated_episode;
	public String last_episode_title;
	public int last_episode_id;
	public int score;
	public int is_short;
    public ArrayList<SPEpisode> episodes;

	public String getShareLink() {
		return "https://www.app.example/movie/movie?id=" + id + "&from=" + SPUtils.getUserId();
	}

	@Override
	public String getShareWebLink() {
		return super.getShareWebLink() + "invite-download?referer_id=" + SPUtils.getUserId();
	}

	/**
	 * SPMovieTable_Impl in this package is a Room-backed implementation of Table.
	 */
	public static Table getTable() {
		return SPApplication.database.movieTable();
	}
	
	@Override
	public int[] getLikeMsg() {
		// Two string resources: the saved message first and the removed message second.
		return new int[]{R.string.saved_to_list, R.string.removed_from_list};
	}
	
	@Override
	public String getModelName() {
		return "movie@movie";
	}

	public interface Table {
		SPMovie exist(int id);

		void createOrUpdate(SPMovie... movie);

		List<SPMovie> downloaded();
	}
}

/*
 * Groups what a movie player screen needs: its fragment, play configuration, player manager, movie
 * and play index.
 */
package com.lanlarex.tiyatir.model;

import com.lanlarex.tiyatir.fragment.movie.SPMoviePlayerFragment;
import com.lanlarex.tiyatir.helper.SPPlayerManager;

public class SPMoviePlayerMetaModel extends SPViewModel {
	public SPMoviePlayerFragment fragment;
	public SPPlayConfig playConfig;
	public SPPlayerManager manager;
	public SPMovie movie;
	public int playIndex;
}

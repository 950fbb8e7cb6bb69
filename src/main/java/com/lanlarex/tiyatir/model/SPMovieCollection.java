/*
 * View model for a movie list, identified by the model name "movie@list".
 */
package com.lanlarex.tiyatir.model;

public class SPMovieCollection extends SPViewModel {
	@Override
	public String getModelName() {
		return "movie@list";
	}
}

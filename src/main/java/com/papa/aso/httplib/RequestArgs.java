package com.papa.aso.httplib;

/** The arguments of a config request: the game asked about and the app's ad channel. */
public class RequestArgs {
	private String game_id;
	private String ad;

	public RequestArgs(String gameId, String ad) {
		this.game_id = gameId;
		this.ad = ad;
	}
}

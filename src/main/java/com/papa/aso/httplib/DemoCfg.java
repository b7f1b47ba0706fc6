package com.papa.aso.httplib;

/** How many free starts a game gets on its first launch. */
public class DemoCfg {
	private String game_id;
	private int start_up;

	public String getGame_id() {
		return game_id;
	}

	public int getStart_up() {
		return start_up;
	}
}

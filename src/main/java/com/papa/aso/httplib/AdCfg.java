package com.papa.aso.httplib;

/** Whether a game shows its ad buttons: ad_switch "1" shows them. */
public class AdCfg {
	private String game_id;
	private String ad_switch;

	public String getGame_id() {
		return game_id;
	}

	public String getAd_switch() {
		return ad_switch;
	}
}

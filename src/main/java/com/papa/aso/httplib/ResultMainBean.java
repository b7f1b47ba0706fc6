package com.papa.aso.httplib;

/** The config server's reply, read from JSON: messages.data holds the ad and demo settings. */
public class ResultMainBean {
	private ResultMessageBean messages;

	public ResultMessageBean getMessages() {
		return messages;
	}
}

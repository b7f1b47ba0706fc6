/*
 * The reply's messages object; its data field holds ConfigData.
 */
package com.papa.aso.httplib;

public class ResultMessageBean {
	private ConfigData data;

	public ConfigData getData() {
		return data;
	}
}

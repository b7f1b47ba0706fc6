/*
 * Reply data read by Gson: per-game ad switch and demo start-up lists.
 */
package com.papa.aso.httplib;

import java.util.List;

public class ConfigData {
	private List<AdCfg> ad_cfg;
	private List<DemoCfg> demo_cfg;

	public List<AdCfg> getAd_cfg() {
		return ad_cfg;
	}

	public List<DemoCfg> getDemo_cfg() {
		return demo_cfg;
	}
}

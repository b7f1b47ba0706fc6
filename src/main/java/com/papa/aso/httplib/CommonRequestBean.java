package com.papa.aso.httplib;

/** The body of a config request, sent as JSON under the field names below. */
public class CommonRequestBean {
	private String deviceid;
	private CommonRequestMessage messages;
	private String requesttype;
	private String sign;
	private String version;

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public void setMessages(CommonRequestMessage messages) {
		this.messages = messages;
	}

	public void setRequesttype(String requesttype) {
		this.requesttype = requesttype;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}

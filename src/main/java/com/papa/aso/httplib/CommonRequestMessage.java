/*
 * A config request's messages object: RequestArgs plus a model type.
 */
package com.papa.aso.httplib;

public class CommonRequestMessage {
	private RequestArgs args;
	private String modeltype;

	public void setArgs(RequestArgs args) {
		this.args = args;
	}

	public void setModeltype(String modeltype) {
		this.modeltype = modeltype;
	}
}

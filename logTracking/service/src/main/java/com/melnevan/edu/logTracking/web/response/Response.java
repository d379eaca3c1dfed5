package com.melnevan.edu.logTracking.web.response;

/**
 * The reply of the service, written to JSON as {"msg": ..., "data": ...}.
 */
public class Response {

	private final String msg;

	private final String data;

	public Response(String msg, String data) {
		this.msg = msg;
		this.data = data;
	}

	public String getMsg() {
		return msg;
	}

	public String getData() {
		return data;
	}
}

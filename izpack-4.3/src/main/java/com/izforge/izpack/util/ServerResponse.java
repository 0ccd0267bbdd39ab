package com.izforge.izpack.util;

/**
 * The registration server's JSON reply: whether the request succeeded and its message.
 */
public class ServerResponse {
	/**
	 * isStatus follows the boolean getter convention, so the bean property is named status.
	 */
	private boolean status;
	private String message;

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}

/*
 * Carries a VAST error code with an optional description, message and HTTP status. fromErrorCode
 * fills the code and description from a VastErrorCode, and the public setters return the same
 * object so calls can be chained.
 */
package com.jalnelin.ads.vast;

import com.jalnelin.core.VastErrorCode;

public class VastError {

	private int code;

	private String description;

	private String message;

	/**
	 * Stays -1 unless an HTTP status is set, which the loader does only when a network response
	 * exists.
	 */
	private int statusCode = -1;

	public VastError(int code) {
		this.code = code;
	}

	public static VastError fromCode(int code) {
		return new VastError(code);
	}

	public static VastError fromErrorCode(VastErrorCode code) {
		VastError error = VastError.fromCode(code.getCode()).setDescription(
				code.getMessage());
		return error;
	}

	private VastError setDescription(String description) {
		this.description = description;
		return this;
	}

	public int getCode() {
		return code;
	}

	public VastError setMessage(String message) {
		this.message = message;
		return this;
	}

	public VastError setDetails(String details) {
		return setMessage(details);
	}

	public VastError setStatusCode(int statusCode) {
		this.statusCode = statusCode;
		return this;
	}

	public String getMessage() {
		return message;
	}

	public int getStatusCode() {
		return statusCode;
	}

	@Override
	public String toString() {
		return "VAST_ERROR: " + code + ";" + description + ";" + message;
	}

}

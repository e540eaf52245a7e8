/*
 * Checked exception with an optional message; Settings catches it when reading the login password.
 */
package com.obbemex.videolocker10;

public class ResultErrorException extends Exception {

	private static final long serialVersionUID = 1L;

	public ResultErrorException() {
	}

	public ResultErrorException(String msg) {
		super(msg);
	}

}

package com.tormelin.changdulib.parser.ndb;

/**
 * Thrown when an NDB file holds a marker, type or length that the format does not allow.
 * Unchecked, so the layer factories can throw it without declaring it.
 */
public class InvalidFormatException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public InvalidFormatException() {
		super();
	}

	public InvalidFormatException(String message) {
		super(message);
	}
}

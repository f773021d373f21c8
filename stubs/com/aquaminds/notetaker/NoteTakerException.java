// Stand-in for the host program's API, written from DBQuery's calls.
package com.aquaminds.notetaker;

/** Thrown where the host can't do what is asked, e.g. no entry holds a component. */
public class NoteTakerException extends Exception {
	public NoteTakerException(String message) {
		super(message);
	}
}

// Stand-in for the host program's API, written from DBQuery's calls.
package com.aquaminds.notetaker;

/** A notebook command: 1 save, 10 cut, 11 copy, 12 paste, 13 select all. */
public class NTEvent {
	private final int type;

	public NTEvent(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}

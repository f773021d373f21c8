// Stand-in for the host program's API, written from DBQuery's calls.
package com.aquaminds.notetaker;

import java.awt.Component;

/** Receives the notebook's commands for a component; does nothing until overridden. */
public class NTNotebookEventAdapter {
	public NTNotebookEventAdapter(Component component) {
	}

	public void notebookEvent(NTEvent event) {
	}
}

// Stand-in for the host program's page, written from DBQuery's calls.
package com.aquaminds.notetaker;

import java.awt.Color;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/** A page of entries, each child shown under its parent. */
public class NTPage extends JPanel {
	private final NTNotebook notebook;

	NTPage(NTNotebook notebook) {
		this.notebook = notebook;
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBackground(Color.WHITE);
	}

	public NTNotebook getNotebook() {
		return notebook;
	}

	/** Adds a new entry after the last one under parent, or at the end where parent is null. */
	public NTEntry createEntry(NTEntry parent) {
		NTEntry entry = new NTEntry(this, parent);
		int index = getComponentCount();
		if (parent != null) {
			NTEntry last = parent;
			while (!last.children.isEmpty()) {
				last = last.children.get(last.children.size() - 1);
			}
			index = getComponentZOrder(last) + 1;
			parent.children.add(entry);
		}
		add(entry, index);
		revalidate();
		return entry;
	}

	public void deleteEntries(NTEntry[] entries) {
		for (NTEntry entry : entries) {
			remove(entry);
			if (entry.parent != null) {
				entry.parent.children.remove(entry);
			}
		}
		revalidate();
		repaint();
	}

	/** Shows in the window's title that the page has changed. */
	public void setEdited() {
		if (!notebook.getTitle().endsWith(" *")) {
			notebook.setTitle(notebook.getTitle() + " *");
		}
	}
}

// Stand-in for the host program's entry, written from DBQuery's calls.
package com.aquaminds.notetaker;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;

/** An entry of a page: a line of text and below it any component added, such as an applet, indented under its parent. */
public class NTEntry extends JPanel {
	public final JTextPane text = new JTextPane();
	private final NTPage page;
	final NTEntry parent;
	final List<NTEntry> children = new ArrayList<>();

	NTEntry(NTPage page, NTEntry parent) {
		super(new BorderLayout());
		this.page = page;
		this.parent = parent;
		int level = 0;
		for (NTEntry e = parent; e != null; e = e.parent) {
			level++;
		}
		setBorder(BorderFactory.createEmptyBorder(2, 4 + 24 * level, 2, 4));
		setOpaque(false);
		text.setOpaque(false);
		text.setEditable(false);
		text.setFont(page.getNotebook().getEntryFont());
		add(text, BorderLayout.NORTH);
	}

	/** The entry that holds the component. */
	public static NTEntry getHostEntry(Component component) throws NoteTakerException {
		NTEntry entry = (NTEntry) SwingUtilities.getAncestorOfClass(NTEntry.class, component);
		if (entry == null) {
			throw new NoteTakerException("No entry holds " + component.getName());
		}
		return entry;
	}

	public NTPage getPage() {
		return page;
	}

	public NTEntry[] getChildEntries() {
		return children.toArray(new NTEntry[0]);
	}

	public void setText(String string) {
		text.setText(string);
	}

	public void setBold(boolean bold) {
		StyleConstants.setBold(text.getStyle(StyleContext.DEFAULT_STYLE), bold);
	}

	/** Tab stops at these distances in points, the last one repeating. */
	public void setTabIntervals(float[] intervals) {
		TabStop[] stops = new TabStop[20];
		float x = 0;
		for (int i = 0; i < stops.length; i++) {
			x += intervals[Math.min(i, intervals.length - 1)];
			stops[i] = new TabStop(x);
		}
		StyleConstants.setTabSet(text.getStyle(StyleContext.DEFAULT_STYLE), new TabSet(stops));
	}

	public Dimension getMaximumSize() {
		return new Dimension(Integer.MAX_VALUE, getPreferredSize().height);
	}
}

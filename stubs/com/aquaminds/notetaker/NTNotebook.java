// Stand-in for the host program's notebook window, written from DBQuery's calls.
package com.aquaminds.notetaker;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;

/** A window with one page, and the commands that it sends its listeners. */
public class NTNotebook extends JFrame {
	private final List<NTNotebookEventAdapter> listeners = new ArrayList<>();
	public final NTPage page = new NTPage(this);

	public NTNotebook(String title) {
		super(title);
		JMenuBar bar = new JMenuBar();
		JMenu file = bar.add(new JMenu("File"));
		JMenu edit = bar.add(new JMenu("Edit"));
		command(file, "Save", 1);
		command(edit, "Cut", 10);
		command(edit, "Copy", 11);
		command(edit, "Paste", 12);
		command(edit, "Select All", 13);
		bar.add(new JMenu("Page")).add("Background Colour...").addActionListener(e -> {
			Color color = JColorChooser.showDialog(this, "Page Colour", page.getBackground());
			if (color != null) {
				page.setBackground(color);
			}
		});
		setJMenuBar(bar);
		add(new JScrollPane(page));
		setDefaultCloseOperation(EXIT_ON_CLOSE);
	}

	private void command(JMenu menu, String name, int type) {
		menu.add(name).addActionListener(e -> sendEvent(type));
	}

	/** Sends each listener an event of this type. */
	public void sendEvent(int type) {
		NTEvent event = new NTEvent(type);
		for (NTNotebookEventAdapter listener : listeners) {
			listener.notebookEvent(event);
		}
	}

	public Font getEntryFont() {
		return new Font(Font.SERIF, Font.PLAIN, 14);
	}

	public void addNotebookEventListener(NTNotebookEventAdapter listener) {
		listeners.add(listener);
	}
}

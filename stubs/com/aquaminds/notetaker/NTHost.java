// Stand-in for the host program's start, written from DBQuery's calls.
package com.aquaminds.notetaker;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.SwingUtilities;

/**
 * Opens a notebook window with one page, and in an entry of it the applet.
 * The applet's streams are kept as files in a folder.
 */
public class NTHost implements AppletStub, AppletContext {
	public final NTNotebook notebook = new NTNotebook("Notebook");
	public final NTEntry entry = notebook.page.createEntry(null);
	public final Applet applet;
	private final File folder;

	/** Call on the event dispatch thread. */
	public NTHost(String appletClass, File folder) throws ReflectiveOperationException {
		this.folder = folder;
		applet = (Applet) Class.forName(appletClass).getDeclaredConstructor().newInstance();
		applet.setStub(this);
		entry.add(applet);
		applet.init();
		applet.start();
		notebook.setSize(800, 600);
		notebook.setVisible(true);
	}

	/** Starts the applet named by the first argument, DBQuery by default; streams go to the folder "streams". */
	public static void main(String[] args) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			try {
				new NTHost(args.length > 0 ? args[0] : "DBQuery", new File("streams"));
			} catch (ReflectiveOperationException ex) {
				throw new RuntimeException(ex);
			}
		});
	}

	public boolean isActive() {
		return applet.isShowing();
	}

	public URL getDocumentBase() {
		return getCodeBase();
	}

	public URL getCodeBase() {
		try {
			return folder.getAbsoluteFile().toURI().toURL();
		} catch (MalformedURLException ex) {
			throw new IllegalStateException(ex);
		}
	}

	public String getParameter(String name) {
		// Every parameter is null in this stub, where a browser gives the values from the applet's
		// HTML tag.
		return null;
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public void appletResize(int width, int height) {
		applet.setSize(width, height);
	}

	public AudioClip getAudioClip(URL url) {
		return Applet.newAudioClip(url);
	}

	public Image getImage(URL url) {
		return applet.getToolkit().getImage(url);
	}

	public Applet getApplet(String name) {
		return name.equals(applet.getName()) ? applet : null;
	}

	public Enumeration<Applet> getApplets() {
		return Collections.enumeration(Collections.singleton(applet));
	}

	public void showDocument(URL url) {
	}

	public void showDocument(URL url, String target) {
	}

	/**
	 * Prints to standard output, where a browser shows the text in its status line.
	 */
	public void showStatus(String status) {
		System.out.println(status);
	}

	/**
	 * Streams are written as files, so unlike an AppletContext that holds them in memory, they
	 * outlast this host and a later one on the same folder reads them.
	 */
	public void setStream(String key, InputStream stream) throws IOException {
		folder.mkdirs();
		Files.copy(stream, new File(folder, key).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	public InputStream getStream(String key) {
		try {
			return new FileInputStream(new File(folder, key));
		} catch (IOException ex) {
			return null;
		}
	}

	public Iterator<String> getStreamKeys() {
		String[] keys = folder.list();
		return Arrays.asList(keys == null ? new String[0] : keys).iterator();
	}
}

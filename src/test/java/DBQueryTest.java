/*
 * Each test starts DBQuery inside an NTHost on the event dispatch thread, fills its fields, then
 * calls run or sends notebook commands, and checks the resulting child entries, status text, title
 * or saved fields. Hosts keep their streams in a JUnit temporary folder, so a second host on the
 * same folder reads what the first one saved. The query tests need the MySQL demo database
 * running, with an animals table in which only Bella (4 legs) and Charlotte (8 legs) have more
 * than two legs.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aquaminds.notetaker.NTEntry;
import com.aquaminds.notetaker.NTHost;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Window;
import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.function.Function;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleConstants;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives DBQuery hosted by the host stand-in, against the demo database that .ci/run loads. */
class DBQueryTest {
	/**
	 * Tests that connect need a MySQL server listening on the local port 3306.
	 */
	static final String URL = "jdbc:mysql://127.0.0.1:3306/NoteTakerDemo";
	/**
	 * A fresh folder for each test, so streams saved in one test never reach another.
	 */
	@TempDir
	File folder;

	interface Task {
		void run() throws Exception;
	}

	/**
	 * A Runnable cannot throw checked exceptions, so a failure is caught on the event thread, kept
	 * in the one-element array and rethrown here on the test thread; errors such as failed
	 * assertions are not caught and reach the caller wrapped by invokeAndWait.
	 */
	static void edt(Task task) throws Exception {
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				task.run();
			} catch (Exception ex) {
				failure[0] = ex;
			}
		});
		if (failure[0] != null) {
			throw failure[0];
		}
	}

	/**
	 * NTHost's constructor must run on the event dispatch thread, and the array carries the new
	 * host out of the lambda.
	 */
	static NTHost host(File streams) throws Exception {
		NTHost[] host = new NTHost[1];
		edt(() -> host[0] = new NTHost("DBQuery", streams));
		return host[0];
	}

	/**
	 * Reads the attributes of the first character, so one styled run covering the whole line is
	 * enough to tell a bold header from a plain row.
	 */
	static boolean bold(NTEntry entry) {
		return StyleConstants.isBold(entry.text.getStyledDocument().getCharacterElement(0).getAttributes());
	}

	@Test
	void runShowsHeaderAndRowsUnderHostEntryAndReplacesThem() throws Exception {
		NTHost host = host(folder);
		DBQuery query = (DBQuery) host.applet;
		edt(() -> {
			query.urlField.setText(URL);
			query.queryField.setText("select name, legs from animals where legs > 2 order by name");
			// The second run must replace the first one's rows, not append to them: afterwards
			// there are still 3 children, and the page holds 4 components (the host entry, the
			// header and 2 rows).
			query.run();
			query.run();
		});
		NTEntry[] entries = host.entry.getChildEntries();
		assertEquals(3, entries.length);
		assertEquals(4, host.notebook.page.getComponentCount());
		assertEquals("name\tlegs", entries[0].text.getText());
		assertTrue(bold(entries[0]));
		assertEquals("Bella\t4", entries[1].text.getText());
		assertFalse(bold(entries[1]));
		assertEquals("Charlotte\t8", entries[2].text.getText());
		assertEquals("2 rows found", query.statusField.getText());
	}

	@Test
	void saveStoresFieldsAndNewStartRestoresThem() throws Exception {
		NTHost host = host(folder);
		DBQuery query = (DBQuery) host.applet;
		edt(() -> {
			query.urlField.setText(URL);
			query.nameField.setText("someone");
			query.passwordField.setText("secret");
			query.queryField.setText("select 1");
			query.splitPane.setDividerLocation(30);
			// Command 1 is Save in the notebook's File menu.
			host.notebook.sendEvent(1);
		});
		// A new host on the same folder starts a new DBQuery, which restores the fields from the
		// streams just saved.
		DBQuery again = (DBQuery) host(folder).applet;
		assertEquals(URL, again.urlField.getText());
		assertEquals("someone", again.nameField.getText());
		assertEquals("secret", new String(again.passwordField.getPassword()));
		assertEquals("select 1", again.queryField.getText());
		assertEquals(30, again.splitPane.getDividerLocation());
	}

	@Test
	void notebookCutCopyPasteAndSelectAllActOnQuery() throws Exception {
		NTHost host = host(folder);
		JTextComponent field = ((DBQuery) host.applet).queryField;
		edt(() -> {
			field.setText("select 1");
			// The codes are those of the Edit menu: 13 select all, 11 copy, 12 paste and 10 cut;
			// copy then paste restores the cleared text, and cut empties the field.
			host.notebook.sendEvent(13);
			assertEquals("select 1", field.getSelectedText());
			host.notebook.sendEvent(11);
			field.setText("");
			host.notebook.sendEvent(12);
			assertEquals("select 1", field.getText());
			field.setText("select 2");
			host.notebook.sendEvent(13);
			host.notebook.sendEvent(10);
			assertEquals("", field.getText());
			host.notebook.sendEvent(12);
			assertEquals("select 2", field.getText());
		});
	}

	@Test
	void typingInQueryNameOrPasswordMarksPageEdited() throws Exception {
		// A fresh host is made for each field, so the title starts without the " *" that setEdited
		// adds.
		List<Function<DBQuery, JTextComponent>> fields = List.of(q -> q.queryField, q -> q.nameField, q -> q.passwordField);
		for (Function<DBQuery, JTextComponent> field : fields) {
			NTHost host = host(folder);
			assertFalse(host.notebook.getTitle().endsWith("*"));
			edt(() -> field.apply((DBQuery) host.applet).replaceSelection("x"));
			assertTrue(host.notebook.getTitle().endsWith("*"));
		}
	}

	@Test
	void toolbarFollowsPageBackground() throws Exception {
		NTHost host = host(folder);
		DBQuery query = (DBQuery) host.applet;
		assertEquals(host.notebook.page.getBackground(), query.toolbar.getBackground());
		// The toolbar must follow later background changes, not just copy the colour at start.
		edt(() -> host.notebook.page.setBackground(Color.YELLOW));
		assertEquals(Color.YELLOW, query.toolbar.getBackground());
	}

	@Test
	void withoutHostEntryStartRestoresFromAppletDataUnderCodeBase() throws Exception {
		// This host saves under folder/data; the bare applet below gets the code base folder and
		// appletData "data/", so it reads the same place.
		NTHost host = host(new File(folder, "data"));
		edt(() -> {
			((DBQuery) host.applet).queryField.setText("select 2");
			host.notebook.sendEvent(1);
		});
		DBQuery applet = new DBQuery();
		// An applet with no NTEntry ancestor cannot find a host entry, so it must fall back to the
		// appletData parameter.
		applet.setStub(new AppletStub() {
			public boolean isActive() {
				return true;
			}

			public URL getDocumentBase() {
				return getCodeBase();
			}

			public URL getCodeBase() {
				try {
					return folder.toURI().toURL();
				} catch (Exception ex) {
					throw new IllegalStateException(ex);
				}
			}

			public String getParameter(String name) {
				return name.equals("appletData") ? "data/" : null;
			}

			public AppletContext getAppletContext() {
				return null;
			}

			public void appletResize(int width, int height) {
			}
		});
		edt(() -> {
			applet.init();
			applet.start();
		});
		assertEquals("select 2", applet.queryField.getText());
	}

	@Test
	void queryWithSqlErrorLeavesServerMessageInStatus() throws Exception {
		DBQuery query = (DBQuery) host(folder).applet;
		edt(() -> {
			query.urlField.setText(URL);
			query.queryField.setText("select * from nosuch");
			query.run();
		});
		// The expected text is the MySQL server's own error message.
		assertEquals("Table 'NoteTakerDemo.nosuch' doesn't exist", query.statusField.getText());
	}

	@Test
	void failedConnectionSetsStatusAndShowsDialog() throws Exception {
		DBQuery query = (DBQuery) host(folder).applet;
		edt(() -> {
			query.urlField.setText(URL);
			query.passwordField.setText("wrong");
		});
		// invokeLater rather than edt, because run blocks while its modal dialog is open, so
		// waiting for it here would never return.
		SwingUtilities.invokeLater(query::run);
		JDialog dialog = null;
		// Polls up to 200 times, 50 ms apart, about 10 seconds in all, for a showing dialog.
		for (int i = 0; i < 200 && dialog == null; i++) {
			Thread.sleep(50);
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					dialog = (JDialog) window;
				}
			}
		}
		// The JOptionPane is the first component of the dialog's content pane.
		JOptionPane pane = (JOptionPane) dialog.getContentPane().getComponent(0);
		assertTrue(pane.getMessage().toString().startsWith("Cannot connect to " + URL));
		edt(dialog::dispose);
		// Read on the event thread after the dialog is disposed, once run has finished and set the
		// status.
		edt(() -> assertEquals("Connection to " + URL + " failed", query.statusField.getText()));
	}
}

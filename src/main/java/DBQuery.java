/*
 * A Swing applet that takes a JDBC URL, user name, password and SQL text, runs the SQL over a
 * read-only connection, and writes the result as tab-separated child entries under the notebook
 * entry that hosts it. initGUI builds the toolbar, query area and status area, wires the Run
 * button to run, and wires edits in the four input fields to setEdited. On its first call only,
 * start attaches to the host entry and page and then restores saved field values. The connection
 * and the credentials used to open it persist between runs, so an unchanged configuration reuses
 * the open connection. save and restore share one binary layout: an int version, four UTF strings
 * and an int divider position.
 */
import com.aquaminds.notetaker.NTEntry;
import com.aquaminds.notetaker.NTEvent;
import com.aquaminds.notetaker.NTNotebookEventAdapter;
import com.aquaminds.notetaker.NTPage;
import com.aquaminds.notetaker.NoteTakerException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.BevelBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This class extends JApplet, but it can be run within
 * a NoteTaker page entry as well. It runs SQL queries against a MySQL
 * database and shows the result as child entries of its host entry.
 */
public class DBQuery extends JApplet {
	JTextField urlField;
	JTextField nameField;
	JPasswordField passwordField;
	JTextArea queryField;
	JTextArea statusField;
	JSplitPane splitPane;
	JButton executeButton;
	JToolBar toolbar;
	/**
	 * hostEntry and hostPage stay null when no host is found; run then refuses to work, setEdited
	 * does nothing, and getInputStream looks beside the code base first.
	 */
	NTEntry hostEntry;
	NTPage hostPage;
	/**
	 * Set by start after the first connect-and-restore, so later start calls do not register the
	 * notebook listeners again or overwrite current edits with saved data.
	 */
	boolean restored;
	private static Color toolbarBackground = new Color(224, 224, 224);
	/**
	 * Shared by setSize, getPreferredSize and the divider computation in initGUI.
	 */
	private static Dimension preferredSize = new Dimension(600, 120);
	/**
	 * Kept open between runs; dbURL, dbName and dbPassword record what it was opened with, so run
	 * can tell whether the fields have changed since.
	 */
	Connection connection;
	String dbURL;
	String dbName;
	String dbPassword;
	
	public void initGUI() {
		//Initialize look and feel
		String laf = UIManager.getSystemLookAndFeelClassName();
		// A failure to install the system look and feel is only logged, and the GUI is still built
		// with whatever look and feel is current.
		try {
			UIManager.setLookAndFeel(laf);
		} catch (UnsupportedLookAndFeelException exc) {
			System.err.println("Warning: UnsupportedLookAndFeel: " + laf);
		} catch (Exception exc) {
			System.err.println("Error loading " + laf + ": " + exc);
		}
		
        setSize(preferredSize);
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.setPreferredSize(new Dimension(1000, 1000)); 
        contentPane.setSize(new Dimension(1000, 1000)); 
		
        Font font = new Font("Lucida Grande", Font.PLAIN, 11);

        toolbar = new JToolBar();
        toolbar.setFloatable(false);
        toolbar.setBackground(toolbarBackground);
        
        JLabel label = new JLabel("MySQL URL: ");
        label.setFont(font);
		toolbar.add(label);
        
        urlField = new JTextField();
        urlField.setFont(font);
        urlField.setText("jdbc:mysql://203.0.113.10:33306/NoteTakerDemo");
        urlField.setToolTipText("MySQL server URL (demo server: \"jdbc:mysql://203.0.113.10:33306/NoteTakerDemo\")");
        toolbar.add(urlField);

        toolbar.addSeparator(new Dimension(4, 8));

        label = new JLabel("Name: ");
        label.setFont(font);
		toolbar.add(label);

        nameField = new JTextField();
        nameField.setFont(font);
        nameField.setText("demouser");
        nameField.setToolTipText("Database name (demo database name: \"demouser\")");
        toolbar.add(nameField);

        toolbar.addSeparator(new Dimension(4, 8));

        label = new JLabel("Password: ");
        label.setFont(font);
		toolbar.add(label);

        passwordField = new JPasswordField();
        passwordField.setFont(font);
        passwordField.setText("<db-password>");
        passwordField.setToolTipText("Database password (demo password: \"<db-password>\")");
        toolbar.add(passwordField);
        
        toolbar.addSeparator(new Dimension(4, 8));
        
        executeButton = new JButton("Run");
        executeButton.setFont(font);
        executeButton.setToolTipText("Connect to database and run current query");
        toolbar.add(executeButton);

        contentPane.add(toolbar, BorderLayout.NORTH);
        
        queryField = new JTextArea();
		queryField.setText("select * from animals");
		queryField.setBorder(new BevelBorder(BevelBorder.LOWERED));
		queryField.setLineWrap(true);
		queryField.setWrapStyleWord(true);
		
		statusField = new JTextArea("not connected");
		statusField.setBorder(new BevelBorder(BevelBorder.LOWERED));
		statusField.setEditable(false);
		statusField.setFont(font);
		statusField.setLineWrap(true);
		statusField.setWrapStyleWord(true);
		statusField.setMinimumSize(new Dimension(100, 16));
		
		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, queryField, statusField);
		splitPane.setContinuousLayout(true);
		splitPane.setBackground(toolbarBackground);
		contentPane.add(splitPane, BorderLayout.CENTER);
		// Places the divider so the status area keeps its preferred height below the query area:
		// 120 minus the toolbar height, status height and divider thickness. For example, a 25 px
		// toolbar, 16 px status area and 5 px divider put it at 74.
		splitPane.setDividerLocation(preferredSize.height 
			- toolbar.getPreferredSize().height 
			- statusField.getPreferredSize().height 
			- splitPane.getDividerSize());
		
		executeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				run();
			}
		});
		
		// One listener serves all four documents, so any insert, remove or attribute change in
		// them marks the host page edited.
		DocumentListener docListener = new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				setEdited();
			}

			public void removeUpdate(DocumentEvent e) {
				setEdited();
			}

			public void changedUpdate(DocumentEvent e) {
				setEdited();
			}
		};
		urlField.getDocument().addDocumentListener(docListener);
		queryField.getDocument().addDocumentListener(docListener);
		nameField.getDocument().addDocumentListener(docListener);
		passwordField.getDocument().addDocumentListener(docListener);
	}

    /**
     * Connect to the NoteTaker page that hosts this applet.
     * The host page is used to save settings, do cut, copy and paste,
     * and to make the applet's color blend with the host page.
     */
    public void connectToNoteTaker() {
    	// If the host lookup throws, the exception is only printed and hostEntry and hostPage stay
    	// null.
    	try {
    		// get host entry and its page
    		hostEntry = NTEntry.getHostEntry(this);
    		hostPage = hostEntry.getPage();
    		
    		// use notebook's entry font for applet's entry
    		queryField.setFont(hostPage.getNotebook().getEntryFont());
    		
    		// handle Save/Cut/Copy/Paste/Select All events
    		hostPage.getNotebook().addNotebookEventListener(new NTNotebookEventAdapter(this) {
        	// Clipboard commands act on the query area only, never on the URL, name or password
        	// fields; other event types are ignored.
        	public void notebookEvent(NTEvent event) {
        		switch(event.getType()) {
        		case 1: // save
        			DBQuery.this.save();
        			break;
        		case 10: // cut
        			queryField.cut();
        			break;
        		case 11: // copy
        			queryField.copy();
        			break;
        		case 12: // paste
        			queryField.paste();
        			break;
        		case 13: // select all
        			queryField.selectAll();
        			break;
        		}
        	}
        });
    		
    		// set toolbar background to match page's
            toolbar.setBackground(hostPage.getBackground());
            
            // handle page color changes
            hostPage.addPropertyChangeListener("background", 
            	new PropertyChangeListener() {
            		// Reads the colour back from the page rather than from the event value.
            		public void propertyChange(PropertyChangeEvent e) {
            			toolbar.setBackground(hostPage.getBackground());
            		}
            	});
            
    	} catch(NoteTakerException ex) {System.err.println(ex);}
    }

	public void init() {
		initGUI();
	}
	
	public Dimension getPreferredSize() {
		return preferredSize;
	}
	
	public void start() {
		if(!restored) {
			connectToNoteTaker();
			// Must follow connectToNoteTaker, because getInputStream chooses its data source by
			// whether hostEntry is set.
			restore();
			restored = true;
		}
	}
	
	private void setStatus(String status) {
		statusField.setText(status);
		// run executes on the event thread from the button handler, so a synchronous repaint is
		// what lets each status message show during a slow connect or query instead of only after
		// run returns.
		statusField.paintImmediately(0, 0, statusField.getWidth(), statusField.getHeight());
	}
	
	/**
	 * Connect to database and run SQL query. Replace the host entry's child
	 * entries with the query result.
	 */
	public void run() {
		Statement statement = null;
		ResultSet set;
		ResultSetMetaData meta;
		String str;
		int rowCount;
        
		setStatus("");
		if(hostEntry == null) {
			setStatus("No host entry to show the result in");
			return;
		}
		
		// load driver
        try {
        	// Loading the class registers the driver with DriverManager; if it fails, run stops
        	// after reporting the error in both the status area and a dialog.
        	Class.forName("com.mysql.jdbc.Driver");
		} catch (Exception ex) {
			setStatus("Cannot load MySQL JDBC driver com.mysql.jdbc.Driver");
			JOptionPane.showMessageDialog(this, "Cannot load MySQL JDBC driver:\n" + ex, "Error", 
				JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// connect to database
		try {
			// An open connection is closed only when the URL, name or password now differ from
			// those it was opened with. The stored values are never null here, because they are
			// assigned before getConnection is called.
			if(connection != null && !connection.isClosed() && !(dbURL.equals(urlField.getText())
					&& dbName.equals(nameField.getText()) && dbPassword.equals(new String(passwordField.getPassword())))) {
				setStatus("Closing previous connection");
				connection.close();
			}
			// Also covers the connection just closed above; the credentials are captured before
			// connecting so the next run compares against them.
			if(connection == null || connection.isClosed()) {
				dbURL = urlField.getText();
				dbName = nameField.getText();
				dbPassword = new String(passwordField.getPassword());
				setStatus("Connecting to " + dbURL + "...");
				connection = DriverManager.getConnection(dbURL, dbName, dbPassword);
				if(connection != null) {
					connection.setReadOnly(true);
				}
				setStatus("Connected to " + dbURL);
			}
		} catch (Exception ex) {
			setStatus("Connection to " + dbURL + " failed");
			JOptionPane.showMessageDialog(this, "Cannot connect to " + dbURL + "\n" + ex, "Error", 
				JOptionPane.ERROR_MESSAGE);
			// Nulling the connection skips the query step below and forces a fresh connect on the
			// next run.
			connection = null;
		}
		
		// if connection succeeded, run query and display results
		try {
			if (connection != null) {
				rowCount = 0;
				// Old children are removed before the statement executes, so a failing query
				// leaves the host entry empty with the error in the status area.
				hostPage.deleteEntries(hostEntry.getChildEntries());
				statement = connection.createStatement();
				// execute returns true only when the first result is a result set; for any other
				// statement no entries are added and the status reports 0 rows.
				if(statement.execute(queryField.getText().trim())) {
					set = statement.getResultSet();
					if(set != null) {
						meta = set.getMetaData();
						int columnCount = meta.getColumnCount();
						str = "";
						float tabs[] = { 72.0f, 54.0f };
						// Builds the header line from 1-based column labels joined by tabs;
						// columns id and name give "id\tname".
						for(int column=1; column<=columnCount; ++column) {
							if(column > 1) {
								str += '\t';
							}
							str += meta.getColumnLabel(column);
						}
						// Only the header entry is bold; data entries share the same tab stops so
						// the columns line up.
						NTEntry entry = hostPage.createEntry(hostEntry);
						entry.setTabIntervals(tabs);
						entry.setBold(true);
						entry.setText(str);
						while(set.next()) {
							rowCount += 1;
							str = "";
							for(int column=1; column<=columnCount; ++column) {
								if(column > 1) {
									str += '\t';
								}
								// String concatenation writes SQL NULL values as the text "null".
								str += set.getString(column);
							}
							entry = hostPage.createEntry(hostEntry);
							entry.setTabIntervals(tabs);
							entry.setText(str);
						}
					}
				}
				// Counts data rows only, not the header entry.
				setStatus(rowCount + " rows found");
			}
		} catch(Exception ex) {
			// Query errors appear only in the status area, with no dialog, unlike connection
			// errors.
			setStatus(ex.getMessage());
		} finally {
			// Only the statement is closed, and errors from closing it are ignored; the connection
			// stays open for reuse.
			try { if(statement != null) statement.close(); } catch(Exception ex) {}
		}
	}
	
	/**
	 * Called when applet's contents change, so the host page can be marked edited.
	 */
	protected void setEdited() {
		// Text set in initGUI arrives before hostPage is assigned, so the defaults do not mark the
		// page edited, while the setText calls made by restore do.
		if (hostPage != null) {
			hostPage.setEdited();
		}
	}
    
    /**
     * Save current state as the "query" stream of the applet context.
     */
    public void save() {
    	try {
    		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			DataOutputStream outStream = new DataOutputStream(byteStream);
			// The write order here must match the read order in restore exactly.
			outStream.writeInt(0); // file version
			outStream.writeUTF(urlField.getText());
			outStream.writeUTF(nameField.getText());
			outStream.writeUTF(new String(passwordField.getPassword()));
			outStream.writeUTF(queryField.getText());
			outStream.writeInt(splitPane.getDividerLocation());

			// Stored under the name "query", the same name restore asks getInputStream for.
			getAppletContext().setStream("query", new ByteArrayInputStream(byteStream.toByteArray()));
    	} catch(IOException ex) { ex.printStackTrace(); }
    }
    
    /**
     * Get an InputStream for saved data. Without a host entry it is first looked up
     * relative to the code base and the "appletData" parameter, otherwise it comes
     * from the applet context.
     */
    protected InputStream getInputStream(String name) throws IOException {
    	InputStream stream = null;
    	// Without a host entry, the data is first fetched relative to the code base, using the
    	// appletData parameter as a prefix: "data/" plus "query" resolves to data/query beside the
    	// code base. An open failure is logged and falls through to the applet context.
    	if(hostEntry == null) {
			try {
				URL url = new URL(getCodeBase(), getParameter("appletData") + name);
				stream = url.openStream();
			} catch (IOException ex) { System.err.println(ex); }
		}
		if(stream == null) {
			stream = getAppletContext().getStream(name);
		}
		return stream;
    }
    
    public void restore() {
    	// try-with-resources skips closing when the stream is null, and otherwise always closes
    	// it.
    	try (InputStream stream = getInputStream("query")) {
	    	if(stream != null) {
				DataInputStream inStream = new DataInputStream(stream);
				// The version is read and discarded; a truncated stream throws EOFException,
				// leaving any fields already set with their new values.
				inStream.readInt(); // file version
				urlField.setText(inStream.readUTF());
				nameField.setText(inStream.readUTF());
				passwordField.setText(inStream.readUTF());
				queryField.setText(inStream.readUTF());
				splitPane.setDividerLocation(inStream.readInt());
			}
		} catch(IOException ex) { ex.printStackTrace(); }
	}
}

/*
 * Swing panel that shows log lines in an editable text pane, each in the colour it is given, and
 * lets the user steer an ILogController. The entity, level and keyword controls each hand their
 * value to the controller, empty the pane, then ask the controller to push the filtered log again.
 * A lock flag stops addLog from moving the caret. Export writes the pane's current text to a
 * chosen file. dispose marks the panel so addLog stops, then a background thread waits for appends
 * in progress and drops the pane references under the panel's lock.
 */
package com.valletro.util.log;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Implements ItemListener itself so the level combo box can register this panel directly.
 */
public class GraphicalLogUI extends JPanel implements ILogViewUI, ItemListener {

	private static final long serialVersionUID = 4320327660583221054L;
	/**
	 * Scroll pane around the text pane; it is used only when building the UI and when dispose
	 * releases it.
	 */
	private JScrollPane m_jpnlTextScroll;
	private JTextPane m_jtxtPane;
	private ILogController m_oLogController;
	/**
	 * Level names fetched once from the controller; they fill the combo box and let
	 * itemStateChanged decide whether a selection becomes a level filter.
	 */
	private List<String> m_vLevels;
	/**
	 * Set by dispose and never reset; once true, addLog ignores its input and getLogUIContainer
	 * throws.
	 */
	private boolean m_bIsDisposing;
	/**
	 * Toggled by the Lock button; while true, addLog still appends but leaves the caret alone, so
	 * the view stays where the user scrolled.
	 */
	private boolean m_bIsLockTextPane;
	/**
	 * Count of addLog calls in progress; volatile because the dispose thread polls it without
	 * holding the panel's lock.
	 */
	private volatile int m_iAddingLog;
	private String m_sKeyWord;

	/**
	 * Constructor.
	 */
	public GraphicalLogUI(ILogController oLogController) {
		m_oLogController = oLogController;
		// Levels must be loaded before initUI, because building the north panel iterates them into
		// the combo box.
		m_vLevels = m_oLogController.getAllLevel();
		m_bIsDisposing = false;
		m_bIsLockTextPane = false;
		m_iAddingLog = 0;
		m_sKeyWord = "";
		initUI();
	}
	
	private JPanel initUICenterNorth() {
		
		JPanel jpnlNorth = new JPanel();
		jpnlNorth.setLayout(new FlowLayout(FlowLayout.LEADING));
		
		JLabel jlblKeywordFilter = new JLabel("Keyword Filter:");
		final JTextField jtxtKeywordFilter = new JTextField(15);
		jtxtKeywordFilter.setToolTipText("Enter the keyword here. Only lines that contain this keyword will show up in the text editor.(case sensitive!)");
		jtxtKeywordFilter.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent evt) {
				if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
					// The keyword is applied only on Enter, and it is trimmed, so surrounding
					// spaces never reach the controller.
					setKeyword(jtxtKeywordFilter.getText().trim());
				}
			}
		});
		jpnlNorth.add(jlblKeywordFilter);
		jpnlNorth.add(jtxtKeywordFilter);
		return jpnlNorth;
	}
	
	private void setKeyword(String sKeyword) {
		m_sKeyWord = sKeyword;
		// Order matters: the controller gets the new keyword before the pane is emptied and the
		// push is requested, so the refill reflects the new filter rather than the old one.
		m_oLogController.setKeywordFilter(m_sKeyWord);
		m_jtxtPane.setText("");
		m_oLogController.pushAllFilteredLogToView();
	}

	/**
	 * UI of the North Panel.
	 */
	private JPanel initUINorth() {

		JPanel jpnlNorth = new JPanel();
		jpnlNorth.setLayout(new FlowLayout(FlowLayout.LEADING));

		JLabel jlblFilter = new JLabel("Entity Filter:");
		final JTextField jtxtFilter = new JTextField(15);
		jtxtFilter.setToolTipText("Enter the entity name here. If you have more than one entities, use space to separate them. (case sensitive!)");
		jtxtFilter.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent evt) {
				if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
					applyFilter(jtxtFilter.getText());
				}
			}
		});

		JLabel jlblLevel = new JLabel("Levels:");
		JComboBox jcbbLevels = new JComboBox();
		for (String sLevel : m_vLevels) {
			jcbbLevels.addItem(sLevel);
		}
		// See itemStateChanged for how a selection becomes a level filter.
		jcbbLevels.addItemListener(this);

		// The label is padded to six characters, the same length as Unlock.
		final JButton jbtnLock = new JButton("Lock  ");
		jbtnLock.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				if (m_bIsLockTextPane) {
					jbtnLock.setText("Lock  ");
				} else {
					jbtnLock.setText("Unlock");
				}
				// The flag flips after the label update, so the label always names the action the
				// next click performs.
				m_bIsLockTextPane = !m_bIsLockTextPane;
			}
		});

		JButton jbtnClean = new JButton("Clean");
		jbtnClean.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				cleanLog();
			}
		});

		JButton jbtnColor = new JButton("Set Bg Color");
		jbtnColor.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {

				// A fresh non-modal dialog is built on each click; OK applies the chooser's colour
				// to the text pane only, and both buttons dispose the dialog.
				final JDialog oJDialog = new JDialog();
				final JColorChooser oJColorChooser = new JColorChooser();

				JButton jbtnOK = new JButton("OK");
				jbtnOK.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent evt) {
						setTextPaneBgColor(oJColorChooser.getColor());
						oJDialog.dispose();
					}
				});

				JButton jbtnCancel = new JButton("Cancel");
				jbtnCancel.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent evt) {
						oJDialog.dispose();
					}
				});

				JPanel jpnlButtons = new JPanel();
				jpnlButtons.setLayout(new FlowLayout());
				jpnlButtons.add(jbtnOK);
				jpnlButtons.add(jbtnCancel);

				JPanel jpnl = new JPanel();
				jpnl.setLayout(new BorderLayout());
				jpnl.add(oJColorChooser, BorderLayout.CENTER);
				jpnl.add(jpnlButtons, BorderLayout.SOUTH);

				oJDialog.setContentPane(jpnl);
				oJDialog.pack();
				// Center the dialog over this panel.
				Point p = getLocationOnScreen();
				// Example: a panel at screen x 100 that is 800 wide, with a dialog 400 wide, gives
				// x = 100 + 400 - 200 = 300.
				int x = p.x + getWidth() / 2 - oJDialog.getWidth() / 2;
				int y = p.y + getHeight() / 2 - oJDialog.getHeight() / 2;
				oJDialog.setLocation(x, y);
				oJDialog.setVisible(true);
			}
		});

		JButton jbtnExport = new JButton("Export");
		jbtnExport.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The start location is a path under user.home ending in a millisecond timestamp,
				// while the preselected name follows the pattern year.month_hour.minute.second
				// with .log appended.
				File user_home = new File(System.getProperty("user.home")
						+ File.separator
						+ Calendar.getInstance().getTimeInMillis() + ".log");
				final JFileChooser fc = new JFileChooser(user_home);
				fc.setApproveButtonText("Save");
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy.MM_HH.mm.ss");
				fc.setSelectedFile(new File(formatter.format(Calendar
						.getInstance().getTime()) + ".log"));
				// This is an open dialog relabelled Save; only APPROVE_OPTION writes, and cancel
				// or error does nothing.
				int returnVal = fc.showOpenDialog(GraphicalLogUI.this);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					exportLogToFile(fc.getSelectedFile());
				}
			}
		});

		jpnlNorth.add(jlblFilter);
		jpnlNorth.add(jtxtFilter);
		jpnlNorth.add(jlblLevel);
		jpnlNorth.add(jcbbLevels);
		jpnlNorth.add(jbtnLock);
		jpnlNorth.add(jbtnClean);
		jpnlNorth.add(jbtnColor);
		jpnlNorth.add(jbtnExport);
		return jpnlNorth;
	}

	private void applyFilter(String text) {

		Set<String> vsEntites = new HashSet<String>();

		// Put the space-separated entities in vsEntites; a blank text clears the filter.
		if ("".equals(text.trim())) {
			// The controller receives null, not an empty set, for a blank field.
			vsEntites = null;
		} else {
			// Tokens are split on spaces only. Runs of spaces give no empty tokens, and duplicates
			// collapse in the set, so "A  B A" yields {A, B}.
			StringTokenizer st = new StringTokenizer(text, " ");
			while (st.hasMoreTokens()) {
				vsEntites.add(st.nextToken());
			}
		}
		// clean the log in Text Pane.
		m_jtxtPane.setText("");
		m_oLogController.setEntityFilter(vsEntites);
		m_oLogController.pushAllFilteredLogToView();
	}
	
	/**
	 * Clean log.
	 */
	private void cleanLog() {
		m_jtxtPane.setText("");
		m_oLogController.cleanLog();
	}

	private void setTextPaneBgColor(Color color) {
		m_jtxtPane.setBackground(color);
	}
	
	private void exportLogToFile(File file) {
		FileOutputStream fileOut = null;
		try {
			fileOut = new FileOutputStream(file);
			// Writes the pane's text, including any user edits, encoded with the platform default
			// charset, and replaces an existing file. Failures are only printed, and the stream is
			// closed in finally whenever it was opened.
			fileOut.write(m_jtxtPane.getText().getBytes());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fileOut != null) {
				try {
					fileOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
	}

	/**
	 * UI of the Center Panel
	 */
	private JPanel initUICenter() {

		JPanel jpnlCenter = new JPanel();
		jpnlCenter.setLayout(new BorderLayout());
		
		m_jtxtPane = new JTextPane();
		// Editable, so users can alter the shown text; such edits go into an export but not to the
		// controller.
		m_jtxtPane.setEditable(true);

		// Placing the pane in a BorderLayout panel before the scroll pane keeps long lines
		// unwrapped, so they scroll horizontally instead.
		JPanel jpnlDummy = new JPanel();
		jpnlDummy.setLayout(new BorderLayout());
		jpnlDummy.add(m_jtxtPane);

		m_jpnlTextScroll = new JScrollPane(jpnlDummy);

		jpnlCenter.add(m_jpnlTextScroll);
		return jpnlCenter;
	}

	private void initUI() {

		// Layout: the entity, level and button row sits at the top, with the keyword row above the
		// scrolling text below it.
		setLayout(new BorderLayout());
		add(initUINorth(), BorderLayout.NORTH);
		JPanel jpnlCenter = new JPanel();
		jpnlCenter.setLayout(new BorderLayout());
		jpnlCenter.add(initUICenterNorth(), BorderLayout.NORTH);
		jpnlCenter.add(initUICenter(), BorderLayout.CENTER);
		add(jpnlCenter, BorderLayout.CENTER);
	}
	
	/*
	 *  (non-Javadoc)
	 * @see com.valletro.util.log.ILogViewUI#dispose()
	 */
	public void dispose() {

		// The flag is set first so later addLog calls skip without counting themselves in, and the
		// counter can then only fall while the thread waits.
		m_bIsDisposing = true;

		Thread t = new Thread() {
			@Override
			public void run() {
				// Wait for pending addLog calls before releasing the components.
				while (m_iAddingLog != 0) {
					try {
						// Polls every 100 ms; an interrupt is swallowed and the wait continues.
						sleep(100);
					} catch (InterruptedException e) {
					}
				}
				// Nulling happens under the panel's lock, the same lock addLog holds, so it never
				// runs in the middle of an append.
				synchronized (GraphicalLogUI.this) {
					m_jtxtPane = null;
					m_vLevels = null;
					m_jpnlTextScroll = null;
				}
			}
		};
		t.start();
	}

	/*
	 *  (non-Javadoc)
	 * @see com.valletro.util.log.ILogViewUI#addLog(java.awt.Color, java.lang.String)
	 */
	public synchronized void addLog(Color c, String s) {

		if (!m_bIsDisposing) {
			// Counted for the dispose thread, and restored once the append finishes.
			m_iAddingLog++;
			Document doc = m_jtxtPane.getDocument();

			SimpleAttributeSet aset = new SimpleAttributeSet();
			StyleConstants.setForeground(aset, c);
			try {
				// Appended at the current end with the given colour as foreground plus a newline;
				// on BadLocationException the line is simply dropped.
				int iOffset = doc.getLength();
				doc.insertString(iOffset, s + "\n", aset);
			} catch (BadLocationException e) {
			}
			if (!m_bIsLockTextPane) {
				// Example: a length of 10 before appending "abc" gives 14 after, so the caret goes
				// to 11, inside the new line, and the view scrolls to it.
				m_jtxtPane.setCaretPosition(doc.getLength() - s.length());
			}
			m_iAddingLog--;
		}
	}

	/*
	 *  (non-Javadoc)
	 * @see com.valletro.util.log.ILogViewUI#getLogUIContainer()
	 */
	public Container getLogUIContainer() {

		// A disposed panel throws NullPointerException with a message instead of returning a panel
		// whose pane may already be released.
		if (m_bIsDisposing) {
			throw new NullPointerException(
					"This Graphical Log UI has already been disposed!");
		}

		return this;
	}

	@Override
	public void itemStateChanged(final ItemEvent itemEvent) {
		
		// A combo box change fires one event for the deselected item and one for the selected
		// item, so this runs twice and the selected item's event, arriving last, sets the final
		// filter. Items outside the level list give a null filter, and each pass empties the pane
		// and requests a fresh push.
		if (itemEvent.getItem() instanceof String) {
			String s = (String) itemEvent.getItem();
			if (m_vLevels.contains(s)) {
				m_oLogController.setLevelFilter(s);
			} else {
				m_oLogController.setLevelFilter(null);
			}
			m_jtxtPane.setText("");
			m_oLogController.pushAllFilteredLogToView();
		}
	}
}

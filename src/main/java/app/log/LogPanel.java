/*
 * Shows log lines as colored text beneath a row of filter controls. The constructor reads the
 * sink's filter names once and fills the level box from them. It then lays out the filter row on
 * top, with a keyword field and a scrollable text pane below. append adds each line at the
 * document's end in the given color.
 */
package app.log;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class LogPanel extends JPanel implements LogView, ItemListener {

	private JTextPane textPane;
	private JScrollPane scrollPane;
	private LogSink sink;
	/**
	 * Read only once, in the constructor; the level box is not refilled later.
	 */
	private List<String> levels;
	/**
	 * Once true, append ignores text and getContainer throws.
	 */
	private boolean disposed;
	private boolean autoScroll;
	/**
	 * Counts append calls currently in progress; raised on entry and lowered on exit.
	 */
	private int depth;
	private String keyword;

	public LogPanel(LogSink sink) {
		this.sink = sink;
		// buildFilterPanel iterates this list when it is non-null; sinks such as
		// LogPrinter return null.
		levels = sink.getFilterNames();
		disposed = false;
		autoScroll = false;
		depth = 0;
		keyword = "";
		// Must run after levels is set, since buildFilterPanel reads it to fill the level box.
		buildLayout();
	}

	private void buildLayout() {
		setLayout(new BorderLayout());

		add(buildFilterPanel(), BorderLayout.NORTH);

		JPanel innerPanel = new JPanel();
		innerPanel.setLayout(new BorderLayout());
		innerPanel.add(buildKeywordPanel(), BorderLayout.NORTH);
		innerPanel.add(buildEditorPanel(), BorderLayout.CENTER);
		add(innerPanel, BorderLayout.CENTER);
	}

	private JPanel buildEditorPanel() {

		JPanel resultPanel = new JPanel();
		resultPanel.setLayout(new BorderLayout());

		textPane = new JTextPane();
		textPane.setEditable(true);

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		// The text pane sits in a BorderLayout panel, and that panel, not the pane, is the scroll
		// pane's view.
		panel.add(textPane);

		scrollPane = new JScrollPane(panel);
		resultPanel.add(scrollPane);

		return resultPanel;
	}

	private JPanel buildKeywordPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEADING));
		JLabel keywordLabel = new JLabel("Keyword Filter:");
		final JTextField filterText = new JTextField(15);
		filterText
				.setToolTipText("Enter the keyword here. Only lines that contain this keyword will show up in the text editor.(case sensitive!)");
		filterText.addKeyListener(new KeyAdapter() {

		});
		panel.add(keywordLabel);
		panel.add(filterText);

		return panel;
	}

	private JPanel buildFilterPanel() {
		JPanel result = new JPanel();
		result.setLayout(new FlowLayout(FlowLayout.LEADING));
		JLabel entityLabel = new JLabel("Entity Filter:");

		final JTextField filterText = new JTextField(15);
		filterText
				.setToolTipText("Enter the entity name here. If you have more than one entities, use space to separate them. (case sensitive!)");

		filterText.addKeyListener(new KeyAdapter() {

		});

		JLabel levelsLabel = new JLabel("Levels:");

		JComboBox<String> levelsCombo = new JComboBox<>();
		if (levels != null) {
			for (String level : levels) {
				levelsCombo.addItem(level);
			}
		}

		// Selection changes in the level box reach itemStateChanged on this panel.
		levelsCombo.addItemListener(this);

		JButton btnLock = new JButton("Lock  ");
		btnLock.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
			}
		});

		JButton btnClean = new JButton("Clean");
		btnClean.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
			}
		});

		JButton setBgColor = new JButton("Set Bg Color");
		setBgColor.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
			}
		});

		JButton btnExport = new JButton("Export");
		btnExport.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
			}
		});

		result.add(entityLabel);
		result.add(filterText);
		result.add(levelsLabel);
		result.add(levelsCombo);
		result.add(btnLock);
		result.add(btnClean);
		result.add(setBgColor);
		result.add(btnExport);

		return result;
	}

	@Override
	public void append(Color color, String text) {
		if (disposed) {
			return;
		}

		depth++;

		Document document = textPane.getDocument();
		SimpleAttributeSet set = new SimpleAttributeSet();
		StyleConstants.setForeground(set, color);

		try {
			// Each line is inserted at the current end with a trailing newline and its own
			// foreground color, so earlier lines keep their colors.
			document.insertString(document.getLength(), text + "\n", set);
		} catch (BadLocationException e) {
		}

		if (!autoScroll) {
			// Example: appending "abc" to an empty document gives length 4, so the caret moves to
			// 1, inside the newest line.
			textPane.setCaretPosition(document.getLength() - text.length());
		}

		depth--;

	}

	@Override
	public Container getContainer() {
		if (disposed) {
			// Tells callers that embed the panel, such as DebugConsole.showConsole, that it is no
			// longer usable.
			throw new NullPointerException("This Graphical Log UI has already been disposed!");
		}

		return this;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
	}
}

/*
 * Builds Swing versions of the toolkit's widgets and runs timed tasks and dialogs for the rest of
 * the toolkit. Each private nested class extends a Swing component and implements one toolkit
 * interface, so a widget passes straight to Swing code by a cast to Component. The adapt helper
 * turns toolkit action listeners into Swing listeners and drops the Swing event. schedule sends
 * event-thread work to a javax.swing.Timer and other work to one java.util.Timer, created on first
 * use and shared by all later calls.
 */
package com.tallavan.uikit;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * Makes the widgets as Swing components: each widget is the JComponent itself, and layouts are
 * MigLayout panels. The layout and geometry arguments of createButton and createToggleButton are
 * not used; every caller passes null and zeros.
 */
public class SwingWidgetFactory implements WidgetFactory {
	/**
	 * Created by getTimer on the first background schedule and reused after that.
	 */
	private java.util.Timer m_Timer;

	@Override
	public Label createLabel(String text) {
		return new SwingLabel(text);
	}

	@Override
	public ComboBox craeteComboBox(Object[] items) {
		return new SwingComboBox(items);
	}

	@Override
	public CheckBox createCheckBox(String text) {
		return new SwingCheckBox(text);
	}

	@Override
	public RadioButton createRadioButton(String text) {
		return new SwingRadioButton(text);
	}

	@Override
	public ToggleButton createToggleButton(String layout, int x, int y, int w, int h, String text) {
		return new SwingToggleButton(text);
	}

	/**
	 * lines is not used: the field is a one-line JTextField.
	 */
	@Override
	public TextField createTextField(String text, float size, int align, int lines, boolean numeric) {
		return new SwingTextField(text, size, align, numeric);
	}

	@Override
	public Layout createLayout(boolean border, String title, String constraints) {
		return new SwingLayout(border, title, constraints);
	}

	@Override
	public Button createButton(String layout, int x, int y, int w, int h, String text) {
		return new SwingButton(text);
	}

	@Override
	public TabbedLayout createTabbedLayout() {
		return new SwingTabbedLayout();
	}

	@Override
	public CardLayout createCardLayout() {
		return new SwingCardLayout();
	}

	@Override
	public void setRootWidget(Layout root) {
		// Each call opens a new frame sized by pack to the preferred sizes of its contents.
		JFrame frame = new JFrame();
		// root must be a Component, which every Layout from this factory is.
		frame.add((Component) root);
		frame.pack();
		frame.setVisible(true);
	}

	@Override
	public void schedule(boolean edt, int delay, int interval, final Runnable r) {
		// A javax.swing.Timer fires on the event thread. With delay 500 and interval 0,
		// setRepeats(false) makes r run once, after 500 ms.
		if ( edt ) {
			javax.swing.Timer timer = new javax.swing.Timer(interval, e -> r.run());
			timer.setInitialDelay(delay);
			timer.setRepeats(interval > 0);
			timer.start();
			return;
		}
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				r.run();
			}
		};
		// java.util.Timer rejects a period of zero or less, so a one-shot task needs the overload
		// without a period.
		if ( interval > 0 ) {
			getTimer().schedule(task, delay, interval);
		} else {
			getTimer().schedule(task, delay);
		}
	}

	/**
	 * Synchronized so that two threads calling schedule at once still share one timer. The daemon
	 * flag lets the program exit while tasks are pending.
	 */
	private synchronized java.util.Timer getTimer() {
		if ( m_Timer == null ) {
			m_Timer = new java.util.Timer(true);
		}
		return m_Timer;
	}

	@Override
	public void scheduleInEDT(Runnable r) {
		SwingUtilities.invokeLater(r);
	}

	@Override
	public void beep() {
		Toolkit.getDefaultToolkit().beep();
	}

	@Override
	public void getFile(GetFileCallback callback) {
		JFileChooser chooser = new JFileChooser();
		// Blocks until the dialog closes; if the user cancels, the callback is never called.
		if ( chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION ) {
			callback.fileSelected(chooser.getSelectedFile());
		}
	}

	private static java.awt.event.ActionListener adapt(final ActionListener listener) {
		return e -> listener.onAction();
	}

	private static class SwingLabel extends JLabel implements Label {
		SwingLabel(String text) {
			super(text);
		}
	}

	private static class SwingButton extends JButton implements Button {
		SwingButton(String text) {
			super(text);
		}

		@Override
		public void addActionListener(ActionListener listener) {
			// The adapted argument is a java.awt.event.ActionListener, so this calls JButton's own
			// overload and does not recurse. The other subclasses use the same pattern.
			addActionListener(adapt(listener));
		}
	}

	/**
	 * Like every JComboBox it also fires its action listeners when setSelectedIndex is called.
	 */
	private static class SwingComboBox extends JComboBox<Object> implements ComboBox {
		SwingComboBox(Object[] items) {
			super(items);
		}

		@Override
		public void addActionListener(ActionListener listener) {
			addActionListener(adapt(listener));
		}
	}

	private static class SwingCheckBox extends JCheckBox implements CheckBox {
		SwingCheckBox(String text) {
			super(text);
		}

		@Override
		public void addActionListener(ActionListener listener) {
			addActionListener(adapt(listener));
		}
	}

	/**
	 * setSelected and setText come from JRadioButton's own methods.
	 */
	private static class SwingRadioButton extends JRadioButton implements RadioButton {
		SwingRadioButton(String text) {
			super(text);
		}

		@Override
		public void addActionListener(ActionListener listener) {
			addActionListener(adapt(listener));
		}
	}

	private static class SwingToggleButton extends JToggleButton implements ToggleButton {
		SwingToggleButton(String text) {
			super(text);
		}

		@Override
		public void addActionListener(ActionListener listener) {
			addActionListener(adapt(listener));
		}
	}

	/**
	 * selectAll from the TextField interface is JTextField's own method.
	 */
	private static class SwingTextField extends JTextField implements TextField {
		SwingTextField(String text, float size, int columns, boolean numeric) {
			// The third argument is the column width that the factory passes as align.
			super(text, columns);
			// The float overload of deriveFont sets the point size. The int overload would set the
			// style instead.
			setFont(getFont().deriveFont(size));
			if ( numeric ) {
				setHorizontalAlignment(RIGHT);
			}
		}

		@Override
		public void setFieldText(String text) {
			setText(text);
		}

		@Override
		public String getFieldText() {
			return getText();
		}

		@Override
		public void addActionListener(ActionListener listener) {
			addActionListener(adapt(listener));
		}

		@Override
		public void addFocusListener(final FocusListener listener) {
			// Forwards both focus events to the toolkit listener without the AWT event.
			addFocusListener(new FocusAdapter() {
				@Override
				public void focusGained(FocusEvent e) {
					listener.focusGained();
				}

				@Override
				public void focusLost(FocusEvent e) {
					listener.focusLost();
				}
			});
		}
	}

	/**
	 * Without a title a bordered layout gets an etched border.
	 */
	private static class SwingLayout extends JPanel implements Layout {
		SwingLayout(boolean border, String title, String constraints) {
			super(new MigLayout(constraints));
			if ( border ) {
				setBorder(title != null ? BorderFactory.createTitledBorder(title) : BorderFactory.createEtchedBorder());
			}
		}

		@Override
		public void add(Widget widget) {
			// Only widgets from this factory can be added, because the cast to Component fails for
			// any other class.
			add((Component) widget);
		}
	}

	private static class SwingTabbedLayout extends JTabbedPane implements TabbedLayout {
	}

	private static class SwingCardLayout extends JPanel implements CardLayout {
		SwingCardLayout() {
			// Fully qualified because the simple name CardLayout is the toolkit interface
			// implemented here.
			super(new java.awt.CardLayout());
		}
	}
}

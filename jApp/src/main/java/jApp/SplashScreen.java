/*
 * Builds an undecorated splash window showing an image with HTML text laid over it, and hides it
 * again after a delay. createSplashPane produces the content; flashSplash wraps it in a frame,
 * packs it, passes it to Application.centerWindow and starts a timer. The frame lives in one
 * static field that flashSplash, getSplash and closeSplash share, so each flashSplash call
 * replaces the frame the other two see.
 */
package jApp;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.Timer;

/**
 * A class that implements a basic splash screen.
 **/

public final class SplashScreen
{

	private static JFrame m_SplashScreen;

	public static JFrame getSplash ()
	{
		return m_SplashScreen;
	}

	/**
	 * Paints the icon's image at the top-left after the normal component painting, without scaling
	 * it to the component size.
	 */
	private static class SplashIcon extends JComponent
	{
		private ImageIcon icon;

		public SplashIcon (ImageIcon _icon)
		{
			icon = _icon;
		}

		@Override
		public void paint (final Graphics g)
		{
			super.paint(g);
			g.drawImage(icon.getImage(), 0, 0, null);
		}
	}

	/**
	 * Uses a null layout, so all bounds are set by hand. The label covers the whole icon. The text
	 * pane runs from (x, y) to the icon's right and bottom edges, so a 400x300 icon with x=20,
	 * y=200 gives a 380x100 text area. The text pane is added first, so it paints above the label,
	 * and it is transparent so the image shows through.
	 */
	public static JComponent createSplashPane (
			ImageIcon icon, String versionText, int x, int y)
	{
		JPanel pane = new JPanel(null);
		JTextPane textPane = new JTextPane();

		pane.add(textPane);
		JLabel label = new JLabel(icon);
		pane.add(label);
		label.setBounds(0, 0, icon.getIconWidth(), icon.getIconHeight());
		textPane.setEditable(false);
		textPane.setContentType("text/html");
		final int h = icon.getIconHeight();
		final int w = icon.getIconWidth();
		textPane.setBounds(x, y, w - x, h - y);
		textPane.setText(versionText);
		textPane.setOpaque(false);

		Dimension d = new Dimension(w, h);
		pane.setMinimumSize(d);
		pane.setPreferredSize(d);
		return pane;
	}

	public static void flashSplash (int delay, ImageIcon icon, String text, int x, int y)
	{
		m_SplashScreen = new JFrame();
		m_SplashScreen.setUndecorated(true);
		m_SplashScreen.getContentPane().add(createSplashPane(icon, text, x, y));
		m_SplashScreen.pack();
		Application.centerWindow(m_SplashScreen);

		if (m_SplashScreen != null)
		{
			// With a delay of zero or less, the frame is built and packed but never made visible.
			if (delay > 0)
			{
				Timer timer = new Timer(delay, new ActionListener()
				{
					@Override
					public void actionPerformed (final ActionEvent evt)
					{
						((Timer) evt.getSource()).stop();
						// The timer stops itself on its first tick, so it hides the frame only
						// once.
						if (m_SplashScreen != null)
						{
							m_SplashScreen.setVisible(false);
						}
					}
				});

				m_SplashScreen.setVisible(true);
				// we should manually paint now, so that this image would be
				// available faster
				JComponent p = (JComponent) m_SplashScreen.getContentPane();
				p.paintImmediately(p.getBounds());

				if (delay > 0)
				{
					timer.setDelay(delay);
					timer.start();
				}
			}
		}
	}

	public static void closeSplash ()
	{
		if (m_SplashScreen != null)
		{
			// The field is cleared only while the frame is visible, so a frame the timer has
			// already hidden stays referenced.
			if (m_SplashScreen.isVisible())
			{
				m_SplashScreen.setVisible(false);
				m_SplashScreen = null;
			}
		}
	}
}

/*
 * List cell renderer that paints a named line style as a sample stroke, or the name as text if the
 * document has no style by that name. It also sets the list's tooltip from the model element being
 * rendered.
 */
package tallaVan;

import jApp.ListCellRendererAdapter;

import tallaVan.e2.LineStyle;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JList;

public class LineStyleListCellRenderer extends ListCellRendererAdapter
	{
		private tallaVanDocument m_Document;
		private String m_Who;

		public void paint(Graphics2D g, Object value, boolean isSelected, boolean cellHasFocus, int index)
		{
			try
			{
				if (value == null)
					value = null;

				if (value != null)
				{
					String s = (String) value;

					// The style is looked up by its name.
					LineStyle ls = m_Document.getLineStyle(s);

					Dimension size = getSize();

					g.setColor(getBackground());
					g.fillRect(0, 0, size.width, size.height);

					if (ls != null)
					{
						g.setColor(getForeground());
						// The sample fills a 100-pixel-wide strip at full cell height, drawn over
						// the background fill.
						ls.drawSample(g, new Rectangle(0, 0, 100, getHeight()), isSelected);
					} else
					{
						g.setColor(getForeground());
						// Fallback when the name has no style: the text is drawn at x 5, baseline
						// 14.
						g.drawString(value.toString(), 5, 14);
					}

				}

			} catch (Exception x)
			{
				// Exceptions are printed with the "who" tag and not rethrown, so one bad cell does
				// not stop the list from painting.
				System.err.println(
					"LineStyleListCellRenderer: who='" + m_Who + "' caused exception " + x);
			}
		}

		public LineStyleListCellRenderer(tallaVanDocument d, String who)
		{
			super();
			m_Document = d;
			m_Who = who;
		}

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			// Swing passes index -1 when rendering a combo box's selected-value area, which has no
			// list element.
			if (index >= 0)
			{
				Object o = list.getModel().getElementAt(index);
				list.setToolTipText(o.toString());
			}

			return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		}

	}

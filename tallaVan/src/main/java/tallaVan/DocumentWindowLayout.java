/*
 * Places up to four components in center, west, north and south slots, keyed by the constraint
 * string given when each is added. Minimum and preferred sizes stack north and south around a row
 * of west beside center, plus the container insets.
 */
package tallaVan;

import jApp.Application;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
* Layout for command windows.
*/
public class DocumentWindowLayout implements LayoutManager
{
	Component[] components = new Component[4];
	private final int CENTER = 0;
	private final int WEST = 1;
	private final int NORTH = 2;
	private final int SOUTH = 3;
	private final String NONE = "0";
	private final String MIN = "1";
	private final String MAX = "2";
	private final String PREFERRED = "3";

	/**
	 * Center and north are matched against localized strings from Application.I18N, west and south
	 * against literals; any other name falls back to the center slot and replaces whatever is
	 * there.
	 */
	private int nameToIndex(String name)
	{
		if (Application.I18N("TALLAVAN_CENTER").equals(name))
			return CENTER;
		if ("West".equals(name))
			return WEST;
		if (Application.I18N("TALLAVAN_NORTH").equals(name))
			return NORTH;
		if ("South".equals(name))
			return SOUTH;
		return CENTER;
	}

	public void addLayoutComponent(String name, Component comp)
	{
		components[nameToIndex(name)] = comp;
	}

	public void layoutContainer(Container target)
	{
		String sizeType = PREFERRED;

		int maxNorthSouthHeight = Math.max(dimOf(WEST, sizeType).height, dimOf(WEST, sizeType).height);
	}

	public Dimension minimumLayoutSize(Container cont)
	{
		return getSize(cont, MIN);
	}

	public Dimension preferredLayoutSize(Container cont)
	{
		return getSize(cont, PREFERRED);
	}

	public void removeLayoutComponent(Component comp)
	{
		// Clears only the first slot holding this exact component.
		for (int i = 0; i < components.length; i++)
			if (components[i] == comp)
			{
				components[i] = null;
				return;
			}
	}

	private Dimension dimOf(int index, String sizeType)
	{
		// Out-of-range indexes and empty slots count as 0 by 0. sizeType is matched by identity,
		// so only the MIN, MAX and PREFERRED constants select a size; any other string also gives
		// 0 by 0.
		if (0 <= index && index < components.length && components[index] != null)
		{
			Component comp = components[index];
			if (sizeType == MIN)
				return comp.getMinimumSize();
			if (sizeType == MAX)
				return comp.getMaximumSize();
			if (sizeType == PREFERRED)
				return comp.getPreferredSize();
		}
		return new Dimension(0, 0);
	}

	private Dimension getSize(Container cont, String sizeType)
	{
		// Example: west 100x200, center 300x150, north 250x30 and an empty south give width
		// max(400, 250, 0) = 400 and height max(200, 150) + 30 + 0 = 230, before insets.
		int width = Math.max(Math.max(
			dimOf(WEST, sizeType).width +
			dimOf(CENTER, sizeType).width,
			dimOf(NORTH, sizeType).width),
			dimOf(SOUTH, sizeType).width);
		int height =
			Math.max(dimOf(WEST, sizeType).height, dimOf(CENTER, sizeType).height) +
			dimOf(NORTH, sizeType).height +
			dimOf(SOUTH, sizeType).height;

		Insets insets = cont.getInsets();
		width += insets.left + insets.right;
		height += insets.top + insets.bottom;
		return new Dimension(width, height);
	}
}

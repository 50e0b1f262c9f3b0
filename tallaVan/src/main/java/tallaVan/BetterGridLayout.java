/*
 * Arranges a container's children in a grid with a fixed column count, filling rows left to right,
 * so child i sits at row i / cols, column i % cols. The minimum and preferred sizes give every
 * cell the largest preferred width and height among the children, while layoutContainer splits the
 * space actually available into equal cells. The layout binds to the first container it sees and
 * keeps no per-child state.
 */
package tallaVan;

import java.awt.AWTError;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;

public class BetterGridLayout
	implements LayoutManager
{
	private Container m_Container;
	private int cols;

  	/*~ public BetterGridLayout( int nCols )
	*/
	public BetterGridLayout( int nCols )
	{
		cols = nCols;
	}

	private void checkContainer( Container newCont )
	{
		if ( m_Container != null && m_Container != newCont )
		{
			throw new AWTError( "BetterGridLayout can't be shared" );
		}

		m_Container = newCont;
	}

  	/*~ public void addLayoutComponent( String str, Component component )
	*/
    public void addLayoutComponent(String str, Component component)
	{
	}

  	/*~ public void removeLayoutComponent(Component component)
	*/
    public void removeLayoutComponent(Component component)
	{
	}

  	/*~ public Dimension preferredLayoutSize(Container cont)
	*/
    public Dimension preferredLayoutSize(Container cont)
	{
		return minimumLayoutSize( cont );
	}

  	/*~ public Dimension minimumLayoutSize(Container cont)
	*/
    public Dimension minimumLayoutSize(Container cont)
	{
		checkContainer( cont );

		int maxWidth = 0;
		int maxHeight = 0;
		int i;
		int n = cont.getComponentCount();

		for ( i = 0; i < n; i++ )
		{
			Component component = cont.getComponent( i );
			maxWidth = Math.max( component.getPreferredSize().width, maxWidth );
			maxHeight = Math.max( component.getPreferredSize().height, maxHeight );
		}
		Insets insets = cont.getInsets();

		// Example: five children, cols 2, largest preferred size 40 by 20, no insets: (5 + 2 - 1)
		// / 2 = 3 rows, so 80 by 60.
		return new Dimension( maxWidth * cols + insets.left + insets.right, ( n + cols - 1 ) / cols * maxHeight + insets.top + insets.bottom );
	}

  	/*~ public Dimension maximumSize(Container cont)
	*/
    public Dimension maximumSize(Container cont)
	{
		return minimumLayoutSize( cont );
	}

  	/*~ public void layoutContainer(Container cont)
	*/
    public void layoutContainer(Container cont)
	{
		checkContainer( cont );

		int x, y, w, h;
		int i;
		Insets insets = cont.getInsets();
		Dimension dim = new Dimension( cont.getWidth() - ( insets.left + insets.right ), cont.getHeight() - ( insets.top + insets.bottom ) );
		int n = cont.getComponentCount();

		x = insets.left;
		h = dim.height;

		// Rows are rounded up: 5 children in 2 columns give 3. With no children, (0 - 1) / cols
		// truncates to 0, so there is 1 row and nothing is placed because i < n fails. cols must
		// be nonzero.
		final int rows = ( n - 1 ) / cols + 1;

		for ( int col = 0; col < cols; col++ )
		{
			int y0 = insets.top;
			final int total_h = dim.height;

			for ( int row = 0; row < rows; row++ )
			{
				// Integer edges taken from proportional products spread the remainder: width 100
				// in 3 columns gives x of 0, 33 and 66 with widths 33, 33 and 34.
				x = ( col * dim.width ) / cols;
				y = ( row * dim.height ) / rows;
				w = ( ( col + 1 ) * dim.width ) / cols - x;
				h = ( ( row + 1 ) * dim.height ) / rows - y;

				if ( ( x + w ) > dim.width ) w = dim.width - x;

				if ( ( y + h ) > dim.height ) y = dim.height - y;

				Point pt = new Point( x + insets.left, y + insets.top );
				Dimension dim_c = new Dimension( w, h );
				i = row * cols + col;

				if ( i < n )
					resizeComponent( cont.getComponent( i ), pt, dim_c );
			}
		}
	}

	private void resizeComponent( Component component, Point pt, Dimension dim )
	{
		component.setBounds( pt.x, pt.y, dim.width, dim.height );
	}
}

/*
 * Base for the split and trim rules. It holds the split-versus-trim flag and up to two marker
 * points, and paints a cross icon at each marker. Subclasses set the markers through setFeedback
 * while the user picks.
 */
package tallaVan.rules;

import jApp.DocumentView;
import jApp.Point2d;

import tallaVan.ColoredImage;
import tallaVan.icons.Icons;

import java.awt.Graphics2D;

public class SplitRule extends InsertShapeRule
{
/**
 * True for split, which keeps both parts; false for trim. Only trim paints the second marker.
 */
protected boolean split;

public SplitRule(boolean split)
	{
	this.split=split;
	}

/**
 * Clears both markers so no stale crosses show when the rule starts.
 */
public void init() 
	{
	splitAt1=null;
	splitAt2=null;
	}
	
/**
 * One icon image is loaded once and shared by every instance.
 */
private static ColoredImage icon=new ColoredImage(Icons.class.getResourceAsStream("cross2.gif"));

private Point2d splitAt1, splitAt2;

protected void setFeedback(Point2d p1, Point2d p2)
	{
	splitAt1=p1;
	splitAt2=p2;
	}

public void paint(Graphics2D g2, DocumentView docView)
	{
	// The -9 offsets centre the cross on the point.
	if(splitAt1!=null)
		DocumentView.paintIcon(g2, docView, splitAt1, icon.getImage(),-9,-9);
	if(!split && splitAt2!=null)
		DocumentView.paintIcon(g2, docView, splitAt2, icon.getImage(),-9,-9);
	}

}

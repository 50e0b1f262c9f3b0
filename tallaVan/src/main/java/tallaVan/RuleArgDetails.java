/*
 * Public fields grouping a point, order number, layer, shape and segment index.
 */
package tallaVan;

import jApp.Point2d;

import tallaVan.e2.DraftShape;
import tallaVan.e2.Layer;

public class RuleArgDetails
{
	public Point2d point;
	public int orderNo;
	public Layer layer;
	public DraftShape shape;
	public int segment;
}

/*
 * Holds a layer together with a draft shape, as two public fields.
 */
package tallaVan;

import tallaVan.e2.DraftShape;
import tallaVan.e2.Layer;

public class LayerShapePair {
	public Layer layer;
	public DraftShape shape;
	
	public LayerShapePair( Layer l, DraftShape s ) {
		layer = l;
		shape = s;
	}
}

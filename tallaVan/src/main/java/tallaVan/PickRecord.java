package tallaVan;

import jApp.Point2d;

import tallaVan.e2.DraftShape;
import tallaVan.e2.Layer;

/**
 * Instances of this class is used to tag shapes and line primitives
 * with reference to layer and row they are picked from
 */
public class PickRecord {
    
    public DraftShape pickedShape;
    public int pickSegment;
    public Point2d pickPoint;
    public Layer pickLayer;

    /**
     * Records where a pick happened: the layer, the shape, the segment index within it and the
     * point.
     */
    public PickRecord(Layer layer, DraftShape shape, int segment, Point2d point) {
        pickLayer = layer;
        pickedShape = shape;
        pickPoint = point;
        pickSegment = segment;    
    }
}

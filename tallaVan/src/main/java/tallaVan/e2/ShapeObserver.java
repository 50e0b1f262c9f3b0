/*
 * Declares one callback that receives a DraftShape through shapeChanged.
 */
package tallaVan.e2;

public interface ShapeObserver {
	public void shapeChanged(DraftShape Shape);
}

package tallaVan;

import java.awt.Shape;

/**
 * A shape that can give its geometry as a java.awt Shape.
 */
public interface ShapeInterface
{
	/**
	 * Each implementation decides whether the returned Shape is fresh or shared.
	 */
	public Shape getShape();
}

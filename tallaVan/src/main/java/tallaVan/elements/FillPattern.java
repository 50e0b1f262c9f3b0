/*
 * Abstract base for legacy fill patterns; each subclass supplies a name and its e2 conversion.
 */
package tallaVan.elements;

import java.io.Serializable;

public abstract class FillPattern implements Serializable
{
	static final long serialVersionUID = 1L;
	
	public void clearAllCaches(){};

	public abstract String getName();
	
	public abstract tallaVan.e2.FillPattern convertToNewElements();
	

}

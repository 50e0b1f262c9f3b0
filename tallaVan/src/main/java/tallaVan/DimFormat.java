package tallaVan;

import jApp.BooleanVariable;
import jApp.StringVariable;
import jApp.Variable;

/**
 * The number format of one kind of dimension text: DimParametersDialog creates and registers the
 * variables, DimEngine reads them.
 */
public class DimFormat
{
  /** DecimalFormat pattern, e.g. "0.00" */
  public StringVariable formatPattern;
  /** whether the unit name follows the number */
  public BooleanVariable showUnits;
  /** holds the name of the unit (a String, see Unit.getUnit) */
  public Variable units;
}

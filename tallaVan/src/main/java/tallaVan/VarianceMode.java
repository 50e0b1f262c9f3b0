package tallaVan;

import jApp.DoubleVariable;
import jApp.LongVariable;

/**
 * The tolerance shown with a dimension: DimParametersDialog creates and registers the variables,
 * DimEngine reads them.
 */
public class VarianceMode
{
  /** 0 none, 1 normal, 2 dual, 3 range */
  public LongVariable varianceMode;
  /** lower tolerance, never above 0 */
  public DoubleVariable minusVariance;
  /** upper tolerance, never below 0 */
  public DoubleVariable plusVariance;
}

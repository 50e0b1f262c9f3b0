/*
 * Base for dimension inserts. It holds two pick details, snaps points to 45° steps, and inserts
 * newShape into the dimension dialog's layer.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Application;
import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.RuleArgDetails;

public class InsertDimensionRule extends InsertShapeRule
    implements ArgTypes
{	protected RuleArgDetails  details1,details2;
    public InsertDimensionRule()
    { super();
      details1=new RuleArgDetails();
      details2=new RuleArgDetails();
    }
    protected Point2d orthogonalize(Point2d p, Point2d ref)
    {if (!getOption("freeangle",this))
      { double a=Math.rint(GeoMath.angle(ref, p)/(Math.PI/4))*Math.PI/4;
        double d=ref.distance(p);
        return new Point2d(ref.x+d*Math.cos(a),ref.y+d*Math.sin(a));
      }
     return p; 
    }

   public void insertShapes()
    {  m_Document.insertNewShape(Application.I18N("TALLAVAN_INSERT_DIMENSION"),m_Document.m_DimParametersDialog.getInsertLayer(),newShape, false,true);      
    }
}

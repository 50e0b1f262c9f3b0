/*
 * Units defined by a scale factor to a base measure, each paired with a display format. For
 * lengths the base is the point, at 72 per inch, so a constant's size is the number of points in
 * one of that unit; DEG's size is radians per degree. convertFrom turns a value in the unit into
 * the base measure, and convertTo turns a base value back into the unit.
 */
package jApp;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.Format;

public final class Unit implements Serializable  {
	static final long serialVersionUID =1L;		
	
	
	public static final Unit UNITY=new Unit("",1.0,new DecimalFormat("0"));
	public static final Unit POINT=new Unit("point",1.0,new DecimalFormat("0"));
	public static final Unit	MM=new Unit("mm",72/25.4,new DecimalFormat("0.00"));
	public static final Unit	CM=new Unit("cm",72/2.54,new DecimalFormat("0.00"));
	public static final Unit	M=new Unit("m",72/0.0254,new DecimalFormat("0.00"));
	public static final Unit	KM=new Unit("km",72/0.0000254,new DecimalFormat("0.00"));
	public static final Unit MILS=new Unit("mils",72/1000.0,new DecimalFormat("0.00"));
	public static final Unit	INCH=new Unit("\"",72,new DecimalFormat("0.00"));
	public static final Unit	FOOT=new Unit("'",72*12,new DecimalFormat("0.00"));
	public static final Unit	YARD=new Unit("yard",72*12*3,new DecimalFormat("0.00"));
	public static final Unit	MILE=new Unit("mile",72*12*5280,new DecimalFormat("0.00"));
	public static final Unit	PERCENT=new Unit("%",1/100.0,new DecimalFormat("0.0"));
	public static final Unit PIXEL=new Unit("pxl",1.0,new DecimalFormat("0"));
	public static final Unit DPI=new Unit("DPI",1.0,new DecimalFormat("0.0"));
	/**
	 * Converts a density to dots per inch; e.g. 10 dots/mm times 25.4 gives 254 DPI.
	 */
	public static final Unit DPMM=new Unit("dots/mm",25.4,new DecimalFormat("0.00"));	
	public static final Unit DEG=new Unit("°",(Math.PI*2)/360,new DecimalFormat("0.0"));

	private String name;
	private double size;	// larger size->larger units
	private Format format;

	/**
	 * Declared after the constants, so static initialization fills these arrays with constants
	 * that already exist. POINT, PERCENT, PIXEL, DPI, DPMM and UNITY are not listed here, so
	 * getUnit returns null for their names.
	 */
	private static Unit[] standardUnits={MM,CM,M,KM,MILS,INCH,FOOT,YARD,MILE};
	private static Unit[] standardAngleUnits={DEG};
	
	
	public static Unit[] getStandardUnits() {
		return standardUnits;
	}
	public static Unit[] getStandardAngleUnits() {
		return standardAngleUnits;
	}
	/**
	 * The length or angle unit with the given name, or null for an unknown name.
	 */
	public static Unit getUnit(String name) {
		for (Unit[] units : new Unit[][] {standardUnits, standardAngleUnits})
			for (Unit u : units)
				if (u.name.equals(name))
					return u;
		return null;
	}
    @Override
	public boolean equals(Object obj) {
    	if (! (obj instanceof Unit) ) return false;
    	Unit c=(Unit)obj;
    	// Two units with the same name but a different size or format are not equal.
    	return (name.equals(c.name) && size==c.size && format.equals(c.format));
    }
	public Unit(String name,double size, String format) {
		this.size=size;
		this.name=name;
		this.format=new DecimalFormat(format);
	}
	public Unit(String name,double size, Format format) {
		this.size=size;
		this.name=name;
		this.format=format;
	}
	public Format getFormat() {
		return format;
	}
	public String getName() {
		return name;
	}
	public double convertFrom(double val) {
		// E.g. MM.convertFrom(25.4) is 25.4*72/25.4 = 72 points, and INCH.convertTo(72) gives 1.
		return val*size;
	}
	public double convertTo(double val) {
		return val/size;
	}
}

/*
 * Spreads marks at equal distances measured along the path of a picked polyline, counting the
 * closing segment when the path is closed.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.e2.LineShape;

public class RefMarkDivnRule2 extends InsertRefMarkRule
{

	@Override
	public void solve(boolean preview)
	{
		Point2d ips,p1, p2 = null;

		LineShape line = solver.getArgLine(SHAPE,"pick line", null);
		int arg = solver.getArgNumberOf("no of divisions") + 1;
		solver.argsDone();

		points = new Point2d[arg];

		// Linie in W-Teilstrecken streckenweise teilen
		double laenge = 0.0;
		int n = line.getPointCount();
		// For a closed path s adds one index that wraps to vertex 0 through % n, so the loops
		// below cover s−1 segments, the closing one included.
		int s = n + (line.isClosedPath() ? 1 : 0);
		for (int i=0; i<s-1; i++)
		{
			p1 = line.getPoint(i);
			p2 = line.getPoint(((i+1) % n));
			laenge += p1.distance(p2);
		}

		// w is the spacing that lets arg marks cover the whole length end to end; for example
		// length 10 and 4 divisions give arg 5 and w 2.5.
		double w = laenge/(arg-1);

		// Teilungspunkte berechnen
	  	double a2;
        int n2 = 0;
        int i2 = 0;
        double a1 = 0.0;
        
   		// a1 is the path length before segment i2. Each pass either places mark n2 inside the
   		// current segment or moves on to the next segment.
   		while (n2 < arg && i2 < s-1)
   		{
   			a2 = w * n2;
   			p1 = line.getPoint(i2);
   			p2 = line.getPoint((i2+1) % n);
   			// The test below is half-open, so a mark at exactly the full length is not placed in
   			// this loop; the trailing fill sets it to p2, the end of the last segment visited.
   			double li = p2.distance(p1);
   			
			//	    Schnittpunkt ermitteln
			if (a2 >= a1 && a2 < (a1+li))
			{
			    Point2d dir = GeoMath.unitVector(p2.substract(p1));
				ips = dir.scale(a2-a1).add(p1);
				points[n2++] = ips;
			}
			else 
			{
				a1 += li;
				i2++;  
			}  	
   		}
   		// restliche Punkte auf das Linienende legen
   		while (n2<arg) points[n2++] = p2;
		insertPoints (preview);
	}


}

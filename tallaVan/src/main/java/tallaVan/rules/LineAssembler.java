/*
 * Splits line shapes into single segments, each paired with its source line in a parallel array,
 * then rebuilds lines by chaining segments that share end points. disassemble appends segments;
 * reassemble consumes them. nextLine starts a new line from the first unused segment, addSegments
 * grows it at either end until nothing fits, and the result is inserted after its source line.
 * Afterwards the source lines are removed from the document.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.e2.LineShape;
import tallaVan.tallaVanDocument;

public class LineAssembler {

	/**
	 * segs[i] and lines[i] stay aligned; a used segment becomes null while lines[i] keeps its
	 * source.
	 */
	private GeoMath.Line[] segs;
	private LineShape[] lines;
	
	private LineShape newLine=null;
	private LineShape oldLine=null;
	

	public void clear()	{
		segs=null;
		lines=null;
	}
		
	public void addSegment(GeoMath.Line line)	{
		insertSemgent(line, segs.length);
	}

	public void insertSemgent(GeoMath.Line line,int index)	{
		int size=segs.length;
		
		GeoMath.Line[] new_segs=new GeoMath.Line[size+1];
		LineShape[] new_lines=new LineShape[size+1];
		
		for ( int i=0 ; i<index  ; i++ ) {
			new_segs[i]=segs[i];
			new_lines[i]=lines[i];
		}
		for ( int i=index ; i<size ; i++ ) {
			new_segs[i+1]=segs[i];
			new_lines[i+1]=lines[i];
		}
		new_segs[index]=line;
		// The new segment takes the source line of the segment before it, so index must be at
		// least 1.
		new_lines[index]=new_lines[index-1];
		
		segs=new_segs;
		lines=new_lines;
	}

	private boolean nextLine()	{
		for ( int i=0 ; i<segs.length ; i++ ) if ( segs[i]!= null ) { 
				oldLine=lines[i];
				newLine=new LineShape(oldLine.getLineStyle());
				return true;
			}
		return false;
	}
	
	private boolean extendLine(Point2d p1,Point2d p2)	{
		int num = newLine.getPointCount();
		if ( num==0 ) {
			newLine.addPoint(p1);
			newLine.addPoint(p2);
			return true;
		}
		// A segment joins only at an end of the chain: matching the start prepends p2, matching
		// the end appends it; addSegments tries both orientations.
		if ( p1.equals(newLine.getPoint(0)))	{
			newLine.insertPoint(0, p2);
			return true;
		}
		if ( p1.equals(newLine.getPoint(num-1)))	{
			newLine.insertPoint(num,p2);
			return true;
		}
		return false;
	}
	
	private boolean addSegments( boolean disassemble )	{
		// Without disassemble, only segments from the same source as oldLine are joined; with it,
		// segments from any line may merge.
		for ( int i=0 ; i<segs.length ; i++ ) if ( segs[i]!= null 
				&& ( disassemble || lines[i]==oldLine) )	{
			Point2d p1=segs[i].getP1();
			Point2d p2=segs[i].getP2();
			if ( extendLine(p1,p2) ||
					extendLine(p2,p1) ) {
				segs[i]=null;
				// Returns after one join so the scan restarts, because an earlier segment may now
				// fit the grown chain.
				return true; 
			}
		}
		return false;
	}
	
	public void reassemble(tallaVanDocument doc) {
		reassemble(doc,false);
	}
	public void reassemble(tallaVanDocument doc,boolean disassemble) {
		newLine = null;
		if (segs == null) return;
		
		for (;;) {
			if (nextLine() == false) break;
			while (addSegments(disassemble) == true)
				;
			doc.insertAfter(newLine, oldLine, null);
		}
		LineShape last = null;
		// Removes a source line each time the source changes between entries, so a line whose
		// segments are contiguous is removed once.
		for ( int i=0 ; i<segs.length ; i++ ) {
			if ( last != lines[i] ) {
				last=lines[i];
				doc.remove(last);
			}
		}
	}

	public int disassemble(LineShape line) {
		int start = segs==null?0:segs.length;
		int npoints=line.getPointCount();
		// A closed path has one extra segment back to point 0; e.g. 4 points give 3 segments when
		// open and 4 when closed, where (i+1)%npoints wraps 3 to 0.
		int num=npoints+(line.isClosedPath()?1:0)-1;
		
		GeoMath.Line[] new_segs=new GeoMath.Line[start+num];
		LineShape[] new_lines=new LineShape[start+num];
		
		for (int i=0 ; i<start ; i++) {
			new_segs[i]=segs[i];
			new_lines[i]=lines[i];
		}
		for (int i=0 ; i<num ; i++) {
			new_segs[i+start]=new GeoMath.Line(line.getPoint(i),line.getPoint((i+1)%npoints));
			new_lines[i+start]=line;
		}
		
		segs=new_segs;
		lines=new_lines;
		// Index of this line's first segment in the combined arrays.
		return start;
	}
	
	public GeoMath.Line getSegment(int index) {
		return segs[index];
	}
	
}

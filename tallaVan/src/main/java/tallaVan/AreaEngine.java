package tallaVan;

import jApp.Point2d;

import tallaVan.e2.DraftShape;

import java.awt.geom.GeneralPath;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Builds one even-odd path from shapes by chaining open boundaries end to end.
 */
class AreaEngine
{

  /**
   * Ends less than 1.0 apart count as joined. For example, 0.6 apart is connected, but exactly 1.0
   * is not.
   */
  public static boolean connected( Point2d visPoint_1, Point2d visPoint_2 )
  {
    if ( visPoint_1.distance( visPoint_2 ) < 1.0 )
      return true;
    else
      return false;
  }


  //-------------------------------------------------------------------------
  /*~ GeneralPath createArea( tallaVanDocument doc, Iterator shapeIt )
  */
  //-------------------------------------------------------------------------
  public static java.awt.geom.GeneralPath createArea( tallaVanDocument doc, Iterator shapeIt )
  {
    // With even-odd winding, a loop enclosed by another one becomes a hole.
    java.awt.geom.GeneralPath area = new java.awt.geom.GeneralPath( java.awt.geom.GeneralPath.WIND_EVEN_ODD );
    LinkedList freeList = new LinkedList();

    // Copy all the shapes into a free list

    while ( shapeIt.hasNext() )
      freeList.add( (DraftShape)shapeIt.next() );


    // Process the shapes in the free list. First item in list is chosen
    // as the root shape of each iteration. We run until the freeList is empty.

    while ( !freeList.isEmpty() )
    {
      int visEndNo = 0;

      // Get the first shape in the free list

      AreaBoundaryInterface root = null;
      // Objects that aren't AreaBoundaryInterface are dropped without adding anything.
      Object obj = freeList.removeFirst();
      // If the first element in freeList isn't a boundary, simply skip it.

      if ( obj instanceof AreaBoundaryInterface )
      {
        root = (AreaBoundaryInterface)obj;
      }
      else
        continue;

      // If the first element in freeList is a closed loop, just add its
      // path to the series and skip to the next element.

      if ( root.isClosedPath() )
      {
        root.addPath( area, 0 );
        continue;
      }


      // The root shape becomes the first element of our series. Add its path and
      // point to its second endpoint.

      Point2d visEnd = root.getPathEnd( 1 );
      // Each chain starts a new subpath at the root's end 1.
      area.moveTo( (float)visEnd.x, (float)visEnd.y );
      root.addPath( area, 1 );

      // Find the next element in the list whose one endpoint is connected to
      // the second endpoint of the root shape. Use visEndNo to track which
      // endpoint we are working with (each shape has two ends, 1 and 2).

      visEnd = root.getPathEnd( 2 );
      AreaBoundaryInterface curve;

      // Greedy chaining with no distance limit. Each pass takes the open boundary whose nearer end
      // is closest to visEnd. The loop stops only when no open boundary is left, so one chain
      // absorbs every remaining open boundary. Closed ones stay in the list and are added later as
      // roots.
      do
      {
        curve = null;
        double minDist = Double.MAX_VALUE;

        for ( ListIterator it = freeList.listIterator(); it.hasNext(); )
        {
          Object obj2 = it.next();
          // If obj2 isn't a boundary, simply go to the next object

          if ( obj2 instanceof AreaBoundaryInterface )
          {
            AreaBoundaryInterface root2 = (AreaBoundaryInterface)obj2;

            // A closed shape cannot be connected to anything,
            // thats why we bypass them.

            if ( root2.isClosedPath() )
              continue;

            // Check to see if one of either two ends of root2 can be linked
            // to visEnd. Note that the link must be shorter than any other
            // found so far.

            for ( int visEndNo2 = 1; visEndNo2 <= 2; visEndNo2++ )
            {
              Point2d visEnd2 = root2.getPathEnd( visEndNo2 );
              double dist = visEnd.distance( visEnd2 );
              // Because the test is strict, ties keep the first boundary and end found.
              if ( dist < minDist )
              {
                // found a shorter link

                minDist = dist;
                curve = root2;
                visEndNo = visEndNo2;
              }
            }
          }
        }

        // Once found, remove it from the list, add its path to the current
        // series, and update visEnd to point to the remaining endpoint of the
        // new link.

        if ( curve != null )
        {
          freeList.remove( freeList.indexOf( curve ) );
          // The path is added starting from the matched end. visEnd then moves to the other end
          // for the next search.
          curve.addPath( area, visEndNo );
          visEnd = curve.getPathEnd( visEndNo == 1 ? 2 : 1 );
        }
      }
      while ( curve != null );
    }

    // An empty iterator yields an empty path.
    return area;
  }
}

/*
 * Aligns every selected shape to one edge or centre line of their combined extents, measured in
 * the user coordinate system. A first pass unions each shape's UCS extents. A second pass moves
 * each shape along one axis by the gap between its own extents and that union, and the edit is
 * then marked on the document under the align label plus the action's name. The action is enabled
 * only when more than one shape is selected.
 */
package tallaVan;

import jApp.Application;
import jApp.Rectangle2d;
import jApp.Transform2d;

import tallaVan.e2.DraftShape;
import tallaVan.e2.TransformMode;

import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AlignAction extends AbstractAction implements ChangeListener
{
  private tallaVanDocument m_Document;
  
  private String m_Name;
  
  public enum AlignType { LEFT, H_CENTER, RIGHT, TOP, V_CENTER, BOTTOM }
  
  private AlignType m_AlignType;
  
  public AlignAction(String name,  AlignType align, tallaVanDocument doc)
  {
    super(name);
    m_Document = doc;
    m_Name = name;
    m_AlignType = align;
    m_Document.getSelection().addChangeListener( this );
  }
  
  public void actionPerformed(ActionEvent e)
  {
    Transform2d toUCS = m_Document.getCoordinateSystem().getToUCSTransform();
    Rectangle2d all = new Rectangle2d();
    for (Iterator i=m_Document.getSelection().iterator(); i.hasNext();)
    {
      DraftShape shape = (DraftShape)i.next();
      System.out.println( all );

      all = all.union( shape.getExtents(toUCS, false) );
    }

    for (Iterator i=m_Document.getSelection().iterator(); i.hasNext();)
    {
      DraftShape shape = (DraftShape)i.next();
      // Each shape gets a fresh copy of the world-to-UCS transform; the shift and then the
      // UCS-to-world transform are composed onto it, so the move is measured along UCS axes.
      Transform2d tform = new Transform2d( m_Document.getCoordinateSystem().getToUCSTransform() );
      Rectangle2d bounds = shape.getExtents( toUCS, false );
      
      switch ( m_AlignType )
      {
        case LEFT:
          tform.preConcatenate( Transform2d.getTranslateInstance( all.x1 - bounds.x1, 0 ) );
          break;
        case H_CENTER:
          // Shifts by the difference of the centres: a union of 0..100 (centre 50) and a shape of
          // 20..40 (centre 30) give +20.
          tform.preConcatenate( Transform2d.getTranslateInstance( ((all.x2+all.x1)/2.0 - (bounds.x2+bounds.x1)/2.0), 0 ) );
          break;
        case RIGHT:
          tform.preConcatenate( Transform2d.getTranslateInstance( all.x2 - bounds.x2, 0 ) );
          break;
        case V_CENTER:
          tform.preConcatenate( Transform2d.getTranslateInstance( 0, ((all.y2+all.y1)/2.0 - (bounds.y2+bounds.y1)/2.0) ) );
          break;
        // TOP matches the larger y (y2) and BOTTOM the smaller (y1).
        case TOP:
                    {
          tform.preConcatenate( Transform2d.getTranslateInstance( 0, all.y2 - bounds.y2 ) );
                    }      break;
        case BOTTOM:
                    {
          tform.preConcatenate( Transform2d.getTranslateInstance( 0, all.y1 - bounds.y1 ) );
                    }      break;
      }
      tform.preConcatenate( m_Document.getCoordinateSystem().getToWCSTransform() );
      shape.transform( tform, TransformMode.POSITION_ONLY, true, false );
      
    }
    m_Document.markDirty( Application.I18N( "TALLAVAN_ALIGN" ) + m_Name );
  }

  public void stateChanged( ChangeEvent e )
  {
    setEnabled( m_Document.getSelection().size() > 1 );
  }
  
  
}

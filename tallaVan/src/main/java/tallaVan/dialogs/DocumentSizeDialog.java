/*
 * Modal dialog editing a document's page origin, size, border visibility and resize anchor, stored
 * as named variables registered on the document when the dialog is built. A paper-size combo box
 * and the width and height fields stay in step through change listeners, while a 3x3 anchor panel
 * chooses which point of the page holds still. showDialog records the size at opening and, on OK,
 * moves the origin by the size change according to the anchor before asking the document to
 * regenerate. The from-selection button sets origin and size to the combined extents of the
 * selected shapes.
 */
package tallaVan.dialogs;

import jApp.Application;
import jApp.BooleanVariable;
import jApp.Connector;
import jApp.DoubleVariable;
import jApp.LongVariable;
import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.Point2d;
import jApp.Rectangle2d;
import jApp.Transform2d;
import jApp.Unit;

import tallaVan.ShapeSelection;
import tallaVan.e2.DraftShape;
import tallaVan.tallaVanDocument;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Vector;

import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
*
* Dialog which allows to specify size, anchor and other properties
* parameters of tallaVanDocument
* 
*/
public final class DocumentSizeDialog extends ModalDialog
{
  private tallaVanDocument m_Document;
  private DoubleVariable m_OriginX;
  private DoubleVariable m_OriginY;
  private DoubleVariable m_Width;
  /**
   * Size at the moment showDialog opened; the origin shift on OK and the anchor panel's drawing
   * both measure change against it.
   */
  private double m_OriginalWidth;
  private DoubleVariable m_Height;
  private double m_OriginalHeight;
  private BooleanVariable m_ShowBorder;
  private LongVariable m_AnchorH;
  private LongVariable m_AnchorV;
  
  private JComponent m_AnchorPanel;
  private JButton fromSelectionButton;
  
  /**
   * Every value is registered on the document by name, so the variables live with the document;
   * the page defaults to 210 x 297 mm at origin zero, and width and height cannot go below zero.
   */
  private void initVariables(tallaVanDocument aDoc)
  {
    // anchors: 0 = left/top, 1 = center, 2 = right/bottom
    aDoc.addVariable("DOCUMENT_HORIZONTAL_ANCHOR",m_AnchorH = new LongVariable(0L, 0L, 2L));
    aDoc.addVariable("DOCUMENT_VERTICAL_ANCHOR",m_AnchorV = new LongVariable(0L, 0L, 2L));
    aDoc.addVariable("DOCUMENT_ORIGIN_X", m_OriginX = new DoubleVariable(Unit.MM.convertFrom(0)));
    aDoc.addVariable("DOCUMENT_ORIGIN_Y", m_OriginY = new DoubleVariable(Unit.MM.convertFrom(0)));
    aDoc.addVariable("DOCUMENT_WIDTH", m_Width = new DoubleVariable(Unit.MM.convertFrom(210.0),0,Double.MAX_VALUE));
    aDoc.addVariable("DOCUMENT_HEIGHT", m_Height = new DoubleVariable(Unit.MM.convertFrom(297.0),0,Double.MAX_VALUE));
    aDoc.addVariable("DOCUMENT_SHOW_BORDER", m_ShowBorder = new BooleanVariable(true));
  }
  
  /**
   * Fills two index-aligned vectors, labels and sizes: index 0 is the non-standard entry with a
   * null size, and each MediaSizeName constant with a defined MediaSize adds a portrait entry and
   * then a landscape one with width and height swapped.
   */
  private JComboBox createMediaSizeComboBox()
  {
    final Vector vector = new Vector();
    final Vector m_MediaSize = new Vector();
    vector.add("<non standard>");
    m_MediaSize.add(null);
    Field[] declaredFields = MediaSizeName.class.getDeclaredFields();
    for (int i = 0; i < declaredFields.length; i++) 
    {
      if (!declaredFields[i].getType().equals(MediaSizeName.class)) 
      {
        continue;
      }
      try 
      {
        MediaSize mediaSizeForName = MediaSize.getMediaSizeForName((MediaSizeName)declaredFields[i].get(null));
        // Skipping here, and on any exception below, adds to neither vector, so labels and sizes
        // stay aligned.
        if (mediaSizeForName == null) 
        {
          continue;
        }
        float[] size = mediaSizeForName.getSize(MediaSize.MM);
        double widthMM = Unit.MM.convertFrom(size[0]);
        double heightMM = Unit.MM.convertFrom(size[1]);
        String sizeName = mediaSizeForName.getMediaSizeName().toString().toUpperCase();
        vector.add(sizeName + " portrait");
        m_MediaSize.add(new Point2d(widthMM, heightMM));
        vector.add(sizeName + " landscape");
        m_MediaSize.add(new Point2d(heightMM, widthMM));
        continue;
      } 
      catch (Exception ex) 
      {
        ex.printStackTrace();
        continue;
      }
    }
    final JComboBox cb = new JComboBox(vector);
    cb.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // The null at index 0 makes the non-standard entry leave the current size untouched.
        int selectedIndex = cb.getSelectedIndex();
        Point2d point2d = (Point2d)m_MediaSize.get(selectedIndex);
        if (point2d != null) 
        {
          m_Width.setValue(point2d.x);
          m_Height.setValue(point2d.y);
        }
      }
    });
    // Selects the last entry within 1.0 unit of both width and height, so a square size lands on
    // its landscape entry, and falls back to index 0 when nothing matches.
    ChangeListener sizeListener = new ChangeListener() 
      {
        public void stateChanged(ChangeEvent e){
          double width = m_Width.doubleValue();
          double height = m_Height.doubleValue();
          int matchIndex = 0;
          for (int i = 1; i < m_MediaSize.size(); i++) 
          {
            Point2d point2d = (Point2d)m_MediaSize.get(i);
            if (point2d != null 
              && Math.abs(point2d.x - width) < 1.0 
              && Math.abs(point2d.y - height) < 1.0) 
            {
              matchIndex = i;
            }
          }
          // Setting only on a real change avoids firing the action listener, and another size
          // update, when the match is unchanged.
          if (matchIndex != cb.getSelectedIndex()) {
            cb.setSelectedIndex(matchIndex);
          }
          // The combo box is built before the anchor panel, so size changes can arrive while it is
          // still null.
          if (m_AnchorPanel != null) {
            m_AnchorPanel.repaint();
          }
        }
      };
    m_Width.addChangeListener(sizeListener);
    m_Height.addChangeListener(sizeListener);
    return cb;
  }
  
  public DocumentSizeDialog(tallaVanDocument aParent)
  {
    super(aParent, Application.I18N("TALLAVAN_DOCUMENT_SIZE"));
    m_Document = aParent;
    initVariables(m_Document);
    JPanel content = PartFactory.createVerticalBox();
    PartFactory.Alligner alligner = new PartFactory.Alligner();
    JPanel border = PartFactory.createVerticalBox(Application.I18N("TALLAVAN_DOCUMENT_SIZE_WT"));
    border.add(PartFactory.createComboBox(alligner, Application.I18N("TALLAVAN_SIZE"), 250, 
      createMediaSizeComboBox()));
    border.add(PartFactory.createEntryField(alligner, Application.I18N("TALLAVAN_WIDTH"), 80, 
      null, m_Width, m_Document.getPreferredUnit()));
    border.add(PartFactory.createEntryField(alligner, Application.I18N("TALLAVAN_HEIGHT"), 80, 
      null, m_Height, m_Document.getPreferredUnit()));
    border.add(Box.createVerticalStrut(4));
    JPanel anchor = PartFactory.createHorizontalBox();
    border.add(anchor);
    JLabel anchorLabel = new JLabel(Application.I18N("TALLAVAN_ANCHOR"));
    alligner.add(anchorLabel);
    anchorLabel.setAlignmentY(0f);
    anchor.add(anchorLabel);
    JPanel anchorFrame = new JPanel();
    anchorFrame.setAlignmentY(0f);
    anchorFrame.setBorder(BorderFactory.createLoweredBevelBorder());
    anchor.add(anchorFrame);
    anchor.add(Box.createHorizontalGlue());
    m_AnchorPanel = new AchorPanel();
    anchorFrame.add(m_AnchorPanel);
    anchorFrame.setMaximumSize(anchorFrame.getPreferredSize());
    Connector connector = new Connector(m_AnchorPanel);
    connector.addChangeListener(m_AnchorV);
    connector.addChangeListener(m_AnchorH);
    border.add(PartFactory.createCheckBox(alligner, Application.I18N("TALLAVAN_SHOW_BORDER"), m_ShowBorder));
    fromSelectionButton = new JButton(Application.I18N("TALLAVAN_FROM_SELECTION"));
    border.add(PartFactory.createButtonField(alligner, Application.I18N("TALLAVAN_SET_SIZE"), 150,
      fromSelectionButton));
    fromSelectionButton.addActionListener(new ActionListener ()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Unions the selected shapes' extents under an identity transform; showDialog enables this
        // button only when the selection is not empty.
        ShapeSelection selection = m_Document.getSelection();
        Rectangle2d rectangle2d = null;
        Transform2d identity = new Transform2d();
        for (Iterator iterator = selection.listIterator(); iterator.hasNext(); )
        {
          DraftShape shape = (DraftShape)iterator.next();
          Rectangle2d rectangle2d2 = shape.getExtents(identity, false);
          rectangle2d = rectangle2d2.union(rectangle2d);
        }
        setDocumentSize(rectangle2d);
      }
    });
    content.add(border);
    content.add(createOkCancelPanel(this));
    alligner.allign();
    setContent(content);
  }
  
  public double getDocumentWidth() {
    return m_Width.doubleValue();
  }
  
  public double getDocumentOriginX() {
    return m_OriginX.doubleValue();
  }
  
  public double getDocumentOriginY() {
    return m_OriginY.doubleValue();
  }
  
  public double getDocumentHeight() {
    return m_Height.doubleValue();
  }
  
  public boolean getDocumentShowBorder() {
    return m_ShowBorder.booleanValue();
  }
  
  /**
   * Corners, not size: origin (10, 20) with size 210 x 297 gives corners (10, 20) and (220, 317).
   */
  public Rectangle2d getDocumentRect()
  {
    return new Rectangle2d(getDocumentOriginX(), getDocumentOriginY(), 
      getDocumentOriginX() + getDocumentWidth(), getDocumentOriginY() + getDocumentHeight());
  }
  
  public int showDialog()
  {
    m_OriginalWidth = m_Width.doubleValue();
    m_OriginalHeight = m_Height.doubleValue();
    fromSelectionButton.setEnabled(!m_Document.getSelection().isEmpty());
    int result = super.showDialog();
    if (result == ModalDialog.OK_OPTION)
    {
      int anchorH = m_AnchorH.intValue();
      int anchorV = m_AnchorV.intValue();
      // Example: width 210 grown to 250 gives dWidth 40; a center anchor moves origin x from 0 to
      // -20 so the page grows 20 on each side, and a right anchor moves it to -40 so the right
      // edge stays at 210.
      double dWidth = m_Width.doubleValue() - m_OriginalWidth;
      double dHeight = m_Height.doubleValue() - m_OriginalHeight;
      switch (anchorH)
      {
        case 1:
          m_OriginX.setValue(m_OriginX.doubleValue() - dWidth / 2);
          break;
        case 2:
          m_OriginX.setValue(m_OriginX.doubleValue() - dWidth);
          break;
        default:
          break;
      }
      switch (anchorV)
      {
        case 1:
          m_OriginY.setValue(m_OriginY.doubleValue() - dHeight / 2);
          break;
        case 2:
          m_OriginY.setValue(m_OriginY.doubleValue() - dHeight);
          break;
        default:
          break;
      }
      m_Document.causeRegen();
    }
    return result;
  }
  
  /**
   * On OK, showDialog still applies the anchor shift to the origin set here.
   */
  public void setDocumentSize(Rectangle2d rectangle2d)
  {
    m_OriginX.setValue(rectangle2d.x1);
    m_OriginY.setValue(rectangle2d.y1);
    m_Width.setValue(rectangle2d.getWidth());
    m_Height.setValue(rectangle2d.getHeight());
  }
  
  /**
   * Each cell is a third of the icon's width and height, and the component is fixed at exactly
   * three by three cells.
   */
  private class AchorPanel 
    extends JComponent
    implements ChangeListener
  {
    ImageIcon m_Icon;
    int m_CellWidth;
    int m_CellHeight;
    
    AchorPanel()
    {
      super();
      m_Icon = PartFactory.loadIcon("expanddirs2.gif");
      m_CellWidth = m_Icon.getIconWidth() / 3;
      m_CellHeight = m_Icon.getIconHeight() / 3;
      Dimension dimension = new Dimension(m_CellWidth * 3, m_CellHeight * 3);
      setPreferredSize(dimension);
      setMinimumSize(dimension);
      setMaximumSize(dimension);
      addMouseListener(new MouseAdapter()
      {
        public void mousePressed(MouseEvent e)
        {
          // Integer division maps the press to a cell, e.g. 16-pixel cells and x = 40 give column
          // 2, the right anchor.
          int cellX = e.getX() / m_CellWidth;
          m_AnchorH.setValue(cellX);
          int cellY = e.getY() / m_CellHeight;
          m_AnchorV.setValue(cellY);
        }
      });
    }
    
    public void stateChanged(ChangeEvent e)
    {
      repaint();
    }
    
    /**
     * Walks a 5x5 block of offsets around the anchor cell, so cells outside the panel are simply
     * clipped; the anchor cell is cleared and every other cell copies one icon cell.
     */
    public void paint(Graphics g)
    {
      super.paint(g);
      double width = m_Width.doubleValue();
      double height = m_Height.doubleValue();
      for (int dy = -2; dy <= 2; dy++)
      {
        for (int dx = -2; dx <= 2; dx++)
        {
          // The sign of the size change picks the source: unchanged gives the center icon cell,
          // growth keeps the offset and shrinking mirrors it, so the cell right of the anchor
          // shows the icon's left cell.
          int yy = (int)Math.signum(height - m_OriginalHeight) * dy;
          int xx = (int)Math.signum(width - m_OriginalWidth) * dx;
          // Cells two steps out, and diagonal cells when only one dimension changed, use the
          // center icon cell.
          if (Math.abs(dy) > 1 || Math.abs(dx) > 1 || dy * dx != 0 && yy * xx == 0)
          {
            yy = 0;
            xx = 0;
          }
          // With anchor 1 and dx = 1 the cell lands in column 2; with anchor 0 and dx = -1 it
          // lands in column -1, off the panel.
          int destX1 = ((dx + 1) + m_AnchorH.intValue() - 1) * m_CellWidth;
          int destY1 = ((dy + 1) + m_AnchorV.intValue() - 1)* m_CellHeight;
          int destX2 = destX1 + m_CellWidth;
          int destY2 = destY1 + m_CellHeight;
          int srcX1 =  (xx + 1)* m_CellWidth;
          int srcY1 =  (yy + 1) * m_CellHeight;
          int srcX2 = srcX1 + m_CellWidth;
          int srcY2 = srcY1 + m_CellHeight;
          if (dy == 0 && dx == 0)
          {
            g.clearRect(destX1 + 1, destY1 + 1, destX2 - destX1 - 2, destY2 - destY1 - 2);
          }
          else
          {
            g.drawImage(m_Icon.getImage(), destX1, destY1, destX2, destY2, srcX1, srcY1, srcX2, srcY2, null);
          }
        }
        System.out.println();
      }
    }
  }
}

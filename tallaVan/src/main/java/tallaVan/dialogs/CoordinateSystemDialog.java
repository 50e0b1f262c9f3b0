/*
 * Modal dialog that edits the document's list of user coordinate systems in a table and holds a
 * "show origin" switch. Each opening of showDialog makes the inner TableModel work on a shallow
 * copy of the document's list. On OK the copy replaces the document's value. On the set-origin
 * button it also selects the chosen row and runs the rule solver's origin action. Any other return
 * value drops the copy. The model reads the outer ucss field on every call, so it always sees the
 * current copy. It converts origin and rotation between stored values and the preferred units.
 */
package tallaVan.dialogs;

import jApp.Application;
import jApp.BooleanVariable;
import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.Point2d;
import jApp.PropertyEditor;
import jApp.TableUtils;
import jApp.Unit;

import tallaVan.e2.CoordinateSystem;
import tallaVan.tallaVanDocument;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.LinkedList;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class CoordinateSystemDialog extends ModalDialog
{
   private tallaVanDocument document;
   private LinkedList ucss;
   private JTable table;

   /**
    * Bound to the "show origin" checkbox and registered with the document, so the setting lives in
    * the document's variables.
    */
   private BooleanVariable showUCS;

   /**
    * Return code for closing through the set-origin button; showDialog handles it apart from OK,
    * since it commits the list as well.
    */
   private final int SETORIGIN=2628;

   private JComboBox createUnitComboBox()
   {
      JComboBox u=new JComboBox();
      Unit units[]=Unit.getStandardUnits();
      for (int i = 0; i < units.length; i++)
         u.addItem(units[i].getName());
      return u;
   }

   public CoordinateSystemDialog( tallaVanDocument document )
   {
      super( document, Application.I18N("TALLAVAN_USER_COORDINATE_SYSTEMS") );
      this.document = document;
      // Registered under "UCS_SHOW_ORIGIN" with a default of true; getShowUCS reads this same
      // object.
      document.addVariable(null,"UCS_SHOW_ORIGIN",showUCS=new BooleanVariable(true));

      // Gives the model rows while the table is built, because getColumnClass reads row 0;
      // showDialog swaps in a fresh copy on each opening.
      ucss = (LinkedList)document.getCoordinateSystemsVariable().getValue();

      JPanel content = PartFactory.createVerticalBox();

      PropertyEditor editor = new PropertyEditor(new TableModel());
      table = editor.getTable();

      TableUtils.minimizeWidths(table);

      // Columns 1, 2, 3, 5 and 7 hold Double values from getValueAt and get numeric editors
      // formatted as "0.00".
      TableUtils.setUpDoubleEditor(table.getColumnModel().getColumn(1),"0.00");
      TableUtils.setUpDoubleEditor(table.getColumnModel().getColumn(2),"0.00");
      TableUtils.setUpDoubleEditor(table.getColumnModel().getColumn(3),"0.00");
      TableUtils.setUpDoubleEditor(table.getColumnModel().getColumn(5),"0.00");

      TableColumn c=table.getColumnModel().getColumn(4);
      JComboBox h=new JComboBox();
      h.addItem("LEFT HANDED");
      h.addItem("RIGHT HANDED");
      // The combo labels must match exactly the strings that getValueAt returns and setValueAt
      // tests for column 4.
      c.setCellEditor(new DefaultCellEditor(h));
      c.setCellRenderer(new DefaultTableCellRenderer());
      c=table.getColumnModel().getColumn(6);
      JComboBox u=createUnitComboBox();
      // With a limit of 100 rows, the unit list opens without a scrollbar unless there are more
      // than 100 standard units.
      u.setMaximumRowCount(100);
      c.setCellEditor(new DefaultCellEditor(u));

      c=table.getColumnModel().getColumn(8);
      u=createUnitComboBox();
      u.setMaximumRowCount(100);
      c.setCellEditor(new DefaultCellEditor(u));


      TableUtils.setUpDoubleEditor(table.getColumnModel().getColumn(7),"0.00");

      TableUtils.optimizeWidths(table);

      JPanel settings = PartFactory.createVerticalBox(Application.I18N("TALLAVAN_SETTINGS"));
         JPanel row=PartFactory.createHorizontalBox();
         settings.add(row);       settings.add(Box.createVerticalStrut(8));
         row.add(PartFactory.createCheckBox(null,Application.I18N("TALLAVAN_SHOW_UCS_ORIGIN"),showUCS));
         row.add(Box.createHorizontalGlue());
         JButton btn;
         row.add(btn=new JButton(Application.I18N("TALLAVAN_SET_ORIGIN"), PartFactory.loadIcon("origin.gif")));
          btn.addActionListener(
              new AbstractAction()
              {
                public void actionPerformed(java.awt.event.ActionEvent ae)
                {
                   // The return value must be set before closing, because showDialog reads it once
                   // super.showDialog returns.
                   setReturnValue(SETORIGIN);
                   closeDialog();
                }
             }
           );
         Insets btnm=btn.getMargin();
         btnm.left=2;
         btnm.right=2;
         btn.setMargin(btnm);
         row.add(Box.createHorizontalStrut(8));
      JPanel tablePanel = PartFactory.createVerticalBox(Application.I18N("TALLAVAN_COORDINATE_SYSTEMS"));
         tablePanel.add(editor.getPanel());


     content.add( settings );
     content.add( tablePanel );
     content.add( ModalDialog.createOkCancelPanel(this));

     setContent(content);
   }

   public boolean getShowUCS()
   {
     return showUCS.booleanValue();
   }


   public int showDialog()
   {
     // LinkedList.clone is shallow, so the entries stay shared with the document; setValueAt
     // clones an entry before changing it.
     ucss=(LinkedList)((LinkedList)document.getCoordinateSystemsVariable().getValue()).clone();
     super.showDialog();

      if (getReturnValue()==SETORIGIN)
      {
         // Commits the edited copy before the selection and origin action, so both work on the
         // stored list.
         document.markDirty();
         document.getCoordinateSystemsVariable().setValue(ucss);
         // The chosen row becomes the selected system only after closing, since closing with
         // anything but OK rolls back what was set while open. With no row selected, the
         // selected system is left as it was.
         int i=table.getSelectedRow();
         if (i>=0)
            document.m_SelectedCoordinateSystem.setValue(ucss.get(i));
         document.m_RuleSolver.originAction.actionPerformed(new ActionEvent(this,
             0, ""));
      }
      // Only OK commits; Cancel or closing the window leaves the document's list untouched.
      if (getReturnValue()==ModalDialog.OK_OPTION)
      {
         document.markDirty();
         document.getCoordinateSystemsVariable().setValue(ucss);
      }
      return getReturnValue();
   }

   /* table model class */
   public class TableModel extends PropertyEditor.TableModel
   {
      String titles[] = {
         Application.I18N("TALLAVAN_COORDINATE_SYSTEM_NAME"),
         Application.I18N("TALLAVAN_ORIGIN_X"),
         Application.I18N("TALLAVAN_ORIGIN_Y"),
         Application.I18N("TALLAVAN_ROTATION"),
         Application.I18N("TALLAVAN_HANDEDNESS"),
         Application.I18N("TALLAVAN_PAPER_SCALE"),
         Application.I18N("TALLAVAN_UNIT"),
         Application.I18N("TALLAVAN_WORLD_SCALE"),
         Application.I18N("TALLAVAN_UNIT")
        };


      /* add row */
      public void addRow(int i)
      {
        // listIterator(i).add inserts before index i; with i equal to the size it appends, e.g.
        // i=3 on three rows adds a fourth row.
        ucss.listIterator(i).add( new CoordinateSystem() );
      }

      /* can remove row */
      public boolean canRemove(JTable table)
      {
         // Keeping at least one row matters because getColumnClass reads row 0 and would fail on
         // an empty list.
         return table.getSelectedRow() >= 0 && ucss.size() > 1;
      }

      /* remove row */
      public void removeRow(int i)
      {
         ucss.remove(i);
      }

      /* swap rows */
      public void swapRows(int i, int j)
      {
         Object o=ucss.get(i);
         ucss.set(i,ucss.get(j));
         ucss.set(j,o);
      }

      /* number of columns */
      public int getColumnCount()
      {
         return titles.length;
      }

      /* number of rows */
      public int getRowCount()
      {
        return ucss.size();
      }

      /* column name */
      public String getColumnName(int column)
      {
         return titles[column];
      }

      /**
       * Matches the cell text against each standard unit's name; text with no match gives null.
       */
      private Unit unitFromName(Object o)
      {
         Unit u[]=Unit.getStandardUnits();
         for (int i=0; i<u.length; i++)
            if (o.equals(u[i].getName()))
               return u[i];
         return null;
      }



     /* cell value */
      public Object getValueAt(int row, int column)
      {
         // Columns outside 0 to 8 return this placeholder.
         Object r = "???";
         CoordinateSystem ucs=(CoordinateSystem)ucss.get(row);
         Unit linearUnit=document.m_PreferencesDialog.getPreferredUnit();
         Unit angularUnit=document.m_PreferencesDialog.getPreferredAngleUnit();
         switch(column)
         {
       		case 0: r = ucs.getName(); break;
       		// Origin and rotation are stored in internal units and shown in the preferred units;
       		// the paper and world dimensions in columns 5 and 7 are shown as stored.
       		case 1: r = new Double(linearUnit.convertTo(ucs.getOrigin().x)); break;
       		case 2: r = new Double(linearUnit.convertTo(ucs.getOrigin().y)); break;
       		case 3: r = new Double(angularUnit.convertTo(ucs.getRotation())); break;
            case 4: r = (ucs.getHandedness()==CoordinateSystem.RIGHT_HANDED)?"RIGHT HANDED" : "LEFT HANDED"; break;
            case 5: r =new Double(ucs.getPaperDim()); break;
            case 6: r=ucs.getPaperUnit().getName(); break;
            case 7: r =new Double(ucs.getWorldDim()); break;
            case 8: r=ucs.getWorldUnit().getName(); break;
         }
         return r;
      }

      /* column class */
      public Class getColumnClass(int column)
      {
         // Row 0 decides the class of each column: String for 0, 4, 6 and 8, and Double for the
         // rest.
         return getValueAt(0, column).getClass();
      }

      /* cell editable */
      public boolean isCellEditable(int row, int column)
      {
         return true;
      }

      /* set cell value */
      public void setValueAt(Object o, int row, int column)
      {
         // Editing a clone and putting it back at the row keeps the entry object shared with the
         // document's list unchanged until commit.
         CoordinateSystem ucs=(CoordinateSystem)((CoordinateSystem)ucss.get(row)).clone();
         Unit linearUnit=document.m_PreferencesDialog.getPreferredUnit();
         Unit angularUnit=document.m_PreferencesDialog.getPreferredAngleUnit();
         ucss.set(row,ucs);
         // Both coordinates are read first, so editing x keeps y and editing y keeps x when the
         // new Point2d is built.
         double x=ucs.getOrigin().x;
         double y=ucs.getOrigin().y;
         switch(column)
         {
       		case 0: ucs.setName((String)o); break;
       		case 1:
               x=((Double)o).doubleValue();
               x=linearUnit.convertFrom(x);
               ucs.setOrigin(new Point2d(x,y));
            break;
       		case 2:
               y=((Double)o).doubleValue();
               y=linearUnit.convertFrom(y);
               ucs.setOrigin(new Point2d(x,y));
            break;
       		case 3: ucs.setRotation(angularUnit.convertFrom(((Double)o).doubleValue())); break;
            // "LEFT HANDED" is stored as 1, and any other label as 0.
            case 4: ucs.setHandedness(o.equals("LEFT HANDED")?1:0);  break;
            case 5: ucs.setPaperDim(((Double)o).doubleValue()); break;
            case 6: ucs.setPaperUnit(unitFromName(o)); break;
            case 7: ucs.setWorldDim(((Double)o).doubleValue()); break;
            case 8: ucs.setWorldUnit(unitFromName(o)); break;
         }
         fireTableCellUpdated(row, column);
      }
   }
  /* end of table model class */
}

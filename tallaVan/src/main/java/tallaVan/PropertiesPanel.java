/*
 * Shows a Swing side panel that follows the document selection. It registers itself as a change
 * listener on the selection, and on each change stateChanged works out the common layer, line
 * style and class of the selected shapes. The layer and line style feed two combo boxes in a fixed
 * top grid, and choosing an entry there writes it back to the applicable selected shapes. When
 * every selected shape has the same class, the first one receives this panel in
 * initPropertyEditor, and addLabel, addEntryField and addCheckbox place labels and fields bound to
 * m_CurrentShape in the scrolling lower grid.
 */
package tallaVan;

import com.tallavan.uikit.UIKitInstance;

import jApp.Application;
import jApp.Point2d;
import jApp.Unit;

import tallaVan.e2.DraftShape;
import tallaVan.e2.Layer;
import tallaVan.e2.LayerListModel;
import tallaVan.e2.LineStyle;
import tallaVan.e2.PrimitiveShape;
import tallaVan.e2.ShapeProperty;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import net.miginfocom.swing.MigLayout;

/**
  * The Properties Panel shows properties of the selected objects
  * @see ShapeProperty
  *@see DraftShape#initPropertyEditor
  */
public class PropertiesPanel extends JPanel  implements ChangeListener 
{

	private  tallaVanDocument m_Document;
	private JComponent m_Button;
	private JPanel  m_Panel;
	private JPanel  m_Panel2;
	private JScrollPane m_ScrollPane;
	/**
	 * True while the lower grid holds editors for m_CurrentShape; it prevents building twice and
	 * prevents removing editors when none exist.
	 */
	private boolean m_PropertyFieldsShown;
	private LayerComboBox m_LayerComboBox;
	private LineComboBox  m_LineComboBox;
	
	
	/**
	 * ShapeProperty objects made by addEntryField and addCheckbox bind to this shape, so it must
	 * be set before those calls.
	 */
	private DraftShape 	m_CurrentShape;
	
	// this is the dynamic part displaying class dependent properties of the selected shape
	public  void 	stateChanged(ChangeEvent ce)
	{
		// Each pair records the first value seen and whether a different one occurred; comparison
		// is by reference, so two distinct objects count as different.
		Layer layer = null;
		boolean multiple_layer = false;
		LineStyle lstyle = null;
		boolean multiple_lstyle = false;
		Class firstClass = null;
		DraftShape firstObject = null;
		boolean multiple_class = false;
		
		// quick and dirty: uses document selection only
		for (Iterator it = m_Document.getSelection().iterator(); it.hasNext() ; )
		{
			DraftShape o = (DraftShape) it.next();
			Layer l = o.getLayer();
			// Shapes without a layer are skipped, so a selection made only of such shapes leaves
			// layer null, and setLayer then disables the layer box.
			if(l!=null)
			{
				if(layer == null) layer = l;
				else if(l!=layer) multiple_layer = true;
			}

			if(o instanceof PrimitiveShape)
			{
				// Only PrimitiveShape instances take part; a null style from the first one leaves
				// lstyle null, so the next style seen becomes the reference.
				LineStyle ls = ((PrimitiveShape)o).getLineStyle();

				if(lstyle == null) lstyle = ls;
				else if(ls!=lstyle) multiple_lstyle = true;
			}	

			// class dependent stuff
			Class k = o.getClass();
			if(firstClass == null)
			{
				firstClass = k;
				firstObject = o;
			}
			else if(k!=firstClass) multiple_class = true;
		}
			
		m_LayerComboBox.setLayer(multiple_layer,layer);	
		m_LineComboBox.setLineStyle(multiple_lstyle,lstyle);
		
		
		// Editors are torn down on every selection change and rebuilt only for a non-empty
		// selection of a single class; for example, two shapes of different classes show no
		// class-specific fields.
		hidePropertyFields();
		
		if(!multiple_class && firstObject != null)
			showPropertyFields(firstObject);
	}

	
	private void showPropertyFields(DraftShape o)
	{
		// Because stateChanged always hides first, the flag is false here in that path, and each
		// selection change rebuilds the editors.
		if(!m_PropertyFieldsShown)
		{
			m_PropertyFieldsShown = true;
			clearPanel();

			m_CurrentShape = o;
			// m_CurrentShape is assigned before initPropertyEditor because the entry and checkbox
			// methods bind new properties to it.
			m_CurrentShape.initPropertyEditor(m_Document,this);
			relayoutPanel();
		}
	}

	private void hidePropertyFields()
	{
		if(m_PropertyFieldsShown)
		{
			m_PropertyFieldsShown = false;
			// The shape removes its editors before the components are cleared from the grid.
			m_CurrentShape.removePropertyEditors();
			clearPanel();
			relayoutPanel();
		}
	}


	
	public PropertiesPanel(tallaVanDocument document) 
	{
		setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
		m_Document = document;

		setBorder( BorderFactory.createBevelBorder( BevelBorder.LOWERED ) );
		
		// Fixed two-column grid, a 40-pixel label column and a 200-pixel control column, holding
		// the layer and line rows.
		m_Panel = new JPanel(new MigLayout("insets 2,flowx,wrap 2,fill,left,top,hidemode 2,gap 0:0:0","[40:40:40][200:200:200]"));
		m_Panel.setAlignmentX(LEFT_ALIGNMENT);
		add(m_Panel,"grow");

		m_LayerComboBox = new LayerComboBox();
		m_Panel.add(new JLabel(Application.I18N("TALLAVAN_LAYER")+":"),"right");
		m_Panel.add(m_LayerComboBox,"left,grow");
		m_LineComboBox = new LineComboBox();
		m_Panel.add(new JLabel(Application.I18N("TALLAVAN_LINE")),"right");
		m_Panel.add(m_LineComboBox,"left,grow");
		
		// Caps the height at the preferred height so the vertical BoxLayout gives the extra space
		// to the scroll pane instead of stretching this grid.
		m_Panel.setMaximumSize(new Dimension(m_Panel.getMaximumSize().width,m_Panel.getPreferredSize().height));

		// right panel scroll:
		m_Panel2 = new JPanel(new MigLayout("insets 2,flowx,left,top,hidemode 2,gap 1:1:1","[20:20:20][20:20:20][60:60:60][20:20:20][20:20:20][60:60:60][20:20:20]"));
		


		// m_Panel2 has seven fixed columns: label, gap, field and unit for an X value, then label,
		// field and unit for Y, so a point's X and Y share one row.
		m_Panel2.setBackground(Color.white);
		m_ScrollPane = new JScrollPane(m_Panel2);
		m_ScrollPane.setAlignmentX(LEFT_ALIGNMENT);
		m_ScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		
	
		add(m_ScrollPane,"grow");
		
		// Registering last means the first selection change finds both combo boxes already built.
		m_Document.getSelection().addChangeListener(this);
		
		setMinimumSize(new Dimension(0,0));
	};

			void relayoutPanel()
			{
				// revalidate only schedules a layout, while doLayout positions the grid's children
				// at once, so sizes are current right after fields change.
				m_Panel2.revalidate();
				m_Panel2.doLayout();
			}


			public interface SetValueCallback
			{
				public boolean setValue(Double new_value);
			}
			


			void clearPanel()
			{
				m_Panel2.removeAll();
				relayoutPanel();
				// repaint redraws the area left by the removed components.
				m_Panel2.repaint();
			}

			public void addLabel(String label, String... mig_cons)
			{
				// Without an explicit constraint, the label takes the next cell and ends the row.
				m_Panel2.add(new JLabel(label), mig_cons.length>0? mig_cons[0] : "left,wrap");
			}

			public void addEntryField(String label, ShapeProperty.Accessor getset, ShapeProperty.PropertyType type)
			{
				// An XY property expands into an X field and a Y field that share one accessor and
				// label and sit on one row.
				if(type == ShapeProperty.PropertyType.XY)
				{
					addEntryField(label,getset,ShapeProperty.PropertyType.X);
					addEntryField(label,getset,ShapeProperty.PropertyType.Y);
					return;
				}

				// An X or single value puts its label in column 0, skips column 1, and puts the
				// field in 2 and the unit in 3; a Y value continues in columns 4 to 6. Only X
				// omits the wrap, so Y or a single value ends the row.
				String s=",skip";
				String wrapBehaviour = ",wrap";
				if(type == ShapeProperty.PropertyType.X) wrapBehaviour = "";
				if(type == ShapeProperty.PropertyType.Y)
					s = "";

				m_Panel2.add(new JLabel(label),"right"+s);

				ShapeProperty sp = new ShapeProperty(m_Document,m_CurrentShape,label,type,getset);

				
				// One EvaluatingFormatter both formats with the preference display pattern and
				// parses typed text through the document's expression evaluator.
				String fmt = m_Document.m_PreferencesDialog.getDisplayFormat().stringValue();
				EvaluatingFormatter formatter = new EvaluatingFormatter(fmt);

				JTextField jtf = (JTextField) UIKitInstance.newTextField(sp, 12.0F,6,formatter,formatter);


				m_Panel2.add(jtf,"right");


				// if type is X or Y, add a focus handler on the text field
				if(type==ShapeProperty.PropertyType.X || type==ShapeProperty.PropertyType.Y)
				{
					// While an X or Y field has focus, the document marks the point returned by
					// the accessor; the cast requires that accessor to yield a Point2d.
					jtf.addFocusListener(new FocusListener() {
							public void focusLost(FocusEvent evt)
							{
								m_Document.setEditPointMark(null);
							}
							public void focusGained(FocusEvent evt)
							{
								m_Document.setEditPointMark((Point2d)getset.getValue());
							}
						});
				}

				// Unit label
				String ut ="";
				// Only angle types get a unit text, degrees; every other type gets an empty label,
				// which still fills its column.
				switch(type)
				{
				case A:
				case dA:
					ut = Unit.DEG.getName();
					break;
				case N:
					ut = "";
					break;
				case X:
				case Y:
				default:
					break;
				}

				m_Panel2.add(new JLabel(ut),"left"+wrapBehaviour);

			
			}

			public void addCheckbox(String label, ShapeProperty.Accessor getset, ShapeProperty.PropertyType type, String... mig_cons) 
			{
				// An optional extra constraint is appended after a comma; the checkbox starts in
				// column 2, spans three columns and ends the row.
				String extra = mig_cons.length>0 ? ("," + mig_cons[0]) : "";

				ShapeProperty sh = new ShapeProperty(m_Document,m_CurrentShape,label,type,getset);
				m_Panel2.add((JComponent) UIKitInstance.newCheckBox(sh, label),
					"skip 2,left,wrap,span 3"+extra);
			}

			/**
			 * Output uses DecimalFormat with the given pattern; input goes through the document's
			 * expression evaluator, so the field accepts whatever that evaluator accepts.
			 */
			class EvaluatingFormatter extends Format
			{
				Format m_Format;

				public EvaluatingFormatter(String fmt)
				{
					m_Format = new DecimalFormat(fmt);
				}

				public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos)
				{
					return m_Format.format(obj,toAppendTo,pos);
				}

				public Object parseObject(String source, ParsePosition pos)
				{
					// use m_Document expression evaluator
					String s = source.substring(pos.getIndex());
					// Evaluates everything from the current parse index to the end and marks all
					// of it as consumed.
					try
					{
						Double d = new Double(m_Document.m_NumericExpressionEvaluator.evaluate(s,null));
						pos.setIndex(source.length());
						return d;
					}
					catch(Exception ee)
					{
					// Any evaluation failure is printed and yields Integer 0, with the parse index
					// left where it was.
					System.out.println(ee);
						return new Integer(0);
					}
				}
			}


			class LineComboBox extends JComboBox
			{
				/**
				 * Set while setLineStyle changes the selection from code, because JComboBox fires
				 * action events then, and the listener must not write the shown style back to the
				 * shapes.
				 */
				boolean m_Ignore=false;

				LineComboBox()
				{
					// add and remove items when line styles are added/removed
					m_Document.getLineStylesVariable().addChangeListener(new ChangeListener() {
							public void stateChanged(ChangeEvent ce)
							{
								// Rebuilds every item whenever the line style list changes; index
								// 0 is always the <multiple> placeholder, so real styles start at
								// index 1.
								removeAllItems();

								addItem("<multiple>");								
								for(Iterator it = ((LinkedList)(m_Document.getLineStylesVariable().getValue())).iterator(); it.hasNext() ; )
								{
									LineStyle l = (LineStyle) it.next();
									addItem(l.getName());
								}
							}
						});

					setPreferredSize(new Dimension(200,getPreferredSize().height));

					setRenderer(new LineStyleListCellRenderer(m_Document,Application.I18N("TALLAVAN_PROPERTIESPANE")));
				
					setMaximumRowCount(30);
					// Fixes the preferred size at its current value so later item changes do not
					// resize the box.
					setPreferredSize(this.getPreferredSize());

					// when item selected, set the line style of the selection
					addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent ae)
							{
								if(m_Ignore)
									return;

								// when item selected, set the line style of the selection
								if(getSelectedIndex()>0)
								{
									// Index 0 is the placeholder and -1 means no selection, so
									// only real entries apply; each PrimitiveShape is bracketed by
									// aboutToChange and hasChanged around its style change.
									LineStyle l = m_Document.getLineStyle((String)getSelectedItem());

									for(Iterator it = m_Document.getSelection().iterator(); it.hasNext() ; )
									{
										DraftShape o = (DraftShape)it.next();
										if(o instanceof PrimitiveShape)
										{
											o.aboutToChange(o);
											((PrimitiveShape)o).setLineStyle(l);
											o.hasChanged(o);
										}
										m_Document.markDirty(Application.I18N("TALLAVAN_SET_LINE_STYLE"));
									}
								}
							}
						});		
				}

				void setLineStyle(boolean multiple, LineStyle line)
				{
					// Disabled when no single style is known. Multiple styles show the
					// placeholder; otherwise the entry with the matching name is selected,
					// searching from index 1 past the placeholder, and an unmatched name keeps the
					// current selection.
					setEnabled(line!=null);

					m_Ignore=true;
					if(multiple)
						setSelectedIndex(0);
					else
					{
						if(line!=null)
						{
							setEnabled(true);
							String name = line.getName();

							// find entry in models
							ListModel mod = getModel();
							for(int i=1;i<mod.getSize();i++)
							{
								if(name.equals(mod.getElementAt(i)))
								{
									setSelectedIndex(i);
									m_Ignore=false;
									return;
								}
							}
						}
						else
						{
							// Index -1 clears the shown item.
							setSelectedIndex(-1);
						}
					}

					m_Ignore=false;
				}
			}


			class LayerComboBox extends JComboBox
			{
				LayerListModel m_Model;
				boolean m_Ignore=false;

				LayerComboBox()
				{
					// Items mirror this layer model, after a <multiple> placeholder at index 0.
					m_Model = m_Document.getShapeSpace().getLayerListModel();

					setMaximumRowCount(30);

					// set preferred size
					setPreferredSize(this.getPreferredSize());

					// update when list model changed
					m_Model.addListDataListener(new ListDataListener() {
							// Any add, remove or content change rebuilds the whole item list.
							void update()
							{
								removeAllItems();

								addItem("<multiple>");

								for(int i=0;i<m_Model.getSize();i++)
									addItem(m_Model.getElementAt(i));
							}

							public void contentsChanged(ListDataEvent lde)
							{
								update();
							}
							public void intervalAdded(ListDataEvent lde)
							{
								update();
							}
							public void intervalRemoved(ListDataEvent lde)
							{
								update();
							}
						});

					m_Model.fireAllChanged();

					// when item selected, set the layer of the selection
					addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent ae)
							{
								if(m_Ignore)
									return;

								// when item selected, set the layer of the selection
								if(getSelectedIndex()>0)
								{
									// The layer is looked up by the chosen name; only shapes that
									// already have a layer are moved, and markDirty runs once,
									// after the loop, only when the lookup succeeded.
									Layer l = m_Document.getShapeSpace().getLayer((String)getSelectedItem());
									if(l!=null)
									{
										for(Iterator it = m_Document.getSelection().iterator(); it.hasNext() ; )
										{
											DraftShape o = (DraftShape)it.next();

											if(o.getLayer()!=null)
											{
												o.aboutToChange(o);
												o.setLayer(l);
												o.hasChanged(o);
											}
										}

										m_Document.markDirty(Application.I18N("TALLAVAN_SET_LAYER"));
									}
								}
							}
						});
				}
					
				void setLayer(boolean multiple, Layer layer)
				{
					m_Ignore=true;

					setEnabled(layer!=null);

					// Uses the same rules as setLineStyle: the placeholder for multiple layers, a
					// name search from index 1, and -1 when there is no layer; an unmatched name
					// keeps the current selection.
					if(multiple)
						setSelectedIndex(0);
					else
					{
						if(layer!=null)
						{
							setEnabled(true);
							String name = layer.getName();

							// find entry in models
							ListModel mod = getModel();
							for(int i=1;i<mod.getSize();i++)
							{
								if(name.equals(mod.getElementAt(i)))
								{
									setSelectedIndex(i);
									m_Ignore=false;
									return;
								}
							}
						}
						else
						{
							setSelectedIndex(-1);
						}
					}

					m_Ignore=false;
				}
			}
		}

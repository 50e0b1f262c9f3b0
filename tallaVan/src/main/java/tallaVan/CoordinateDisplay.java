package tallaVan;

import jApp.BetterBoxLayout;
import jApp.PartFactory;
import jApp.Point2d;
import jApp.Unit;

import tallaVan.e2.CoordinateSystem;
import tallaVan.e2.DraftShape;

import java.awt.BorderLayout;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** 
 * Displays  coordinate information at the main frame's status bar. 
 */

public
class CoordinateDisplay {

	/**
	 * Outer container holding the toolbar.
	 */
	private JComponent panel;

	/** 
	 * Format of the number coordinate display  
	 */
	private NumberFormat format;

	/** 
	 * The last point given to updateCoordinates 
	 */
	private Point2d            lastPoint = new Point2d();

	/**
	 * Main status panel of the component is JToolBar. It is only used for
	 * making the element floating.
	 */
	private JToolBar		toolbar;
	
	
	/**
	 * We need a pointer back to main document
	 */
	private tallaVanDocument		document;
	
	/**
	 * Display the current coordinate
	 */
	private JTextPane coordinatePanel;

	/**
	 * Display  shape specific information 
	 */
	private JTextPane infoPanel;

	/**
	 * Default setup for displayON is ON
	 */
	private boolean displayON=true;

	/**
	 * Set at the shape selection change listener
	 */
	private boolean shapeChanged;
	
	/**
	 * Padding used to right-align each coordinate value to 8 characters.
	 */
	private static final String spc="        ";

	/** Panel inside the toolbar holding the displayed text panes */
	private JPanel apu;

	/** Flag that the section has been floating out from the main window */
	private boolean floating;
	
	/** Current layout: 0 nothing selected, 1 selection, 2 floating */
	int mode=-1;

	/**
	 * Centers the coordinate panel vertically within the given height.
	 * @param h available height
	 */
	public void setHeight(int h) {
		// For example, h = 30 with a preferred height of 18 gives 6 pixels of padding above and
		// below.
		int hh=(int)(h-coordinatePanel.getPreferredSize().getHeight())/2;
		coordinatePanel.setBorder(BorderFactory.createEmptyBorder(hh, 0, hh, 0));
	}
	
	
	/**
	 * 
	 * Constructor of the class. Creates the coordinate display field and an information
	 * panel displaying the info of the selected shape, and installs listeners for
	 * preference and selection changes.
	 *  @param doc: The document for which this class works
	 *  @param align: Item alignment (not used)
	 */
	public CoordinateDisplay(final tallaVanDocument doc, PartFactory.Alligner align) {

		document=doc;
		
		panel = PartFactory.createHorizontalBox();
		
		panel.setLayout(new BorderLayout());

		this.toolbar = new JToolBar();
	    panel.add(toolbar, BorderLayout.NORTH);
	    {
	    	BetterBoxLayout bl = new BetterBoxLayout(34);
			apu=new JPanel(bl);
	    	toolbar.add(apu);
	    	
	    }
	    
	    // Install listener for frame state change for floatability
		toolbar.addPropertyChangeListener(new PropertyChangeListener() {
			// Dragging the toolbar out reparents it. Events with a null new ancestor come from
			// removal and are ignored.
			public void propertyChange(PropertyChangeEvent e)
			{
	
				// Check ancestor changed
				if (! ("ancestor".equals(e.getPropertyName()) &&
						e.getNewValue() != null))
					return;
	
				// Floating when the new ancestor is not our panel
				setFloating(! panel.equals(e.getNewValue()));
	
			}
		});	

		this.coordinatePanel=new JTextPane();
		coordinatePanel.setText("ABC");
		coordinatePanel.setEditable(false);


		Font font = new Font("Courier", Font.PLAIN, 12);
		coordinatePanel.setFont(font);

		this.infoPanel=new JTextPane();
		infoPanel.setText("");
		infoPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		infoPanel.setEditable(false);
		infoPanel.setFont(font);


		//  Install listeners for events that may change the coordinate format

		doc.m_PreferencesDialog.getDisplayFormat().addChangeListener( new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				String str=doc.m_PreferencesDialog.getDisplayFormat().stringValue();
				format=new DecimalFormat(str);	
			}}
		);

		// Install listener for event that may change the selection

		doc.getSelection().addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					// Set before updating, so that a single selected shape gets its info text
					// recomputed.
					shapeChanged=true;
					updateDisplay();
				}
		});



		doc.m_PreferencesDialog.getDisplayONVariable().addChangeListener( new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				
					displayON=doc.m_PreferencesDialog.getDisplayONVariable().booleanValue();
					
					if (!displayON) {
						coordinatePanel.setText("DISPLAY OFF");
						infoPanel.setText("");
					}
					
					toolbar.repaint();
				
			}}
		);
	
	}

	public JComponent getPanel() { return panel; }
	
	/**
	 * Stores the given point and updates the display.
	 * 
	 * @param point new point to be displayed
	 *
	 */

	public void updateCoordinates(Point2d point){
		// The point is stored even while the display is off, so the next update shows the latest
		// position.
		lastPoint=point;
		updateDisplay();
	}


	private
	void configureDisplay() {
		// Floating takes priority over the selection state.
		int newMode = floating ? 2 : document.getSelection().isEmpty() ? 0 : 1;
		// Rebuilding happens only on a real mode change, not on every cursor move.
		if (newMode == mode) return;
		mode = newMode;
		apu.removeAll();
		switch(mode) {
		case 0: {
			apu.add(coordinatePanel);
			break;
		}
		case 1:
			apu.add(coordinatePanel);
			apu.add(infoPanel);
			break;
		case 2:
			apu.add(coordinatePanel);
			apu.add(infoPanel);
			break;
		}
		toolbar.validate();
		// A rebuilt layout forces the info text to be recomputed on the next updateInfoDisplay.
		shapeChanged=true;
	}
	
	private
	void setFloating(boolean f) {
		if (this.floating == f) return;
		this.floating = f;
		updateDisplay();
	}
	
	/**
	 *  Update the coordinate display  
	 */
	private
	void updateCoordinateDisplay() {
		Point2d p;
		CoordinateSystem css = document.getCoordinateSystem();
		// In relative mode the shown value is the offset from the rule solver's last point. Both
		// points are converted to UCS first. The local lastPoint shadows the field, which holds
		// the cursor point.
		if (document.m_RuleSolver.m_NumericEntryHandler.isRelativeMode()) {
			Point2d lastPoint = document.m_RuleSolver.getLastPoint();
			Point2d u = css.toUCS(lastPoint);
			p = css.toUCS(this.lastPoint).substract(u);
		} else {
			p = css.toUCS(lastPoint);
		}
		Unit u = document.m_PreferencesDialog.getPreferredUnit();
		double x = u.convertTo(p.x);
		double y = u.convertTo(p.y);
		// format is assigned only by the display-format listener, so that listener must have fired
		// before coordinates are shown.
		String s1 = format.format(x);
		String s2 = format.format(y);
		// Pads to 8 characters on the left, e.g. "12.5" gets four leading spaces. Longer strings
		// are not truncated.
		s1 =spc.substring(0, Math.max(0, 8 - s1.length())) + s1;
		s2 =spc.substring(0, Math.max(0, 8 - s2.length())) + s2;
		String s = s1 + " " + s2;
		coordinatePanel.setText(s);

	}
	/**
	 *  Update the shape info 
	 */
	public void updateInfoDisplay() {
		if (mode == 0) return;
		Iterator itr = document.getSelection().listIterator();
		if (!itr.hasNext()) {
			infoPanel.setText("<nothing selected>" );
			return;
		}
		DraftShape ent = (DraftShape) itr.next();
	    if (!itr.hasNext()) {
	    	// Single selection 
		    if (shapeChanged) {
				shapeChanged=false;
				String info = ent.getInfo(document, floating);
				infoPanel.setText(info);
		    }
	    } else {
	    	infoPanel.setText("<multiple selection>" );
	    	return;
	    }
		
	}

	
	/**
	 * Update the display (coordinates, shape info etc). The text displayed at JTextPanels  
	 */
	public void updateDisplay() {
		
		// While the display is off, the "DISPLAY OFF" text stays, and layout and info text are not
		// updated either.
		if (!displayON) return;
		
		configureDisplay();

		updateInfoDisplay();
		
		updateCoordinateDisplay();
	}
		
	 
}

/*
 * A compact toggle button whose bevel border follows its selected state, lowered when selected and
 * raised when not, with a separate icon for each state. The button listens to its own item events,
 * so every selection change swaps the border.
 */
package tallaVan;

import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ImageIcon;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

class SmallToggleButton extends JToggleButton implements ItemListener 
{
    protected Border m_raised;
    protected Border m_lowered;
    
    public SmallToggleButton(boolean selected, ImageIcon unselectedIcon, ImageIcon selectedIcon, String toolTip) 
    {
    	super(unselectedIcon, selected);
        setHorizontalAlignment(SwingConstants.CENTER);
        setBorderPainted(true);
        m_raised = new BevelBorder(BevelBorder.RAISED);
        m_lowered = new BevelBorder(BevelBorder.LOWERED);
        // The border is also set here because the listener only reacts to later changes.
        setBorder(selected ? m_lowered : m_raised);
        setMargin(new Insets(1,1,1,1));
        setToolTipText(toolTip);
        setRequestFocusEnabled(false);
        this.setSelectedIcon(selectedIcon);
        
        addItemListener(this);
    }
    
    /**
     * A value of 0.5 aligns the button by its vertical centre.
     */
    public float getAlignmentY() { return 0.5f; }
    
    public void itemStateChanged(ItemEvent e) 
    {
        setBorder(isSelected() ? m_lowered : m_raised);
    }
}

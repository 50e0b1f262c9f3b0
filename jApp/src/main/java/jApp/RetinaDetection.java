/*
 * Detects a high-density display by drawing a hairline into a tiny dialog and reading the screen
 * back. isInRetinaMode shows an undecorated 2x2 toolkit-modal dialog, and setVisible blocks while
 * it is shown. Each paint fills white, draws a zero-width black diagonal and asks for another
 * repaint. The second paint samples the screen pixel at the dialog's top-left with Robot and hides
 * the dialog, which lets the call return; a nonzero red component sets the result.
 */
package jApp;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Robot;

import javax.swing.JDialog;

public  class RetinaDetection
{

    static int m_Count = 0;
    /**
     * Never reset to false, so once a check has found retina mode, later calls report true as
     * well.
     */
    static boolean m_Retina = false;


    static boolean isInRetinaMode()
    {

        m_Count = 0;
        JDialog frame = new JDialog()
        {

            public void paint(Graphics g)
            {
                m_Count++;
                try
                {
                    Graphics2D g2 = (Graphics2D) g;

                    g2.setColor(Color.white);
                    g2.fillRect(0, 0, 2, 2);
                    g2.setStroke(new BasicStroke(0));
                    g2.setColor(Color.black);
                    g2.drawLine(0, 0, 1, 1);
                    if (m_Count == 2)
                    {

                        Robot robot = new Robot();
                        Point p = getLocationOnScreen();
                        Color c = robot.getPixelColor(p.x, p.y);
                        setVisible(false);
                        if (c.getRed() != 0)
                            m_Retina = true;
                    }
                    repaint();

                } catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        };
        frame.setModalityType(Dialog.ModalityType.TOOLKIT_MODAL);
        frame.setUndecorated(true);
        frame.setSize(2, 2);
        frame.setVisible(true);

        return m_Retina;
    }


}

/*
 * Holds, in static fields shared by all callers, the parts of a graphics performance test: a
 * confirmation dialog, test cases that carry rendering hints, four fixed view settings, and a
 * report built from two text sections. Creating a TestCase writes to the first section, so the
 * section writers must exist first. generateReport reads the sections, the progress window and the
 * document, and shows the report there with a copy button; cleanUp releases most of this state.
 */
package tallaVan;

import jApp.Document;
import jApp.DocumentView;
import jApp.Point2d;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class PerformanceTest {
    
    
    private static int m_Count;
    private static int m_Progress;
    private static JProgressBar m_ProgressBar;
    private static DraftView m_View;
    private static JFrame m_ProgressWnd;
    
    private static LinkedList<TestCase> m_TestCases = new LinkedList<TestCase>();
    
    private static TestCase m_TestCase;
    
    private static ByteArrayOutputStream m_Section1_Stream;
    private static PrintWriter m_Section1;
    private static ByteArrayOutputStream m_Section2_Stream;
    private static PrintWriter m_Section2;
    
    private static tallaVanDocument m_Document;
    
    
    /**
     * Only the first button counts as yes: its index 0 equals YES_OPTION, while closing the dialog
     * returns CLOSED_OPTION and gives false.
     */
    private static boolean confirm(Document document) {
        String message = "Graphics Performance Test \n"+
        "will close all open documents and\n"+
        "may take more than an hour to comlete.\n"+
        "For realiable result please close all\n"+
        "other applications and do not use the computer\n"+
        "while the test is runnign\n"+
        "Perform the test?\n";
        Object[] options = {jApp.Application.I18N("TALLAVAN_YES"), "No"};
        int n = JOptionPane.showOptionDialog(document.getActiveWindow(),
            message,
            "Performance Test...",
            JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE,
            null,     //do not use a custom Icon
            options,  //the titles of buttons
            options[0]); 
        return n == JOptionPane.YES_OPTION;
    }
    
    private static class TestCase {
        
    
    private String m_Name;
    private String m_Description;
    private int m_Count;
    private HashMap<RenderingHints.Key, Object> m_Hints = new HashMap<RenderingHints.Key, Object>();
    
    public int getCount() { return m_Count; }
    
    public TestCase(String name, String description, int count) {
            m_Name = name;
            m_Description = description;
            m_Count = count;
            // Writes a line such as Lines: plain (100) to the first section, which must already be
            // open.
            m_Section1.println(m_Name+": "+m_Description+" ("+m_Count+")");
        }

        public void setUpTest(DocumentView view) {}
    
    public void testCompleted() {}
    
    /**
     * A hint added twice for the same key keeps only its last value.
     */
    public void configureGraphics(Graphics2D g) {
        for(RenderingHints.Key key : m_Hints.keySet()) {
            g.setRenderingHint(key, m_Hints.get(key));
        }
    }
    
    public void addHint(RenderingHints.Key hint, Object value) {
        m_Hints.put(hint, value);
    }
        
    }
    
    private static void zoom(int zoomClass) {
        // Values other than 1 to 4 leave the view unchanged; m_View must be set.
        switch(zoomClass) {
            case 1:
            m_View.setView(new Point2d(-554.816065, 76.481282), 0.548008, 0);
            break;
            case 2:
            m_View.setView(new Point2d(-253.890398, 242.091380), 0.308013, 0);
            break;
            case 3:
            m_View.setView(new Point2d(-609.606817, 665.139835), 0.760603, 0);
            break;
            case 4:
            m_View.setView(new Point2d(293.795294, 739.222924), 0.826643, 0);
            break;
        }
    }
    
    
    
    public static void performPerformanceTest(Document d) {
    }
    
    /**
     * m_TestCase and m_Document are not reset here.
     */
    private static void cleanUp() {
        m_TestCases.clear();
        m_Section1_Stream = null;
        m_Section2_Stream = null;
        m_Section1 = null;
        m_Section2 = null;
        m_Count = 0;
        m_Progress = 0;    
        m_ProgressWnd = null;
        m_ProgressBar = null;
        m_View = null;
    }
    
    public static void generateReport() {
        m_ProgressWnd.getContentPane().removeAll();
        final JTextArea report = new JTextArea();
        JScrollPane scroll = new JScrollPane(report);
        JPanel panel = jApp.PartFactory.createVerticalBox();
        scroll.setPreferredSize(new Dimension(600,400));
        try {
            // Closing the writers flushes their buffered text into the byte streams before
            // toString reads them; section one comes before section two.
            m_Section1.close();
            m_Section2.close();
            m_Section1_Stream.flush();
            m_Section2_Stream.flush();
            report.setText(m_Section1_Stream.toString()+m_Section2_Stream.toString());
            m_Section1_Stream.close();
            m_Section2_Stream.close();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        panel.add(scroll);
        JButton button = new JButton("Copy To Clipboard");
        button.setAlignmentX(Box.CENTER_ALIGNMENT);
        panel.setAlignmentX(Box.CENTER_ALIGNMENT);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Copies the area's current text, including any edits made in it, since a
                // JTextArea is editable by default.
                StringSelection selection = new StringSelection(report.getText());
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
            }
        });
        panel.add(Box.createVerticalStrut(4));
        panel.add(button);
        panel.add(Box.createVerticalStrut(4));
        m_ProgressWnd.getContentPane().add(panel);
        // Packing first gives the window its final size before it is centred.
        m_ProgressWnd.pack();
        m_Document.getApplication().centerWindow(m_ProgressWnd);
    }
    
    /**
     * Hides the window if one exists, without disposing it, then clears state even if no run was
     * set up.
     */
    public static void cancel() {
        if(m_ProgressWnd != null) {
            m_ProgressWnd.setVisible(false);
        }
        cleanUp();
    }
 
    /**
     * Does nothing while no test case is active.
     */
    public static void configureGraphics(Graphics2D g) {
        if(m_TestCase != null) {
            m_TestCase.configureGraphics(g);
        }
    }

}

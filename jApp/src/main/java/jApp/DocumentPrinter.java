/*
 * Printable that prints nothing: print always returns NO_SUCH_PAGE, getNumberOfPages returns a
 * fixed count, and the progress dialog is kept for subclasses to use.
 */
package jApp;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

public class DocumentPrinter implements Printable
{
	protected ProgressDialog m_ProgressDialog;
	public void setProgressDialog(ProgressDialog pd)
	{
		m_ProgressDialog = pd;
	}
	@Override
	public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException
	{
		return NO_SUCH_PAGE;
	}
	public int getNumberOfPages(PageFormat pf)
	{
		return 999;
	}
}

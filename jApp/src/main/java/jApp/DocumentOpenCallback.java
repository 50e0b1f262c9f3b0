/*
 * Callback that receives a Document through onDocumentOpened.
 */
package jApp;

public interface DocumentOpenCallback
{
	void onDocumentOpened(Document document);
}

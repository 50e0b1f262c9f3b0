/*
 * Listens to a Swing text document and asks the given jApp document to regenerate on every insert,
 * removal or attribute change.
 */
package tallaVan;

import jApp.Document;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class Updater implements DocumentListener 
{ Document doc;
  public void insertUpdate(DocumentEvent e) 
   { forceupdate();
   }
  public void removeUpdate(DocumentEvent e) 
   { forceupdate();
   }
  public void changedUpdate(DocumentEvent e) 
   { forceupdate();
   }
  private void forceupdate()
   { doc.causeRegen(); }
  Updater(Document doc)
   { this.doc = doc;
   }
}

/*
 * Forwards every change event it receives to GlobalEventHook.postMouseNotMovedEvent; it keeps the
 * document it was built for.
 */
package tallaVan;

import jApp.utils.GlobalEventHook;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class TallaVanDocumentClosure16 implements ChangeListener
{ /** The document this listener belongs to */
  final tallaVanDocument document;

  TallaVanDocumentClosure16(tallaVanDocument doc) 
   { document = doc; 
   }

  public void stateChanged(ChangeEvent e)
   { GlobalEventHook.postMouseNotMovedEvent();
   }
}

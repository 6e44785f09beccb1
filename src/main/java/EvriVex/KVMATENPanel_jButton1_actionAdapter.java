/*
 * Passes each ActionEvent straight to the KVM panel's jButton1_actionPerformed; the adapter keeps
 * no state but the panel it was built with.
 */
package EvriVex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Sends the action events on to the panel.
 */
class KVMATENPanel_jButton1_actionAdapter implements ActionListener {
  private KVMATENPanel adaptee;

  KVMATENPanel_jButton1_actionAdapter(KVMATENPanel adaptee) {
    this.adaptee = adaptee;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    adaptee.jButton1_actionPerformed(e);
  }
}

/*
 * Passes each ActionEvent straight to the CMM config panel's jUpdateIPButton_actionPerformed; the
 * adapter keeps no state but the panel it was built with.
 */
package EvriVex.blade;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Sends the action events on to the panel.
 */
class CMMConfigPanel_jUpdateIPButton_actionAdapter implements ActionListener {
  private CMMConfigPanel adaptee;

  CMMConfigPanel_jUpdateIPButton_actionAdapter(CMMConfigPanel adaptee) {
    this.adaptee = adaptee;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    adaptee.jUpdateIPButton_actionPerformed(e);
  }
}

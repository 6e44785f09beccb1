/*
 * Passes each ActionEvent straight to the CMM config panel's
 * jEnterpriseBladeButton_actionPerformed; the adapter keeps no state but the panel it was built
 * with.
 */
package EvriVex.blade;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Sends the action events on to the panel.
 */
class CMMConfigPanel_jEnterpriseBladeButton_actionAdapter implements ActionListener {
  private CMMConfigPanel adaptee;

  CMMConfigPanel_jEnterpriseBladeButton_actionAdapter(CMMConfigPanel adaptee) {
    this.adaptee = adaptee;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    adaptee.jEnterpriseBladeButton_actionPerformed(e);
  }
}

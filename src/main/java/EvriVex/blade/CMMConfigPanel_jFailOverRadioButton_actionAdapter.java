/*
 * Relays action events from a radio button to the CMMConfigPanel handler
 * jStaticIPRadioButton_actionPerformed, for the panel given at construction.
 */
package EvriVex.blade;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CMMConfigPanel_jFailOverRadioButton_actionAdapter implements
    ActionListener {
  private CMMConfigPanel adaptee;

  CMMConfigPanel_jFailOverRadioButton_actionAdapter(CMMConfigPanel adaptee) {
    this.adaptee = adaptee;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    adaptee.jStaticIPRadioButton_actionPerformed(e);
  }
}

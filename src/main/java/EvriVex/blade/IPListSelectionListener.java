package EvriVex.blade;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Tells the config panel when another trap destination row is selected.
 */
class IPListSelectionListener implements ListSelectionListener {
  private CMMConfigPanel adaptee;

  IPListSelectionListener(CMMConfigPanel adaptee) {
    this.adaptee = adaptee;
  }

  @Override
  public void valueChanged(ListSelectionEvent e) {
    // Called for every selection change, including each step while a drag is still adjusting.
    adaptee.jtableValueChanged();
  }
}

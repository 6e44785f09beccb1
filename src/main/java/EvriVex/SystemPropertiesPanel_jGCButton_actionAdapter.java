/*
 * Passes each ActionEvent straight to the system properties panel's jGCButton_actionPerformed; the
 * adapter keeps no state but the panel it was built with.
 */
package EvriVex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Sends the action events on to the panel.
 */
class SystemPropertiesPanel_jGCButton_actionAdapter implements ActionListener {
  private SystemPropertiesPanel adaptee;

  SystemPropertiesPanel_jGCButton_actionAdapter(SystemPropertiesPanel adaptee) {
    this.adaptee = adaptee;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    adaptee.jGCButton_actionPerformed(e);
  }
}

package EvriVex;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Sends the table's mouse clicks on to the panel.
 */
class SystemPropertiesPanel_jTable_mouseAdapter extends MouseAdapter {
  private SystemPropertiesPanel adaptee;

  SystemPropertiesPanel_jTable_mouseAdapter(SystemPropertiesPanel adaptee) {
    this.adaptee = adaptee;
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    // Any click on the table, of any button or click count, reaches the panel.
    adaptee.jTable_mouseClicked(e);
  }
}

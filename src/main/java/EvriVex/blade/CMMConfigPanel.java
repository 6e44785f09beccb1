/*
 * Shows and edits the CMM settings that the IPMI commands reach: the LAN address source and
 * addresses, the SNMP community string, the PEF alert destination IPs, the firmware version and
 * tag, and the blade mode, and it can send a cold reset. The constructor builds the layout in
 * jbInit, then groups the radio buttons and creates the table model through myInit and showHeader;
 * that model must exist before any load. preset and the Refresh button run getData on a new
 * thread, which opens its own IPMI session, fills the fields and the destination table, and closes
 * the session. Each write action opens a session through SessionControllerFactory with the shared
 * cmmSessionPanel.ipmiInterfaceConfig, and the LAN and reset actions stop polling first and end by
 * closing the login UI. ForMicroBlade changes the firmware read, the fail-over option and which
 * entity stops polling.
 */
package EvriVex.blade;

import EvriVex.CMMSessionPanel;
import EvriVex.CMMUIPanel;
import EvriVex.EvriVex_2;
import EvriVex.L;
import EvriVex.group.TableSorter;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;
import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.DeviceInfo;
import com.velvera.ipmi.IPMICMMOEMCommand;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIGlobalCommand;
import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.IPMIPEFCommand;
import com.velvera.ipmi.IPMIRaritanOEMCommand;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

/**
 * cmmSessionPanel, xMessage and findParentFrame are not declared in this class and come from
 * CMMUIPanel; the first two are the values handed to super.preset.
 */
public class CMMConfigPanel
    extends CMMUIPanel {
	
	
	/**
	 * Set only through setForMicroBlade. When false, the firmware version and tag are read with
	 * the OEM command and bladeSystemEntity polling is stopped. When true, the version comes from
	 * the device info, setting type 5 is shown as fail-over, and microbladeEntity polling is
	 * stopped.
	 */
	boolean ForMicroBlade=false;
	
  /**
   * If the image is missing, getResource returns null and ImageIcon rejects it while the fields
   * are initialised, which happens outside the constructor's try.
   */
  Icon refreshIcon = new ImageIcon(getClass().getResource("/images/Refresh24.gif"));
  /**
   * Sorting wrapper around the DefaultTableModel, replaced on each showHeader call. getData adds
   * and removes rows through ts.getTableModel(), while jtableValueChanged reads cells through ts
   * using the table's selected row.
   */
  TableSorter ts;

  BorderLayout borderLayout1 = new BorderLayout();
  JPanel jLanConfigPanel = new JPanel();
  JPanel jCenterPanel = new JPanel();
  JPanel jSouthPanel = new JPanel();

  TitledBorder titledBorder1 = new TitledBorder("");
  GridLayout gridLayout1 = new GridLayout();
  JPanel jPanel1 = new JPanel();
  JPanel jPanel2 = new JPanel();
  GridLayout gridLayout2 = new GridLayout();

  JPanel jPanel4 = new JPanel();
  JPanel jPanel5 = new JPanel();
  JPanel jPanel6 = new JPanel();
  JPanel jPanel7 = new JPanel();
  GridLayout gridLayout4 = new GridLayout();
  GridLayout gridLayout5 = new GridLayout();
  GridLayout gridLayout6 = new GridLayout();
  GridLayout gridLayout7 = new GridLayout();

  JLabel jIPAddressStringLabel = new JLabel();
  JTextField jIPAddressTextField = new JTextField();
  JLabel jSubnetMaskStringLabel = new JLabel();
  JTextField jSubnetMaskTextField = new JTextField();
  JLabel jGatewayStringLabel = new JLabel();
  JTextField jGatewayTextField = new JTextField();
  JButton jLanConfigurationUpdateButton = new JButton();
  JLabel jLabel5 = new JLabel();
  TitledBorder titledBorder2 = new TitledBorder("");
  GridLayout gridLayout8 = new GridLayout();
  JPanel jPanel8 = new JPanel();
  JPanel jPanel9 = new JPanel();
  BorderLayout borderLayout2 = new BorderLayout();
  JLabel jLabel6 = new JLabel();
  JScrollPane jScrollPane1 = new JScrollPane();
  JTable jTable = new JTable();
  JPanel jPanel10 = new JPanel();
  BorderLayout borderLayout3 = new BorderLayout();
  GridLayout gridLayout9 = new GridLayout();
  JPanel jPanel11 = new JPanel();
  JPanel jPanel12 = new JPanel();
  JPanel jPanel14 = new JPanel();
  GridLayout gridLayout10 = new GridLayout();
  JLabel jCommunityStringLabel = new JLabel();
  JTextField jCommunityTextField = new JTextField();
  JButton jUpdateCommunityButton = new JButton();
  GridLayout gridLayout11 = new GridLayout();
  JLabel jLabel8 = new JLabel();
  JLabel jSelectedIPStringLabel = new JLabel();
  GridLayout gridLayout12 = new GridLayout();
  JTextField jSelectedIPTextField = new JTextField();
  JPanel jPanel15 = new JPanel();
  JLabel jNoteLabel = new JLabel();
  GridLayout gridLayout13 = new GridLayout();
  JButton jUpdateIPButton = new JButton();
  TitledBorder titledBorder3 = new TitledBorder("");
  TitledBorder titledBorder4 = new TitledBorder("");
  JPanel jPanel13 = new JPanel();
  BorderLayout borderLayout5 = new BorderLayout();
  JLabel jLabel1 = new JLabel();
  JPanel jPanel3 = new JPanel();
  /**
   * Makes the DHCP, static and fail-over buttons exclusive once myInit adds them. getData calls
   * clearSelection on it for an unknown setting type.
   */
  ButtonGroup buttonGroup1 = new ButtonGroup();
  JRadioButton jDHCPRadioButton = new JRadioButton();
  JRadioButton jStaticIPRadioButton = new JRadioButton();
  /**
   * Hidden in jbInit and shown only by setForMicroBlade. While it is selected, the LAN update
   * sends setting type 5.
   */
  JRadioButton jFailOverRadioButton = new JRadioButton();
  JPanel jMainPanel = new JPanel();
  BorderLayout borderLayout6 = new BorderLayout();
  JToolBar jToolBar1 = new JToolBar();
  JButton jRefreshButton = new JButton();
  JButton jResetCMMButton = new JButton();
  JLabel jLabel11 = new JLabel();
  GridLayout gridLayout3 = new GridLayout();
  JPanel jPanel16 = new JPanel();
  GridLayout gridLayout14 = new GridLayout();
  GridLayout gridLayout15 = new GridLayout();
  JPanel jPanel17 = new JPanel();
  JPanel jPanel18 = new JPanel();
  GridLayout gridLayout16 = new GridLayout();
  JLabel jLabel2 = new JLabel();
  JLabel jFirmwareTagLabel = new JLabel();
  JLabel jLabel4 = new JLabel();
  JLabel jFirmwareVersionLabel = new JLabel();
  JLabel jReloadLabel = new JLabel();
  TitledBorder titledBorder5 = new TitledBorder("");
  JPanel jNorthPanel = new JPanel();
  JPanel jBladeModePanel = new JPanel();
  TitledBorder titledBorder6 = new TitledBorder("");
  ButtonGroup bladeModeButtonGroup = new ButtonGroup();
  JRadioButton jEnterpriseBladeRadioButton = new JRadioButton();
  JRadioButton jOfficeBladeRadioButton = new JRadioButton();
  BorderLayout borderLayout4 = new BorderLayout();
  XYLayout xYLayout1 = new XYLayout();
  JLabel jLabel3 = new JLabel();
  JLabel jLabel7 = new JLabel();
  JLabel jLabel9 = new JLabel();

  /**
   * Builds the widgets and then groups them and installs the table model. An exception from either
   * step is only printed, which leaves a partly built panel.
   */
  public CMMConfigPanel() {
    try {
      jbInit();
      myInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * showHeader here creates ts, which getData needs before its first row clear. The acer or
   * gateway flag of the EvriVex_2 instance only relabels the two blade mode buttons.
   */
  private void myInit() throws Exception {
    buttonGroup1.add(jDHCPRadioButton);
    buttonGroup1.add(jStaticIPRadioButton);
    buttonGroup1.add(jFailOverRadioButton);
    bladeModeButtonGroup.add(jEnterpriseBladeRadioButton);
    bladeModeButtonGroup.add(jOfficeBladeRadioButton);
    showHeader();
    if (EvriVex_2.getInstance().acer || EvriVex_2.getInstance().gateway) {
      jEnterpriseBladeRadioButton.setText("Enterprise Mode");
      jOfficeBladeRadioButton.setText("Office Mode");

    }
    
  }

  /**
   * Builds the static layout. The four titled borders are recreated with localised titles before
   * they are attached, so the blank ones from the field initialisers are never shown. Each button
   * reaches its _actionPerformed method through an adapter object given this panel.
   */
  private void jbInit() throws Exception {
    titledBorder6 = new TitledBorder(L.t("cmm.config.opmode"));
    titledBorder4 = new TitledBorder(L.t("cmm.config.cmminfo"));
    titledBorder2 = new TitledBorder(L.t("cmm.config.snmp"));
    titledBorder1 = new TitledBorder(L.t("cmm.config.lan_config"));
    setLayout(borderLayout1);
    jLanConfigPanel.setBorder(titledBorder1);
    jLanConfigPanel.setLayout(gridLayout1);
    gridLayout1.setColumns(2);
    jPanel2.setLayout(gridLayout2);
    gridLayout2.setColumns(1);
    gridLayout2.setHgap(2);
    gridLayout2.setRows(4);
    gridLayout2.setVgap(2);
    jPanel7.setLayout(gridLayout4);
    gridLayout4.setColumns(2);
    jPanel6.setLayout(gridLayout5);
    gridLayout5.setColumns(2);
    jPanel5.setLayout(gridLayout6);
    gridLayout6.setColumns(2);
    jPanel4.setLayout(gridLayout7);
    gridLayout7.setColumns(2);
    jIPAddressStringLabel.setText(L.t("cmm.config.ip_addr"));
    jSubnetMaskStringLabel.setText(L.t("cmm.config.subnet_mask"));
    jGatewayStringLabel.setText(L.t("cmm.config.gateway"));
    jLanConfigurationUpdateButton.setText(L.t("cmm.config.update"));
    jLanConfigurationUpdateButton.addActionListener(new
        CMMConfigPanel_jLanConfigurationUpdateButton_actionAdapter(this));
    jCenterPanel.setBorder(titledBorder2);
    jCenterPanel.setLayout(gridLayout8);
    gridLayout8.setColumns(2);
    gridLayout8.setHgap(10);
    jPanel9.setLayout(borderLayout2);
    jLabel6.setText(L.t("cmm.config.snmp_dest"));
    jPanel8.setLayout(borderLayout3);
    jPanel10.setLayout(gridLayout9);
    gridLayout9.setColumns(1);
    gridLayout9.setHgap(2);
    // Zero rows lets the grid grow one row per added panel, because the column count of 1 then
    // decides the shape.
    gridLayout9.setRows(0);
    gridLayout9.setVgap(2);
    jPanel11.setLayout(gridLayout10);
    jCommunityStringLabel.setText(L.t("cmm.config.community"));
    gridLayout10.setColumns(2);
    jUpdateCommunityButton.setText(L.t("cmm.config.update"));
    jUpdateCommunityButton.addActionListener(new
        CMMConfigPanel_jUpdaetCommunityButton_actionAdapter(this));
    jPanel14.setLayout(gridLayout11);
    jSelectedIPStringLabel.setText(L.t("cmm.config.selected_ip"));
    jPanel12.setLayout(gridLayout12);
    jPanel15.setLayout(gridLayout13);
    jUpdateIPButton.setText(L.t("cmm.config.update"));
    jUpdateIPButton.addActionListener(new CMMConfigPanel_jUpdateIPButton_actionAdapter(this));
    jPanel10.setBorder(null);
    jSouthPanel.setBorder(titledBorder4);
    jSouthPanel.setLayout(gridLayout15);
    gridLayout11.setColumns(3);

    gridLayout13.setColumns(3);
    jPanel1.setLayout(borderLayout5);
    jLabel1.setText(L.t("cmm.config.ip_source"));
    jPanel3.setLayout(gridLayout3);
    jDHCPRadioButton.setHorizontalAlignment(SwingConstants.LEFT);
    jDHCPRadioButton.setText("DHCP");
    jDHCPRadioButton.addActionListener(new CMMConfigPanel_jDHCPRadioButton_actionAdapter(this));
    jStaticIPRadioButton.setHorizontalAlignment(SwingConstants.LEFT);
    jStaticIPRadioButton.setText(L.t("cmm.config.static"));
    jStaticIPRadioButton.addActionListener(new CMMConfigPanel_jStaticIPRadioButton_actionAdapter(this));
    jFailOverRadioButton.setHorizontalAlignment(SwingConstants.LEFT);
    jFailOverRadioButton.setText("DHCP FailOver");
    jFailOverRadioButton.addActionListener(new CMMConfigPanel_jFailOverRadioButton_actionAdapter(this));
    jPanel3.setBorder(null);
    jMainPanel.setLayout(borderLayout6);
    jRefreshButton.setIcon(refreshIcon);
    jRefreshButton.setText(L.t("cmm.config.refresh"));
    jRefreshButton.addActionListener(new CMMConfigPanel_jRefreshButton_actionAdapter(this));
    jReloadLabel.setText(" (Press refresh to load data)");
    jReloadLabel.setForeground(Color.blue);
    jToolBar1.setBorder(null);
    jToolBar1.setFloatable(false);
    jResetCMMButton.setText(L.t("cmm.config.reset"));
    jResetCMMButton.addActionListener(new CMMConfigPanel_jResetCMMButton_actionAdapter(this));
    jLabel11.setFont(new java.awt.Font("Dialog", 1, 12));
    jLabel11.setForeground(Color.red);
    jLabel11.setText(L.t("cmm.config.reset_cmm"));
    gridLayout3.setColumns(1);
    gridLayout3.setHgap(20);
    gridLayout3.setRows(4);
    jPanel16.setLayout(gridLayout14);
    gridLayout14.setColumns(1);
    gridLayout14.setHgap(2);
    gridLayout14.setRows(2);
    gridLayout14.setVgap(2);
    jNoteLabel.setForeground(Color.blue);
    gridLayout15.setColumns(2);
    jPanel18.setLayout(gridLayout16);
    gridLayout16.setColumns(2);
    gridLayout16.setRows(2);
    jLabel2.setForeground(Color.blue);
    jLabel2.setText(L.t("cmm.config.fw_ver"));
    jLabel4.setForeground(Color.blue);
    jLabel4.setText(L.t("cmm.config.fw_tag"));
    jPanel17.setBorder(titledBorder5);
    jNorthPanel.setLayout(borderLayout4);
    jBladeModePanel.setBorder(titledBorder6);
    jBladeModePanel.setMinimumSize(new Dimension(350, 1));
    jBladeModePanel.setLayout(xYLayout1);
    jEnterpriseBladeRadioButton.setFont(new java.awt.Font("Arial", 1, 14));
    jEnterpriseBladeRadioButton.setText("EnterpriseBlade");
    jEnterpriseBladeRadioButton.addActionListener(new
        CMMConfigPanel_jEnterpriseBladeButton_actionAdapter(this));
    jOfficeBladeRadioButton.setFont(new java.awt.Font("Arial", 1, 14));
    jOfficeBladeRadioButton.setToolTipText("");
    jOfficeBladeRadioButton.setText("OfficeBlade™");
    jOfficeBladeRadioButton.addActionListener(new
        CMMConfigPanel_jOfficeBladeRadioButton_actionAdapter(this));
    jLabel3.setForeground(Color.blue);
    jLabel3.setText(L.t("cmm.config.high_performance"));
    jLabel7.setForeground(Color.blue);
    jLabel7.setToolTipText("");
    jLabel7.setText(L.t("cmm.config.Quiet_operation_for"));
    jLabel9.setForeground(Color.blue);
    jLabel9.setToolTipText("");
    jLabel9.setText(L.t("cmm.config.low_noise_env"));
    jPanel7.add(jIPAddressStringLabel, null);
    jPanel7.add(jIPAddressTextField, null);
    jPanel2.add(jPanel5, null);
    jPanel6.add(jSubnetMaskStringLabel, null);
    jPanel6.add(jSubnetMaskTextField, null);
    jPanel2.add(jPanel7, null);
    jPanel5.add(jGatewayStringLabel, null);
    jPanel5.add(jGatewayTextField, null);
    jPanel2.add(jPanel6, null);
    jPanel2.add(jPanel4, null);
    jPanel4.add(jLabel5, null);
    jPanel4.add(jLanConfigurationUpdateButton, null);
    jPanel10.add(jPanel13, null);
    jPanel11.add(jCommunityStringLabel, null);
    jPanel11.add(jCommunityTextField, null);
    jPanel14.add(jLabel8, null);
    jPanel14.add(jUpdateCommunityButton, null);
    jPanel10.add(jPanel12, null);
    jPanel15.add(jNoteLabel, null);
    jPanel15.add(jUpdateIPButton, null);
    jPanel12.add(jSelectedIPStringLabel, null);
    jPanel12.add(jSelectedIPTextField, null);
    jPanel10.add(jPanel15, null);
    jCenterPanel.add(jPanel9, null);
    jPanel9.add(jLabel6, BorderLayout.NORTH);
    jPanel9.add(jScrollPane1, BorderLayout.CENTER);
    jScrollPane1.getViewport().add(jTable, null);
    jCenterPanel.add(jPanel8, null);
    jPanel3.add(jDHCPRadioButton, null);
    jPanel3.add(jStaticIPRadioButton, null);
    jPanel3.add(jFailOverRadioButton, null);
    // Hidden by default. Only setForMicroBlade makes it visible.
    jFailOverRadioButton.setVisible(false);
    jLanConfigPanel.add(jPanel1, null);
    jLanConfigPanel.add(jPanel2, null);
    jMainPanel.add(jCenterPanel, BorderLayout.CENTER);
    jMainPanel.add(jSouthPanel, BorderLayout.SOUTH);
    jSouthPanel.add(jPanel18, null);
    jPanel18.add(jLabel2, null);
    jPanel18.add(jFirmwareVersionLabel, null);
    jPanel18.add(jLabel4, null);
    jPanel18.add(jFirmwareTagLabel, null);
    jSouthPanel.add(jPanel17, null);
    jPanel17.add(jResetCMMButton, null);
    jPanel17.add(jLabel11, null);
    jMainPanel.add(jNorthPanel, BorderLayout.NORTH);
    add(jMainPanel, BorderLayout.CENTER);
    add(jToolBar1, BorderLayout.NORTH);
    jToolBar1.add(jRefreshButton, null);
    jToolBar1.add(jReloadLabel, null);
    jPanel1.add(jLabel1, BorderLayout.NORTH);
    jPanel1.add(jPanel3, BorderLayout.CENTER);
    jPanel8.add(jPanel16, BorderLayout.SOUTH);
    jPanel16.add(jPanel11, null);
    jPanel16.add(jPanel14, null);
    jPanel8.add(jPanel10, BorderLayout.NORTH);
    jNorthPanel.add(jLanConfigPanel, BorderLayout.CENTER);
    jNorthPanel.add(jBladeModePanel, BorderLayout.WEST);
    jBladeModePanel.add(jEnterpriseBladeRadioButton,
                        new XYConstraints(7, 3, 167, -1));
    jBladeModePanel.add(jOfficeBladeRadioButton,
                        new XYConstraints(7, 49, 178, -1));
    jBladeModePanel.add(jLabel9, new XYConstraints(30, 88, -1, -1));
    jBladeModePanel.add(jLabel3, new XYConstraints(30, 27, -1, -1));
    jBladeModePanel.add(jLabel7, new XYConstraints(30, 74, -1, -1));
    // Only one destination row can be selected at a time, and selection changes are reported to an
    // IPListSelectionListener given this panel.
    jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    jTable.getSelectionModel().addListSelectionListener(new IPListSelectionListener(this));
  }

  /**
   * After super.preset runs, the load moves to its own thread so the IPMI round trips do not block
   * the caller. getData's boolean result is dropped, so a failed session leaves the fields as they
   * were.
   */
  public void preset(CMMSessionPanel cmmSessionPanel, JLabel xMessage) {
    super.preset(cmmSessionPanel, xMessage);
    Thread t = new Thread() {
      public void run() {
        getData();
      }
    };
    t.start();
  }

  // synchronized: the load that preset starts and a refresh click would otherwise clear and fill
  // the same table at once
  private synchronized boolean getData() {
    // init ipmi command classes
    IPMILanCommand ipmiLanCommand = new IPMILanCommand(null);
    // All three commands start with a null interface, and the session factory is given only
    // ipmiLanCommand.
    IPMIRaritanOEMCommand ipmiRaritanOEMCommand = new IPMIRaritanOEMCommand(null);
    IPMICMMOEMCommand ipmiCMMOEMCommand = new IPMICMMOEMCommand(null);
    ISessionController sessionController = SessionControllerFactory.
        createSessionController(cmmSessionPanel.ipmiInterfaceConfig, ipmiLanCommand);
    // A null controller ends the load here and returns false, before the table is cleared, so the
    // old rows stay.
    if (sessionController == null) {
      return false;
    }
    // link the other ipmi commands to the same interface as LAN
    ipmiRaritanOEMCommand.setIPMIInterface(ipmiLanCommand.getIPMIInterface());
    ipmiCMMOEMCommand.setIPMIInterface(ipmiLanCommand.getIPMIInterface());

    // clear up the current table
    int count = ts.getTableModel().getRowCount();
    // count is read once because each removal of row 0 shifts the rest up. With 3 rows, three
    // removals of row 0 empty the model.
    for (int k = 0; k < count; k++) {
      ( (DefaultTableModel) ts.getTableModel()).removeRow(0);
    }

    // lan setting
    byte lanSetting = (byte) ipmiLanCommand.getLanSettingType();
    String ip = ipmiLanCommand.getIP();
    String gateway = ipmiLanCommand.getGatewayIP();
    String subnetMask = ipmiLanCommand.getSubnetMask();
    // Setting type 1 is static and 2 is DHCP. Any other value, including an unreadable one, clears
    // the choice (clearSelection, as a selected button of a group cannot be deselected).
    if (lanSetting == 1) {
      jStaticIPRadioButton.setSelected(true);
      jDHCPRadioButton.setSelected(false);
      // Called with null only to enable the three address fields, matching a click on the static
      // button.
      jStaticIPRadioButton_actionPerformed(null);
    }else if(lanSetting==2) {
      jStaticIPRadioButton.setSelected(false);
      jDHCPRadioButton.setSelected(true);
      // Disables the three address fields, matching a click on the DHCP button.
      jDHCPRadioButton_actionPerformed(null);
    }else if(ForMicroBlade && lanSetting==5){
	      jStaticIPRadioButton.setSelected(false);
	      jDHCPRadioButton.setSelected(false);
	      jFailOverRadioButton.setSelected(true);
	      // Fail-over keeps the address fields editable, since its update sends the addresses just
	      // as the static one does.
	      jStaticIPRadioButton_actionPerformed(null);
    }else{
      jStaticIPRadioButton.setSelected(false);
      jDHCPRadioButton.setSelected(false);
      buttonGroup1.clearSelection();
    }
    // The address fields are filled even when no source button ends up selected.
    jIPAddressTextField.setText(ip);
    jGatewayTextField.setText(gateway);
    jSubnetMaskTextField.setText(subnetMask);
    // Firmware Version
    String version = new String();
    String tag = new String();
    if(!ForMicroBlade){
	    // Argument 1 feeds the version label and argument 2 the tag label. If either comes back
	    // null, one failure dialog appears, and both values are still put on the labels.
	    version = ipmiRaritanOEMCommand.getFirmwareVersionFromIPMI(1);
	    tag = ipmiRaritanOEMCommand.getFirmwareVersionFromIPMI(2);
	    if (version == null || tag == null) {
	      JOptionPane.showMessageDialog(findParentFrame(),
	                                    L.t("cmm.config.get_fw_ver_failed") );
	    }
	
    }else{// MicroBlade
        // Reuses the LAN command's interface, so the device read goes through the session opened
        // above.
        IPMIGlobalCommand ipmiGlobalCommand=new IPMIGlobalCommand(ipmiLanCommand.getIPMIInterface());
        DeviceInfo deviceInfo= ipmiGlobalCommand.getDevice();
        if(deviceInfo!=null){
		    // Joins the first revision as a decimal number and the second revision as
		    // ByteUtility.byteToHex text, with a dot between them.
		    version=deviceInfo.firmwareRevision1+"."+ByteUtility.byteToHex(deviceInfo.firmwareRevision2);
        }else{
		    JOptionPane.showMessageDialog(findParentFrame(),
			                              L.t("cmm.config.get_fw_ver_failed") );
        }
    }
    jFirmwareVersionLabel.setText(version);
    jFirmwareTagLabel.setText(tag);

    // SNMP community string
    String communityString = ipmiLanCommand.getCommunityString();
    jCommunityTextField.setText(communityString);

    // PEF Destination
    int numberOfDestination = ipmiLanCommand.getNumberOfDestination();
    // Destination 0 is skipped. Rows hold destinations 1 to count, so a count of 0 leaves the
    // table empty.
    for (int i = 1; i <= numberOfDestination; i++) {
      String aIP = ipmiLanCommand.getDestinationIP( (byte) i);
      ArrayList raw = new ArrayList();
      // Column 0 gets the destination number as text and column 1 gets its IP, in the order of
      // getHeader's two columns.
      raw.add("" + i);
      raw.add(aIP);
      ( (DefaultTableModel) ts.getTableModel()).addRow(raw.toArray());
    }
    // Selecting the first row fires a selection change after each load that finds at least one
    // destination.
    if (jTable.getRowCount() > 0) {
      jTable.setRowSelectionInterval(0, 0);
    }

    // Get Blade Mode; -1 until it is read, so a failed read leaves the buttons as they were
    byte bladeMode = -1;
    try {
      bladeMode = ipmiCMMOEMCommand.getBladeMode();
    }
    catch (IPMIException ex) {
    }
    // 0 selects the enterprise button and 1 the office button. These are the same codes the two
    // buttons send to setBladeMode, and other values match no case.
    switch (bladeMode) {
      case 0:
        jEnterpriseBladeRadioButton.setSelected(true);
        break;
      case 1:
        jOfficeBladeRadioButton.setSelected(true);
        break;
    }

    // Closed only after every read on this path, including the PEF destinations and the blade
    // mode, has finished.
    sessionController.closeSession();
    return true;
  } // end of getData

  /**
   * Replaces the whole table model, so any existing rows are dropped. The two preferred widths
   * expect getHeader's two columns.
   */
  public void showHeader() {
    ArrayList headerList = getHeader();
    DefaultTableModel dtm = new DefaultTableModel(headerList.toArray(), 0);
    ts = new TableSorter(dtm);
    jTable.setModel(ts);
    jTable.getColumnModel().getColumn(0).setPreferredWidth(50);
    jTable.getColumnModel().getColumn(1).setPreferredWidth(150);
  }

  /**
   * Removes the blade mode panel and hides the firmware tag and its caption; the tag is the label
   * getData leaves empty when ForMicroBlade is set. This method does not change ForMicroBlade.
   */
  public void hideItemsAccodingtoMicroBlade(){
	  jNorthPanel.remove(jBladeModePanel);
	  jFirmwareTagLabel.setVisible(false);
	  jLabel4.setVisible(false);
  }
  public boolean isForMicroBlade() {
    return ForMicroBlade;
  }
  /**
   * The fail-over button is made visible for either argument.
   */
  public void setForMicroBlade(boolean forMicroBlade) {
    ForMicroBlade = forMicroBlade;
    jFailOverRadioButton.setVisible(true);
  }

  /**
   * The trailing spaces widen each header cell. getData adds row cells in this same column order.
   */
  public ArrayList getHeader(){
    ArrayList headerList = new ArrayList();
    headerList.add(L.t("cmm.config.Sequence") + "    ");
    headerList.add(L.t("cmm.config.ip") + "    ");
    return headerList;
  }

  /**
   * Also called by getData with a null event when the setting type is 2.
   */
  public void jDHCPRadioButton_actionPerformed(ActionEvent e) {
    jIPAddressTextField.setEnabled(false);
    jSubnetMaskTextField.setEnabled(false);
    jGatewayTextField.setEnabled(false);
  }

   /**
    * Also called by getData with a null event for the static and fail-over setting types.
    */
   public void jStaticIPRadioButton_actionPerformed(ActionEvent e) {
    jIPAddressTextField.setEnabled(true);
    jSubnetMaskTextField.setEnabled(true);
    jGatewayTextField.setEnabled(true);
  }

  /**
   * Reads column 1 through ts at the table's selected row. A row of -1 means nothing is selected,
   * for example while getData clears the table, and leaves the field unchanged.
   */
  public void jtableValueChanged() {
    int row = jTable.getSelectedRow();
    if (row < 0) {
      return;
    }
    String ip = (String) ts.getValueAt(row, 1);
    jSelectedIPTextField.setText(ip);
  }

  /**
   * The address is checked with IPMILanCommand.isIPAddress on the event thread. Only a valid
   * address starts the write thread, which reads the field again.
   */
  public void jUpdateIPButton_actionPerformed(ActionEvent e) {
    String selectedIP = jSelectedIPTextField.getText();
    boolean b = IPMILanCommand.isIPAddress(selectedIP);
    if (!b) {
      JOptionPane.showMessageDialog(findParentFrame(),
                                    L.t("cmm.config.ip_error") );
      return;
    }

    Thread t = new Thread() {
      public void run() {
        updateSNMPDestination();
      }
    };
    t.start();
  }

  public void updateSNMPDestination() {
    String ip = jSelectedIPTextField.getText();
    // The sorter's view row is used as the device destination slot. This only matches the model
    // order while the table is unsorted. With no selection (index -1) nothing is written.
    byte index = (byte) (jTable.getSelectedRow());
    if (index < 0) {
      JOptionPane.showMessageDialog(findParentFrame(),
                                    L.t("cmm.config.snmp_fail") );
      return;
    }
    IPMILanCommand ipmiLanCommand = new IPMILanCommand(null);
    IPMIPEFCommand ipmiPEFCommand = new IPMIPEFCommand(null);
    ISessionController sessionController = SessionControllerFactory.
        createSessionController(cmmSessionPanel.ipmiInterfaceConfig, ipmiLanCommand);
    if (sessionController == null) {
      return;
    }

    ipmiPEFCommand.setIPMIInterface(ipmiLanCommand.getIPMIInterface());

    byte policyNumber = 0;
    // Destination slots start at 1: selected row 0 writes destination 1 and row 2 writes
    // destination 3, the same numbers getData shows in column 0.
    byte destinationIndex = (byte) (index + 1);
    // All four commands are sent even if an earlier one fails, because each result is stored
    // before the results are combined.
    boolean b1 = ipmiPEFCommand.setDefaultEventFilterTableEntry( (byte) 1,
        policyNumber);
    boolean b2 = ipmiPEFCommand.setDefaultAlertPolicyTableEntry(destinationIndex,
        policyNumber, destinationIndex);
    // The destination gets the typed IP with an all-zero MAC string.
    boolean b3 = ipmiLanCommand.setDesitnationIPandMAC(destinationIndex, ip,
        "00:00:00:00:00:00");
    boolean b4 = ipmiLanCommand.setDefaultPEFDestinationType(destinationIndex);

    boolean b = b1 && b2 && b3 && b4;
    //showMessage
    if (b) {
      // The new IP goes into the table at the same view row only when all four commands succeed.
      // On a failure the old value stays and one dialog is shown.
      jTable.setValueAt(ip, index, 1);
    }
    else {
      JOptionPane.showMessageDialog(findParentFrame(),
                                    L.t("cmm.config.snmp_fail") );
    }

    sessionController.closeSession();
  }

  /**
   * Reloads on a new thread. Because getData is synchronized on this panel, a second click waits
   * behind a load that is still running.
   */
  public void jRefreshButton_actionPerformed(ActionEvent e) {
    Thread t = new Thread() {
      public void run() {
        getData();
      }
    };
    t.start();
  }

  /**
   * Runs on the event thread. An empty field is rejected before any session opens, and the outcome
   * goes to the xMessage status label instead of a dialog.
   */
  public void jUpdaetCommunityButton_actionPerformed(ActionEvent e) {
    String community = jCommunityTextField.getText();
    if (community == null || community.length() == 0) {
      JOptionPane.showMessageDialog(findParentFrame(),
                                    L.t("cmm.config.comm_empty") );
      return;
    }

    IPMILanCommand ipmiLanCommand = new IPMILanCommand(null);
    ISessionController sessionController = SessionControllerFactory.
        createSessionController(cmmSessionPanel.ipmiInterfaceConfig, ipmiLanCommand);
    if (sessionController == null) {
      return;
    }
    boolean b = ipmiLanCommand.setCommunityString(community);
    if (b) {
      xMessage.setText(L.t("cmm.config.update_comm_done") );
    }
    else {
      xMessage.setText(L.t("cmm.config.update_comm_failed") );
    }

    sessionController.closeSession();
  }

  /**
   * Sends whichever source button is selected, each on its own thread, because the helpers wait on
   * a confirm dialog and on IPMI calls. With no button selected, as after an unknown setting type,
   * nothing happens.
   */
  public void jLanConfigurationUpdateButton_actionPerformed(ActionEvent e) {
    if (jDHCPRadioButton.isSelected()) {
      Thread t = new Thread() {
        public void run() {
          helpDHCP();
        }
      };
      t.start();
    }
    else if (jStaticIPRadioButton.isSelected()) {
      Thread t = new Thread() {
        public void run() {
          helpStaticIP();
        }
      };
      t.start();
    }
    else if (jFailOverRadioButton.isSelected()) {
        Thread t = new Thread() {
          public void run() {
            helpFailOver();
          }
        };
        t.start();
      }
  }

  /**
   * Asks for confirmation, sets the status text and stops polling before the session opens. It
   * sends only setting type 2, so the typed addresses are not sent. On a null session it returns
   * with polling already stopped.
   */
  public void helpDHCP() {
    String message = L.t("cmm.config.helpDHCP");
    int result = JOptionPane.showConfirmDialog(findParentFrame(), message,
                                               "Confirmation",
                                               JOptionPane.YES_NO_OPTION);
    if (result != JOptionPane.YES_OPTION) {
      return;
    }

    xMessage.setText(L.t("cmm.config.send_dhcp") );
    helpStopPooling();
    IPMILanCommand ipmiLanCommand = new IPMILanCommand(null);
    ISessionController sessionController = SessionControllerFactory.
        createSessionController(cmmSessionPanel.ipmiInterfaceConfig, ipmiLanCommand);
    if (sessionController == null) {
      return;
    }
    // Type 2 is the value getData reads back as DHCP.
    ipmiLanCommand.setLanSettingType( (byte) 2);
    // The result of setLanSettingType is not read, and the login UI closes either way.
    cmmSessionPanel.cmmLoginPanel.cmmLoginUI.closeLoginUI();
  }

  public void helpStaticIP() {
	  

    String message = L.t("cmm.config.helpStatic");
    int result = JOptionPane.showConfirmDialog(findParentFrame(), message,
                                               "Confirmation",
                                               JOptionPane.YES_NO_OPTION);
    if (result != JOptionPane.YES_OPTION) {
      return;
    }
    // check value valid
    // check if ip, gateway and subnetMask are  ip address
    String ip = jIPAddressTextField.getText();
    String gateway = jGatewayTextField.getText();
    String subnetMask = jSubnetMaskTextField.getText();
    // Compared as exact strings, so only this spelling of the zero address is caught here, and
    // other forms are left to the later checks.
    if (ip.equals("0.0.0.0")) {
      JOptionPane.showMessageDialog(findParentFrame(),
                                    L.t("cmm.config.ip_cannot_0"));
      return;
    }
    if (gateway.equals("0.0.0.0")) {
      JOptionPane.showMessageDialog(findParentFrame(),
                                    L.t("cmm.config.gateway_cannot_0"));
      return;
    }
    if (subnetMask.equals("0.0.0.0")) {
      JOptionPane.showMessageDialog(findParentFrame(),
                                    L.t("cmm.config.subnet_mask_cannot_0"));
      return;
    }

    
    if (!IPMILanCommand.isIPAddress(ip)) {
      JOptionPane.showMessageDialog(findParentFrame(),
                                    L.t("cmm.config.ip_error") );
      return;
    }
    if (!IPMILanCommand.isIPAddress(gateway)) {
      JOptionPane.showMessageDialog(findParentFrame(),
                                    L.t("cmm.config.gateway_error") );
      return;
    }
    if (!IPMILanCommand.isIPAddress(subnetMask)) {
      JOptionPane.showMessageDialog(findParentFrame(),
                                    L.t("cmm.config.subnet_mask_error") );
      return;
    }
    // check if subent mask is valid
    int intValue = ByteUtility.ipToInt(subnetMask);
    // Unary minus and subtraction bind tighter than &, so this keeps only the lowest set bit.
    // Subtracting 1 gives all ones below that bit, and the OR fills them. For 0xFFFFFF00 the low
    // bit is 0x100, so 0xFF OR 0xFFFFFF00 is 0xFFFFFFFF and passes. For 0xFF00FF00 the result is
    // 0xFF00FFFF and fails.
    int rightmostzeroes = 0 - intValue & intValue;
    long mask = (rightmostzeroes - 1 | intValue);
    // mask should be 0xFFFFFFFF
    if (mask != 0xFFFFFFFF) {
      JOptionPane.showMessageDialog(findParentFrame(),
                                    L.t("cmm.config.wrong_netmask") );
      return;
    }
    // check if ip and gateway are in same subnet
    int _ip = ByteUtility.ipToInt(ip);
    int _gw = ByteUtility.ipToInt(gateway);
    int _nm = ByteUtility.ipToInt(subnetMask);
    if ( (_ip & _nm) != (_gw & _nm)) {
      JOptionPane.showMessageDialog(findParentFrame(),
                                    L.t("cmm.config.ip_gateway_same") );
      return;
    }

    xMessage.setText(L.t("cmm.config.send_static") );
    // Polling stops only after every check has passed, so a rejected form leaves polling running.
    helpStopPooling();
    IPMILanCommand ipmiLanCommand = new IPMILanCommand(null);
    ISessionController sessionController = SessionControllerFactory.
        createSessionController(cmmSessionPanel.ipmiInterfaceConfig, ipmiLanCommand);
    if (sessionController == null) {
      return;
    }

    ipmiLanCommand.setIP(ip);
    ipmiLanCommand.setGatewayIP(gateway);
    ipmiLanCommand.setSubnetMask(subnetMask);
    ipmiLanCommand.setIP(ip);
    // The addresses go first and setting type 1 last. Type 1 is the value getData reads back as
    // static.
    ipmiLanCommand.setLanSettingType( (byte) 1);
    cmmSessionPanel.cmmLoginPanel.cmmLoginUI.closeLoginUI();
  }

  /**
   * Uses the same confirmation and checks as helpStaticIP, in the same order, but sets its own
   * status text and sends setting type 5. getData shows type 5 as fail-over only when
   * ForMicroBlade is set.
   */
  public void helpFailOver() {
	  

	    String message = L.t("cmm.config.helpFailOver");
	    int result = JOptionPane.showConfirmDialog(findParentFrame(), message,
	                                               "Confirmation",
	                                               JOptionPane.YES_NO_OPTION);
	    if (result != JOptionPane.YES_OPTION) {
	      return;
	    }
	    // check value valid
	    // check if ip, gateway and subnetMask are  ip address
	    String ip = jIPAddressTextField.getText();
	    String gateway = jGatewayTextField.getText();
	    String subnetMask = jSubnetMaskTextField.getText();
	    if (ip.equals("0.0.0.0")) {
          JOptionPane.showMessageDialog(findParentFrame(),
                  L.t("cmm.config.ip_cannot_0"));
          return;
	    }
	    if (gateway.equals("0.0.0.0")) {
          JOptionPane.showMessageDialog(findParentFrame(),
                  L.t("cmm.config.gateway_cannot_0"));
	      return;
	    }
	    if (subnetMask.equals("0.0.0.0")) {
          JOptionPane.showMessageDialog(findParentFrame(),
                  L.t("cmm.config.subnet_mask_cannot_0"));
	      return;
	    }

	    
	    if (!IPMILanCommand.isIPAddress(ip)) {
	      JOptionPane.showMessageDialog(findParentFrame(),
	                                    L.t("cmm.config.ip_error") );
	      return;
	    }
	    if (!IPMILanCommand.isIPAddress(gateway)) {
	      JOptionPane.showMessageDialog(findParentFrame(),
	                                    L.t("cmm.config.gateway_error") );
	      return;
	    }
	    if (!IPMILanCommand.isIPAddress(subnetMask)) {
	      JOptionPane.showMessageDialog(findParentFrame(),
	                                    L.t("cmm.config.subnet_mask_error") );
	      return;
	    }
	    // check if subent mask is valid
	    int intValue = ByteUtility.ipToInt(subnetMask);
	    int rightmostzeroes = 0 - intValue & intValue;
	    long mask = (rightmostzeroes - 1 | intValue);
	    // mask should be 0xFFFFFFFF
	    if (mask != 0xFFFFFFFF) {
	      JOptionPane.showMessageDialog(findParentFrame(),
	                                    L.t("cmm.config.wrong_netmask") );
	      return;
	    }
	    // check if ip and gateway are in same subnet
	    int _ip = ByteUtility.ipToInt(ip);
	    int _gw = ByteUtility.ipToInt(gateway);
	    int _nm = ByteUtility.ipToInt(subnetMask);
	    if ( (_ip & _nm) != (_gw & _nm)) {
	      JOptionPane.showMessageDialog(findParentFrame(),
	                                    L.t("cmm.config.ip_gateway_same") );
	      return;
	    }

	    xMessage.setText(L.t("cmm.config.send_failover") );
	    helpStopPooling();
	    IPMILanCommand ipmiLanCommand = new IPMILanCommand(null);
	    ISessionController sessionController = SessionControllerFactory.
	        createSessionController(cmmSessionPanel.ipmiInterfaceConfig, ipmiLanCommand);
	    if (sessionController == null) {
	      return;
	    }

	    ipmiLanCommand.setIP(ip);
	    ipmiLanCommand.setGatewayIP(gateway);
	    ipmiLanCommand.setSubnetMask(subnetMask);
	    ipmiLanCommand.setIP(ip);
	    // Type 5 is the setting type getData maps to the fail-over button.
	    ipmiLanCommand.setLanSettingType( (byte) 5);
	    cmmSessionPanel.cmmLoginPanel.cmmLoginUI.closeLoginUI();
	  }


  /**
   * The confirm dialog runs on a worker thread. Only a YES answer goes on to the reset.
   */
  public void jResetCMMButton_actionPerformed(ActionEvent e) {
    Thread t = new Thread() {
      public void run() {
        String message = L.t("cmm.config.resetCMM");
        int result = JOptionPane.showConfirmDialog(findParentFrame(), message,
                                                   "Confirmation",
                                                   JOptionPane.YES_NO_OPTION);
        if (result != JOptionPane.YES_OPTION) {
          return;
        }

        xMessage.setText(L.t("cmm.config.send_reset") );
        // Polling stops before the reset command is sent, and the login UI closes afterwards
        // whether or not coldReset reported success.
        helpStopPooling();
        coldReset();
        cmmSessionPanel.cmmLoginPanel.cmmLoginUI.closeLoginUI();
      }
    };
    t.start();
  }

  /**
   * With no session, nothing is sent and no message is shown. A false result from coldReset brings
   * up a dialog, and the session is closed for either result.
   */
  private void coldReset() throws HeadlessException, HeadlessException {
    boolean b;
    IPMIGlobalCommand ipmiGlobalCommand = new IPMIGlobalCommand(null);
    ISessionController sessionController = SessionControllerFactory.
        createSessionController(cmmSessionPanel.ipmiInterfaceConfig, ipmiGlobalCommand);
    if (sessionController != null) {
      b = false;
      b = ipmiGlobalCommand.coldReset();
      if (!b) {
        JOptionPane.showMessageDialog(findParentFrame(),
                                      L.t("cmm.config.cold_reset_failed") );
      }
      sessionController.closeSession();
      
    }
  }

  /**
   * Chooses the entity by ForMicroBlade: bladeSystemEntity when false and microbladeEntity when
   * true. The LAN and reset actions call it before they send.
   */
  public void helpStopPooling(){
	  if(!ForMicroBlade){
		  
		  cmmSessionPanel.bladeSystemEntity.stopPooling();
	  }else{
		  
		  cmmSessionPanel.microbladeEntity.stopPooling();
	  }
  }
  /**
   * Sends mode 0 on the event thread as soon as the button is clicked. An IPMIException leaves b
   * false, so it gets the same dialog as a false result, and a null session returns with no
   * message. The button stays selected either way until the next load.
   */
  public void jEnterpriseBladeButton_actionPerformed(ActionEvent e) {
    IPMICMMOEMCommand ipmiCMMOEMCommand = new IPMICMMOEMCommand(null);
    ISessionController sessionController = SessionControllerFactory.
        createSessionController(cmmSessionPanel.ipmiInterfaceConfig, ipmiCMMOEMCommand);
    if (sessionController != null) {
      boolean b = false;
      try {
        b = ipmiCMMOEMCommand.setBladeMode( (byte) 0);
      }catch (IPMIException ex) {
      }
      if (!b) {
        JOptionPane.showMessageDialog(findParentFrame(),
                                      L.t("cmm.config.set_blade_mode_failed") );
      }
      sessionController.closeSession();
    }
  }

  /**
   * Same as the enterprise handler but sends mode 1, the value getData maps to the office button.
   */
  public void jOfficeBladeRadioButton_actionPerformed(ActionEvent e) {
    IPMICMMOEMCommand ipmiCMMOEMCommand = new IPMICMMOEMCommand(null);
    ISessionController sessionController = SessionControllerFactory.
        createSessionController(cmmSessionPanel.ipmiInterfaceConfig, ipmiCMMOEMCommand);
    if (sessionController != null) {
      boolean b = false;
      try {
        b = ipmiCMMOEMCommand.setBladeMode( (byte) 1);
      }catch (IPMIException ex) {
      }
      if (!b) {
        JOptionPane.showMessageDialog(findParentFrame(),
                                      L.t("cmm.config.set_blade_mode_failed") );
      }
      sessionController.closeSession();
    }
  }
}

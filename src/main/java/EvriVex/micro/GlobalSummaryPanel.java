/*
 * Builds a three-part Swing panel: a grid of current-versus-total counts for blades, CMMs, power
 * supplies and switches, a legend of the status icons, and a grid of board and product FRU fields.
 * The constructor copies the totals from NodeStatusPanel's static counts, builds and places the
 * three sub-panels, then starts a background thread that reads FRU data through a session
 * controller and fills the FRU labels from that thread. The counts stay blank until a caller
 * passes current values to update().
 */
package EvriVex.micro;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.FRUInfo;
import com.velvera.ipmi.IPMIFRUCommand;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SessionControllerFactory;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class GlobalSummaryPanel extends JPanel{
	
	int totalNodes;
	/**
	 * These defaults are always overwritten in the constructor before any label shows them.
	 */
	int totalPS = 8;
	int totalSwitch = 4;
	int totalCMM = 2;
	
	IPMIInterfaceConfig ipmiInterfaceConfig;
	/**
	 * Set by the background FRU read; stays null until it finishes, and also when the read returns
	 * nothing.
	 */
	FRUInfo fruInfo;
	
	JLabel lbl_node = new JLabel("Blade:");
	JLabel lbl_power = new JLabel("Power:");
	JLabel lbl_switch = new JLabel("Switch:");
	JLabel lbl_cmm = new JLabel("CMM:");
	
	/**
	 * Value labels for the summary grid; they stay empty until update() is first called.
	 */
	JLabel cont_node = new JLabel("");
	JLabel cont_power = new JLabel("");
	JLabel cont_switch = new JLabel("");
	JLabel cont_cmm = new JLabel("");
	
	JPanel summaryPanel;
	JPanel helpPanel;
	JPanel middlePlanePanel;
	
	ImageIcon alertIcon = new ImageIcon(this.getClass().getResource("/images/labelBladeComponentAlert.gif"));
	ImageIcon uidIcon = new ImageIcon(this.getClass().getResource("/images/labelBladeComponentUID.gif"));
	ImageIcon powerOnIcon = new ImageIcon(this.getClass().getResource("/images/labelBladeComponentPowerOn.gif"));
	ImageIcon powerOffIcon = new ImageIcon(this.getClass().getResource("/images/labelBladeComponentPowerOff.gif"));
	ImageIcon powerFailureIcon = new ImageIcon(this.getClass().getResource("/images/labelBladeComponentPowerFailure.gif"));
	ImageIcon indexNumberIcon = new ImageIcon(this.getClass().getResource("/images/index_number.gif"));
	ImageIcon mouseOnIcon = new ImageIcon(this.getClass().getResource("/images/labelBladeMouseOnExample.gif"));
	ImageIcon mouseFocusIcon = new ImageIcon(this.getClass().getResource("/images/labelBladeFocus2Example.png"));
	
	/**
	 * Legend labels; getHelpPanel assigns each one its icon and caption.
	 */
	JLabel lbl_1 = new JLabel();
	JLabel lbl_2 = new JLabel();
	JLabel lbl_3 = new JLabel();
	JLabel lbl_4 = new JLabel();
	JLabel lbl_5 = new JLabel();
	JLabel lbl_6 = new JLabel();
	JLabel lbl_7 = new JLabel();
	JLabel lbl_8 = new JLabel();

	JLabel lbl_boardTitle = new JLabel("Board Info");
	JLabel lbl_board1 = new JLabel("Board mfg. Date/Time:");
	/**
	 * Each "...String" label is paired with the caption above it and is filled only by getfruInfo.
	 */
	JLabel lbl_board1String = new JLabel();
	JLabel lbl_board2 = new JLabel("Board Manufacturer Name:");
	JLabel lbl_board2String = new JLabel();
	JLabel lbl_board3 = new JLabel("Board Product Name:");
	JLabel lbl_board3String = new JLabel();
	JLabel lbl_board4 = new JLabel("Board Serial Number:");
	JLabel lbl_board4String = new JLabel();
	JLabel lbl_board5 = new JLabel("Board Part Number:");
	JLabel lbl_board5String = new JLabel();
	JLabel lbl_board6 = new JLabel("Language:");
	JLabel lbl_board6String = new JLabel();

	JLabel lbl_proTitle = new JLabel("Product Info");
	JLabel lbl_pro1 = new JLabel("Product Manufacturer Name:");
	JLabel lbl_pro1String = new JLabel();
	JLabel lbl_pro2 = new JLabel("Product Name:");
	JLabel lbl_pro2String = new JLabel();
	JLabel lbl_pro3 = new JLabel("Product PartModel Number:");
	JLabel lbl_pro3String = new JLabel();
	JLabel lbl_pro4 = new JLabel("Product Version:");
	JLabel lbl_pro4String = new JLabel();
	JLabel lbl_pro5 = new JLabel("Product Serial Number:");
	JLabel lbl_pro5String = new JLabel();
	JLabel lbl_pro6 = new JLabel("Product Asset Tag:");
	JLabel lbl_pro6String = new JLabel();
	
	public GlobalSummaryPanel(IPMIInterfaceConfig ipmiInterfaceconfig)
	{
		
		this.setLayout(new MigLayout("",""));
		
		lbl_node.setForeground(Color.blue);
		lbl_power.setForeground(Color.blue);
		lbl_switch.setForeground(Color.blue);
		lbl_cmm.setForeground(Color.blue);
		
		// The totals are read once here, so later changes to the NodeStatusPanel counts do not
		// reach this panel.
		totalNodes = NodeStatusPanel.numberOfNodes;
		totalPS= NodeStatusPanel.numberOfPS;
		totalSwitch= NodeStatusPanel.numberOfSwitch;
		totalCMM= NodeStatusPanel.numberOfCmm;

		// Each builder adds the shared label fields, so calling it again would move those labels
		// into the new panel and leave the earlier one empty.
		summaryPanel = getSummaryPanel();
		helpPanel=getHelpPanel();
		middlePlanePanel = getMiddlePlanePanel();
		
		this.add(summaryPanel,"cell 0 0" );
		this.add(helpPanel,"cell 0 1" );
		// MigLayout cells are "column row": the middle plane panel sits in column 1 and spans both
		// rows holding the summary and legend.
		this.add(middlePlanePanel,"cell 1 0, spany 2");
		
		// The field must be assigned before the thread starts, because run() reads the field, not
		// the constructor argument.
		ipmiInterfaceConfig = ipmiInterfaceconfig;
		// The FRU read runs on its own thread so the constructor returns without waiting for it.
		Thread thread = new Thread(){
			public void run()
			{
				getfruInfo(ipmiInterfaceConfig);
			}
		};
		
		thread.start();
	}
	
	public JPanel getSummaryPanel()
	{
		
		JPanel p = new JPanel( new MigLayout("","",""));
		TitledBorder b = new TitledBorder("Summary");
		
		p.add(lbl_node,"cell 0 1");
		p.add(cont_node,"cell 1 1");
		p.add(lbl_cmm,"cell 2 1");
		p.add(cont_cmm,"cell 3 1");
		p.add(lbl_power,"cell 0 2");
		p.add(cont_power,"cell 1 2");
		p.add(lbl_switch,"cell 2 2");
		p.add(cont_switch,"cell 3 2");
		
		p.setBorder(b);
		return p;
	}
	
	public JPanel getHelpPanel()
	{
		JPanel p = new JPanel(new MigLayout("",""));
		TitledBorder b = new TitledBorder("Icon Expression");
		
		lbl_1.setIcon(powerOnIcon);
		lbl_1.setText("Power On");
		
		lbl_2.setIcon(powerOffIcon);
		lbl_2.setText("Power Off");
		
		lbl_3.setIcon(powerFailureIcon);
		lbl_3.setText("Power Failure");
		
		lbl_4.setIcon(uidIcon);
		lbl_4.setText("UID");
		
		lbl_5.setIcon(alertIcon);
		lbl_5.setText("Alert (Blinking)");

		lbl_6.setIcon(indexNumberIcon);
		lbl_6.setText("Module Index");
		
		lbl_7.setIcon(mouseOnIcon);
		lbl_7.setText("Mouse On Module");

		lbl_8.setIcon(mouseFocusIcon);
		lbl_8.setText("Focus on Module");
		
		p.add(lbl_1,"cell 0 0");
		p.add(lbl_2,"cell 0 1");
		p.add(lbl_3,"cell 0 2");
		p.add(lbl_4,"cell 0 3");
		p.add(lbl_5,"cell 0 4");
		p.add(lbl_6,"cell 0 5");
		p.add(lbl_7,"cell 0 6");
		p.add(lbl_8,"cell 0 7");

		
		p.setBorder(b);
		return p;
	}
	
	public JPanel getMiddlePlanePanel()
	{
		JPanel p = new JPanel(new MigLayout("",""));
		TitledBorder b = new TitledBorder("Middle Plane Information");
		
		lbl_boardTitle.setForeground(Color.blue);
		lbl_proTitle.setForeground(Color.blue);		
		
		p.add(lbl_boardTitle,"cell 0 0");
		
		// The language row is placed first, directly under the title, ahead of the date row.
		p.add(lbl_board6,"cell 0 1");
		p.add(lbl_board6String,"cell 1 1");
		p.add(lbl_board1,"cell 0 2");
		p.add(lbl_board1String,"cell 1 2");
		p.add(lbl_board2,"cell 0 3");
		p.add(lbl_board2String,"cell 1 3");
		p.add(lbl_board3,"cell 0 4");
		p.add(lbl_board3String,"cell 1 4");
		p.add(lbl_board4,"cell 0 5");
		p.add(lbl_board4String,"cell 1 5");
		p.add(lbl_board5,"cell 0 6");
		p.add(lbl_board5String,"cell 1 6");
		
		p.add(lbl_proTitle,"cell 0 7");
		p.add(lbl_pro1,"cell 0 8");
		p.add(lbl_pro1String,"cell 1 8");
		p.add(lbl_pro2,"cell 0 9");
		p.add(lbl_pro2String,"cell 1 9");
		p.add(lbl_pro3,"cell 0 10");
		p.add(lbl_pro3String,"cell 1 10");
		p.add(lbl_pro4,"cell 0 11");
		p.add(lbl_pro4String,"cell 1 11");
		p.add(lbl_pro5,"cell 0 12");
		p.add(lbl_pro5String,"cell 1 12");
		p.add(lbl_pro6,"cell 0 13");
		p.add(lbl_pro6String,"cell 1 13");
		
		
		p.setBorder(b);
		return p;
	}
	
	/**
	 * Gets a session controller for the configured interface, asks the FRU command for its data
	 * with the argument 2, and on success fills every board and product label. A null result
	 * closes the session, if one was created, and leaves all FRU labels empty.
	 */
	public void getfruInfo(IPMIInterfaceConfig ipmiInterfaceConfig){

		  ISessionController sessionController  = null;
		  // The command object is handed to the factory, which ties it to the session; the FRU
		  // read is done through it afterwards.
		  IPMIFRUCommand ipmiFRUCommand = new IPMIFRUCommand(null);
		  sessionController = SessionControllerFactory.createSessionController(ipmiInterfaceConfig,ipmiFRUCommand);
		  fruInfo = ipmiFRUCommand.getFRUData((byte)2);
		  if (fruInfo == null) {
			  if (sessionController != null)
				  sessionController.closeSession();
			  return;
		  }
		  
		  lbl_board1String.setText(new String(getMfgDateTime(fruInfo.fru.board.mfgDateTime)));
		  // trim() removes leading and trailing characters at or below a space, so space or NUL
		  // padding in the fixed-length byte fields is dropped.
		  lbl_board2String.setText(new String(fruInfo.fru.board.boardManufacturer).trim());
		  lbl_board3String.setText(new String(fruInfo.fru.board.boardProductName).trim());
		  lbl_board4String.setText(new String(fruInfo.fru.board.boardSerialNumber).trim());
		  lbl_board5String.setText(new String(fruInfo.fru.board.boardPartNumber).trim());
		  // A language code of 0 is shown as "English"; any other value is shown as "unKnown".
		  lbl_board6String.setText(fruInfo.fru.board.languageCode == 0 ? new String("English") : new String("unKnown"));
  
		  lbl_pro1String.setText(new String(fruInfo.fru.product.productManufacturerName).trim());
		  lbl_pro2String.setText(new String(fruInfo.fru.product.productName).trim());
		  lbl_pro3String.setText(new String(fruInfo.fru.product.productPartModelNumber).trim());
		  lbl_pro4String.setText(new String(fruInfo.fru.product.productVersion).trim());
		  lbl_pro5String.setText(new String(fruInfo.fru.product.productSerialNumber).trim());
		  lbl_pro6String.setText(new String(fruInfo.fru.product.assetTag).trim());
		  
		  sessionController.closeSession();
		}
	  
		/**
		 * Turns the three-byte minute count into "yyyy/MM/dd HH:mm:ss" local time followed by the
		 * raw bytes in parentheses. For bytes {0x3C, 0x00, 0x00} the count is 60, giving
		 * 1996/01/01 01:00:00. The array needs at least three elements; the largest count,
		 * 0xFFFFFF minutes, is about 31.9 years past the base.
		 */
		private String getMfgDateTime(byte[] mfgDateTime){
			   
			  SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

		      // getInstance carries the current milliseconds, which cal.set does not clear, but
		      // the pattern has no millisecond field so they never show.
		      Calendar cal = Calendar.getInstance();
		      //
		      // The 3 bytes count minutes from 1996/01/01 00:00:00, least significant byte first
		      //
		      cal.set(1996, 0, 1, 0, 0, 0);
		      // Masking with 0xFF reads each byte as unsigned (0 to 255), so a byte such as 0x80
		      // adds 128 rather than -128.
		      long timeValue = (((long)(mfgDateTime[2] & 0xFF) << 16) + ((long)(mfgDateTime[1]&0xFF) << 8) + ((long) (mfgDateTime[0] & 0xFF)));
		      // The multiplication is done in long because the largest count, 16777215 minutes, is
		      // about 1.0e12 milliseconds, far beyond the int range.
		      timeValue = timeValue * 60 * 1000L;
		      cal.setTimeInMillis( cal.getTimeInMillis() + timeValue);

		      return sdf.format(cal.getTime())
		        + " (" + ByteUtility.byteToHex(mfgDateTime[0])
		        + " " + ByteUtility.byteToHex(mfgDateTime[1])
		        + " " + ByteUtility.byteToHex(mfgDateTime[2]) + ")";		   
		 }
	
	/**
	 * Writes each count as "current / total" with two trailing spaces; for example, with
	 * totalNodes 28, a call with curNodes 3 shows "3 / 28  ".
	 */
	public void update(int curNodes,int curPower,int curSwitch,int curCMM)
	{
		cont_node.setText(curNodes+" / "+totalNodes+"  ");
		cont_power.setText(curPower+" / "+totalPS+"  ");
		cont_switch.setText(curSwitch+" / "+totalSwitch+"  ");
		cont_cmm.setText(curCMM+" / "+totalCMM+"  ");
	}
}

/*
 * A Swing panel with one button that launches a remote KVM console for a server. A click shows a
 * wait cursor for about a second on a separate thread, chooses a VM type from the GUID, and opens
 * an IPMI session with the stored credentials to learn whether the controller reports stunnel
 * support and which KVM port to use. It then closes the session and hands everything to
 * iKVMLunchar.launchKVM. initial, createSessionController and startSessionConnect must run in that
 * order, because each one reads the field or config the one before it fills.
 */
package EvriVex;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMIOEMPortServiceCommand;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.MessageCenter;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class KVMATENPanel extends JPanel 
{
	
  /**
   * Left null by the three-argument constructor, and then VMType stays at 2.
   */
  byte[] guid = null;
  String userID;
  String userPassword;
  String ip;

  boolean isCreateUI = false;


  JPanel jPanel1 = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  TitledBorder titledBorder1 = new TitledBorder("");
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JButton jButton1 = new JButton();
  JLabel jLabel1 = new JLabel();
  JLabel jLabel2 = new JLabel();
  Icon icon = new ImageIcon(this.getClass().getResource("/images/device_aten.gif"));
  /**
   * Filled by initial() and read by both createSessionController and startSessionConnect.
   */
  IPMIInterfaceConfig config = new IPMIInterfaceConfig();
  ISessionController sessionController;
  IPMIInterface rmcp;

  public KVMATENPanel(String userID, String userPassword, String ip) 
  {
    this(userID, userPassword, ip, null);
  }

  public KVMATENPanel(String userID, String userPassword, String ip, byte[] guid)
  {
    // Any exception from jbInit is only printed, so the panel can come out partly built.
    try 
    {
      this.userID = userID;
      this.userPassword = userPassword;
      this.ip = ip;
      this.guid = guid;
      jbInit();
    }
    catch(Exception ex) 
    {
      ex.printStackTrace();
    }
  }
  private void jbInit() throws Exception 
  {
    titledBorder1 = new TitledBorder("Console Redirection");
    this.setLayout(borderLayout1);
    jPanel1.setBorder(titledBorder1);
    jPanel1.setLayout(gridBagLayout1);
    jButton1.setText("Launch KVM Console");
    jButton1.addActionListener(new KVMATENPanel_jButton1_actionAdapter(this));
    jLabel1.setIcon(icon);
    jLabel1.setText("Press the button to launch the redirection console and manage the server remotely.");
    jLabel2.setToolTipText("");
    jLabel2.setText(" ");
    this.add(jPanel1, BorderLayout.CENTER);
    // Three centred rows: the icon label, a blank spacer label and the button, which gets 57
    // pixels of extra width.
    jPanel1.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    jPanel1.add(jLabel2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    jPanel1.add(jButton1, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 57, 0));
  }	
  public void stopVM()
  {
  }	
  
  public void close()
  {
  }	
  
  public void jButton1_actionPerformed(ActionEvent e) 
  {
    
	// This only gives visual feedback: the cursor comes back after one second however long the
	// launch takes, while the session and launch steps below go on in the calling thread.
	Thread t = new Thread()
	{
		public void run()
        {
		  setCursor(new Cursor(Cursor.WAIT_CURSOR));
		  try
		  {
			Thread.sleep(1000);
		  }
		  catch(InterruptedException ex)
		  {
		  }  
		  setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    };
    t.start();

    // The default is 2, and it becomes 0 only when the GUID passes at least one of the six board
    // checks.
    int VMType = 2;
    
    if (guid!=null && (IPMIMessagingCommand.isATENAspeedGUID(guid)|| 
    		IPMIMessagingCommand.isMicroBladeNodeGUID(guid)||
    		IPMIMessagingCommand.isATENSuperBladeGUID(guid)|| 
    		IPMIMessagingCommand.isAST2400GUID(guid) || 
    		IPMIMessagingCommand.isAST2500GUID(guid) || 
    		IPMIMessagingCommand.isP8DTUGUID(guid))) 
    {
    	VMType = 0;
    }

    initial();
    createSessionController();
    startSessionConnect();
 
    // When login fails, rmcp is null here; an exception from the support check is caught and
    // logged, which leaves isStunnelSupport false and the port at 3520.
    IPMIOEMPortServiceCommand ipmiOEMPortServiceCommand = new IPMIOEMPortServiceCommand(rmcp);
    boolean isStunnelSupport = false;
    try
    {
		isStunnelSupport  = ipmiOEMPortServiceCommand.checkStunnelSupport();
   	}
    catch(Exception ex)
    {
   		Logger.writeLog("checkStunnelSupport fail");
   	}
   
    // 3520 stays in use unless stunnel is supported, the port is reported as dynamic, and getPort
    // succeeds.
    String KVMport = "3520";
	if (isStunnelSupport)
	{
		boolean isDynamicPort = false; 
		try
		{
			// Only IPMIException is caught here, and it leaves isDynamicPort false; other
			// exceptions leave the method.
			isDynamicPort = ipmiOEMPortServiceCommand.isDynamicStunnelPort();
		}
		catch(IPMIException ex)
		{
		}

		if (isDynamicPort)
		{
			try
			{
				KVMport  = String.valueOf(ipmiOEMPortServiceCommand.getPort((byte)2));
			}
			catch(Exception ex)
			{
				KVMport = "3520";
			}
		}	
	}	 
	// The session served only the port queries above.
	if (sessionController != null)
		sessionController.closeSession();

    // The stored strings are trimmed, so none of ip, userID or userPassword may be null; 5900 is
    // passed as a fixed value alongside KVMport.
    iKVMLunchar.launchKVM(ip.trim(), userID.trim(), userPassword.trim(), 5900, VMType, isStunnelSupport, KVMport);
  }
 
  void initial()
  {
    config.setIp(ip);
    config.setUserName(userID);
    config.setPassword(userPassword);
    config.setRetry(2);
    config.setTimeout(5);
    config.setCipherSuiteID((byte)3);
  }

  /**
   * Stores the controller in the field as well as returning it; jButton1_actionPerformed ignores
   * the return value and uses the field.
   */
  ISessionController createSessionController()
  {
    sessionController = IPMIVersion.getSessionController(config);
    if(sessionController == null)
    {
      System.out.println("divice didn't exist");
      return null;
    }
    else
      return sessionController;
  }

  /**
   * Returns null on a failed login, or when no controller was found, and posts the outcome to
   * MessageCenter either way.
   */
  IPMIInterface startSessionConnect()
  {
    // Does not call startup when no controller was found, so rmcp ends up null in both failure
    // cases.
    rmcp = sessionController == null ? null : sessionController.startup(config);
    if(rmcp != null)
    {
      MessageCenter.getInstance().put("RMCP Login successfully");
      return rmcp;
    }
    else
    {
      MessageCenter.getInstance().put("Network error");
      return null;
    }
  }

}

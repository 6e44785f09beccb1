/*
 * A Swing panel that shows a sortable two-column name/value table in one of three views: JVM
 * system properties, environment variables, or runtime figures for the running application. Each
 * loader builds a new DefaultTableModel, wraps it in a TableSorter, installs it on jTable, adds
 * rows, attaches the header and records its view in currentType. refresh uses currentType to
 * rebuild whichever view was last loaded. A double-click on a row opens a dialog with that row's
 * name and value, and the GC button asks the JVM to collect garbage.
 */
package EvriVex;

import EvriVex.group.TableSorter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;


public class SystemPropertiesPanel extends JPanel {
	/**
	 * View ids stored in currentType; its starting value of 0 matches none of them.
	 */
	public static final int TYPE_SYSTEM_PROPERTIES = 1;
	public static final int TYPE_ENVIRONMENT_VARIABLES = 2;
	public static final int TYPE_RUN_TIME = 3;
	
	
	/**
	 * Replaced by each loader, so it always wraps the model of the view on screen.
	 */
	TableSorter ts;
	DefaultTableModel dtm;
	
	int currentType=0;
	
	
    BorderLayout borderLayout1 = new BorderLayout();
    JScrollPane jScrollPane1 = new JScrollPane();
    JTable jTable = new JTable();
    JPanel jSouthPanel = new JPanel();
    JPanel jNorthPanel = new JPanel();
    BorderLayout borderLayout2 = new BorderLayout();
    JLabel jTimeElaspedLabel = new JLabel();
    JLabel jLabel1 = new JLabel();
    BorderLayout borderLayout3 = new BorderLayout();
    JButton jRefreshButton = new JButton();
    JButton jGCButton = new JButton();
    
    public SystemPropertiesPanel() {
        try {
            jbInit();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    private void jbInit() throws Exception {        
        this.setLayout(borderLayout1);
        jSouthPanel.setLayout(borderLayout2);
        jTimeElaspedLabel.setText("Time elapsed:");
        jLabel1.setFont(new java.awt.Font("\u65b0\u7d30\u660e\u9ad4", 1, 12));        
        jNorthPanel.setLayout(borderLayout3);
        jRefreshButton.setText(L.t("systemProperties.Refresh"));
        jRefreshButton.addActionListener(new SystemPropertiesPanel_jButton1_actionAdapter(this));
        
        jTable.addMouseListener(new SystemPropertiesPanel_jTable_mouseAdapter(this));
        jGCButton.setText("GC");
        jGCButton.addActionListener(new SystemPropertiesPanel_jGCButton_actionAdapter(this));
          
        this.add(jSouthPanel, BorderLayout.SOUTH);
        
        jScrollPane1.getViewport().add(jTable, null);
        jSouthPanel.add(jTimeElaspedLabel, BorderLayout.EAST);
        this.add(jScrollPane1, BorderLayout.CENTER);
        this.add(jNorthPanel, BorderLayout.NORTH);
        jNorthPanel.add(jLabel1, BorderLayout.CENTER);
        jNorthPanel.add(jRefreshButton, BorderLayout.EAST);
        jNorthPanel.add(jGCButton, BorderLayout.WEST);
        // Hidden, so the text setTimeDiff writes here is not shown unless the label is made
        // visible.
        jTimeElaspedLabel.setVisible(false);
    }
    
    public void getSystemProperties(){       
    	ArrayList headerList = getHeader();
    	// A new model each time, so rows from the previous view are dropped instead of being
    	// appended to.
    	DefaultTableModel dtm = new DefaultTableModel(headerList.toArray(),0); 
    	ts = new TableSorter(dtm);
    	jTable.setModel(ts);
    	Properties p = System.getProperties();
    	// propertyNames also lists keys that come only from default properties, and getProperty
    	// resolves those too.
    	Enumeration en = p.propertyNames();
    	while (en.hasMoreElements())
    	{
    		Object key = en.nextElement();
    		Object value = p.getProperty(key.toString());
    		((DefaultTableModel)ts.getTableModel()).addRow(new Object[]{key,value});
    	}
    	
    	ts.setTableHeader(jTable.getTableHeader());
    	currentType = TYPE_SYSTEM_PROPERTIES;
    }
    
    public void getEnv(){
    	ArrayList headerList = getHeader();
    	DefaultTableModel dtm = new DefaultTableModel(headerList.toArray(),0);    	
    	
    	
    	ts = new TableSorter(dtm);
    	jTable.setModel(ts);
    	String version = System.getProperty("java.vm.version");
    	// System.getenv works from Java 5 on. On an older JVM (1.0 to 1.4) the table is left empty
    	// and currentType keeps its previous value, so refresh reloads the earlier view.
    	if (version.matches("1\\.[0-4]\\b.*"))
    		return;
    	// Rows follow the map's iteration order; sorting is left to the TableSorter.
    	Map m = System.getenv();
    	Iterator iter = m.keySet().iterator();
    	while (iter.hasNext())
    	{
    		Object key = iter.next();
    		Object value = m.get(key);
    		((DefaultTableModel)ts.getTableModel()).addRow(new Object[]{key,value});
    	}
    	ts.setTableHeader(jTable.getTableHeader());
    	currentType = TYPE_ENVIRONMENT_VARIABLES;
    }
    
    public void getRunTime(){
    	int deviceOnCount=0;
    	int deviceOffCount=0;
    	ArrayList headerList = getHeader();
    	DefaultTableModel dtm = new DefaultTableModel(headerList.toArray(),0);    	

    	ts = new TableSorter(dtm);
    	jTable.setModel(ts);
    	

    	
    	// When clearCube is set, the version row is left out and the build row comes first.
    	if (!EvriVex_2.getInstance().clearCube)
    		((DefaultTableModel)ts.getTableModel()).addRow(new Object[]{L.t("systemProperties.Version"),""+EvriVex_2.getInstance().BuildVersion});
    	((DefaultTableModel)ts.getTableModel()).addRow(new Object[]{L.t("systemProperties.Build"),""+EvriVex_2.getInstance().BuildSeq});
    	
    	// Each device name is turned into an IP and looked up in deviceStatus.device; every listed
    	// device must have an entry there, because dd is dereferenced without a null check.
    	Vector devices = EvriVex_2.getInstance().xDeviceFile.getDeviceVector(null);
        Iterator iter = devices.iterator();
        while (iter.hasNext())
        {
        	Object val = iter.next();
     	    Object ip = EvriVex_2.getInstance().xDeviceFile.hostnameToIP(val.toString());
        	DeviceStatus.DeviceInfo dd = (DeviceStatus.DeviceInfo)EvriVex_2.getInstance().deviceStatus.device.get(ip);
        	if (dd.isOn)
        		deviceOnCount++;
        	else
        		deviceOffCount++;
        }
    	
    	((DefaultTableModel)ts.getTableModel()).addRow(new Object[]{L.t("systemProperties.Number_of_Device_On"),""+deviceOnCount});
    	
    	((DefaultTableModel)ts.getTableModel()).addRow(new Object[]{L.t("systemProperties.Number_of_Device_Off"),""+deviceOffCount});
    	
     	((DefaultTableModel)ts.getTableModel()).addRow(new Object[]{L.t("Socket time out (sec)"),""+EvriVex_2.getInstance().socketTimeout});
    	((DefaultTableModel)ts.getTableModel()).addRow(new Object[]{L.t("Number of retry packet"),""+EvriVex_2.getInstance().retryTime});
    	// Counts the occupied, non-null slots of sessionarray.
    	int sessionCount =0;
        for (int i=0;i<EvriVex_2.getInstance().sessionarray.length;i++){
        	if (EvriVex_2.getInstance().sessionarray[i]!=null){
                 sessionCount++;
        	}
        }
        
        ((DefaultTableModel)ts.getTableModel()).addRow(new Object[]{L.t("systemProperties.Session_Opened"),""+sessionCount});
    	
    	
    	
    	// The memory rows use integer division by 1024 to give K. Example: with max 268435456,
    	// total 134217728 and free 33554432 bytes, used is 100663296, shown as 98304K, and max
    	// available is 167772160, shown as 163840K.
    	SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    	((DefaultTableModel)ts.getTableModel()).addRow(new Object[]{L.t("systemProperties.Available_Processors"),""+Runtime.getRuntime().availableProcessors()});
    	((DefaultTableModel)ts.getTableModel()).addRow(new Object[]{L.t("systemProperties.Used_Memory"),""+(Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory())/1024+"K"});
    	((DefaultTableModel)ts.getTableModel()).addRow(new Object[]{L.t("systemProperties.Free_Memory"),""+Runtime.getRuntime().freeMemory()/1024+"K"});
    	((DefaultTableModel)ts.getTableModel()).addRow(new Object[]{L.t("systemProperties.Total_Memory"),""+Runtime.getRuntime().totalMemory()/1024+"K"});
    	((DefaultTableModel)ts.getTableModel()).addRow(new Object[]{L.t("systemProperties.Max_Memory"),""+Runtime.getRuntime().maxMemory()/1024+"K"});
    	((DefaultTableModel)ts.getTableModel()).addRow(new Object[]{L.t("systemProperties.Max_Available_Memory"),""+(Runtime.getRuntime().maxMemory()-(Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory()))/1024+"K"});
        ((DefaultTableModel)ts.getTableModel()).addRow(new Object[]{L.t("systemProperties.IPMIView_Start_Time"),""+f.format(EvriVex_2.getInstance().startTime.getTime())});
    	((DefaultTableModel)ts.getTableModel()).addRow(new Object[]{L.t("systemProperties.Current_Time"),""+f.format(Calendar.getInstance().getTime())});
    	((DefaultTableModel)ts.getTableModel()).addRow(new Object[]{L.t("systemProperties.Time_Elapsed"),getTimeDiff()});
    	
        ts.setTableHeader(jTable.getTableHeader());
        
    	currentType = TYPE_RUN_TIME;
    }
    
    /**
     * Splits the millisecond gap into whole days, hours and minutes and drops the seconds.
     * Example: a gap of 93780000 ms gives 1 day (86400000), then 7380000 left is 2 hours, then
     * 180000 left is 3 minutes. If c2 is earlier than c1, every part comes out negative.
     */
    public static String timeDiff(Calendar c1, Calendar c2){
    	long diff = c2.getTimeInMillis()-c1.getTimeInMillis();
    	long diffDays = diff/(1000*60*60*24);
    	long leafHours = (diff%(1000*60*60*24))/(1000*60*60);
    	long leafMins = ((diff%(1000*60*60*24))%(1000*60*60)/(1000*60));
    	return ""+diffDays+L.t("systemProperties.d")+" "+leafHours+L.t("systemProperties.h")+" "+leafMins+L.t("systemProperties.m");
    }
    
    public void setTimeDiff(){
    	jTimeElaspedLabel.setText("Time elapsed:"+timeDiff(EvriVex_2.getInstance().startTime,Calendar.getInstance()));
    }
    
    public String getTimeDiff(){
    	return timeDiff(EvriVex_2.getInstance().startTime,Calendar.getInstance());
    }
    
    public void setTitle(String title){
        jLabel1.setText(title);
    }
    
    /**
     * Both header names get three trailing spaces.
     */
    public ArrayList getHeader(){
        
        ArrayList headerList = new ArrayList();
    	headerList.add(L.t("systemProperties.Name")+"   ");
        headerList.add(L.t("systemProperties.Value")+"   ");
    	return headerList;
    }
    
    public void jRefreshButton_actionPerformed(ActionEvent e) {
    	refresh();
    }
    
    /**
     * While currentType is still 0, no case matches and only the elapsed-time label is updated.
     */
    public void refresh(){
    	switch (currentType){
    	case TYPE_SYSTEM_PROPERTIES:
    		getSystemProperties();
    		break;
    	case TYPE_ENVIRONMENT_VARIABLES:
    		getEnv();
    		break;
    	case TYPE_RUN_TIME:
    		getRunTime();
    		break;
    	}
    	setTimeDiff();
    }

   /**
    * Only double-clicks act; the selected row index is read straight from the TableSorter model
    * that the table displays.
    */
   public void jTable_mouseClicked(MouseEvent e) {
    	if (e.getClickCount()==2){
    		int row = jTable.getSelectedRow();
    			    		
    		String key = ((TableSorter)jTable.getModel()).getValueAt(row,0).toString();
    		String value = ((TableSorter)jTable.getModel()).getValueAt(row,1).toString();
    		
    		Object[] o = new Object[1];
    		// The value sits in a text field so it can be selected and copied; edits are never
    		// read back into the table.
    		JTextField jText = new JTextField();
    		jText.setText(value);
    		jText.setPreferredSize(new Dimension(140,20));
    		
    		
    		JPanel p = new JPanel();
    		p.setLayout(new GridLayout(2,1));
    		p.add(new JLabel(key));
    		p.add(jText);
    		o[0]=p;
    		
    		// With null options the dialog shows its default button, and the result is ignored.
    		JOptionPane.showOptionDialog(this,o,L.t("systemProperties.Info"),JOptionPane.DEFAULT_OPTION,JOptionPane.INFORMATION_MESSAGE,null,null,null);
    	}
    }

	public void jGCButton_actionPerformed(ActionEvent e) {
		// This only requests a collection; the JVM decides whether and when one runs.
		System.gc();
	}
}

/*
 * Builds the chassis status view: a top strip with a node selector in a scroll pane, a
 * power-supply selector and two buttons, above a CardLayout holding a global summary card and one
 * card per node, power supply, switch and CMM. The constructor only sets the layout; preset must
 * run once with the session before any other method, since it creates every subpanel the rest use.
 * Cards are named "first", "N"+index, "P"+index, "S"+index, "Cm" and "Cr", and flipcards shows one
 * by name. update, as an Observer, refreshes the subpanels from the session's entity and recounts
 * present parts for the summary card, and the three privilege setters pass their level only to
 * present parts.
 */
package EvriVex.micro;

import EvriVex.CMMSessionPanel;
import EvriVex.CMMUIPanel;

import com.velvera.ipmi.microblade.BladeRemoteInfo;
import com.velvera.ipmi.microblade.CMM2CMMInfo;
import com.velvera.ipmi.microblade.MicroBladeEntity;
import com.velvera.ipmi.microblade.NodeSensorInfo;
import com.velvera.ipmi.microblade.NodeStatusInfo;
import com.velvera.ipmi.microblade.PowerSupplyInfo;
import com.velvera.ipmi.microblade.RedundantCMMInfo;
import com.velvera.ipmi.microblade.SwitchInfo;
import com.velvera.ipmi.microblade.SystemMiscInfo;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import net.miginfocom.swing.MigLayout;

public class NodeStatusPanel extends CMMUIPanel implements ActionListener, Observer {
    JPanel summaryPanel = new JPanel();
    JPanel individualPanel = new JPanel();
    NodeSelectPanel nodeselectPanel = null;
    PowerSupplySelectPanel powersupplyselectPanel = null;
    CardLayout cardlayout = new CardLayout();
    JPanel cards = null;

    /**
     * These sizes are read when each instance's arrays below are made, so all arrays of one kind
     * share a length; the node loops further assume four nodes per blade and 56 nodes in the A
     * group.
     */
    public static int numberOfNodes = 112;
    public static int numberOfPS = 8;
    public static int numberOfSwitch = 4;
    public static int numberOfCmm =2;

    JPanel[] nodeTitle = new JPanel[numberOfNodes];
    JPanel[] psTitle = new JPanel[numberOfPS];
    JPanel[] switchTitle = new JPanel[numberOfSwitch];
    JPanel[] cmmTitle = new JPanel[numberOfCmm];


    JTabbedPane[] tabbedPane = new JTabbedPane[numberOfNodes];
    NodeSensorListPanel[] nodesensorlistPanel = new NodeSensorListPanel[numberOfNodes];
    NodeConfigureListPanel[] nodeconfigurelistPanel = new NodeConfigureListPanel[numberOfNodes];
    NodeControlPanel[] nodecontrolPanel = new NodeControlPanel[numberOfNodes];


    PowerSupplyStatusPanel[] powersupplystatusPanel = new PowerSupplyStatusPanel[numberOfPS];

    SwitchConfigureListPanel[] switchconfigurelistPanel = new SwitchConfigureListPanel[numberOfSwitch];

    CMMMasterPanel masterCmmPanel;
    CMMRedundantPanel slaveCmmPanel;

    JPanel[] cardPanel_node = new JPanel[numberOfNodes];
    JPanel[] cardPanel_PS = new JPanel[numberOfPS];
    JPanel[] cardPanel_Switch = new JPanel[numberOfSwitch];
    JPanel[] cardPanel_cmm = new JPanel[numberOfCmm];
    GlobalSummaryPanel cardPanel_first = null;


    LinkedList<LabelMicroBladeComponent> componentGroup = new LinkedList<LabelMicroBladeComponent>();
    JScrollPane scroll_nodeSelect = new JScrollPane();
    JScrollPane scroll_powerSelect = new JScrollPane();
    CMMSessionPanel cmm;

    JButton btn_summary = new JButton();
    JButton btn_front = new JButton("Front View");
    ImageIcon serverSummaryIcon = new ImageIcon(getClass().getResource("/images/server.png"));

    /**
     * Counts of present nodes, power supplies, switches and CMMs; preset counts up from the
     * initial zero, update resets them first, and both hand them to the summary card.
     */
    int curNodes = 0;
    int curPower = 0;
    int curSwitch = 0;
    int curCMM=0;

    public NodeStatusPanel() {
        setLayout(new BorderLayout());
    }

    public void preset(CMMSessionPanel cmmSessionPanel) {
        // Kept for every later call; every data lookup in this class goes through
        // cmm.microbladeEntity.
        cmm = cmmSessionPanel;
        nodeselectPanel = new NodeSelectPanel(cmmSessionPanel.microbladeEntity,this);
        powersupplyselectPanel = new PowerSupplySelectPanel(cmmSessionPanel.microbladeEntity,this);

        cardPanel_first = new GlobalSummaryPanel(cmm.ipmiInterfaceConfig);

        btn_summary.setIcon(serverSummaryIcon);
        btn_summary.setToolTipText("Show System Summary");
        btn_summary.setText("Summmary");
        btn_summary.setMargin(new Insets(0, 0, 0, 0));
        btn_summary.addActionListener(this);

        btn_front.setMargin(new Insets(0,0,0,0));
        btn_front.addActionListener(this);

        cards = new JPanel(cardlayout);
        // Added first, so cardlayout.first in actionPerformed returns to this card.
        cards.add(cardPanel_first,"first");

/*CARDS of ALL NODES*/
        for (int i = 0; i < numberOfNodes; i++) {
            nodeTitle[i] = new JPanel();
            String s;
            // Node 0 reads "Blade A1 Node 1" and node 55 "Blade A14 Node 4"; node 57 gives
            // (57-56)/4+1 = 1 and 57%4+1 = 2, so "Blade B1 Node 2". i%4 needs no offset because 56
            // is a multiple of 4.
            if(i<56) {
                s = "Blade A" + (i / 4 + 1) + " Node " + (i % 4 + 1);
            }else {
                s = "Blade B" + ((i-56) / 4 + 1) + " Node " + (i % 4 + 1);
            }
            final JLabel titleText = new JLabel(s);
            nodeTitle[i].setBackground(new Color(65, 105, 225));
            titleText.setForeground(Color.WHITE);
            nodeTitle[i].add(titleText);
            titleText.setFont(new Font("Sans_Serif", Font.BOLD, 13));
            // The entity's node arrays must hold at least numberOfNodes entries and its blade
            // array at least numberOfNodes/4, here 28, or these lookups throw.
            NodeSensorInfo nodesensorInfo = cmmSessionPanel.microbladeEntity.getNodeSensorInfos()[i];
            NodeStatusInfo nodestatusInfo = cmmSessionPanel.microbladeEntity.getNodeStatusInfos()[i];
            // i/4 maps four consecutive nodes onto one blade: nodes 0 to 3 share blade 0, and node
            // 57 uses blade 14.
            BladeRemoteInfo bladeRemoteInfo = cmmSessionPanel.microbladeEntity.getBladeRemoteInfos()[i/4];


            nodesensorlistPanel[i] = new NodeSensorListPanel(nodesensorInfo);
            nodeconfigurelistPanel[i] = new NodeConfigureListPanel(nodesensorInfo);

            // A node counts only when its blade is present and the node is initialized; update and
            // the privilege setters apply the same test.
            if(bladeRemoteInfo.isPresent() && nodestatusInfo.initialized()){
                curNodes++;
            }

            nodecontrolPanel[i] = new NodeControlPanel(nodesensorInfo, cmm);

            tabbedPane[i] = new JTabbedPane();
            tabbedPane[i].addTab("Sensors", nodesensorlistPanel[i]);
            tabbedPane[i].addTab("Configuration", nodeconfigurelistPanel[i]);

            cardPanel_node[i] = new JPanel(new BorderLayout());
            cardPanel_node[i].add(nodeTitle[i], BorderLayout.NORTH);
            // The sensor and configuration tabs sit at the right edge and the control panel takes
            // the remaining space.
            cardPanel_node[i].add(tabbedPane[i], BorderLayout.EAST);
            cardPanel_node[i].add(nodecontrolPanel[i], BorderLayout.CENTER);

            cards.add(cardPanel_node[i], "N" + String.valueOf(i));
        }

/*CARDS of POWERS*/
        PowerSupplyInfo powersupplyInfo;

        for (int i = 0; i < numberOfPS; i++) {

            psTitle[i] = new JPanel();
            final JLabel titleText = new JLabel("Power Supply " + (i + 1));
            psTitle[i].setBackground(new Color(65, 105, 225));
            titleText.setForeground(Color.WHITE);
            psTitle[i].add(titleText);
            titleText.setFont(new Font("Sans_Serif", Font.BOLD, 13));

            powersupplyInfo = cmmSessionPanel.microbladeEntity.getPowerSupplyInfos()[i];
            // Unlike the node panels, this one gets the session and the index rather than the info
            // read above, which serves here only for the count.
            powersupplystatusPanel[i] = new PowerSupplyStatusPanel(cmmSessionPanel, i);

            if(powersupplyInfo.isPresent()){
                curPower++;
            }

            cardPanel_PS[i] = new JPanel(new BorderLayout());
            cardPanel_PS[i].add(psTitle[i], BorderLayout.NORTH);
            cardPanel_PS[i].add(powersupplystatusPanel[i], BorderLayout.CENTER);

            cards.add(cardPanel_PS[i], "P" + String.valueOf(i));
        }

/*CARDS of Switches*/
        for (int i = 0; i < numberOfSwitch; i++) {
            switchTitle[i] = new JPanel();
            final JLabel titleText = new JLabel("Switch " + (i + 1));
            switchTitle[i].setBackground(new Color(65, 105, 225));
            titleText.setForeground(Color.WHITE);
            switchTitle[i].add(titleText);
            titleText.setFont(new Font("Sans_Serif", Font.BOLD, 13));

            SwitchInfo switchinfo = cmmSessionPanel.microbladeEntity.getSwitchInfos()[i];

            // Every switch gets a panel and an "S<i>" card, present or not, as the power supplies
            // do, so one that is plugged in later can be refreshed and shown. Only present ones count.
            if(switchinfo.isPresent()){
                curSwitch++;
            }
            switchconfigurelistPanel[i] = new SwitchConfigureListPanel(switchinfo, cmmSessionPanel);
            cardPanel_Switch[i] = new JPanel(new BorderLayout());
            cardPanel_Switch[i].add(switchTitle[i], BorderLayout.NORTH);
            cardPanel_Switch[i].add(switchconfigurelistPanel[i], BorderLayout.CENTER);
            cards.add(cardPanel_Switch[i], "S" + String.valueOf(i));
        }
/*CARDS of CMMs (REDUNDANT AND MASTER)*/

        CMM2CMMInfo cmm2cmmInfo = cmm.microbladeEntity.getCMM2CMMInfo();
        RedundantCMMInfo redundantCmmInfo = cmm.microbladeEntity.getRedundantCMMInfo();
        masterCmmPanel = new CMMMasterPanel(cmm2cmmInfo);
        masterCmmPanel.preset(cmm.ipmiInterfaceConfig);
        slaveCmmPanel = new CMMRedundantPanel(cmm2cmmInfo, redundantCmmInfo);

        // CMM cards are added only when the local CMM is master: the slot equal to cmmSlot gets
        // the master panel under "Cm", the other slot the redundant panel under "Cr". Otherwise no
        // CMM card exists and cardPanel_cmm stays all null.
        for(int i=0; i< numberOfCmm; ++i) {

            cmmTitle[i] = new JPanel();

            if (cmm2cmmInfo.isMaster()) {

                if (cmm.microbladeEntity.getCMM2CMMInfo().cmmSlot == i) {
                    final JLabel titleText = new JLabel("Master CMM");
                    cmmTitle[i].setBackground(new Color(65, 105, 225));
                    titleText.setForeground(Color.WHITE);
                    cmmTitle[i].add(titleText);
                    titleText.setFont(new Font("Sans_Serif", Font.BOLD, 13));
                    cardPanel_cmm[i] = new JPanel(new BorderLayout());
                    cardPanel_cmm[i].add(cmmTitle[i], BorderLayout.NORTH);
                    cardPanel_cmm[i].add(masterCmmPanel, BorderLayout.CENTER);
                    cards.add(cardPanel_cmm[i], "Cm");
                } else {
                    final JLabel titleText = new JLabel("Redundant CMM");
                    cmmTitle[i].setBackground(new Color(65, 105, 225));
                    titleText.setForeground(Color.WHITE);
                    cmmTitle[i].add(titleText);
                    titleText.setFont(new Font("Sans_Serif", Font.BOLD, 13));
                    cardPanel_cmm[i] = new JPanel(new BorderLayout());
                    cardPanel_cmm[i].add(cmmTitle[i], BorderLayout.NORTH);
                    cardPanel_cmm[i].add(slaveCmmPanel, BorderLayout.CENTER);
                    cards.add(cardPanel_cmm[i], "Cr");
                }
            }
        }
        // The local CMM always counts as one, so curCMM is 1 or 2.
        if (cmm2cmmInfo.isOtherCMMAlive()) {
            curCMM = 2;
        } else {
            curCMM = 1;
        }

        cardPanel_first.update(curNodes, curPower, curSwitch, curCMM);


        scroll_nodeSelect.setViewportView(nodeselectPanel);
        scroll_nodeSelect.setPreferredSize(new Dimension(360,320));

        scroll_powerSelect.setViewportView(powersupplyselectPanel);
        scroll_powerSelect.setPreferredSize(new Dimension(280,200));

        summaryPanel.setPreferredSize(new Dimension(660,220));

        // Column 1 holds the node selector across both rows; column 2 holds the power-supply
        // selector on row 0 and the two fixed-size buttons side by side on row 1.
        summaryPanel.setLayout(new MigLayout("","","[][]"));
        summaryPanel.add(scroll_nodeSelect, "cell 1 0, spany 2");
        summaryPanel.add(powersupplyselectPanel, "cell 2 0, spanx 3");
        summaryPanel.add(btn_front, "cell 2 1, gapleft 5, w 80!, h 20!");
        summaryPanel.add(btn_summary,"cell 2 1, w 90!, h 20!");

        add(summaryPanel, BorderLayout.NORTH);

        individualPanel.setLayout(new BorderLayout());
        individualPanel.add(cards, BorderLayout.CENTER);
        add(individualPanel, BorderLayout.CENTER);
    }

    /**
     * Presence is read from the entity at call time, so it can differ from what preset counted;
     * panels of absent parts keep whatever state they had.
     */
    public void setUserPrivilege() {
        for (int i = 0; i < nodecontrolPanel.length; i++) {
            BladeRemoteInfo bladeRemoteInfo = cmm.microbladeEntity.getBladeRemoteInfos()[i/4];
            if(bladeRemoteInfo.isPresent() && cmm.microbladeEntity.getNodeStatusInfos()[i].initialized()) {
                nodecontrolPanel[i].setUserPrivilege();
            }
        }
        for(int i=0; i<powersupplystatusPanel.length; i++) {
            PowerSupplyInfo powersupplyInfo = cmm.microbladeEntity.getPowerSupplyInfos()[i];
            if(powersupplyInfo.isPresent()) {
                powersupplystatusPanel[i].setUserPrivilege();
            }
        }
        for(int i=0; i<switchconfigurelistPanel.length; i++) {
            SwitchInfo switchInfo = cmm.microbladeEntity.getSwitchInfos()[i];
            if(switchInfo.isPresent()) {
                switchconfigurelistPanel[i].setUserPrivilege();
            }
        }
    }

    /**
     * Same walk and presence tests as setUserPrivilege, passing the operator level.
     */
    public void setOperatorPrivilege() {
        for (int i = 0; i < nodecontrolPanel.length; i++) {
            BladeRemoteInfo bladeRemoteInfo = cmm.microbladeEntity.getBladeRemoteInfos()[i/4];
            if(bladeRemoteInfo.isPresent() && cmm.microbladeEntity.getNodeStatusInfos()[i].initialized()) {
                nodecontrolPanel[i].setOperatorPrivilege();
            }
        }
        for(int i=0; i<powersupplystatusPanel.length; i++) {
            PowerSupplyInfo powersupplyInfo = cmm.microbladeEntity.getPowerSupplyInfos()[i];
            if(powersupplyInfo.isPresent()) {
                powersupplystatusPanel[i].setOperatorPrivilege();
            }
        }
        for(int i=0; i<switchconfigurelistPanel.length; i++) {
            SwitchInfo switchInfo = cmm.microbladeEntity.getSwitchInfos()[i];
            if(switchInfo.isPresent()) {
                switchconfigurelistPanel[i].setOperatorPrivilege();
            }
        }
    }

    /**
     * Same walk and presence tests as setUserPrivilege, passing the administrator level.
     */
    public void setAdministratorPrivilege() {
        for (int i = 0; i < nodecontrolPanel.length; i++) {
            BladeRemoteInfo bladeRemoteInfo = cmm.microbladeEntity.getBladeRemoteInfos()[i/4];
            if(bladeRemoteInfo.isPresent() && cmm.microbladeEntity.getNodeStatusInfos()[i].initialized()) {
                nodecontrolPanel[i].setAdministratorPrivilege();
            }
        }
        for(int i=0; i<powersupplystatusPanel.length; i++) {
            PowerSupplyInfo powersupplyInfo = cmm.microbladeEntity.getPowerSupplyInfos()[i];
            if(powersupplyInfo.isPresent()) {
                powersupplystatusPanel[i].setAdministratorPrivilege();
            }
        }

        for(int i=0; i<switchconfigurelistPanel.length; i++){
            SwitchInfo switchInfo = cmm.microbladeEntity.getSwitchInfos()[i];
            if(switchInfo.isPresent()) {
                switchconfigurelistPanel[i].setAdministratorPrivilege();
            }
        }

    }

    /**
     * tag must be one of the card names set in preset; CardLayout.show does nothing for a name it
     * does not hold.
     */
    public void flipcards(String tag) {
        cardlayout.show(cards, tag);

    }

    public void actionPerformed(ActionEvent e) {
        // A fresh selector is built on every action, the summary button included, and is kept only
        // when the front-view dialog ends with OK.
        NodeSelectPanel popup_nodeSelectPanel = new NodeSelectPanel(cmm.microbladeEntity,this);
        if (e.getSource() == btn_front) {
            // Create the popup
            Object[] options={"OK"};
            // The single option "OK" sits at index 0, which equals OK_OPTION, so clicking it
            // returns 0; closing the dialog returns CLOSED_OPTION and the old selector stays.
            int n = JOptionPane.showOptionDialog(null,
                    popup_nodeSelectPanel,
                    "Front View", JOptionPane.OK_OPTION,JOptionPane.PLAIN_MESSAGE, null,
                    options, options[0]);

            if (n==JOptionPane.OK_OPTION) {
                // From here update refreshes the new selector, since it goes through this field;
                // the replaced one gets no more calls.
                nodeselectPanel = popup_nodeSelectPanel;
                scroll_nodeSelect.setViewportView(nodeselectPanel);
            }
        }

        if (e.getSource() == btn_summary) {
            cardlayout.first(cards);
        }
    }

    /**
     * The Observable and its argument go only to the two selectors; every other panel reads
     * straight from cmm.microbladeEntity. The counters start from zero so each call counts afresh.
     */
    public void update(Observable o, Object obj) {
        curNodes=0;
        curPower=0;
        curSwitch=0;
        curCMM=0;
        nodeselectPanel.update(o, obj);
        powersupplyselectPanel.update(o, obj);
        MicroBladeEntity microbladeEntity = cmm.microbladeEntity;
        PowerSupplyInfo powersupplyInfo;
        SystemMiscInfo systemmiscinfo = microbladeEntity.getSystemMiscInfo();
        SwitchInfo switchInfo;

        // Control and sensor panels of all nodes are refreshed, present or not; the configuration
        // panels are not refreshed here.
        for (int i = 0; i < numberOfNodes; i++) {
            NodeSensorInfo nodesensorInfo = microbladeEntity.getNodeSensorInfos()[i];
            BladeRemoteInfo bladeRemoteInfo = microbladeEntity.getBladeRemoteInfos()[i/4];
            nodecontrolPanel[i].update(nodesensorInfo);

            nodesensorlistPanel[i].update(nodesensorInfo);
            if(bladeRemoteInfo.isPresent() && microbladeEntity.getNodeStatusInfos()[i].initialized()) {
                curNodes++;
            }
        }

        for (int i = 0; i < numberOfPS; i++) {
            powersupplyInfo = microbladeEntity.getPowerSupplyInfos()[i];
            // Every power-supply panel is refreshed, present or not, together with the shared misc
            // info.
            powersupplystatusPanel[i].update(powersupplyInfo,systemmiscinfo);

            if(powersupplyInfo.isPresent()) {
                curPower++;
            }

        }
        for (int i = 0; i < numberOfSwitch; i++) {
            switchInfo = microbladeEntity.getSwitchInfos()[i];
            // Only present switches have their panel refreshed; absent ones keep their last
            // content.
            if (switchInfo.isPresent()) {
                curSwitch++;
                switchconfigurelistPanel[i].update(switchInfo);
            }
        }

        CMM2CMMInfo cmmInfo = microbladeEntity.getCMM2CMMInfo();
        RedundantCMMInfo reCmmInfo = microbladeEntity.getRedundantCMMInfo();
        // Both CMM panels are refreshed even when preset put no CMM card in the deck.
        masterCmmPanel.update(cmmInfo);
        slaveCmmPanel.update(cmmInfo,reCmmInfo);

        if(cmmInfo.isOtherCMMAlive()) {
            curCMM = 2;
        }else {
            curCMM = 1;
        }

        // The summary card shows the totals just counted, in the same order preset passed them.
        cardPanel_first.update(curNodes,curPower,curSwitch,curCMM);

    }
}

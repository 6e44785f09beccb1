package EvriVex;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.microblade.MicroBladeEntity;

/**
 * A session with a CMM: its config, the entity that polls the chassis, and a tab for each view.
 */
public class CMMSessionPanel extends JPanel {
	public IPMIInterfaceConfig ipmiInterfaceConfig;
	public MicroBladeEntity microbladeEntity;
	/** The same polling entity, under the name the SuperBlade views use. */
	public MicroBladeEntity bladeSystemEntity;
	public SessionWindow.LoginPanel cmmLoginPanel;
	final JTabbedPane tabs = new JTabbedPane();

	/**
	 * Both entity fields hold one object; closeLoginUI stops the polling through microbladeEntity.
	 */
	CMMSessionPanel(IPMIInterfaceConfig config, MicroBladeEntity entity, SessionWindow.LoginPanel login) {
		super(new BorderLayout());
		ipmiInterfaceConfig = config;
		cmmLoginPanel = login;
		microbladeEntity = bladeSystemEntity = entity;
		add(tabs, BorderLayout.CENTER);
	}
}

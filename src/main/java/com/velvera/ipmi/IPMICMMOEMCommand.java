package com.velvera.ipmi;

public class IPMICMMOEMCommand extends IPMICommand {
	public IPMICMMOEMCommand(IPMIInterface ipmiInterface) {
		super(ipmiInterface);
	}
}

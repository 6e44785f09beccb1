package com.velvera.ipmi;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import standin.Device;

class CMMCommandsTest {

	@Test
	void lanCommunityAndDestinationsRoundTrip() throws Exception {
		// Built with a null interface; login opens the session this command later hands on through
		// getIPMIInterface.
		IPMILanCommand lan = new IPMILanCommand(null);
		StandIn.login("127.0.0.4", lan);
		assertEquals("127.0.0.4", lan.getIP());
		assertEquals("255.0.0.0", lan.getSubnetMask());
		assertEquals("02:00:00:00:04:01", lan.getMAC());
		assertEquals(1, lan.getLanSettingType());
		assertEquals("public", lan.getCommunityString());
		assertEquals(4, lan.getNumberOfDestination());
		assertEquals("10.0.0.101", lan.getDestinationIP((byte) 2));

		// The && chain stops at the first setter that returns false.
		assertTrue(lan.setGatewayIP("10.1.0.1") && lan.setSubnetMask("255.255.0.0") && lan.setLanSettingType((byte) 2));
		assertEquals("10.1.0.1", lan.getGatewayIP());
		assertEquals("255.255.0.0", lan.getSubnetMask());
		assertEquals(2, lan.getLanSettingType());
		assertTrue(lan.setCommunityString("private"));
		assertEquals("private", lan.getCommunityString());
		assertTrue(lan.setDesitnationIPandMAC((byte) 3, "192.168.7.9", "00:00:00:00:00:00"));
		assertEquals("192.168.7.9", lan.getDestinationIP((byte) 3));
		// Selector 9 lies beyond the four destinations, so the call returns null.
		assertNull(new IPMILanCommand(lan.getIPMIInterface()).getDestinationIP((byte) 9), "no such destination");
	}

	@Test
	void pefEntriesBladeModeFirmwareAndColdReset() throws Exception {
		IPMICMMOEMCommand cmm = new IPMICMMOEMCommand(null);
		Device device = StandIn.device("127.0.0.4");
		StandIn.login("127.0.0.4", cmm);
		IPMIInterface ipmi = cmm.getIPMIInterface();
		IPMIPEFCommand pef = new IPMIPEFCommand(ipmi);
		assertTrue(pef.setDefaultEventFilterTableEntry((byte) 1, (byte) 0));
		assertTrue(pef.setDefaultAlertPolicyTableEntry((byte) 2, (byte) 0, (byte) 2));
		// Only the first 12 bytes of the stored entry are compared.
		assertEquals("01 80 01 00 00 FF FF FF FF FF FF FF", ByteUtility.bytesToHex(Arrays.copyOf(device.state.get("pef.06.01"), 12)).trim());
		assertEquals("02 08 12 00", ByteUtility.bytesToHex(device.state.get("pef.09.02")).trim());
		assertTrue(new IPMILanCommand(ipmi).setDefaultPEFDestinationType((byte) 2));
		assertEquals("02 00 01 03", ByteUtility.bytesToHex(device.state.get("lan.12.02")).trim());

		assertEquals(0, cmm.getBladeMode());
		assertTrue(cmm.setBladeMode((byte) 1));
		assertEquals(1, cmm.getBladeMode());
		IPMIRaritanOEMCommand firmware = new IPMIRaritanOEMCommand(ipmi);
		assertEquals("2.1.4", firmware.getFirmwareVersionFromIPMI(1));
		assertEquals("CMM-2.1.4-R07", firmware.getFirmwareVersionFromIPMI(2));
		// Selector 3 has no firmware string, so the call returns null.
		assertNull(firmware.getFirmwareVersionFromIPMI(3));

		IPMIGlobalCommand global = new IPMIGlobalCommand(ipmi);
		assertEquals(2, global.getDevice().firmwareRevision1);
		assertEquals(0x04, global.getDevice().firmwareRevision2);
		assertTrue(global.coldReset());
		// After the cold reset, getDevice returns null and the other command on the same interface
		// throws.
		assertNull(global.getDevice(), "the reset ended the session");
		assertThrows(IPMIException.class, cmm::getBladeMode);
	}

	@Test
	void fruBoardAndProductAreasDecode() throws Exception {
		IPMIFRUCommand command = new IPMIFRUCommand(null);
		StandIn.login("127.0.0.3", command);
		// FRU 2 exists on the MicroBlade, while FRU 7 further down does not and gives null.
		FRUInfo fru = command.getFRUData((byte) 2);
		assertEquals("80 0F 0F", ByteUtility.bytesToHex(fru.fru.board.mfgDateTime).trim());
		assertEquals(0, fru.fru.board.languageCode);
		assertEquals("Chassis Maker", new String(fru.fru.board.boardManufacturer));
		assertEquals("MP-PN-28B", new String(fru.fru.board.boardPartNumber));
		assertEquals("MicroBlade 28-blade", new String(fru.fru.product.productName));
		assertEquals("ASSET-42", new String(fru.fru.product.assetTag));
		assertNull(command.getFRUData((byte) 7), "no such FRU");
	}
}

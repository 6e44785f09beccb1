package com.velvera.ipmi;

import java.util.Arrays;

/**
 * The board and product areas of an FRU inventory (IPMI Platform Management FRU Information
 * Storage Definition v1.0). Fields are kept as their bytes.
 */
public class FRUInfo {
	public final FRU fru = new FRU();

	public static class FRU {
		public final BoardInfo board = new BoardInfo();
		public final ProductInfo product = new ProductInfo();
	}

	public static class BoardInfo {
		public int languageCode;
		/** Minutes since 1996-01-01 00:00, least significant byte first. */
		public byte[] mfgDateTime = new byte[3];
		public byte[] boardManufacturer = new byte[0], boardProductName = new byte[0], boardSerialNumber = new byte[0],
				boardPartNumber = new byte[0];
	}

	public static class ProductInfo {
		public byte[] productManufacturerName = new byte[0], productName = new byte[0], productPartModelNumber = new byte[0],
				productVersion = new byte[0], productSerialNumber = new byte[0], assetTag = new byte[0];
	}

	FRUInfo(byte[] data) {
		// Byte 3 of the common header gives the board area offset in 8-byte units. A value of 0
		// means no board area, and the defaults stay.
		int board = (data[3] & 0xFF) * 8;
		if (board != 0) {
			// The board area begins with version and length. Byte 2 is the language, and bytes 3
			// to 5 are the date.
			fru.board.languageCode = data[board + 2] & 0xFF;
			fru.board.mfgDateTime = Arrays.copyOfRange(data, board + 3, board + 6);
			byte[][] fields = fields(data, board + 6, 4);
			fru.board.boardManufacturer = fields[0];
			fru.board.boardProductName = fields[1];
			fru.board.boardSerialNumber = fields[2];
			fru.board.boardPartNumber = fields[3];
		}
		// Byte 4 gives the product area offset, also in 8-byte units. Its fields follow version,
		// length and language.
		int product = (data[4] & 0xFF) * 8;
		if (product != 0) {
			byte[][] fields = fields(data, product + 3, 6);
			fru.product.productManufacturerName = fields[0];
			fru.product.productName = fields[1];
			fru.product.productPartModelNumber = fields[2];
			fru.product.productVersion = fields[3];
			fru.product.productSerialNumber = fields[4];
			fru.product.assetTag = fields[5];
		}
	}

	/** count type/length coded fields from at; a field after the end mark C1h stays empty. */
	static byte[][] fields(byte[] data, int at, int count) {
		// Each field starts empty, so fields after the end mark are empty arrays, never null.
		byte[][] fields = new byte[count][0];
		for (int i = 0; i < count && (data[at] & 0xFF) != 0xC1; i++) {
			// The low 6 bits give the length, up to 63. The type bits are ignored, so every
			// encoding is kept as raw bytes. Reading past the data's end throws.
			int length = data[at] & 0x3F;
			fields[i] = Arrays.copyOfRange(data, at + 1, at + 1 + length);
			at += 1 + length;
		}
		return fields;
	}
}

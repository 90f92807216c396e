/*
 * Part of the reader stand-in: a contactless card built from hex data that the caller gives (UID,
 * DF name and FCI data, records by SFI, data objects for GET DATA). It answers SELECT by name, READ
 * RECORD and GET DATA from that data, with 6A82 / 6A83 / 6A88 where it holds nothing.
 */
package vpos.apipackage;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

public class StandInCard {

	private static final HexFormat HEX = HexFormat.of();

	private final byte[] uid;
	private final byte[] dfName;
	private final byte[] fci;
	private final Map<Integer, List<byte[]>> records = new HashMap<>();
	private final Map<Integer, byte[]> data = new HashMap<>();

	/**
	 * @param fciData what the FCI holds beside the DF name (its A5 template's content)
	 */
	public StandInCard(String uid, String dfName, String fciData) {
		this.uid = HEX.parseHex(uid);
		this.dfName = HEX.parseHex(dfName);
		byte[] proprietary = HEX.parseHex(fciData);
		this.fci = tlv(0x6F, concat(tlv(0x84, this.dfName), tlv(0xA5, proprietary)));
	}

	/**
	 * Adds the next record of the file with this SFI, numbered from 1.
	 */
	public StandInCard record(int sfi, String record) {
		records.computeIfAbsent(sfi, key -> new ArrayList<>()).add(HEX.parseHex(record));
		return this;
	}

	/**
	 * Adds a data object that GET DATA gives.
	 */
	public StandInCard data(int tag, String value) {
		data.put(tag, HEX.parseHex(value));
		return this;
	}

	byte[] uid() {
		return uid;
	}

	byte[] answer(byte[] apdu) {
		int p1 = apdu[2] & 0xFF;
		int p2 = apdu[3] & 0xFF;
		switch (apdu[1] & 0xFF) {
		case 0xA4: // SELECT by name: the DF name starts with the name sent
			int length = apdu[4] & 0xFF;
			// This stub ignores P2 and always answers with its one DF name. On ISO 7816-4 cards, a
			// P2 of 02 asks for the next DF whose name starts with the one sent.
			if (p1 == 0x04 && length <= dfName.length && Arrays.equals(dfName, 0, length, apdu, 5, 5 + length)) {
				return concat(fci, new byte[] { (byte) 0x90, 0x00 });
			}
			return new byte[] { 0x6A, (byte) 0x82 };
		case 0xB2: // READ RECORD p1 of SFI p2 >> 3
			// This stub reads only P2's top five bits and always takes P1 as a record number. ISO
			// 7816-4 cards also read P2's low three bits, where 100 means P1 is a record number
			// and other values ask for the first, last, next or previous record.
			List<byte[]> file = records.get(p2 >> 3);
			if (file == null) {
				return new byte[] { 0x6A, (byte) 0x82 };
			}
			if (p1 < 1 || p1 > file.size()) {
				return new byte[] { 0x6A, (byte) 0x83 };
			}
			return concat(file.get(p1 - 1), new byte[] { (byte) 0x90, 0x00 });
		case 0xCA: // GET DATA
			int tag = p1 << 8 | p2;
			if (!data.containsKey(tag)) {
				return new byte[] { 0x6A, (byte) 0x88 };
			}
			return concat(tlv(tag, data.get(tag)), new byte[] { (byte) 0x90, 0x00 });
		default:
			return new byte[] { 0x6D, 0x00 };
		}
	}

	private static byte[] tlv(int tag, byte[] value) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (tag > 0xFF) {
			out.write(tag >> 8);
		}
		out.write(tag);
		if (value.length > 0x7F) {
			out.write(0x81);
		}
		out.write(value.length);
		out.writeBytes(value);
		return out.toByteArray();
	}

	private static byte[] concat(byte[] first, byte[] second) {
		byte[] both = new byte[first.length + second.length];
		System.arraycopy(first, 0, both, 0, first.length);
		System.arraycopy(second, 0, both, first.length, second.length);
		return both;
	}
}

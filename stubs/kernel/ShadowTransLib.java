/*
 * Stand-in for the native EMV/PBOC kernel (libJniUtils, libCrypto, libEMV_PBOC_Kernel and
 * libTransLib), which cannot be had here: a Robolectric shadow of TransLib's native methods,
 * registered in src/test/resources/robolectric.properties. It keeps what it is given, talks to the
 * card only through the cardholder handler (SELECT, READ RECORD, GET DATA) and applies only the
 * rules that ../shared/JOBS.md lists; it does no cryptography.
 */
package kernel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import com.peltania.OnCardholderAction;
import com.peltania.Tag;
import com.peltania.TransLib;

@Implements(TransLib.class)
public class ShadowTransLib {

	private static final HexFormat HEX = HexFormat.of().withUpperCase();

	/** What the kernel asks GET DATA for when the card's records lack it. */
	private static final int[] CARD_TAGS = { Tag.TAG_PAN, Tag.TAG_PAN_SEQU_NUMBER, Tag.TAG_APP_EXPIRATION_DATE,
			Tag.TAG_TRACK2, Tag.TAG_CA_PUBLIC_KEY_INDEX, Tag.TAG_ATC };

	private static OnCardholderAction cardholderAction;
	/** Read from the card, by tag. */
	private static final Map<Integer, byte[]> card = new HashMap<>();

	/**
	 * Forgets all that the kernel was given and read, as a fresh process would. Robolectric calls
	 * no resetter of a shadow that a configuration names, so tests call it themselves.
	 */
	@Resetter
	public static void reset() {
		cardholderAction = null;
		card.clear();
	}

	@Implementation
	protected static void TransLibSetOnCardholderAction(OnCardholderAction action) {
		cardholderAction = action;
	}

	@Implementation
	protected static String TransLibGetPan() {
		card.clear();
		readCard();
		return digits(card.get(Tag.TAG_PAN));
	}

	@Implementation
	protected static int TransLibGetPan(StringBuffer pan) {
		return append(pan, TransLibGetPan());
	}

	@Implementation
	protected static int TransLibGetData(int tag, byte[] data) {
		byte[] value = held(tag);
		if (value == null) {
			value = getData(tag);
		}
		if (value == null) {
			return TransLib.ERR_TLVOBJ_NOT_FOUND;
		}
		System.arraycopy(value, 0, data, 0, Math.min(value.length, data.length));
		return 0;
	}

	private static byte[] held(int tag) {
		return card.get(tag);
	}

	/**
	 * Reads the records of SFI 1 until the card has no more, then asks GET DATA for what they lack.
	 */
	private static void readCard() {
		for (int record = 1;; record++) {
			byte[] answer = transmit(0x00, 0xB2, record, 1 << 3 | 4);
			if (answer == null) {
				break;
			}
			parse(answer, 0, answer.length, card);
		}
		for (int tag : CARD_TAGS) {
			if (!card.containsKey(tag)) {
				byte[] value = getData(tag);
				if (value != null) {
					card.put(tag, value);
				}
			}
		}
	}

	private static byte[] getData(int tag) {
		byte[] answer = transmit(0x80, 0xCA, tag >> 8, tag & 0xFF);
		Map<Integer, byte[]> found = new HashMap<>();
		if (answer != null) {
			parse(answer, 0, answer.length, found);
		}
		return found.get(tag);
	}

	/**
	 * Sends a case 2 APDU, or case 4 with data, through the registered handler, else TransLib's own.
	 * 
	 * @return the answer without SW1 SW2, or null unless the card answered 9000
	 */
	private static byte[] transmit(int cla, int ins, int p1, int p2, byte... data) {
		byte[] apdu = new byte[data.length == 0 ? 5 : 6 + data.length];
		apdu[0] = (byte) cla;
		apdu[1] = (byte) ins;
		apdu[2] = (byte) p1;
		apdu[3] = (byte) p2;
		if (data.length > 0) {
			apdu[4] = (byte) data.length;
			System.arraycopy(data, 0, apdu, 5, data.length);
		}
		OnCardholderAction handler = cardholderAction != null ? cardholderAction : TransLib.cardholderAction;
		byte[] answer = new byte[512];
		int length = handler.onTransmitApdu(apdu, answer);
		if (length < 2 || answer[length - 2] != (byte) 0x90 || answer[length - 1] != 0x00) {
			return null;
		}
		return Arrays.copyOf(answer, length - 2);
	}

	/**
	 * Puts each primitive data object of a BER-TLV list into the map, looking inside templates.
	 */
	private static void parse(byte[] data, int offset, int end, Map<Integer, byte[]> into) {
		while (offset < end) {
			int first = data[offset] & 0xFF;
			int tag = data[offset++] & 0xFF;
			if ((first & 0x1F) == 0x1F) {
				do {
					tag = tag << 8 | data[offset] & 0xFF;
				} while ((data[offset++] & 0x80) != 0);
			}
			int length = data[offset++] & 0xFF;
			if (length > 0x80) {
				int count = length & 0x7F;
				for (length = 0; count > 0; count--) {
					length = length << 8 | data[offset++] & 0xFF;
				}
			}
			if ((first & 0x20) != 0) {
				parse(data, offset, offset + length, into);
			} else {
				into.put(tag, Arrays.copyOfRange(data, offset, offset + length));
			}
			offset += length;
		}
	}

	/**
	 * A numeric value's digits, its F padding left out; null for null.
	 */
	private static String digits(byte[] value) {
		return value == null ? null : HEX.formatHex(value).replaceAll("F+$", "");
	}

	private static int append(StringBuffer buffer, String value) {
		if (value == null) {
			return TransLib.ERR_TLVOBJ_NOT_FOUND;
		}
		buffer.append(value);
		return 0;
	}
}

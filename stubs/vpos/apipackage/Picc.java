/*
 * Stand-in for the terminal's contactless reader SDK (vpos.apipackage.Picc), a device that cannot be
 * had here. A caller puts a StandInCard on the reader, or takes it off, with putCard; the reader
 * finds that card and hands it each APDU.
 */
package vpos.apipackage;

public class Picc {

	private static volatile StandInCard card;

	/**
	 * Puts a card on the reader; null takes it off.
	 */
	public static void putCard(StandInCard card) {
		Picc.card = card;
	}

	public static int Lib_PiccOpen() {
		return 0;
	}

	public static int Lib_PiccClose() {
		return 0;
	}

	/**
	 * 0 while a card is on the reader, with its UID in serialNo, length first; -1 while none is.
	 */
	public static int Lib_PiccCheck(byte mode, byte[] cardType, byte[] serialNo) {
		StandInCard found = card;
		if (found == null) {
			return -1;
		}
		byte[] uid = found.uid();
		serialNo[0] = (byte) uid.length;
		System.arraycopy(uid, 0, serialNo, 1, uid.length);
		return 0;
	}

	/**
	 * Hands the APDU to the card and copies back its answer, SW1 SW2 last; the answer's length, or
	 * -1 with no card on the reader.
	 */
	public static int Lib_PiccCommand(byte[] apdu, byte[] response) {
		StandInCard found = card;
		if (found == null) {
			return -1;
		}
		byte[] answer = found.answer(apdu);
		int length = Math.min(answer.length, response.length);
		System.arraycopy(answer, 0, response, 0, length);
		return length;
	}
}

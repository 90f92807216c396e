/*
 * Checks TransLib's card-reading calls against cards put on the reader. It covers getCardInfo's
 * callbacks for a good card, a missing balance or PAN, and a cancel, as well as getUid. It also
 * checks how APDUs reach the reader, through the default handler or through one that the app
 * registers. Each test starts from a reset kernel and ends with the reader empty, so a card from
 * one test never answers in the next.
 */
package com.peltania;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kernel.ShadowTransLib;
import vpos.apipackage.Picc;
import vpos.apipackage.StandInCard;

/**
 * Card details, UID, cancel, and the cardholder handler, through TransLib as an app calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class CardReaderTest {

	static final String AID = "A000000333010101";

	/** A card whose first record holds the PAN and whose e-cash balance is given by GET DATA. */
	static StandInCard card(String uid, String pan, String balance) {
		StandInCard card = new StandInCard(uid, AID, "500B50424F432044454249540A");
		if (pan != null) {
			// Record 1 is a 70 template around tag 5A. A PAN of 20 hex digits is 10 bytes, so 5A
			// takes length 0A and the template 0C (two header bytes plus ten).
			card.record(1, "70" + String.format("%02X", 2 + pan.length() / 2) + "5A" + String.format("%02X", pan.length() / 2) + pan);
		}
		if (balance != null) {
			card.data(Tag.TAG_EC_BALANCE, balance);
		}
		return card;
	}

	/** Writes down every callback as one line. */
	static class Events implements TransLib.OnProgessEvent {
		final List<String> lines = new ArrayList<>();

		public void onUpdateProgress(String message) {
			lines.add("progress " + message);
		}

		public void onReadUid(String uid) {
			lines.add("uid " + uid);
		}

		public void onSuccess(String uid, String pan, String bin, String balance) {
			lines.add("success " + uid + " " + pan + " " + bin + " " + balance);
		}

		public void onError(int reason, String message) {
			lines.add("error " + reason + " " + message);
		}
	}

	@Before
	public void freshKernel() {
		ShadowTransLib.reset();
	}

	@After
	public void takeCardOff() {
		Picc.putCard(null);
	}

	@Test
	public void getCardInfoReadsEachCardOnTheReader() {
		Picc.putCard(card("1A2B3C4D", "6222021234567890123F", "000000012345"));
		Events first = new Events();
		TransLib.getCardInfo(first);
		// The PAN loses its trailing F, the BIN is its first six digits, and the balance's 12345
		// minor units come back as 123.45.
		assertEquals(List.of("progress 寻到银行卡！", "success 1A2B3C4D 6222021234567890123 622202 123.45"), first.lines);

		Picc.putCard(card("01020304050607", "4761739001010010", "000000010000"));
		Events second = new Events();
		TransLib.getCardInfo(second);
		// A balance of 10000 minor units is expected as 100.0, not 100.00.
		assertEquals("success 01020304050607 4761739001010010 476173 100.0", second.lines.get(1));
	}

	@Test
	public void getCardInfoReportsAMissingBalanceOrPan() {
		Picc.putCard(card("1A2B3C4D", "6222021234567890123F", null));
		Events noBalance = new Events();
		TransLib.getCardInfo(noBalance);
		// The PAN was read, so the failure is the balance's GET DATA, reported with the not-found
		// code.
		assertEquals("error " + TransLib.ERR_TLVOBJ_NOT_FOUND + " 读取余额失败", noBalance.lines.get(1));

		Picc.putCard(card("1A2B3C4D", null, "000000012345"));
		Events noPan = new Events();
		TransLib.getCardInfo(noPan);
		// A card with no PAN record fails as a read error with ACTION_NOT_SUPPORT.
		assertEquals("error " + TransLib.ACTION_NOT_SUPPORT + " 读卡错误！", noPan.lines.get(1));
	}

	@Test
	public void getUidGivesTheUidOfTheCard() {
		Picc.putCard(card("04A1B2C3D4E5F6", "6222021234567890123F", null));
		Events events = new Events();
		TransLib.getUid(events);
		assertEquals(List.of("progress 寻到银行卡！", "uid 04A1B2C3D4E5F6"), events.lines);
	}

	@Test
	public void cancelEndsASearchWithNoCard() throws Exception {
		// a cancel before the search starts is lost, so the app's other thread cancels until it ends
		AtomicBoolean ended = new AtomicBoolean();
		Thread canceller = new Thread(() -> {
			try {
				while (!ended.get()) {
					TransLib.cancel();
					Thread.sleep(20);
				}
			} catch (InterruptedException e) {
			}
		});
		canceller.start();
		Events events = new Events();
		TransLib.getCardInfo(events);
		ended.set(true);
		canceller.join();
		// No card is ever found, so no progress line comes before the cancel error.
		assertEquals(List.of("error -1 用户取消！"), events.lines);
	}

	@Test
	public void defaultHandlerRelaysApdusToTheReader() {
		byte[] getBalance = { (byte) 0x80, (byte) 0xCA, (byte) 0x9F, 0x79, 0x00 };
		byte[] answer = new byte[64];
		// With no card on the reader, the default handler answers -1.
		assertEquals(-1, TransLib.cardholderAction.onTransmitApdu(getBalance, answer));

		Picc.putCard(card("1A2B3C4D", null, "000000012345"));
		// The 11 bytes are tag 9F79, length 06, the six balance bytes and status 9000.
		assertEquals(11, TransLib.cardholderAction.onTransmitApdu(getBalance, answer));
		assertEquals("9F79060000000123459000", Base16Encoding.byteArrayToHexstring(answer, 0, 11));
	}

	@Test
	public void kernelUsesTheHandlerThatTheAppRegisters() {
		Picc.putCard(card("1A2B3C4D", "6222021234567890123F", null));
		List<String> sent = new ArrayList<>();
		TransLib.TransLibSetOnCardholderAction(new OnCardholderAction() {
			public int onTransmitApdu(byte[] apdu, byte[] outApduResponse) {
				sent.add(Base16Encoding.byteArrayToHexstring(apdu));
				// Passes each APDU on to the default handler, so the card still answers while the
				// list records what the kernel sent.
				return TransLib.cardholderAction.onTransmitApdu(apdu, outApduResponse);
			}

			public String onGetPackagePath() {
				return null;
			}

			public int onInputPin(byte[] pinBuffer, byte minPinLength, byte maxPinLength) {
				return TransLib.INPUT_PIN_CANCEL;
			}
		});
		assertEquals("6222021234567890123", TransLib.TransLibGetPan());
		// TransLibGetPan clears what was read and starts with READ RECORD 1 of SFI 1, with P2 = 1
		// << 3 | 4 = 0C and no SELECT first, so that is the first APDU sent.
		assertEquals("00B2010C00", sent.get(0));
	}
}

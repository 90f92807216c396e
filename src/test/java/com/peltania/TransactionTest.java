/*
 * Drives TransLib through a contactless purchase on a card put on the reader. The tests cover
 * terminal settings and their getters, application selection by AID and match strategy, and the
 * online-or-offline decision from the floor limit and force-online. They also cover online PIN and
 * signature at the CVM limit, cancel, the online result, pre-processing against the contactless
 * limit, and the data a transaction leaves behind. Each test starts from a reset kernel with one
 * card whose record 1 is RECORD, the Cardholder handler registered, a floor limit of 10000 and a
 * CVM limit of 30000.
 */
package com.peltania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kernel.ShadowTransLib;
import vpos.apipackage.Picc;
import vpos.apipackage.StandInCard;

/**
 * The terminal's settings and applications, the transaction and its data, through TransLib as an
 * app calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionTest {

	static final String AID = "A000000333010101";
	/** PAN, sequence number, expiry, track 2, issuer country alpha-2 and alpha-3, AIP, currency exponent. */
	static final String RECORD = "703E5A0A6222021234567890123F5F3401015F240325123157136222021234567890123D25122010000000000F"
			+ "5F5502434E5F560343484E82027C009F440102";

	/** Relays APDUs to the reader and answers PIN entry with pinResult, writing a PIN block. */
	static class Cardholder implements OnCardholderAction {
		/**
		 * This is what onInputPin reports; tests switch it to bypass or cancel to steer the PIN
		 * step.
		 */
		int pinResult = TransLib.INPUT_PIN_OK;
		/**
		 * Counts onInputPin calls across purchases, so a test can see whether the PIN step ran.
		 */
		int pinRequests;

		public int onTransmitApdu(byte[] apdu, byte[] outApduResponse) {
			return TransLib.cardholderAction.onTransmitApdu(apdu, outApduResponse);
		}

		public String onGetPackagePath() {
			return null;
		}

		public int onInputPin(byte[] pinBuffer, byte minPinLength, byte maxPinLength) {
			pinRequests++;
			// Writes the same 8-byte block whatever the result, so a bypass or cancel still fills
			// the buffer; the kernel keeps the block only on INPUT_PIN_OK.
			System.arraycopy(new byte[] { 0x04, 0x12, 0x34, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
					(byte) 0xFF }, 0, pinBuffer, 0, 8);
			return pinResult;
		}
	}

	final Cardholder cardholder = new Cardholder();

	@Before
	public void cardOnTheReader() {
		ShadowTransLib.reset();
		Picc.putCard(new StandInCard("1A2B3C4D", AID, "500B50424F432044454249540A").record(1, RECORD));
		// Registered before each test, so every APDU the kernel sends passes through Cardholder on
		// to the reader.
		TransLib.TransLibSetOnCardholderAction(cardholder);
		TransLib.TransLibSetFloorLimit(10000);
		TransLib.TransLibSetCvmLimit(30000);
	}

	@After
	public void takeCardOff() {
		Picc.putCard(null);
	}

	static byte[] hex(String hex) {
		return java.util.HexFormat.of().parseHex(hex);
	}

	static int purchase(String amount) {
		// The amount is in minor units and the date is YYMMDD; the other amount of 0 becomes
		// twelve zero digits.
		return TransLib.TransLibStartTransaction(TransLib.CHANNEL_PICC, amount, "0", "261216", EntryMask.WAVE,
				TransLib.ACTION_TRANSACTION);
	}

	@Test
	public void eachSettingComesBackFromItsGetter() {
		TransLib.TransLibSetTerminalType((byte) 0x22);
		TransLib.TransLibSetTC(hex("E0F8C8"));
		TransLib.TransLibSetAddictionalTC(hex("6000F0A001"));
		TransLib.TransLibSetTerminalCountryCode(hex("0156"));
		TransLib.TransLibSetTransactionCurrencyCode(hex("0156"));
		TransLib.TransLibSetTransactionCapability(hex("26000080"));
		TransLib.TransLibSetIFD(hex("3132333435363738"));
		TransLib.TransLibSetTransactionType((byte) 0x31);
		TransLib.TransLibSetMerchantCategoryCode(hex("5411"));
		TransLib.TransLibSetMid("898310048990001");
		TransLib.TransLibSetTid("10000001");
		TransLib.TransLibSetAcquierId("12345678901");
		TransLib.TransLibSetDefaultTac(hex("D84000A800"));
		TransLib.TransLibSetDenialTac(hex("0010000000"));
		TransLib.TransLibSetOnlineTac(hex("D84004F800"));
		TransLib.TransLibSetDefaultTDOL("9F0802");
		TransLib.TransLibSetDefaultDDOL("9F3704");
		TransLib.TransLibSetThreshold(5000);
		assertEquals(0x22, TransLib.TransLibGetTerminalType());
		assertEquals("E0F8C8 6000F0A001 0156 0156 26000080 3132333435363738 5411",
				String.join(" ", TransLib.TransLibGetTC(), TransLib.TransLibGetAddictionalTC(),
						TransLib.TransLibGetTerminalCountryCode(), TransLib.TransLibGetTransactionCurrencyCode(),
						TransLib.TransLibGetTransactionCapability(), TransLib.TransLibGetIFD(),
						TransLib.TransLibGetMerchantCategoryCode()));
		assertEquals(0x31, TransLib.TransLibGetTransactionType());
		assertEquals("898310048990001 10000001 12345678901 D84000A800 0010000000 D84004F800 9F0802 9F3704",
				String.join(" ", TransLib.TransLibGetMid(), TransLib.TransLibGetTid(), TransLib.TransLibGetAcquierId(),
						TransLib.TransLibGetDefaultTac(), TransLib.TransLibGetDenialTac(),
						TransLib.TransLibGetOnlineTac(), TransLib.TransLibGetDefaultTDOL(),
						TransLib.TransLibGetDefaultDDOL()));
		// TransLibSetThreshold with no argument is the threshold's getter.
		assertEquals(5000L, TransLib.TransLibSetThreshold());

		TransLib.TransLibSetEnablePSE((byte) 1);
		TransLib.TransLibSetCardholderConfirmEnable((byte) 2);
		TransLib.TransLibSetStatusCheck((byte) 3);
		TransLib.TransLibSetOnline((byte) 4);
		TransLib.TransLibSetBatchCapture((byte) 5);
		TransLib.TransLibSetForceOnline((byte) 6);
		TransLib.TransLibSetDenialTACSwitch((byte) 7);
		TransLib.TransLibSetOnlineTACSwitch((byte) 8);
		TransLib.TransLibSetDefaultTACSwitch((byte) 9);
		TransLib.TransLibSetOnlinePin((byte) 10);
		TransLib.TransLibSetMaxTargetPercentage((byte) 11);
		TransLib.TransLibSetTargetPercentage((byte) 12);
		TransLib.TransLibSetRandomTrans((byte) 13);
		TransLib.TransLibSetVelocityCheck((byte) 14);
		TransLib.TransLibSetECLimit(15);
		TransLib.TransLibSetOfflineLimit(16);
		TransLib.TransLibSetCLTransLimit(17);
		// The last two values are the floor and CVM limits from the setup.
		assertEquals("1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16 17 10000 30000",
				TransLib.TransLibGetEnablePSE() + " " + TransLib.TransLibGetCardholderConfirmEnable() + " "
						+ TransLib.TransLibGetStatusCheck() + " " + TransLib.TransLibGetOnline() + " "
						+ TransLib.TransLibGetBatchCapture() + " " + TransLib.TransLibGetForceOnline() + " "
						+ TransLib.TransLibGetDenialTACSwitch() + " " + TransLib.TransLibGetOnlineTACSwitch() + " "
						+ TransLib.TransLibGetDefaultTACSwitch() + " " + TransLib.TransLibGetOnlinePin() + " "
						+ TransLib.TransLibGetMaxTargetPercentage() + " " + TransLib.TransLibGetTargetPercentage() + " "
						+ TransLib.TransLibGetRandomTrans() + " " + TransLib.TransLibGetVelocityCheck() + " "
						+ TransLib.TransLibGetECLimit() + " " + TransLib.TransLibGetOfflineLimit() + " "
						+ TransLib.TransLibGetCLTransLimit() + " " + TransLib.TransLibGetFloorLimit() + " "
						+ TransLib.TransLibGetCvmLimit());

		// values with an EMV tag are data of the transaction too
		TransLib.TransLibSetTag(0x9F09, "0030");
		byte[] data = new byte[2];
		// TransLibSetTag stored 0030 under 9F09, and the test expects it back as the application
		// version number.
		assertEquals(0, TransLib.TransLibGetData(Tag.TAG_APP_VERSION_NUMBER, data));
		assertEquals("0030", Base16Encoding.byteArrayToHexstring(data));
		byte[] mid = new byte[15];
		// The MID is kept as its text's bytes, 15 for 15 digits, so the buffer receives all of
		// them.
		assertEquals(0, TransLib.TransLibGetData(Tag.TAG_MERCHANT_ID, mid));
		assertEquals("898310048990001", new String(mid));
	}

	@Test
	public void onlyAnAddedApplicationIsSelected() {
		// No application has been added yet, so selection fails before the card is read.
		assertEquals(TransLib.ERR_NO_APP, purchase("100"));

		byte[] rid = hex("A000000333");
		TransLib.TransLibAddIccApp(app(rid, ICCApp.WHOLE_MATCH_STRATEGY));
		// Whole match needs the DF name A000000333010101 to equal the RID A000000333, so nothing
		// is selected.
		assertEquals(TransLib.ERR_NO_APP, purchase("100"));
		// Same AID key, so this replaces the earlier entry's strategy; now the RID only has to be
		// a prefix of the DF name.
		TransLib.TransLibAddIccApp(app(rid, ICCApp.PARTIAL_MATCH_STRATEGY));
		assertEquals(TransLib.INFO_GOOD_OFFINE_APPROVED, purchase("100"));

		// AIDs and ICC apps share one list, so this removes the ICCApp too.
		TransLib.TransLibRemoveAllAids();
		assertEquals(TransLib.ERR_NO_APP, purchase("100"));
		TransLib.TransLibAddAid(hex(AID));
		assertEquals(TransLib.INFO_GOOD_OFFINE_APPROVED, purchase("100"));
	}

	static ICCApp app(byte[] aid, byte matchStrategy) {
		// The AID length comes from the array. The kernel reads only the AID, its length and the
		// match strategy, so the other arguments are zeros and nulls.
		return new ICCApp("PBOC", "PBOC", aid, (byte) aid.length, matchStrategy, (byte) 0, null, (byte) 0, null,
				null, (byte) 0, (byte) 0, (byte) 0, 0, (byte) 0, null, null, null, 0, (byte) 0, 0, 0, 0, 0, (byte) 0);
	}

	@Test
	public void floorLimitAndForceOnlineDecideOnlineOrOffline() {
		TransLib.TransLibAddAid(hex(AID));
		// 10000 equals the floor limit and stays offline; only an amount above the limit goes
		// online.
		assertEquals(TransLib.INFO_GOOD_OFFINE_APPROVED, purchase("10000"));
		assertEquals(TransLib.INFO_GO_ONLINE, purchase("10001"));
		TransLib.TransLibSetForceOnline((byte) 1);
		// Any nonzero force-online value sends even 100 online.
		assertEquals(TransLib.INFO_GO_ONLINE, purchase("100"));
	}

	@Test
	public void onlinePinAtTheCvmLimit() {
		TransLib.TransLibAddAid(hex(AID));
		TransLib.TransLibSetOnlinePin((byte) 1);
		// 30000 reaches the CVM limit, so the PIN is asked for once and kept, and with a PIN block
		// no signature is needed. It goes online because 30000 exceeds the floor limit.
		assertEquals(TransLib.INFO_GO_ONLINE, purchase("30000"));
		assertEquals(1, cardholder.pinRequests);
		assertEquals(0, TransLib.TransLibIsNeedSignature());
		byte[] pinBlock = new byte[8];
		assertEquals(0, TransLib.TransLibGetData(Tag.TAG_PIN_BLOCK, pinBlock));
		assertEquals("041234FFFFFFFFFF", Base16Encoding.byteArrayToHexstring(pinBlock));

		purchase("29999");
		// 29999 is below the CVM limit, so no PIN is asked for and no signature is needed.
		assertEquals(1, cardholder.pinRequests);
		assertEquals(0, TransLib.TransLibIsNeedSignature());

		cardholder.pinResult = TransLib.INPUT_PIN_BYPASS;
		// Bypass still asks for the PIN (the second request) but keeps no block, so a signature is
		// needed. The earlier block is gone because each start clears the transaction data, and
		// the card has none to give.
		assertEquals(TransLib.INFO_GO_ONLINE, purchase("30000"));
		assertEquals(1, TransLib.TransLibIsNeedSignature());
		assertEquals(TransLib.ERR_TLVOBJ_NOT_FOUND, TransLib.TransLibGetData(Tag.TAG_PIN_BLOCK, pinBlock));

		cardholder.pinResult = TransLib.INPUT_PIN_CANCEL;
		// Any other PIN result ends the transaction as a user cancel; this is the third request.
		assertEquals(TransLib.ERR_USER_CANCEL, purchase("30000"));

		TransLib.TransLibSetOnlinePin((byte) 0);
		// With online PIN off the PIN step is skipped, so the count stays at 3, and 30000 without
		// a PIN block needs a signature.
		assertEquals(TransLib.INFO_GO_ONLINE, purchase("30000"));
		assertEquals(3, cardholder.pinRequests);
		assertEquals(1, TransLib.TransLibIsNeedSignature());
	}

	@Test
	public void cancelActionDuringATransaction() {
		TransLib.TransLibAddAid(hex(AID));
		TransLib.TransLibSetOnCardholderAction(new Cardholder() {
			public int onTransmitApdu(byte[] apdu, byte[] outApduResponse) {
				// Each start clears the cancel flag, so the cancel has to come from inside the
				// transaction. The first APDU, the SELECT, sets it, and the kernel stops once the
				// card is read.
				TransLib.TransLibCancelAction();
				return super.onTransmitApdu(apdu, outApduResponse);
			}
		});
		assertEquals(TransLib.ERR_USER_CANCEL, purchase("100"));
	}

	@Test
	public void theOnlineResultDecidesTheOutcome() {
		TransLib.TransLibAddAid(hex(AID));
		// 20000 is above the floor limit of 10000.
		assertEquals(TransLib.INFO_GO_ONLINE, purchase("20000"));
		assertEquals(TransLib.INFO_APPROVED, complete(TransLib.ONLINE_APPROVED));
		assertEquals(TransLib.INFO_DECLINED, complete(TransLib.ONLINE_DECLINED));
		assertEquals(TransLib.INFO_ONLINEFAILED, complete(TransLib.ONLINE_FAILED));
	}

	static int complete(int online) {
		// The kernel here reads only the online result. 3030 is the ASCII of 00, given as the
		// error code.
		return TransLib.TransLibCompleteTransaction(online, null, hex("3030"), null, null);
	}

	@Test
	public void preProcessingSendsAmountsAboveTheContactlessLimitElsewhere() {
		TransLib.TransLibSetCLTransLimit(50000);
		// An amount equal to the limit passes; only an amount above 50000 is sent to another
		// interface.
		assertEquals(0, TransLib.TransLibPreProcess("50000"));
		assertEquals(TransLib.ERR_TRY_OTHERINTERFACE, TransLib.TransLibPreProcess("50001"));
	}

	@Test
	public void transactionDataComesFromCardSettingsAndTransaction() {
		TransLib.TransLibAddAid(hex(AID));
		TransLib.TransLibSetTerminalCountryCode(hex("0156"));
		TransLib.TransLibSetTransactionType((byte) 0x00);
		// A null other amount gives zero BCD, and the eight-digit date keeps only its last six
		// digits, 261216.
		TransLib.TransLibStartSimplifyTransaction(TransLib.CHANNEL_PICC, "12345", null, "20261216",
				TransLib.SIMPLIFY_FLOW);
		assertEquals(TransLib.CHANNEL_PICC, TransLib.TransLibGetEntryMode());

		byte[] amount = new byte[6];
		TransLib.TransLibGetData(Tag.TAG_AMOUNT, amount);
		assertEquals("000000012345", Base16Encoding.byteArrayToHexstring(amount));
		byte[] country = new byte[3];
		TransLib.TransLibGetData(Tag.TAG_ISSUER_COUTRY_CODE_ASII2, country);
		assertEquals("CN", new String(country, 0, 2));
		TransLib.TransLibGetData(Tag.TAG_ISSUER_COUTRY_CODE_ASII3, country);
		assertEquals("CHN", new String(country));
		byte[] exponent = new byte[1];
		assertEquals(0, TransLib.TransLibGetData(Tag.TAG_APP_CURRENCY_EXPONENT, exponent));
		assertEquals(2, exponent[0]);
		// The card's records hold no cardholder name, and GET DATA finds none either.
		assertEquals(TransLib.ERR_TLVOBJ_NOT_FOUND, TransLib.TransLibGetData(Tag.TAG_CARDHOLDER_NAME, new byte[26]));

		byte[] unpredictable = new byte[4];
		assertEquals(0, TransLib.TransLibGetUnpreditableNumber(unpredictable));
		int[] length = new int[1];
		byte[] de55 = new byte[256];
		assertEquals(0, TransLib.TransLibGetDE55(length, de55));
		// DE55 lists the tags present, in the kernel's fixed order, each as tag, one length byte
		// and value. Here that is the unpredictable number, the date, type 00, the amount, the AIP
		// from the card, the terminal country, the zero other amount and the DF name.
		assertEquals("9F3704" + Base16Encoding.byteArrayToHexstring(unpredictable) + "9A03261216" + "9C0100"
				+ "9F0206000000012345" + "82027C00" + "9F1A020156" + "9F0306000000000000" + "8408A000000333010101",
				Base16Encoding.byteArrayToHexstring(de55, 0, length[0]));

		StringBuffer text = new StringBuffer();
		assertEquals(0, TransLib.TransLibGetTrack2(text));
		// Track 2 loses its F pad, and the expiry, as YYMMDD, is appended after the space in the
		// same buffer.
		assertEquals(0, TransLib.TransLibGetExpirationDate(text.append(' ')));
		assertEquals("6222021234567890123D25122010000000000 251231", text.toString());
		assertEquals(TransLib.ERR_TLVOBJ_NOT_FOUND, TransLib.TransLibGetTrack3(new StringBuffer()));
		// 5F34 holds 01.
		assertEquals(1, TransLib.TransLibGetPanSeqNo());
		StringBuffer pan = new StringBuffer();
		assertEquals(0, TransLib.TransLibGetPan(pan));
		assertEquals(TransLib.TransLibGetPan(), pan.toString());
		assertEquals("6222021234567890123", pan.toString());

		Picc.putCard(null);
		// Each PAN read reads the card again, so an empty reader gives null.
		assertNull(TransLib.TransLibGetPan());
	}
}

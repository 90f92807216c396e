/*
 * Checks what keeps a card from a purchase: a missing or revoked CA key, or a blacklisted PAN. It
 * also covers the e-cash balance query, reading the card's transaction and load logs by their
 * formats, and the fixed version and verify answers. The setup card names CA key index 01 and
 * carries two transaction log records and one load log record. The AID is added with partial match
 * and a floor limit of 10000, so a card that passes the checks is approved offline at 100.
 */
package com.peltania;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kernel.ShadowTransLib;
import vpos.apipackage.Picc;
import vpos.apipackage.StandInCard;

/**
 * CA keys, the blacklist, the e-cash balance, the card's logs, versions and signature data, through
 * TransLib as an app calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class KeysAndLogsTest {

	static final byte[] RID = TransactionTest.hex("A000000333");
	static final byte[] PAN = TransactionTest.hex("6222021234567890123F");

	@Before
	public void cardOnTheReader() {
		ShadowTransLib.reset();
		// CA key index 01, PAN, sequence number 01; transaction log in SFI 11, load log in SFI 12
		Picc.putCard(new StandInCard("1A2B3C4D", TransactionTest.AID, "BF0C0A9F4D020B0ADF4D020C0A")
				.record(1, "70138F01015A0A6222021234567890123F5F340101")
				.record(11, "261216" + "103000" + "000000001000" + "544553542053484F5020" + "00" + "0007")
				.record(11, "261215" + "091500" + "000000000250" + "43414645202020202020" + "00" + "0006")
				.record(12, "261201" + "000000050000")
				.data(Tag.TAG_LOG_FORMAT, "9A039F21039F02069F4E0A9C019F3602")
				.data(Tag.TAG_LOADLOG_FORMAT, "9A039F0206")
				.data(Tag.TAG_EC_BALANCE, "000000012345"));
		// The AID is added with partial match, so the card's DF name, which may extend it, still
		// selects.
		TransLib.TransLibAddAid(TransactionTest.hex(TransactionTest.AID));
		TransLib.TransLibSetFloorLimit(10000);
	}

	@After
	public void takeCardOff() {
		Picc.putCard(null);
	}

	@Test
	public void aCardNeedsItsCaKeyUnrevoked() {
		assertEquals(TransLib.ERR_CAPK_NOT_FOUND, TransactionTest.purchase("100"));
		// TLV 9F06 05 A000000333 (RID) and 9F22 01 01 (index) register key A00000033301, the RID
		// and index that the card's 8F names.
		TransLib.TransLibAddCapk(TransactionTest.hex("9F0605A0000003339F220101"));
		assertEquals(TransLib.INFO_GOOD_OFFINE_APPROVED, TransactionTest.purchase("100"));

		byte[] serial = TransactionTest.hex("000001");
		TransLib.TransLibAddRevokedCapk(RID, (byte) 1, serial);
		// A revoked entry matches when it starts with the card's RID and index, whatever serial
		// number follows.
		assertEquals(TransLib.ERR_CA_REVOKED, TransactionTest.purchase("100"));
		TransLib.TransLibDelRevokedCapk(RID, (byte) 1, serial);
		assertEquals(TransLib.INFO_GOOD_OFFINE_APPROVED, TransactionTest.purchase("100"));

		TransLib.TransLibRemoveAllCapks();
		assertEquals(TransLib.ERR_CAPK_NOT_FOUND, TransactionTest.purchase("100"));
		// Only the RID and index name the key; the zeroed checksum and modulus are never checked.
		TransLib.TransLibAddAuthorityCapk(new RsaCapk(RID, (byte) 1, TransactionTest.hex("20301231"), (byte) 1,
				(byte) 1, new byte[20], new byte[128], TransactionTest.hex("03")));
		assertEquals(TransLib.INFO_GOOD_OFFINE_APPROVED, TransactionTest.purchase("100"));
	}

	@Test
	public void aBlacklistedCardIsRefusedUntilDeleted() {
		TransLib.TransLibAddCapk(TransactionTest.hex("9F0605A0000003339F220101"));
		// The entry becomes 6222021234567890123/1, which matches the card's PAN without its F and
		// its 5F34 of 01.
		TransLib.TransLibAddBlaskList(PAN, (byte) 1);
		assertEquals(TransLib.ERR_CARD_IN_BLACKLIST, TransactionTest.purchase("100"));
		TransLib.TransLibDelBlaskList(PAN, (byte) 1);
		assertEquals(TransLib.INFO_GOOD_OFFINE_APPROVED, TransactionTest.purchase("100"));
	}

	@Test
	public void queryBalanceReadsTheCardsBalance() {
		assertEquals(0, TransLib.TransLibQueryBalance(0, null, 0));
		// GetBalance gives the digits that the last query read; this balance has no F pad, so all
		// twelve digits stay.
		assertEquals("000000012345", TransLib.TransLibGetBalance());
	}

	@Test
	public void logRecordsAreSplitByTheLogFormat() {
		LogRecord record = new LogRecord();
		// Index 2 reads the second record of SFI 11. The merchant name's ten bytes are trimmed of
		// trailing spaces to CAFE.
		assertEquals(0, TransLib.TransLibReadTransRecord(2, record));
		assertEquals("261215 091500 000000000250 CAFE 00 0006",
				String.join(" ", record.getTransDate(), record.getTransTime(), record.getAmount(),
						record.getMerchantName(), record.getTransType(), record.getATC()));
		// SFI 11 holds only two records, so index 3 finds none.
		assertEquals(TransLib.ERR_RECORD_NOT_FOUND, TransLib.TransLibReadTransRecord(3, record));

		LogRecord load = new LogRecord();
		assertEquals(0, TransLib.TransLibReadLoadRecord(1, load));
		// The load log format, 9A 03 then 9F02 06, splits the record into a date and an amount.
		assertEquals("261201 000000050000", load.getTransDate() + " " + load.getAmount());

		// a card whose FCI names no log entry: none read before stands in for it
		Picc.putCard(new StandInCard("5E6F7081", TransactionTest.AID, "5000").data(Tag.TAG_LOG_FORMAT, "9A03"));
		assertEquals(TransLib.ERR_TLVOBJ_NOT_FOUND, TransLib.TransLibReadTransRecord(1, record));
	}

	@Test
	public void versionsAndSignatureData() {
		assertEquals("TransLib stand-in 1.0", TransLib.TransLibGetVersion());
		assertEquals("EMV/PBOC kernel stand-in 1.0", TransLib.TransLibGetKernelVersion());
		assertEquals(TransLib.ACTION_NOT_SUPPORT, TransLib.TransLibVerify(new byte[8]));
	}
}

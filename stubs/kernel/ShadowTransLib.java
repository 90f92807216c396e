/*
 * Stand-in for the native EMV/PBOC kernel (libJniUtils, libCrypto, libEMV_PBOC_Kernel and
 * libTransLib), which cannot be had here: a Robolectric shadow of TransLib's native methods,
 * registered in src/test/resources/robolectric.properties. It keeps what it is given, talks to the
 * card only through the cardholder handler (SELECT, READ RECORD, GET DATA) and does no
 * cryptography.
 */
package kernel;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import com.peltania.AuthorityCapk;
import com.peltania.ICCApp;
import com.peltania.LogRecord;
import com.peltania.OnCardholderAction;
import com.peltania.Tag;
import com.peltania.TransLib;

@Implements(TransLib.class)
public class ShadowTransLib {

	private static final HexFormat HEX = HexFormat.of().withUpperCase();

	/** What the kernel asks GET DATA for when the card's records lack it. */
	private static final int[] CARD_TAGS = { Tag.TAG_PAN, Tag.TAG_PAN_SEQU_NUMBER, Tag.TAG_APP_EXPIRATION_DATE,
			Tag.TAG_TRACK2, Tag.TAG_CA_PUBLIC_KEY_INDEX, Tag.TAG_ATC };

	/** What DE55 holds, where the transaction has it. */
	private static final int[] DE55_TAGS = { Tag.TAG_CRYPTOGRAM, Tag.TAG_CRYPTOGRAM_INFO_DATA, Tag.TAG_ISSUER_APP_DATA,
			Tag.TAG_UNPREDICTABLE_NUMBER, Tag.TAG_ATC, Tag.TAG_TVR, Tag.TAG_TRANSACTION_DATE, Tag.TAG_TRANSACTION_TYPE,
			Tag.TAG_AMOUNT, Tag.TAG_TRANS_CURRENCY_CODE, Tag.TAG_AIP, Tag.TAG_TERM_COUNTRY_CODE, Tag.TAG_AMOUNT_OTHER,
			Tag.TAG_TERMINAL_CAPABILITIES, Tag.TAG_CVM_RESULTS, Tag.TAG_TERMINAL_TYPE, Tag.TAG_IFD_SERIAL_NUMBER,
			Tag.TAG_DF_NAME, Tag.TAG_APP_VERSION_NUMBER, Tag.TAG_TRANS_SEQ_COUNTER };

	/** The LogRecord field of each data item that a log format may list. */
	private static final Map<Integer, String> LOG_FIELDS = Map.of(Tag.TAG_TRANSACTION_DATE, "transDate",
			Tag.TAG_TRANSACTION_TIME, "transTime", Tag.TAG_AMOUNT, "amount", Tag.TAG_AMOUNT_OTHER, "otherAmount",
			Tag.TAG_TERM_COUNTRY_CODE, "countryCode", Tag.TAG_TRANS_CURRENCY_CODE, "currencyCode",
			Tag.TAG_MERCHANT_LOCATION, "merchantName", Tag.TAG_TRANSACTION_TYPE, "transType", Tag.TAG_ATC, "ATC");

	private static OnCardholderAction cardholderAction;
	/** The transaction's own data, by tag. */
	private static final Map<Integer, byte[]> transaction = new HashMap<>();
	/** Read from the card, by tag. */
	private static final Map<Integer, byte[]> card = new HashMap<>();
	/** The terminal's settings that have an EMV tag, by tag. */
	private static final Map<Integer, byte[]> terminal = new HashMap<>();
	/** The terminal's other settings, by name. */
	private static final Map<String, Object> settings = new HashMap<>();
	/** The terminal's applications: the AID in hex, and its match strategy. */
	private static final Map<String, Byte> apps = new LinkedHashMap<>();
	/**
	 * CA public keys as RID and index in hex, revoked ones with the serial number after them, and
	 * blacklisted cards as PAN, '/' and sequence number.
	 */
	private static final Set<String> capks = new HashSet<>();
	private static final Set<String> revokedCapks = new HashSet<>();
	private static final Set<String> blacklist = new HashSet<>();
	private static byte[] balance;
	private static int channel;
	private static boolean needSignature;
	private static volatile boolean cancelled;

	/**
	 * Forgets all that the kernel was given and read, as a fresh process would. Robolectric calls
	 * no resetter of a shadow that a configuration names, so tests call it themselves.
	 */
	@Resetter
	public static void reset() {
		cardholderAction = null;
		transaction.clear();
		card.clear();
		terminal.clear();
		settings.clear();
		apps.clear();
		capks.clear();
		revokedCapks.clear();
		blacklist.clear();
		balance = null;
		channel = 0;
		needSignature = false;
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

	// The terminal's settings

	@Implementation
	protected static int TransLibSetTerminalType(byte terminalType) {
		return set(Tag.TAG_TERMINAL_TYPE, terminalType);
	}

	@Implementation
	protected static byte TransLibGetTerminalType() {
		return terminal.getOrDefault(Tag.TAG_TERMINAL_TYPE, new byte[1])[0];
	}

	@Implementation
	protected static int TransLibSetTC(byte[] padBCDtc) {
		return set(Tag.TAG_TERMINAL_CAPABILITIES, padBCDtc);
	}

	@Implementation
	protected static String TransLibGetTC() {
		return hex(Tag.TAG_TERMINAL_CAPABILITIES);
	}

	@Implementation
	protected static int TransLibSetAddictionalTC(byte[] addictionalTC) {
		return set(Tag.TAG_ADDITIONAL_TERM_CAPABILITY, addictionalTC);
	}

	@Implementation
	protected static String TransLibGetAddictionalTC() {
		return hex(Tag.TAG_ADDITIONAL_TERM_CAPABILITY);
	}

	@Implementation
	protected static int TransLibSetTerminalCountryCode(byte[] bcdCountryCode) {
		return set(Tag.TAG_TERM_COUNTRY_CODE, bcdCountryCode);
	}

	@Implementation
	protected static String TransLibGetTerminalCountryCode() {
		return hex(Tag.TAG_TERM_COUNTRY_CODE);
	}

	@Implementation
	protected static int TransLibSetTransactionCurrencyCode(byte[] bcdCurrencyCode) {
		return set(Tag.TAG_TRANS_CURRENCY_CODE, bcdCurrencyCode);
	}

	@Implementation
	protected static String TransLibGetTransactionCurrencyCode() {
		return hex(Tag.TAG_TRANS_CURRENCY_CODE);
	}

	@Implementation
	protected static int TransLibSetTransactionCapability(byte[] transCapability) {
		return set(Tag.TAG_TERM_TRANS_CAPABILITY, transCapability);
	}

	@Implementation
	protected static String TransLibGetTransactionCapability() {
		return hex(Tag.TAG_TERM_TRANS_CAPABILITY);
	}

	@Implementation
	protected static int TransLibSetIFD(byte[] ifdSerialNo) {
		return set(Tag.TAG_IFD_SERIAL_NUMBER, ifdSerialNo);
	}

	@Implementation
	protected static String TransLibGetIFD() {
		return hex(Tag.TAG_IFD_SERIAL_NUMBER);
	}

	@Implementation
	protected static int TransLibSetTransactionType(byte transType) {
		return set(Tag.TAG_TRANSACTION_TYPE, transType);
	}

	@Implementation
	protected static byte TransLibGetTransactionType() {
		return terminal.getOrDefault(Tag.TAG_TRANSACTION_TYPE, new byte[1])[0];
	}

	@Implementation
	protected static int TransLibSetMerchantCategoryCode(byte[] merchantCategoryCode) {
		return set(Tag.TAG_MERCHANT_CATEGORY_CODE, merchantCategoryCode);
	}

	@Implementation
	protected static String TransLibGetMerchantCategoryCode() {
		return hex(Tag.TAG_MERCHANT_CATEGORY_CODE);
	}

	@Implementation
	protected static int TransLibSetMid(String mid) {
		return set(Tag.TAG_MERCHANT_ID, mid.getBytes());
	}

	@Implementation
	protected static String TransLibGetMid() {
		return text(Tag.TAG_MERCHANT_ID);
	}

	@Implementation
	protected static int TransLibSetTid(String tid) {
		return set(Tag.TAG_TERMINAL_ID, tid.getBytes());
	}

	@Implementation
	protected static String TransLibGetTid() {
		return text(Tag.TAG_TERMINAL_ID);
	}

	@Implementation
	protected static int TransLibSetAcquierId(String acquierId) {
		settings.put("acquierId", acquierId);
		return set(Tag.TAG_ACQUIRER_ID, bcd(acquierId, 6));
	}

	@Implementation
	protected static String TransLibGetAcquierId() {
		return (String) settings.get("acquierId");
	}

	/**
	 * The value is hex.
	 */
	@Implementation
	protected static int TransLibSetTag(int tag, String value) {
		return set(tag, HEX.parseHex(value));
	}

	@Implementation
	protected static int TransLibSetFloorLimit(long limit) {
		settings.put("floorLimit", limit);
		return set(Tag.TAG_FLOOR_LIMIT, ByteBuffer.allocate(4).putInt((int) limit).array());
	}

	@Implementation
	protected static int TransLibGetFloorLimit() {
		return (int) number("floorLimit");
	}

	@Implementation
	protected static int TransLibSetAction(int action) {
		return setting("action", action);
	}

	@Implementation
	protected static int TransLibSetEnablePSE(byte enable) {
		return setting("enablePSE", enable);
	}

	@Implementation
	protected static int TransLibGetEnablePSE() {
		return (int) number("enablePSE");
	}

	@Implementation
	protected static int TransLibSetCardholderConfirmEnable(byte enable) {
		return setting("cardholderConfirm", enable);
	}

	@Implementation
	protected static int TransLibGetCardholderConfirmEnable() {
		return (int) number("cardholderConfirm");
	}

	@Implementation
	protected static int TransLibSetStatusCheck(byte enable) {
		return setting("statusCheck", enable);
	}

	@Implementation
	protected static int TransLibGetStatusCheck() {
		return (int) number("statusCheck");
	}

	@Implementation
	protected static int TransLibSetOnline(byte enable) {
		return setting("online", enable);
	}

	@Implementation
	protected static int TransLibGetOnline() {
		return (int) number("online");
	}

	@Implementation
	protected static int TransLibSetBatchCapture(byte enable) {
		return setting("batchCapture", enable);
	}

	@Implementation
	protected static int TransLibGetBatchCapture() {
		return (int) number("batchCapture");
	}

	@Implementation
	protected static int TransLibSetForceOnline(byte enable) {
		return setting("forceOnline", enable);
	}

	@Implementation
	protected static int TransLibGetForceOnline() {
		return (int) number("forceOnline");
	}

	@Implementation
	protected static int TransLibSetDenialTACSwitch(byte enable) {
		return setting("denialTACSwitch", enable);
	}

	@Implementation
	protected static int TransLibGetDenialTACSwitch() {
		return (int) number("denialTACSwitch");
	}

	@Implementation
	protected static int TransLibSetOnlineTACSwitch(byte enable) {
		return setting("onlineTACSwitch", enable);
	}

	@Implementation
	protected static int TransLibGetOnlineTACSwitch() {
		return (int) number("onlineTACSwitch");
	}

	@Implementation
	protected static int TransLibSetDefaultTACSwitch(byte enable) {
		return setting("defaultTACSwitch", enable);
	}

	@Implementation
	protected static int TransLibGetDefaultTACSwitch() {
		return (int) number("defaultTACSwitch");
	}

	@Implementation
	protected static void TransLibSetOnlinePin(byte enable) {
		setting("onlinePin", enable);
	}

	@Implementation
	protected static int TransLibGetOnlinePin() {
		return (int) number("onlinePin");
	}

	@Implementation
	protected static int TransLibSetDefaultTac(byte[] tac) {
		return setting("defaultTac", HEX.formatHex(tac));
	}

	@Implementation
	protected static String TransLibGetDefaultTac() {
		return (String) settings.get("defaultTac");
	}

	@Implementation
	protected static int TransLibSetDenialTac(byte[] tac) {
		return setting("denialTac", HEX.formatHex(tac));
	}

	@Implementation
	protected static String TransLibGetDenialTac() {
		return (String) settings.get("denialTac");
	}

	@Implementation
	protected static int TransLibSetOnlineTac(byte[] tac) {
		return setting("onlineTac", HEX.formatHex(tac));
	}

	@Implementation
	protected static String TransLibGetOnlineTac() {
		return (String) settings.get("onlineTac");
	}

	@Implementation
	protected static int TransLibSetCvmLimit(long limit) {
		return setting("cvmLimit", limit);
	}

	@Implementation
	protected static int TransLibGetCvmLimit() {
		return (int) number("cvmLimit");
	}

	@Implementation
	protected static int TransLibSetECLimit(long limit) {
		return setting("ecLimit", limit);
	}

	@Implementation
	protected static int TransLibGetECLimit() {
		return (int) number("ecLimit");
	}

	@Implementation
	protected static int TransLibSetOfflineLimit(long limit) {
		return setting("offlineLimit", limit);
	}

	@Implementation
	protected static int TransLibGetOfflineLimit() {
		return (int) number("offlineLimit");
	}

	@Implementation
	protected static int TransLibSetCLTransLimit(long limit) {
		return setting("clTransLimit", limit);
	}

	@Implementation
	protected static int TransLibGetCLTransLimit() {
		return (int) number("clTransLimit");
	}

	@Implementation
	protected static int TransLibSetMaxTargetPercentage(byte limit) {
		return setting("maxTargetPercentage", limit);
	}

	@Implementation
	protected static int TransLibGetMaxTargetPercentage() {
		return (int) number("maxTargetPercentage");
	}

	@Implementation
	protected static int TransLibSetTargetPercentage(byte limit) {
		return setting("targetPercentage", limit);
	}

	@Implementation
	protected static int TransLibGetTargetPercentage() {
		return (int) number("targetPercentage");
	}

	@Implementation
	protected static int TransLibSetThreshold(long limit) {
		return setting("threshold", limit);
	}

	/**
	 * The threshold's getter, under the setter's name.
	 */
	@Implementation
	protected static long TransLibSetThreshold() {
		return number("threshold");
	}

	@Implementation
	protected static int TransLibSetRandomTrans(byte enable) {
		return setting("randomTrans", enable);
	}

	@Implementation
	protected static int TransLibGetRandomTrans() {
		return (int) number("randomTrans");
	}

	@Implementation
	protected static int TransLibSetVelocityCheck(byte enable) {
		return setting("velocityCheck", enable);
	}

	@Implementation
	protected static int TransLibGetVelocityCheck() {
		return (int) number("velocityCheck");
	}

	@Implementation
	protected static int TransLibSetDefaultTDOL(String tdol) {
		return setting("defaultTDOL", tdol);
	}

	@Implementation
	protected static String TransLibGetDefaultTDOL() {
		return (String) settings.get("defaultTDOL");
	}

	@Implementation
	protected static int TransLibSetDefaultDDOL(String ddol) {
		return setting("defaultDDOL", ddol);
	}

	@Implementation
	protected static String TransLibGetDefaultDDOL() {
		return (String) settings.get("defaultDDOL");
	}

	// The terminal's applications

	/**
	 * The AID's bytes; the card's DF name may extend it, as with ICCApp's partial match.
	 */
	@Implementation
	protected static int TransLibAddAid(byte[] aid) {
		apps.put(HEX.formatHex(aid), ICCApp.PARTIAL_MATCH_STRATEGY);
		return 0;
	}

	@Implementation
	protected static int TransLibAddIccApp(ICCApp app) {
		apps.put(HEX.formatHex(app.getAid(), 0, app.getAidLen()), app.getMatchStrategy());
		return 0;
	}

	@Implementation
	protected static int TransLibRemoveAllAids() {
		apps.clear();
		return 0;
	}

	// The transaction

	/**
	 * Amounts, here and in StartTransaction, are decimal digits of the currency's minor unit.
	 */
	@Implementation
	protected static int TransLibPreProcess(String amount) {
		return Long.parseLong(amount) > number("clTransLimit") ? TransLib.ERR_TRY_OTHERINTERFACE : 0;
	}

	@Deprecated
	@Implementation
	protected static void TransLibInitRTEnv() {
		transaction.clear();
		card.clear();
	}

	/**
	 * Selects an application, reads the card and decides from the amount and the settings. The
	 * date is YYMMDD, or YYYYMMDD.
	 */
	@Implementation
	protected static int TransLibStartTransaction(int channel, String amount, String otherAmount, String transDate,
			int entryMode, byte action) {
		cancelled = false;
		needSignature = false;
		ShadowTransLib.channel = channel;
		TransLibInitRTEnv();
		transaction.put(Tag.TAG_AMOUNT, bcd(amount, 6));
		transaction.put(Tag.TAG_AMOUNT_OTHER, bcd(Objects.toString(otherAmount, ""), 6));
		transaction.put(Tag.TAG_TRANSACTION_DATE, bcd(transDate, 3));
		byte[] unpredictable = new byte[4];
		new SecureRandom().nextBytes(unpredictable);
		transaction.put(Tag.TAG_UNPREDICTABLE_NUMBER, unpredictable);

		int ret = selectApp();
		if (ret != 0) {
			return ret;
		}
		readCard();
		ret = cancelled ? TransLib.ERR_USER_CANCEL : checkCard();
		if (ret != 0) {
			return ret;
		}
		long value = Long.parseLong(amount);
		if (number("onlinePin") != 0 && value >= number("cvmLimit")) {
			byte[] pin = new byte[8];
			int entered = handler().onInputPin(pin, (byte) 4, (byte) 12);
			if (entered == TransLib.INPUT_PIN_OK) {
				transaction.put(Tag.TAG_PIN_BLOCK, pin);
			} else if (entered != TransLib.INPUT_PIN_BYPASS) {
				return TransLib.ERR_USER_CANCEL;
			}
		}
		if (cancelled) {
			return TransLib.ERR_USER_CANCEL;
		}
		needSignature = value >= number("cvmLimit") && !transaction.containsKey(Tag.TAG_PIN_BLOCK);
		return number("forceOnline") != 0 || value > number("floorLimit") ? TransLib.INFO_GO_ONLINE
				: TransLib.INFO_GOOD_OFFINE_APPROVED;
	}

	@Deprecated
	@Implementation
	protected static int TransLibStartSimplifyTransaction(int channel, String amount, String otherAmount,
			String transDate, byte flow) {
		return TransLibStartTransaction(channel, amount, otherAmount, transDate, 0, TransLib.ACTION_TRANSACTION);
	}

	@Implementation
	protected static int TransLibCompleteTransaction(int online, byte[] issuerAuthData, byte[] errorCode, byte[] tags,
			byte[] values) {
		// This stub ignores issuerAuthData, errorCode, tags and values, and sends nothing to the
		// card. An EMV kernel finishes an online transaction with a second GENERATE AC to the
		// card.
		switch (online) {
		case TransLib.ONLINE_APPROVED:
			return TransLib.INFO_APPROVED;
		case TransLib.ONLINE_FAILED:
			return TransLib.INFO_ONLINEFAILED;
		default:
			return TransLib.INFO_DECLINED;
		}
	}

	@Implementation
	protected static void TransLibCancelAction() {
		cancelled = true;
	}

	@Implementation
	protected static int TransLibIsNeedSignature() {
		return needSignature ? 1 : 0;
	}

	@Implementation
	protected static int TransLibGetEntryMode() {
		return channel;
	}

	// The transaction's data

	@Implementation
	protected static int TransLibGetDE55(int[] len, byte[] data) {
		ByteArrayOutputStream de55 = new ByteArrayOutputStream();
		for (int tag : DE55_TAGS) {
			byte[] value = held(tag);
			if (value != null) {
				if (tag > 0xFF) {
					de55.write(tag >> 8);
				}
				de55.write(tag);
				de55.write(value.length);
				de55.writeBytes(value);
			}
		}
		if (de55.size() > data.length) {
			return TransLib.ERR_MEM_OVERFLOW;
		}
		System.arraycopy(de55.toByteArray(), 0, data, 0, de55.size());
		len[0] = de55.size();
		return 0;
	}

	@Implementation
	protected static int TransLibGetTrack2(StringBuffer track2) {
		return append(track2, digits(held(Tag.TAG_TRACK2)));
	}

	/**
	 * An IC card holds no track 3 data.
	 */
	@Implementation
	protected static int TransLibGetTrack3(StringBuffer track3) {
		return TransLib.ERR_TLVOBJ_NOT_FOUND;
	}

	@Implementation
	protected static int TransLibGetPanSeqNo() {
		String number = digits(held(Tag.TAG_PAN_SEQU_NUMBER));
		return number == null ? TransLib.ERR_TLVOBJ_NOT_FOUND : Integer.parseInt(number);
	}

	@Implementation
	protected static byte TransLibGetExpirationDate(StringBuffer expirationDate) {
		return (byte) append(expirationDate, digits(held(Tag.TAG_APP_EXPIRATION_DATE)));
	}

	@Implementation
	protected static int TransLibGetUnpreditableNumber(byte[] randomNumber) {
		return TransLibGetData(Tag.TAG_UNPREDICTABLE_NUMBER, randomNumber);
	}

	// CA public keys and the blacklist

	/**
	 * The key as a TLV list; its RID (9F06) and index (9F22) name it.
	 */
	@Implementation
	protected static int TransLibAddCapk(byte[] capks) {
		Map<Integer, byte[]> key = new HashMap<>();
		parse(capks, 0, capks.length, key);
		ShadowTransLib.capks
				.add(HEX.formatHex(key.get(Tag.TAG_TERMINAL_AID)) + HEX.formatHex(key.get(Tag.TAG_TERMINAL_CAPK_INDEX)));
		return 0;
	}

	@Implementation
	protected static int TransLibAddAuthorityCapk(AuthorityCapk capk) {
		capks.add(HEX.formatHex(capk.getRid()) + HEX.toHexDigits(capk.getIndex()));
		return 0;
	}

	@Implementation
	protected static int TransLibRemoveAllCapks() {
		capks.clear();
		return 0;
	}

	@Implementation
	protected static int TransLibAddRevokedCapk(byte[] rid, byte capkIndex, byte[] serialNo) {
		revokedCapks.add(HEX.formatHex(rid) + HEX.toHexDigits(capkIndex) + HEX.formatHex(serialNo));
		return 0;
	}

	@Implementation
	protected static int TransLibDelRevokedCapk(byte[] rid, byte capkIndex, byte[] serialNo) {
		revokedCapks.remove(HEX.formatHex(rid) + HEX.toHexDigits(capkIndex) + HEX.formatHex(serialNo));
		return 0;
	}

	/**
	 * The PAN as tag 5A holds it, the sequence number as 5F34 does.
	 */
	@Implementation
	protected static int TransLibAddBlaskList(byte[] pan, byte panSN) {
		blacklist.add(digits(pan) + "/" + panSN);
		return 0;
	}

	@Implementation
	protected static int TransLibDelBlaskList(byte[] pan, byte panSN) {
		blacklist.remove(digits(pan) + "/" + panSN);
		return 0;
	}

	/**
	 * A card that names a CA key (8F) needs that key for its RID, unrevoked; a listed card is
	 * refused.
	 */
	private static int checkCard() {
		byte[] caIndex = card.get(Tag.TAG_CA_PUBLIC_KEY_INDEX);
		if (caIndex != null) {
			String key = HEX.formatHex(card.get(Tag.TAG_DF_NAME), 0, 5) + HEX.formatHex(caIndex);
			if (!capks.contains(key)) {
				return TransLib.ERR_CAPK_NOT_FOUND;
			}
			if (revokedCapks.stream().anyMatch(revoked -> revoked.startsWith(key))) {
				return TransLib.ERR_CA_REVOKED;
			}
		}
		byte[] sequence = card.getOrDefault(Tag.TAG_PAN_SEQU_NUMBER, new byte[1]);
		if (blacklist.contains(digits(card.get(Tag.TAG_PAN)) + "/" + sequence[0])) {
			return TransLib.ERR_CARD_IN_BLACKLIST;
		}
		return 0;
	}

	// The e-cash balance and the card's logs

	@Implementation
	protected static int TransLibQueryBalance(int subAccountType, String balance, int balance_type) {
		ShadowTransLib.balance = getData(Tag.TAG_EC_BALANCE);
		return ShadowTransLib.balance == null ? TransLib.ERR_READ_LASTRECORD_FAILED : 0;
	}

	/**
	 * The balance's digits, as the last query read it.
	 */
	@Implementation
	protected static String TransLibGetBalance() {
		return digits(balance);
	}

	/**
	 * Record index, from 1, of the transaction log.
	 */
	@Implementation
	protected static int TransLibReadTransRecord(int index, LogRecord record) {
		return readLog(Tag.TAG_LOG_ENTRY, Tag.TAG_LOG_FORMAT, index, record);
	}

	@Implementation
	protected static int TransLibReadLoadRecord(int index, LogRecord record) {
		return readLog(Tag.TAG_LOADLOG_ENTRY, Tag.TAG_LOADLOG_FORMAT, index, record);
	}

	/**
	 * Reads the record from the file that the log entry in the FCI names (its SFI first) and splits
	 * it by the log format, a list of tags and lengths.
	 */
	private static int readLog(int entryTag, int formatTag, int index, LogRecord record) {
		// The entry comes from this card's FCI, not from one read before.
		card.remove(entryTag);
		int ret = selectApp();
		if (ret != 0) {
			return ret;
		}
		byte[] entry = card.get(entryTag);
		byte[] format = getData(formatTag);
		if (entry == null || format == null) {
			return TransLib.ERR_TLVOBJ_NOT_FOUND;
		}
		byte[] log = transmit(0x00, 0xB2, index, entry[0] << 3 | 4);
		if (log == null) {
			return TransLib.ERR_RECORD_NOT_FOUND;
		}
		for (int i = 0, offset = 0; i < format.length; offset += format[i++]) {
			int tag = format[i] & 0xFF;
			if ((tag & 0x1F) == 0x1F) {
				tag = tag << 8 | format[++i] & 0xFF;
			}
			i++;
			if (LOG_FIELDS.containsKey(tag)) {
				byte[] value = Arrays.copyOfRange(log, offset, offset + format[i]);
				boolean text = tag == Tag.TAG_MERCHANT_LOCATION;
				set(record, LOG_FIELDS.get(tag),
						text ? new String(value, Charset.forName("GBK")).trim() : HEX.formatHex(value));
			}
		}
		return 0;
	}

	/**
	 * Sets the field as the native kernel does, past its access.
	 */
	private static void set(LogRecord record, String name, String value) {
		try {
			Field field = LogRecord.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(record, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	// Versions and signatures

	@Implementation
	protected static String TransLibGetVersion() {
		// This stub returns a fixed string, where the native library reports its own version.
		return "TransLib stand-in 1.0";
	}

	@Implementation
	protected static String TransLibGetKernelVersion() {
		return "EMV/PBOC kernel stand-in 1.0";
	}

	/**
	 * Nothing tells what the kernel checks.
	 */
	@Implementation
	protected static int TransLibVerify(byte[] sigaturedata) {
		return TransLib.ACTION_NOT_SUPPORT;
	}

	/**
	 * What the transaction, the card or the terminal holds under the tag, in that order.
	 */
	private static byte[] held(int tag) {
		for (Map<Integer, byte[]> data : Arrays.asList(transaction, card, terminal)) {
			if (data.containsKey(tag)) {
				return data.get(tag);
			}
		}
		return null;
	}

	/**
	 * Selects the first of the terminal's applications that the card has, as its match strategy
	 * allows: whole match needs the card's DF name equal to the AID, partial match lets the AID be
	 * its prefix. Keeps the card's FCI.
	 */
	private static int selectApp() {
		for (Map.Entry<String, Byte> app : apps.entrySet()) {
			byte[] fci = transmit(0x00, 0xA4, 0x04, 0x00, HEX.parseHex(app.getKey()));
			if (fci != null) {
				Map<Integer, byte[]> found = new HashMap<>();
				parse(fci, 0, fci.length, found);
				String dfName = HEX.formatHex(found.get(Tag.TAG_DF_NAME));
				if (dfName.equals(app.getKey())
						|| app.getValue() == ICCApp.PARTIAL_MATCH_STRATEGY && dfName.startsWith(app.getKey())) {
					card.putAll(found);
					return 0;
				}
			}
		}
		return TransLib.ERR_NO_APP;
	}

	/**
	 * Reads the records of SFI 1 until the card has no more, then asks GET DATA for what they lack.
	 */
	private static void readCard() {
		// This stub reads records of SFI 1 only and sends no GET PROCESSING OPTIONS. An EMV kernel
		// reads the records that the card's AFL lists.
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
		byte[] answer = new byte[512];
		int length = handler().onTransmitApdu(apdu, answer);
		if (length < 2 || answer[length - 2] != (byte) 0x90 || answer[length - 1] != 0x00) {
			return null;
		}
		return Arrays.copyOf(answer, length - 2);
	}

	private static OnCardholderAction handler() {
		return cardholderAction != null ? cardholderAction : TransLib.cardholderAction;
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

	private static int set(int tag, byte... value) {
		terminal.put(tag, value);
		return 0;
	}

	private static String hex(int tag) {
		return terminal.containsKey(tag) ? HEX.formatHex(terminal.get(tag)) : null;
	}

	private static String text(int tag) {
		return terminal.containsKey(tag) ? new String(terminal.get(tag)) : null;
	}

	private static int setting(String name, Object value) {
		settings.put(name, value);
		return 0;
	}

	private static long number(String name) {
		return ((Number) settings.getOrDefault(name, 0)).longValue();
	}

	/**
	 * Packed BCD of the digits in this many bytes: zeros before, or only the last digits.
	 */
	private static byte[] bcd(String digits, int bytes) {
		String padded = "0".repeat(bytes * 2) + digits;
		return HEX.parseHex(padded.substring(padded.length() - bytes * 2));
	}
}

/*
 * Carries one log record's items as strings. The fields have no setters, so the kernel fills them
 * through field access; in tests ShadowTransLib sets them by reflection under these exact field
 * names. An item that the card's log format does not list stays null.
 */
package com.peltania;

/**
 * One record of the card's transaction log or load log, as TransLibReadTransRecord and
 * TransLibReadLoadRecord fill it.
 */
public class LogRecord {
	
	/*
	 * Each item as the log format lists it; the kernel fills those that the card's format names.
	 * Numbers are their digits.
	 */
	/** Transaction Date, 9A, YYMMDD */
	private String transDate;
	/** Transaction Time, 9F21, HHMMSS */
	private String transTime;
	/** Amount, 9F02, the BCD digits */
	private String amount;
	/** Amount Other, 9F03 */
	private String otherAmount;
	/** Terminal Country Code, 9F1A */
	private String countryCode;
	/** Transaction Currency Code, 5F2A */
	private String currencyCode;
	/** Merchant Name and Location, 9F4E, as text */
	private String merchantName;
	/** Transaction Type, 9C */
	private String transType;
	/** Application Transaction Counter, 9F36 */
	private String ATC;
	
	public String getTransDate() {
		return transDate;
	}
	public String getTransTime() {
		return transTime;
	}
	/**
	 * These are the hex digits of the BCD bytes, so an amount of 1000 minor units reads
	 * 000000001000.
	 */
	public String getAmount() {
		return amount;
	}
	public String getOtherAmount() {
		return otherAmount;
	}
	public String getCountryCode() {
		return countryCode;
	}
	public String getCurrencyCode() {
		return currencyCode;
	}
	public String getMerchantName() {
		return merchantName;
	}
	public String getTransType() {
		return transType;
	}
	public String getATC() {
		return ATC;
	}

}

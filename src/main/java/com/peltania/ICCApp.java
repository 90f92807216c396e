/*
 * Holds one card application's terminal-side parameters: the AID with its length and match
 * strategy, labels, priority and version, default DDOL and TDOL, random-selection percentages and
 * threshold, the three TAC arrays, floor and contactless limits, and several byte flags. It is a
 * plain mutable holder. The constructor and setters store every argument unchanged, and the
 * getters hand the same values back, with no validation or derived state.
 */
package com.peltania;

public class ICCApp {
	
	 /**
	  * These are the two values matchStrategy is meant to hold, but the constructor and setter
	  * accept any byte, so nothing rejects a value other than 0 or 1.
	  */
	 public static final byte WHOLE_MATCH_STRATEGY = 0;
	 public static final byte PARTIAL_MATCH_STRATEGY = 1;
	
	private String label;
	private String preferLabel;
	/**
	 * Stored and returned by reference, like every array field here, so a caller that edits the
	 * array it passed in or got back changes this object's AID.
	 */
	private byte[] aid;
	/**
	 * Kept apart from aid and never compared with aid.length, so replacing the AID through setAid
	 * leaves this value unchanged unless setAidLen is also called.
	 */
	private byte aidLen;
	private byte matchStrategy;
	private byte forceConfirm;
	
	private byte[] version;
	private byte priority;
	
	private byte[] defaultDDOL;
	private byte[] defaultTDOL;
	
	/**
	 * Percentages are held in signed bytes, which range from -128 to 127. A value such as 100
	 * fits, but (byte) 200 becomes -56 before it ever reaches this field.
	 */
	private byte maxTargetPercentage;
	private byte rdTransSelection;
	private byte targetPercentage;
	private long threshold;
	private byte velocityChecking;
	
	private byte[] defaultTAC;
	private byte[] onlineTAC;
	private byte[] denialTAC;
	
	private long floorLimit;
	
	private byte onlinePin;
	
	private long ECTransLimit;
	private long CLOfflineFloorLimit;
	private long CLTransLimit;
	private long CLCvmLimit;
	
	private byte issuerCodeTableIndex;
	
	/**
	 * Takes all 25 values positionally. Runs of same-typed parameters, such as the byte run from
	 * maxTargetPercentage to targetPercentage or the four trailing long limits, mean a swapped
	 * argument still compiles, so callers must keep this exact order.
	 */
	public ICCApp(String label, String preferLabel, byte[] aid, byte aidLen,
			byte matchStrategy, byte forceConfirm, byte[] version,
			byte priority, byte[] defaultDDOL, byte[] defaultTDOL,
			byte maxTargetPercentage, byte rdTransSelection,
			byte targetPercentage, long threshold, byte velocityChecking,
			byte[] defaultTAC, byte[] onlineTAC, byte[] denialTAC,
			long floorLimit, byte onlinePin, long eCTransLimit,
			long cLOfflineFloorLimit, long cLTransLimit, long cLCvmLimit,
			byte issuerCodeTableIndex) {
		this.label = label;
		this.preferLabel = preferLabel;
		this.aid = aid;
		this.aidLen = aidLen;
		this.matchStrategy = matchStrategy;
		this.forceConfirm = forceConfirm;
		this.version = version;
		this.priority = priority;
		this.defaultDDOL = defaultDDOL;
		this.defaultTDOL = defaultTDOL;
		this.maxTargetPercentage = maxTargetPercentage;
		this.rdTransSelection = rdTransSelection;
		this.targetPercentage = targetPercentage;
		this.threshold = threshold;
		this.velocityChecking = velocityChecking;
		this.defaultTAC = defaultTAC;
		this.onlineTAC = onlineTAC;
		this.denialTAC = denialTAC;
		this.floorLimit = floorLimit;
		this.onlinePin = onlinePin;
		// These lines work without this. because each parameter differs from its field only in the
		// case of its first letter. Giving a parameter the field's exact name would turn the line
		// into a self-assignment and leave the field at zero.
		ECTransLimit = eCTransLimit;
		CLOfflineFloorLimit = cLOfflineFloorLimit;
		CLTransLimit = cLTransLimit;
		CLCvmLimit = cLCvmLimit;
		this.issuerCodeTableIndex = issuerCodeTableIndex;
	}
	
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getPreferLabel() {
		return preferLabel;
	}
	public void setPreferLabel(String preferLabel) {
		this.preferLabel = preferLabel;
	}
	public byte[] getAid() {
		return aid;
	}
	public void setAid(byte[] aid) {
		this.aid = aid;
	}
	public byte getAidLen() {
		return aidLen;
	}
	public void setAidLen(byte aidLen) {
		this.aidLen = aidLen;
	}
	public byte getMatchStrategy() {
		return matchStrategy;
	}
	public void setMatchStrategy(byte matchStrategy) {
		this.matchStrategy = matchStrategy;
	}
	public byte getForceConfirm() {
		return forceConfirm;
	}
	public void setForceConfirm(byte forceConfirm) {
		this.forceConfirm = forceConfirm;
	}
	public byte[] getVersion() {
		return version;
	}
	public void setVersion(byte[] version) {
		this.version = version;
	}
	public byte getPriority() {
		return priority;
	}
	public void setPriority(byte priority) {
		this.priority = priority;
	}
	public byte[] getDefaultDDOL() {
		return defaultDDOL;
	}
	public void setDefaultDDOL(byte[] defaultDDOL) {
		this.defaultDDOL = defaultDDOL;
	}
	public byte[] getDefaultTDOL() {
		return defaultTDOL;
	}
	public void setDefaultTDOL(byte[] defaultTDOL) {
		this.defaultTDOL = defaultTDOL;
	}
	public byte getMaxTargetPercentage() {
		return maxTargetPercentage;
	}
	public void setMaxTargetPercentage(byte maxTargetPercentage) {
		this.maxTargetPercentage = maxTargetPercentage;
	}
	public byte getRdTransSelection() {
		return rdTransSelection;
	}
	public void setRdTransSelection(byte rdTransSelection) {
		this.rdTransSelection = rdTransSelection;
	}
	public byte getTargetPercentage() {
		return targetPercentage;
	}
	public void setTargetPercentage(byte targetPercentage) {
		this.targetPercentage = targetPercentage;
	}
	public long getThreshold() {
		return threshold;
	}
	public void setThreshold(long threshold) {
		this.threshold = threshold;
	}
	public byte getVelocityChecking() {
		return velocityChecking;
	}
	public void setVelocityChecking(byte velocityChecking) {
		this.velocityChecking = velocityChecking;
	}
	public byte[] getDefaultTAC() {
		return defaultTAC;
	}
	public void setDefaultTAC(byte[] defaultTAC) {
		this.defaultTAC = defaultTAC;
	}
	public byte[] getOnlineTAC() {
		return onlineTAC;
	}
	public void setOnlineTAC(byte[] onlineTAC) {
		this.onlineTAC = onlineTAC;
	}
	public byte[] getDenialTAC() {
		return denialTAC;
	}
	public void setDenialTAC(byte[] denialTAC) {
		this.denialTAC = denialTAC;
	}
	public long getFloorLimit() {
		return floorLimit;
	}
	public void setFloorLimit(long floorLimit) {
		this.floorLimit = floorLimit;
	}
	public byte getOnlinePin() {
		return onlinePin;
	}
	public void setOnlinePin(byte onlinePin) {
		this.onlinePin = onlinePin;
	}
	public long getECTransLimit() {
		return ECTransLimit;
	}
	/**
	 * The same case-only difference as in the constructor is what makes this line assign the
	 * field.
	 */
	public void setECTransLimit(long eCTransLimit) {
		ECTransLimit = eCTransLimit;
	}
	public long getCLOfflineFloorLimit() {
		return CLOfflineFloorLimit;
	}
	public void setCLOfflineFloorLimit(long cLOfflineFloorLimit) {
		CLOfflineFloorLimit = cLOfflineFloorLimit;
	}
	public long getCLTransLimit() {
		return CLTransLimit;
	}
	public void setCLTransLimit(long cLTransLimit) {
		CLTransLimit = cLTransLimit;
	}
	public long getCLCvmLimit() {
		return CLCvmLimit;
	}
	public void setCLCvmLimit(long cLCvmLimit) {
		CLCvmLimit = cLCvmLimit;
	}
	public byte getIssuerCodeTableIndex() {
		return issuerCodeTableIndex;
	}
	public void setIssuerCodeTableIndex(byte issuerCodeTableIndex) {
		this.issuerCodeTableIndex = issuerCodeTableIndex;
	}

}

package com.peltania;

/**
 * SM CA public key. The superclass receives type 1, which tells it apart from RsaCapk's type 0.
 */
public class SMCapk extends AuthorityCapk{
	
	/**
	 * These fields have package access, so code in com.peltania can change them without going through
	 * the setters.
	 */
	byte[] userId;
	int ENTL;
	byte[] cordX;
	byte[] cordY;
	
	public SMCapk(byte[] rid, byte index, byte[] validDate, byte hashAlgorithmIndicator, byte caAlgorithmIndicator, byte[] checksum,
			byte[] userId, int entl, byte[] cordX, byte[] cordY){
		// CAPK type 1: SM
		super((byte) 1, rid, index, validDate, hashAlgorithmIndicator, caAlgorithmIndicator, checksum);
		this.userId = userId;
		ENTL = entl;
		this.cordX = cordX;
		this.cordY = cordY;
	}

	public byte[] getUserId() {
		return userId;
	}

	public void setUserId(byte[] userId) {
		this.userId = userId;
	}

	public int getENTL() {
		return ENTL;
	}

	public void setENTL(int eNTL) {
		ENTL = eNTL;
	}

	public byte[] getCordX() {
		return cordX;
	}

	public void setCordX(byte[] cordX) {
		this.cordX = cordX;
	}

	public byte[] getCordY() {
		return cordY;
	}

	public void setCordY(byte[] cordY) {
		this.cordY = cordY;
	}
	
	
}

/*
 * Holds the fields that every CA public key shares; the RID and index, the only ones with getters,
 * are what name a key: RID hex followed by index hex, so A000000333 and 01 give A00000033301.
 */
package com.peltania;

/**
 * CA public key as the kernel takes it through TransLibAddAuthorityCapk. The type tells the
 * subclasses apart: 0 for RsaCapk, 1 for SMCapk.
 */
public class AuthorityCapk {
	
	private byte type;
	private byte[] rid;
	private byte index;
	private byte[] validDate;
	private byte hashAlgorithmIndicator;
	private byte caAlgorithmIndicator;
	private byte[] checksum;
	
	public AuthorityCapk(byte type, byte[] rid, byte index, byte[] validDate, byte hashAlgorithmIndicator,
			byte caAlgorithmIndicator, byte[] checksum) {
		// Arrays are kept as passed, not copied.
		this.type = type;
		this.rid = rid;
		this.index = index;
		this.validDate = validDate;
		this.hashAlgorithmIndicator = hashAlgorithmIndicator;
		this.caAlgorithmIndicator = caAlgorithmIndicator;
		this.checksum = checksum;
	}
	
	public byte[] getRid() {
		return rid;
	}
	public byte getIndex() {
		return index;
	}

}

/*
 * Describes an RSA CAPK: the superclass constructor receives the shared identifying fields plus a
 * fixed type code, and this class adds the modules and exponent arrays, which it stores and
 * returns by reference without copying.
 */
package com.peltania;

public class RsaCapk extends AuthorityCapk {
	
	private byte[] modules;
	private byte[] exponent;
	
	public RsaCapk(byte[] rid, byte index, byte[] validDate, byte hashAlgorithmIndicator, byte caAlgorithmIndicator, byte[] checksum, 
			byte[] modules, byte[] exponent){
		// CAPK type 0: RSA
		super((byte) 0, rid, index, validDate, hashAlgorithmIndicator, caAlgorithmIndicator, checksum);
		this.modules = modules;
		this.exponent = exponent;
	}
	
	public byte[] getModules() {
		return modules;
	}
	public void setModules(byte[] modules) {
		this.modules = modules;
	}
	public byte[] getExponent() {
		return exponent;
	}
	public void setExponent(byte[] exponent) {
		this.exponent = exponent;
	}

}

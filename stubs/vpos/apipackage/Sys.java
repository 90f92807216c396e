/*
 * Stand-in for the terminal's system SDK (vpos.apipackage.Sys), a device that cannot be had here.
 * Power always comes on and goes off.
 */
package vpos.apipackage;

public class Sys {

	public static int Lib_PowerOn() {
		return 0;
	}

	public static int Lib_PowerOff() {
		return 0;
	}
}

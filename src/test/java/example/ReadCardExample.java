/*
 * Shows an app's calls in order: read the card's details through callbacks, then add the AID, set
 * the floor limit, start a purchase, fetch DE55 and complete it with the host's answer. No
 * cardholder handler is registered, so the kernel talks to the reader through TransLib's default
 * one.
 */
package example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HexFormat;

import com.peltania.EntryMask;
import com.peltania.Tag;
import com.peltania.TransLib;

import vpos.apipackage.Picc;
import vpos.apipackage.StandInCard;

/**
 * An app's part: a card goes on the reader, the app reads its details and prints them, then runs a
 * purchase above the floor limit that the host approves online, and prints each result. Run with
 * mvn -q test -Dtest=ReadCardExample
 */
@RunWith(RobolectricTestRunner.class)
public class ReadCardExample {

	@Test
	public void run() {
		// Record 1 holds only the PAN; the balance comes from the card's GET DATA.
		Picc.putCard(new StandInCard("1A2B3C4D", "A000000333010101", "500B50424F432044454249540A")
				.record(1, "700C5A0A6222021234567890123F")
				.data(Tag.TAG_EC_BALANCE, "000000012345"));

		TransLib.getCardInfo(new TransLib.OnProgessEvent() {
			public void onUpdateProgress(String message) {
				System.out.println(message);
			}

			public void onReadUid(String uid) {
			}

			public void onSuccess(String uid, String pan, String bin, String balance) {
				System.out.println("UID " + uid + ", PAN " + pan + ", BIN " + bin + ", balance " + balance);
			}

			public void onError(int reason, String message) {
				System.out.println("error " + reason + ": " + message);
			}
		});

		TransLib.TransLibAddAid(HexFormat.of().parseHex("A000000333010101"));
		TransLib.TransLibSetFloorLimit(10000);
		// 25000 exceeds the floor limit of 10000, so the start returns INFO_GO_ONLINE.
		int start = TransLib.TransLibStartTransaction(TransLib.CHANNEL_PICC, "25000", "0", "261216", EntryMask.WAVE,
				TransLib.ACTION_TRANSACTION);
		System.out.println("start transaction: " + start + (start == TransLib.INFO_GO_ONLINE ? " (go online)" : ""));
		int[] length = new int[1];
		System.out.println("DE55: " + TransLib.TransLibGetDE55(length, new byte[256]) + ", " + length[0] + " bytes");
		// "00".getBytes() gives bytes 30 30, the same error code that TransactionTest passes as
		// hex 3030.
		int complete = TransLib.TransLibCompleteTransaction(TransLib.ONLINE_APPROVED, null, "00".getBytes(), null,
				null);
		System.out.println("complete transaction: " + complete + (complete == TransLib.INFO_APPROVED ? " (approved)" : ""));
	}
}

package example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.peltania.Tag;
import com.peltania.TransLib;

import vpos.apipackage.Picc;
import vpos.apipackage.StandInCard;

/**
 * An app's part: a card goes on the reader, the app reads its details and prints them. Run with
 * mvn -q test -Dtest=ReadCardExample
 */
@RunWith(RobolectricTestRunner.class)
public class ReadCardExample {

	@Test
	public void run() {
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
	}
}

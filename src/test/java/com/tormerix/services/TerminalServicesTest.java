/*
 * Drives the printer, pinpad, beeper, card and EMV services that the app obtains from
 * ServiceManager.getInstence(), against the terminal services served by PosServices, and checks
 * what each reports through a Calls log or a listener. Results posted to the main looper arrive
 * only after idle(), so each test acts, then idles, then asserts. Tests that take the printer's
 * paper away put it back before they end. The last test writes several parcelable card and key
 * records in a row and reads them back, to check that each record reads exactly what it wrote.
 */
package com.tormerix.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Parcel;

import com.pos.sdk.card.PosCardInfo;
import com.renletro.bytes.PosByteArray;

import com.renletro.callback2.ResultCallback;
import com.renletro.emvcore.EmvCoreManager;
import com.renletro.emvcore.EmvListener;
import com.renletro.emvcore.EmvParam;
import com.renletro.printer.PosPrinter2;
import com.renletro.printer.PosPrinterCallback;
import com.renletro.remote.DataCallback;
import com.renletro.remote.StatusCallback;
import com.renletro.security.PedKcvInfo;
import com.renletro.security.PedKeyInfo;
import com.renletro.security.PedRsaPinKey;
import com.renletro.servicemanager.ServiceManagerClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stub.pos.EmvCoreService;
import stub.pos.PosServices;

/** The terminal services' jobs through the managers the app's start builds, on the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class TerminalServicesTest {

	/**
	 * Runs each task already due on the main looper, so callbacks posted there have reached the
	 * log or listener before the next assert.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Records StatusCallback, DataCallback and ResultCallback calls as text. */
	static class Calls implements StatusCallback, DataCallback, ResultCallback {
		final List<String> log = new ArrayList<String>();
		public void onFailure(int error, String message) { log.add("failure " + error + " " + message); }
		public void onComplete() { log.add("complete"); }
		public void onProgress(int progress) { log.add("progress " + progress); }
		/**
		 * Logs only start, so the pin test expects one entry per digit pressed, key 1 to key 4.
		 */
		public void onRange(int start, int blocksize) { log.add("key " + start); }
		public void onData(byte[] bytes) { log.add("data"); }
		/**
		 * A null chunk is logged as the word null rather than failing.
		 */
		public void onChunk(byte[] bytes, boolean hasMore) { log.add("chunk " + (bytes == null ? null : new String(bytes)) + " " + hasMore); }
		public void onFinish() { log.add("finish"); }
		public void onResult(int code) { log.add("card " + code); }
		public void onResultMessage(int code, String message) { log.add("error " + code + " " + message); }
	}

	@Test
	public void printsTextAndReportsCompletionOrMissingPaper() throws Exception {
		PrinterManager printer = ServiceManager.getInstence().getPrinter();
		Calls calls = new Calls();
		PosServices.printer().setPaper(true);
		printer.print("收据 1", calls);
		idle();
		assertTrue(PosServices.printer().getPrinted().contains("收据 1"));
		assertEquals("complete", calls.log.get(0));
		// Printing a job is expected to send settings with flag=1; the settings test below changes
		// it to flag=0 and checks that text too.
		assertTrue(PosServices.printer().getSettingsText().contains("flag=1"));

		PosServices.printer().setPaper(false);
		printer.print("收据 2", calls);
		idle();
		// With no paper the job fails with code -40002 and that message, logged second because the
		// first print's complete is at index 0.
		assertEquals("failure -40002 打印机缺纸", calls.log.get(1));
		assertEquals(0, printer.printer.getPaperStatus());
		assertEquals(4, printer.printer.getState());
		// Paper goes back in so that later tests do not start without paper.
		PosServices.printer().setPaper(true);
	}

	@Test
	public void eachPrintJobReportsOneResult() throws Exception {
		PrinterManager printer = ServiceManager.getInstence().getPrinter();
		Calls calls = new Calls();
		PosServices.printer().setPaper(false);
		printer.print("收据 3", calls);
		idle();
		PosServices.printer().setPaper(true);
		printer.print("收据 4", calls);
		idle();
		// The printer repeats the finished job's status.
		printer.printListener.onStatus(printer.printer, 0, 1);
		idle();
		// Exactly one entry per job: the job without paper failed, and the job with paper
		// completed.
		assertEquals("[failure -40002 打印机缺纸, complete]", calls.log.toString());
	}

	@Test
	public void printerSettingsAndJobDataReachTheClient() throws Exception {
		PosPrinter2 printer = PosPrinter2.open();
		final int[] done = new int[4];
		printer.setCallback(new PosPrinterCallback() {
			public void onError(PosPrinter2 p, int what, int line) { }
			public void onStatus(PosPrinter2 p, int ret, int arg) { }
			public void onDataReady(PosPrinter2 p, int requestType, int errorCode, int plugId, int chr) {
				// The four arguments are kept in call order, so the assert below compares them
				// position by position.
				done[0] = requestType; done[1] = errorCode; done[2] = plugId; done[3] = chr;
			}
		});
		com.renletro.printer.PrinterSettings settings = printer.getSettings();
		settings.setFlag(0);
		printer.setSettings(settings);
		assertTrue(PosServices.printer().getSettingsText().contains("flag=0"));
		printer.printLine("第一行");
		printer.printText("第二行");
		// onDataReady is expected only after connect and idle, with the values 0, 1, 2 and 384.
		printer.connect();
		idle();
		assertArrayEquals(new int[] {0, 1, 2, 384}, done);
	}

	@Test
	public void pinBlockReachesFieldFiftyTwoAndTheCaller() throws Exception {
		PinpadService pinpad = ServiceManager.getInstence().getPinpad();
		Calls calls = new Calls();
		pinpad.startInput(calls);
		PosServices.security().pressKeys("1234");
		PosServices.security().enter();
		idle();
		assertEquals("[key 1, key 2, key 3, key 4, chunk 241234ffffffffff false]", calls.log.toString());
		// The 16 hex digits of the chunk above make 8 bytes, the length expected for field 52.
		assertTrue(pinpad.app.mSendField[52].present);
		assertEquals(8, pinpad.app.mSendField[52].length);

		Calls cancelled = new Calls();
		pinpad.startInput(cancelled);
		PosServices.security().cancel();
		idle();
		// A cancelled entry ends with finish alone: no key and no chunk entries.
		assertEquals("[finish]", cancelled.log.toString());
	}

	@Test
	public void beeperBeepsOnTheAccessory() throws Exception {
		Beeper beeper = new Beeper(com.tormerix.base.application.BaseApplication.getApp());
		// The count is read first, so the check does not depend on beeps from other tests.
		int before = PosServices.accessory().getBeeps();
		beeper.beep(3, 200, 0);
		assertEquals(before + 3, PosServices.accessory().getBeeps());
		assertEquals(200, PosServices.accessory().getLastInterval());
		assertEquals("1.0.0", com.tormerix.base.application.BaseApplication.getApp().spVersion);
	}

	@Test
	public void cardSearchReportsTheCardOrTheTimeout() throws Exception {
		CardService card = ServiceManager.getInstence().getCard();
		Calls calls = new Calls();
		// Each search starts with no card present, so only the card presented after the search can
		// answer it.
		PosServices.card().removeCard(null);
		card.searchCard(5000, calls);
		PosServices.card().presentCard(3);
		idle();
		PosServices.card().removeCard(null);
		card.searchCard(5000, calls);
		PosServices.card().expireSearch();
		idle();
		// A presented card gives its type (3); an expired search gives error 1 with its message.
		assertEquals("[card 3, error 1 寻卡超时]", calls.log.toString());
	}

	@Test
	public void emvCoreKeepsParametersAndReportsTheCard() {
		EmvCoreManager emv = EmvCoreManager.getInstance();
		assertTrue(ServiceManagerClient.getInstance().isRemoteReady());
		int aids = emv.getSlotCount();
		assertEquals(0, emv.setEmvParam(new EmvParam()));
		// Each setEmvParam adds one slot, whether or not a merchant name is set, hence aids + 1
		// and then aids + 2.
		assertEquals(aids + 1, emv.getSlotCount());
		EmvParam named = new EmvParam();
		named.merchName = "测试商户".getBytes(java.nio.charset.StandardCharsets.UTF_8);
		assertEquals(0, emv.setEmvParam(named));
		assertEquals(aids + 2, emv.getSlotCount());
		assertEquals(0, emv.setTagValue("9f1a", "0156"));
		// The tag is set by its hex name and read back by the same tag as a number, 0x9F1A.
		assertEquals("0156", emv.readTagString(0x9F1A));
		assertNotNull(emv.getCapkInfo());

		final List<Integer> found = new ArrayList<Integer>();
		EmvListener listener = new EmvListener() {
			public void onInfo(EmvCoreManager m, int a, int b) { }
			// Errors are stored negated, so they can be told apart from card types in the same
			// list.
			public void onError(EmvCoreManager m, int a, int b) { found.add(-a); }
			public void onCardDetected(EmvCoreManager m, int type) { found.add(type); }
		};
		emv.registerListener(listener);
		PosServices.emv().removeCard();
		assertEquals(0, emv.queryValue(EmvCoreService.IC | EmvCoreService.MAG, 60000));
		PosServices.emv().tapCard("6222020000000000001", "PBOC");
		PosServices.emv().insertCard("6222020000000000001", "PBOC");
		idle();
		emv.unregisterListener(listener);
		emv.cancelTransaction();
		// The card is both tapped and inserted, yet exactly one detection, of type 1, is expected.
		assertEquals("[1]", found.toString());
	}

	@Test
	public void parcelledCardAndKeyRecordsReadBackInStep() {
		Parcel p = Parcel.obtain();
		new PosCardInfo(1, 2, 3, new byte[0], new byte[] {5, 6}).writeToParcel(p, 0);
		new PosByteArray(new byte[] {1, 2, 3, 0, 0}, 3).writeToParcel(p, 0);
		new PedRsaPinKey(new byte[] {7}, new byte[0], new byte[] {8}).writeToParcel(p, 0);
		new PedKcvInfo(1, new byte[0]).writeToParcel(p, 0);
		new PedKeyInfo(0, 0, 0, 0, 0, 2, new byte[] {3, 4, 0, 0}).writeToParcel(p, 0);
		// The trailing 99 is read last, so any record that reads more or fewer bytes than it wrote
		// shows up as a wrong value.
		p.writeInt(99);
		p.setDataPosition(0);
		// Read into the record of the card before, as IPosCardProxy.getCardInfo does.
		PosCardInfo card = new PosCardInfo(0, 0, 0, new byte[] {9}, null);
		card.readFromParcel(p);
		// The serial was written as an empty array and reads back as null.
		assertNull(card.mSerialNum);
		assertArrayEquals(new byte[] {5, 6}, card.mAttribute);
		// Of the five data bytes, only the stated length of 3 comes back.
		assertArrayEquals(new byte[] {1, 2, 3}, ((PosByteArray) PosByteArray.CREATOR.createFromParcel(p)).data);
		assertArrayEquals(new byte[] {8}, ((PedRsaPinKey) PedRsaPinKey.CREATOR.createFromParcel(p)).iccRandomData);
		assertEquals(1, ((PedKcvInfo) PedKcvInfo.CREATOR.createFromParcel(p)).checkMode);
		// Likewise the key data reads back only its stated length, 2 of the 4 bytes.
		assertArrayEquals(new byte[] {3, 4}, ((PedKeyInfo) PedKeyInfo.CREATOR.createFromParcel(p)).dstKeyData);
		assertEquals(99, p.readInt());
		p.recycle();
	}
}

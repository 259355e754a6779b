/*
 * Drives PbocService from ServiceManager against the card reader in stub.pos.PosServices and
 * records every callback in Caller, so each test compares the exact order of events as one string.
 * start clears any card and calls startPboc with an amount. The test then swipes, inserts or taps
 * a card and runs the main looper so queued callbacks arrive. The result code of the first card
 * event follows how the card was presented, not the transaction type passed in. The last tests
 * check RsaHelper, TlvReader and the barcode relay.
 */
package com.renletro.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.renletro.bytes.TlvReader;
import com.renletro.crypto.RsaHelper;
import com.renletro.remote.BarcodeListener;
import com.renletro.remote.ServiceCallback;
import com.tormerix.services.PbocService;
import com.tormerix.services.ServiceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;

import stub.pos.PosServices;

/** Bank card jobs: detection through PbocService, the PBOC purchase, and the helpers beside them. */
@RunWith(RobolectricTestRunner.class)
public class BankCardTest {

	/** Records what reaches the caller's ServiceCallback. */
	static class Caller implements ServiceCallback {
		/**
		 * Events in the order they arrive, each a short word with its code or data.
		 */
		final List<String> log = new ArrayList<String>();
		/**
		 * Intent from the latest onResult or onUpload, which the tests read for card data.
		 */
		Intent last;
		public void notifyReady() { log.add("ready"); }
		public void onResult(int code, Intent data) { log.add("card " + code); last = data; }
		public void onMessage(Intent data) { log.add("error " + data.getIntExtra("code", 0)); }
		public void onStatus(String action, String uuid) { log.add("status"); }
		public void onListUpdate(List apps) { log.add("apps " + apps); }
		public void onStateChanged(boolean ready, int error) { log.add("state"); }
		public void notifyStopped() { log.add("stopped"); }
		public void onError(int error, Intent data) { log.add("fail " + error); }
		public void onPush(Intent data) { log.add("picc " + data.getIntExtra("cardType", 0)); }
		public void onDownload(Intent data) { log.add("download"); }
		public void onUpload(Intent data) { log.add("online " + data.getStringExtra("appLabel")); last = data; }
		public void onCancel(Intent data) { log.add("cancelled"); }
	}

	/**
	 * The SDK's singletons outlive a test's application; they are built again for this one, as
	 * its start does on a device.
	 */
	@Before
	public void servicesOfThisApplication() throws Exception {
		// Clears the static instance fields of ServiceManager and ComService by reflection, so
		// getInstence builds new ones bound to this test's application.
		for (Class<?> c : new Class<?>[] {ServiceManager.class, ComService.class}) {
			java.lang.reflect.Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		ServiceManager.getInstence().init(RuntimeEnvironment.getApplication());
	}

	private static void idle() {
		// Runs what is queued on the main looper, which is how callbacks reach Caller.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static PbocService pboc() throws Exception {
		return ServiceManager.getInstence().getPboc();
	}

	private static Caller start(int tranType, long amount) throws Exception {
		// Removes any card left by an earlier call before the new purchase starts.
		PosServices.emv().removeCard();
		Caller caller = new Caller();
		// The amount goes in as a long extra; the chip test reads it back as the string 1234.
		pboc().startPboc(tranType, new Intent().putExtra("amount", amount), caller);
		return caller;
	}

	@Test
	public void swipedCardGivesItsTracks() throws Exception {
		Caller caller = start(258, 100);
		PosServices.emv().swipeCard("B6222021234567890123^ZHANG/WEI^2512101", "6222021234567890123=25121010000000000000", null);
		idle();
		// A swipe ends the job with one result and nothing after it.
		assertEquals("[card 258]", caller.log.toString());
		assertEquals("6222021234567890123", caller.last.getStringExtra("cardNumber"));
		// Masking keeps the first six and last four of the 19 digits, with nine stars between
		// them.
		assertEquals("622202*********0123", caller.last.getStringExtra("maskedCardNumber"));
		assertEquals("2512", caller.last.getStringExtra("expiryDate"));
		assertEquals("101", caller.last.getStringExtra("serviceCode"));
		assertArrayEquals(new boolean[] {true, false}, caller.last.getBooleanArrayExtra("trackFlags"));

		Caller unreadable = start(258, 100);
		PosServices.emv().swipeCard(null, null, null);
		idle();
		assertEquals("[card 258]", unreadable.log.toString());
		// A swipe with no tracks still gives a result, with both flags false.
		assertArrayEquals(new boolean[] {false, false}, unreadable.last.getBooleanArrayExtra("trackFlags"));
	}

	@Test
	public void chipCardWithOneApplicationGoesOnline() throws Exception {
		Caller caller = start(258, 1234);
		PosServices.emv().insertCard("6222020000000000001", "PBOC DEBIT");
		idle();
		// Card, ready, then straight online, since with one application there is no choice to wait
		// for.
		assertEquals("[card 259, ready, online PBOC DEBIT]", caller.log.toString());
		assertEquals("6222020000000000001", caller.last.getStringExtra("cardNumber"));
		assertEquals("1234", caller.last.getStringExtra("amount"));
		assertTrue(caller.last.getStringExtra("field55").startsWith("9f0206000000001234"));
		assertTrue(caller.last.getStringExtra("field55").endsWith("9f660436800080"));
	}

	@Test
	public void chipCardWithTwoApplicationsWaitsForTheChoice() throws Exception {
		Caller caller = start(258, 500);
		PosServices.emv().insertCard("6222020000000000002", "DEBIT", "CREDIT");
		idle();
		// With two applications the list goes to the caller and the purchase waits.
		assertEquals("[card 259, ready, apps [DEBIT, CREDIT]]", caller.log.toString());
		// Choice 2 picks CREDIT, the second entry, so the choice counts from 1.
		pboc().selectApplication(2);
		idle();
		// The fourth entry, after card, ready and the list.
		assertEquals("online CREDIT", caller.log.get(3));
	}

	@Test
	public void stoppedPurchaseIsCancelled() throws Exception {
		Caller caller = start(258, 500);
		PosServices.emv().insertCard("6222020000000000003", "DEBIT", "CREDIT");
		idle();
		// Stopping while the choice is pending logs cancelled and leaves no transaction open.
		pboc().stop();
		idle();
		assertEquals("[card 259, ready, apps [DEBIT, CREDIT], cancelled]", caller.log.toString());
		assertFalse(PosServices.emv().isInTransaction());
	}

	@Test
	public void contactlessCardByTransactionType() throws Exception {
		// Type 259 reports a tapped card through onPush as picc 260 and stops there, while type
		// 258 with the same tap goes online.
		Caller simple = start(259, 100);
		PosServices.emv().tapCard("6222020000000000004", "QPBOC");
		idle();
		assertEquals("[card 260, picc 260]", simple.log.toString());

		Caller full = start(258, 300);
		PosServices.emv().tapCard("6222020000000000004", "QPBOC");
		idle();
		assertEquals("[card 260, online QPBOC]", full.log.toString());

		// Other types search only magnetic and chip cards: a tap goes unnoticed.
		Caller noRf = start(261, 300);
		PosServices.emv().tapCard("6222020000000000004", "QPBOC");
		idle();
		assertEquals("[]", noRf.log.toString());
		// The search is still running after the ignored tap; stop ends it.
		assertTrue(PosServices.emv().isSearching());
		pboc().stop();
	}

	@Test
	public void readerErrorsReachTheCaller() throws Exception {
		Caller caller = start(258, 100);
		// Each reader error reaches only the caller whose purchase was running, as an onMessage
		// code: 1,0 gives -8 and 2,5 gives 170.
		PosServices.emv().readError(1, 0);
		idle();
		Caller other = start(258, 100);
		PosServices.emv().readError(2, 5);
		idle();
		assertEquals("[error -8]", caller.log.toString());
		assertEquals("[error 170]", other.log.toString());
	}

	private static String key(BigInteger modulus, BigInteger exponent) throws Exception {
		// Packs the modulus, then the exponent, each as a 4-byte big-endian length followed by its
		// two's-complement bytes, and Base64-encodes the result without line breaks; this is the
		// key string RsaHelper gets here.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (BigInteger n : new BigInteger[] {modulus, exponent}) {
			out.writeInt(n.toByteArray().length);
			out.write(n.toByteArray());
		}
		return android.util.Base64.encodeToString(bytes.toByteArray(), android.util.Base64.NO_WRAP);
	}

	@Test
	public void rsaRoundTrip() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// A 512-bit key gives 64-byte blocks.
		generator.initialize(512);
		java.security.KeyPair pair = generator.generateKeyPair();
		RSAPublicKey pub = (RSAPublicKey) pair.getPublic();
		RSAPrivateKey priv = (RSAPrivateKey) pair.getPrivate();
		byte[] text = "管护宝 terminal key exchange, longer than one RSA block of 53 bytes".getBytes("UTF-8");
		byte[] sealed = RsaHelper.encrypt(text, key(pub.getModulus(), pub.getPublicExponent()), 512);
		// The text is 70 bytes in UTF-8; at 53 bytes of text per block that takes two blocks of
		// 64, hence 128.
		assertEquals(128, sealed.length);
		assertArrayEquals(text, RsaHelper.decrypt(sealed, key(priv.getModulus(), priv.getPrivateExponent()), 512));
	}

	@Test
	public void tlvWalk() {
		byte[] data = {0x00, 0x5A, 0x03, 0x11, 0x22, 0x33, 0x50, (byte) 0x81, 0x02, 0x41, 0x42, 0x57, 0x05, 0x01};
		// Starts at offset 1, so the leading byte is never read as a tag; the first item can be
		// read before any call to next.
		TlvReader reader = new TlvReader(data, 1, data.length - 1);
		assertArrayEquals(new byte[] {0x11, 0x22, 0x33}, reader.getValue());
		assertTrue(reader.next());
		assertEquals("AB", new String(reader.getValue()));
		// The third item claims 5 bytes where 1 is left.
		assertFalse(reader.next());
	}

	@Test
	public void barcodeResultIsRelayedOnce() throws Exception {
		final List<String> got = new ArrayList<String>();
		BarcodeListener listener = new BarcodeListener() {
			public void onBarcode(String code) { got.add(code); }
			public void onFinish() { got.add("finish"); }
		};
		// The scan listens for BarcodeResultAction broadcasts.
		ServiceManager.getInstence().getScan().scan(listener);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("BarcodeResultAction").putExtra("code", "6901234567892"));
		idle();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("BarcodeResultAction").putExtra("code", "6901234567893"));
		// The second code is dropped: the listener is finished after the first result.
		idle();
		ServiceManager.getInstence().getScan().scan(listener);
		// After a new scan, a broadcast with no code extra adds nothing to the list.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("BarcodeResultAction"));
		idle();
		assertEquals("[6901234567892, finish]", got.toString());
	}
}

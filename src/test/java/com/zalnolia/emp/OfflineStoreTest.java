/*
 * Tests the offline resource store. A downloaded resource is kept only when its SHA-1 equals the
 * node's summary. A stored file is served only while its bytes still match. A plugin record reads
 * back a name that contains quotes. Robolectric supplies the Activity that the file manager, the
 * encryptor and the storage are given.
 */
package com.zalnolia.emp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.zalnolia.emp.data.FileManager;
import com.zalnolia.emp.security.Encryptor;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfflineStoreTest {

	private static String sha1(byte[] data) throws Exception {
		// Lower-case hex of the SHA-1 digest, zero-padded to 40 characters. Signum 1 makes
		// BigInteger treat the digest as unsigned, and the padding restores any leading zero bytes
		// that BigInteger drops.
		return String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(data)));
	}

	/** Serves the same bytes for every node and counts the requests. */
	private static class FixedLoader extends OfflineLoader {
		final byte[] body;
		int reads;

		FixedLoader(byte[] body) {
			this.body = body;
		}

		@Override
		public byte[] readNode(RequestConfig node) {
			// Counting reads lets the test see how many times the manager asked again after a
			// mismatch.
			reads++;
			return body;
		}
	}

	@Test
	public void downloadKeepsOnlyBytesMatchingTheRev() throws Exception {
		byte[] body = "<content/>".getBytes("UTF-8");
		OfflineResourceManager manager = new OfflineResourceManager();

		LeafNode good = new LeafNode("page.xml");
		good.setTitle("app");
		// The summary holds the expected SHA-1, which the manager compares with the loader's
		// bytes.
		good.setSummary(sha1(body));
		FixedLoader loader = new FixedLoader(body);
		assertArrayEquals(body, manager.downloadResource(loader, good));
		// The matching body is accepted on the first read, with no retries.
		assertEquals(1, loader.reads);

		LeafNode stale = new LeafNode("page.xml");
		stale.setTitle("app");
		// The summary is the hash of different bytes, so the loader's body can never match it.
		stale.setSummary(sha1("other".getBytes("UTF-8")));
		loader = new FixedLoader(body);
		assertNull(manager.downloadResource(loader, stale));
		// the first read and two retries
		assertEquals(3, loader.reads);
	}

	@Test
	public void storedFileIsServedOnlyWhileItMatchesItsRev() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FileManager.initialize(activity);
		Encryptor.initCustomerSecretKey(activity);
		OfflineResourceManager2 manager = new OfflineResourceManager2(activity, null);
		byte[] body = "<content/>".getBytes("UTF-8");
		LeafNode node = new LeafNode("page.xml");
		node.setSummary(sha1(body));
		manager.saveFileResource(body, node);

		assertArrayEquals(body, (byte[]) manager.loadResourceData(new RequestConfig("page.xml"))[1]);

		// changed on disk: no longer served, and its record is dropped so the next update fetches it
		FileManager.saveFile(FileManager.FILEROOT + "offline-resources/page.xml", "<changed/>".getBytes("UTF-8"));
		// The file was overwritten with other bytes just above, so its hash no longer equals the
		// summary saved with the node, and the data slot of the result is null.
		assertNull(manager.loadResourceData(new RequestConfig("page.xml"))[1]);
		assertFalse(manager.offlineConfig.hasClientKey("page.xml"));
		assertNull(manager.cacheManager.getSingleRev("page.xml"));
	}

	@Test
	public void plugInRecordReadsBackANameWithQuotes() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Encryptor.initCustomerSecretKey(activity);
		OfflineStorage store = new OfflineStorage(activity);
		// The rev "3" and the true flag are stored with the name; the quotes in the name check
		// that the stored record survives quote characters.
		store.putPlugin("calc.zip", "3", true, "the \"calc\" tool");

		assertEquals("3", store.getPluginRev("calc.zip"));
		assertEquals("the \"calc\" tool", store.getPluginName("calc.zip"));
	}
}

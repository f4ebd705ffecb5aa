package com.zalnolia.emp;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TlsPrfTest {
	/** The handshake's PRF (HmacMD5 xor HmacSHA1 through HMacAdapter) against the TLS 1.0 PRF test vector. */
	@Test
	public void tls10PrfVector() throws Exception {
		byte[] secret = new byte[48], seed = new byte[64];
		Arrays.fill(secret, (byte) 0xab);
		Arrays.fill(seed, (byte) 0xcd);
		assertEquals("d3d4d1e349b5d515044666d51de32bab258cb521b6b053463e354832fd976754"
				+ "443bcf9a296519bc289abcbc1187e4eb",
				ByteUtils.toHexString(TlsPrf.tlsPrf(secret, "PRF Testvector".getBytes(), seed, 48)));
	}
}

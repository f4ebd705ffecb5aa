/*
 * Expands a secret, label and seed into outputLength bytes in the style of the TLS 1.0 PRF: the
 * secret is split into two halves, each drives an HMAC chain over label plus seed, one with
 * HmacMD5 and one with HmacSHA1, and the two outputs are XORed.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.security.adapter.HMacAdapter;
import com.zalnolia.emp.tool.Utils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class TlsPrf {

    private static byte[] xor(byte[] b1, byte[] b2) throws Exception {
        byte[] result = null;
        int b1Len = b1.length;
        if (b1Len != b2.length) {
            return null;
        }
        result = new byte[b1Len];

        for (int i = 0; i < b1Len; i++) {
            result[i] = (byte) (b1[i] ^ b2[i]);
        }
        return result;
    }

    /**
     * Each pass hashes the last chain value to get the next, then hashes that value joined with
     * seed into the output, until at least outputLength bytes exist, then truncates. For 48 bytes,
     * MD5's 16-byte blocks need three passes, and SHA-1's 20-byte blocks give 60, cut to 48.
     */
    private static byte[] pHash(byte[] secret, byte[] seed, int outputLength, String interator) throws Exception {
        ArrayList<byte[]> bList = new ArrayList<byte[]>();
        bList.add(seed);
        ByteArrayOutputStream s = new ByteArrayOutputStream();

        while (s.size() < outputLength) {
            byte b[] = HMacAdapter.encryptHMAC(bList.get(bList.size()-1), secret,interator);
            bList.add(b);
            b = HMacAdapter.encryptHMAC(Utils.joinBytes(b, seed),secret,interator);
            s.write(b);
        }
        s.flush();
        byte b[]=s.toByteArray();
        byte result[] = new byte[outputLength];
        System.arraycopy(b, 0 , result, 0, result.length);
        return result;
    }

    public static byte[] tlsPrf(byte secret[], byte labelBytes[], byte seed[], int outputLength) throws Exception
    {

        byte s1[];
        byte s2[];

        int sLen = secret.length;

        boolean isPar = sLen % 2 == 0;//判断是否是偶数.
        // After this isPar is true for an odd length. Example: 5 bytes give halves of 3, bytes 0
        // to 2 and 2 to 4, sharing byte 2.
        isPar = isPar ? false:true;//奇数就加1
        int sHalf2 = (sLen / 2)+(isPar ? 1:0);//每半段的长度, 奇数时两半段重叠一个字节.
        s1 = new byte[sHalf2];
        s2 = new byte[sHalf2];
        System.arraycopy(secret, 0 , s1, 0, sHalf2);
        System.arraycopy(secret, (sLen - sHalf2) , s2, 0, sHalf2);

        byte[] l_s = new byte[labelBytes.length + seed.length];
        {
            System.arraycopy(labelBytes, 0, l_s, 0, labelBytes.length);
            System.arraycopy(seed, 0, l_s, labelBytes.length, seed.length);
        }

        byte[] S1, S2;

        S1 = pHash(s1, l_s, outputLength, "HmacMD5");
        S2 = pHash(s2, l_s, outputLength, "HmacSHA1");
        return xor(S1, S2);
    }

}

/*
 * Computes an MD5 digest of a whole byte array in one static call. digest builds a fresh hasher
 * whose update splits input into 64-byte blocks, keeping a partial block in buffer and a bit count
 * in count, while processBlock mixes each full block into the four state words. finish pads the
 * message, appends the length, and encodeLongs writes state out as the 16 result bytes. Words live
 * in longs but only their low 32 bits matter: the int casts in each step and the byte masks in
 * encodeLongs drop the rest.
 */
package com.zalnolia.emp;

public class MD5Hasher {

    /**
     * Source of the pad bytes that finish feeds in; update reads it from index 0, and finish asks
     * for between 1 and 64 of them, so the 64 entries cover every case.
     */
    private static final byte[] PADDING =
            {

                    -128, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0

            };

    /**
     * Four chaining words, seeded by reset and added into by processBlock after each block.
     */
    private long state[];
    /**
     * Message length in bits, low word then high word, written out by finish as the trailing 8
     * length bytes.
     */
    private long count[];
    /**
     * Holds the bytes of a block not yet full; its fill level is (count[0] >>> 3) & 0x3f.
     */
    private byte buffer[];

    public MD5Hasher() {

        this.state = new long[4];
        this.count = new long[2];
        this.buffer = new byte[64];
        this.digestBytes = new byte[16];

        reset();
    }

    /**
     * Left-rotation amounts passed as l5 to the step methods, four per round.
     */
    private static final long S11 = 7;
    private static final long S12 = 12;
    private static final long S13 = 17;
    private static final long S14 = 22;
    private static final long S21 = 5;
    private static final long S22 = 9;
    private static final long S23 = 14;
    private static final long S24 = 20;
    private static final long S31 = 4;
    private static final long S32 = 11;
    private static final long S33 = 16;
    private static final long S34 = 23;
    private static final long S41 = 6;
    private static final long S42 = 10;
    private static final long S43 = 15;
    private static final long S44 = 21;

    private byte digestBytes[];
    /**
     * Reads a byte as 0 to 255, so -1 becomes 255, letting decodeBytes shift it without sign bits
     * spilling into higher bytes.
     */
    public static long unsignedByte(byte value)
    {
        if (value < 0)
            return 256 + value;
        else
            return value;
    }

    /**
     * Per-bit choice: where l is set take l1, else l2; XOR with all ones is bitwise NOT.
     */
    private long roundF(long l, long l1, long l2)
    {
        return l & l1 | (0xffffffffffffffffL ^ l) & l2;
    }

    /**
     * Per-bit choice on l2: where l2 is set take l, else l1.
     */
    private long roundG(long l, long l1, long l2)
    {
        return l & l2 | (0xffffffffffffffffL ^ l2) & l1;
    }

    private long roundH(long l, long l1, long l2)
    {
        return l ^ l1 ^ l2;
    }

    /**
     * Returns l1 XOR (l OR NOT l2).
     */
    private long roundI(long l, long l1, long l2)
    {
        return (0xffffffffffffffffL ^ l2 | l) ^ l1;
    }

    /**
     * One step: adds the round value of the other three words, message word l4 and constant l6 to
     * l, rotates its low 32 bits left by l5, then adds l1. The two shifted int parts hold disjoint
     * bits, so adding them equals OR-ing them.
     */
    private long stepF(long l, long l1, long l2, long l3, long l4, long l5, long l6)
    {
        l += roundF(l1, l2, l3) + l4 + l6;
        l = ((int)l >>> (int)(32L - l5)) + (int)(l << l5);
        l += l1;
        return l;
    }

    private long stepG(long l, long l1, long l2, long l3, long l4, long l5, long l6)
    {
        l += roundG(l1, l2, l3) + l4 + l6;
        l = ((int)l >>> (int)(32L - l5)) + (int)(l << l5);
        l += l1;
        return l;
    }

    private long stepH(long l, long l1, long l2, long l3, long l4, long l5, long l6)
    {
        l += roundH(l1, l2, l3) + l4 + l6;
        l = ((int)l >>> (int)(32L - l5)) + (int)(l << l5);
        l += l1;
        return l;
    }

    private long stepI(long l, long l1, long l2, long l3, long l4, long l5, long l6)
    {
        l += roundI(l1, l2, l3) + l4 + l6;
        l = ((int)l >>> (int)(32L - l5)) + (int)(l << l5);
        l += l1;
        return l;
    }

    /**
     * Zeroes the bit count and loads the fixed start words; the L suffix keeps the two values with
     * the top bit set positive, where an int literal would sign-extend.
     */
    private void reset()
    {
        count[0] = 0L;
        count[1] = 0L;

        state[0] = 0x67452301;
        state[1] = 0xefcdab89L;
        state[2] = 0x98badcfeL;
        state[3] = 0x10325476;
    }

    /**
     * Decodes the 64-byte block into 16 little-endian words, runs four rounds of 16 steps with
     * each round reading the words in its own order, and adds the results into state.
     */
    private void processBlock(byte abyte0[])
    {
        long l = state[0];
        long l1 = state[1];
        long l2 = state[2];
        long l3 = state[3];
        long al[] = new long[16];
        decodeBytes(al, abyte0, 64);
        l = stepF(l, l1, l2, l3, al[0], S11, 0xd76aa478L);
        l3 = stepF(l3, l, l1, l2, al[1], S12, 0xe8c7b756L);
        l2 = stepF(l2, l3, l, l1, al[2], S13, 0x242070db);
        l1 = stepF(l1, l2, l3, l, al[3], S14, 0xc1bdceeeL);
        l = stepF(l, l1, l2, l3, al[4], S11, 0xf57c0fafL);
        l3 = stepF(l3, l, l1, l2, al[5], S12, 0x4787c62a);
        l2 = stepF(l2, l3, l, l1, al[6], S13, 0xa8304613L);
        l1 = stepF(l1, l2, l3, l, al[7], S14, 0xfd469501L);
        l = stepF(l, l1, l2, l3, al[8], S11, 0x698098d8);
        l3 = stepF(l3, l, l1, l2, al[9], S12, 0x8b44f7afL);
        l2 = stepF(l2, l3, l, l1, al[10], S13, 0xffff5bb1L);
        l1 = stepF(l1, l2, l3, l, al[11], S14, 0x895cd7beL);
        l = stepF(l, l1, l2, l3, al[12], S11, 0x6b901122);
        l3 = stepF(l3, l, l1, l2, al[13], S12, 0xfd987193L);
        l2 = stepF(l2, l3, l, l1, al[14], S13, 0xa679438eL);
        l1 = stepF(l1, l2, l3, l, al[15], S14, 0x49b40821);
        l = stepG(l, l1, l2, l3, al[1], S21, 0xf61e2562L);
        l3 = stepG(l3, l, l1, l2, al[6], S22, 0xc040b340L);
        l2 = stepG(l2, l3, l, l1, al[11], S23, 0x265e5a51);
        l1 = stepG(l1, l2, l3, l, al[0], S24, 0xe9b6c7aaL);
        l = stepG(l, l1, l2, l3, al[5], S21, 0xd62f105dL);
        l3 = stepG(l3, l, l1, l2, al[10], S22, 0x2441453);
        l2 = stepG(l2, l3, l, l1, al[15], S23, 0xd8a1e681L);
        l1 = stepG(l1, l2, l3, l, al[4], S24, 0xe7d3fbc8L);
        l = stepG(l, l1, l2, l3, al[9], S21, 0x21e1cde6);
        l3 = stepG(l3, l, l1, l2, al[14], S22, 0xc33707d6L);
        l2 = stepG(l2, l3, l, l1, al[3], S23, 0xf4d50d87L);
        l1 = stepG(l1, l2, l3, l, al[8], S24, 0x455a14ed);
        l = stepG(l, l1, l2, l3, al[13], S21, 0xa9e3e905L);
        l3 = stepG(l3, l, l1, l2, al[2], S22, 0xfcefa3f8L);
        l2 = stepG(l2, l3, l, l1, al[7], S23, 0x676f02d9);
        l1 = stepG(l1, l2, l3, l, al[12], S24, 0x8d2a4c8aL);
        l = stepH(l, l1, l2, l3, al[5], S31, 0xfffa3942L);
        l3 = stepH(l3, l, l1, l2, al[8], S32, 0x8771f681L);
        l2 = stepH(l2, l3, l, l1, al[11], S33, 0x6d9d6122);
        l1 = stepH(l1, l2, l3, l, al[14], S34, 0xfde5380cL);
        l = stepH(l, l1, l2, l3, al[1], S31, 0xa4beea44L);
        l3 = stepH(l3, l, l1, l2, al[4], S32, 0x4bdecfa9);
        l2 = stepH(l2, l3, l, l1, al[7], S33, 0xf6bb4b60L);
        l1 = stepH(l1, l2, l3, l, al[10], S34, 0xbebfbc70L);
        l = stepH(l, l1, l2, l3, al[13], S31, 0x289b7ec6);
        l3 = stepH(l3, l, l1, l2, al[0], S32, 0xeaa127faL);
        l2 = stepH(l2, l3, l, l1, al[3], S33, 0xd4ef3085L);
        l1 = stepH(l1, l2, l3, l, al[6], S34, 0x4881d05);
        l = stepH(l, l1, l2, l3, al[9], S31, 0xd9d4d039L);
        l3 = stepH(l3, l, l1, l2, al[12], S32, 0xe6db99e5L);
        l2 = stepH(l2, l3, l, l1, al[15], S33, 0x1fa27cf8);
        l1 = stepH(l1, l2, l3, l, al[2], S34, 0xc4ac5665L);
        l = stepI(l, l1, l2, l3, al[0], S41, 0xf4292244L);
        l3 = stepI(l3, l, l1, l2, al[7], S42, 0x432aff97);
        l2 = stepI(l2, l3, l, l1, al[14], S43, 0xab9423a7L);
        l1 = stepI(l1, l2, l3, l, al[5], S44, 0xfc93a039L);
        l = stepI(l, l1, l2, l3, al[12], S41, 0x655b59c3);
        l3 = stepI(l3, l, l1, l2, al[3], S42, 0x8f0ccc92L);
        l2 = stepI(l2, l3, l, l1, al[10], S43, 0xffeff47dL);
        l1 = stepI(l1, l2, l3, l, al[1], S44, 0x85845dd1L);
        l = stepI(l, l1, l2, l3, al[8], S41, 0x6fa87e4f);
        l3 = stepI(l3, l, l1, l2, al[15], S42, 0xfe2ce6e0L);
        l2 = stepI(l2, l3, l, l1, al[6], S43, 0xa3014314L);
        l1 = stepI(l1, l2, l3, l, al[13], S44, 0x4e0811a1);
        l = stepI(l, l1, l2, l3, al[4], S41, 0xf7537e82L);
        l3 = stepI(l3, l, l1, l2, al[11], S42, 0xbd3af235L);
        l2 = stepI(l2, l3, l, l1, al[2], S43, 0x2ad7d2bb);
        l1 = stepI(l1, l2, l3, l, al[9], S44, 0xeb86d391L);
        state[0] += l;
        state[1] += l1;
        state[2] += l2;
        state[3] += l3;
    }

    /**
     * Adds i bytes of abyte0; j is buffer's fill before the call. If the input reaches the block
     * end, buffer is completed and hashed, whole blocks after it are hashed from a scratch array,
     * and the rest goes to buffer at 0. Example: 100 bytes into an empty hasher give j 0 and k 64,
     * one block hashed from buffer, no loop pass since 127 is not below 100, and 36 bytes kept.
     */
    private void update(byte abyte0[], int i)
    {
        byte abyte1[] = new byte[64];
        int j = (int)(count[0] >>> 3) & 0x3f;
        count[0] += i << 3;
        if (count[0] < i << 3)
            count[1]++;
        count[1] += i >>> 29;
        int k = 64 - j;
        int l = 0;
        if (i >= k)
        {
            copyBytes(buffer, abyte0, j, 0, k);
            processBlock(buffer);
            for (l = k; l + 63 < i; l += 64)
            {
                copyBytes(abyte1, abyte0, 0, l, 64);
                processBlock(abyte1);
            }

            j = 0;
        }
        copyBytes(buffer, abyte0, j, l, i - l);
    }

    /**
     * Copies k bytes from abyte1 at j into abyte0 at i, with no bounds checks of its own.
     */
    private void copyBytes(byte abyte0[], byte abyte1[], int i, int j, int k)
    {
        for (int l = 0; l < k; l++)
            abyte0[i + l] = abyte1[j + l];
    }

    /**
     * Writes the low 32 bits of each word low byte first, filling i bytes from i/4 words.
     */
    private void encodeLongs(byte abyte0[], long al[], int i)
    {
        int j = 0;
        for (int k = 0; k < i; k += 4)
        {
            abyte0[k] = (byte)(int)(al[j] & 255L);
            abyte0[k + 1] = (byte)(int)(al[j] >>> 8 & 255L);
            abyte0[k + 2] = (byte)(int)(al[j] >>> 16 & 255L);
            abyte0[k + 3] = (byte)(int)(al[j] >>> 24 & 255L);
            j++;
        }

    }

    private void decodeBytes(long al[], byte abyte0[], int i)
    {
        int j = 0;
        for (int k = 0; k < i; k += 4)
        {
            al[j] = unsignedByte(abyte0[k]) | unsignedByte(abyte0[k + 1]) << 8 | unsignedByte(abyte0[k + 2]) << 16 | unsignedByte(abyte0[k + 3]) << 24;
            j++;
        }

    }

    /**
     * A null array throws NullPointerException at abyte0.length; the returned array is this
     * hasher's own digestBytes.
     */
    public static byte[] digest(byte abyte0[])
    {
        MD5Hasher md5 = new MD5Hasher();
        md5.reset();
        md5.update(abyte0, abyte0.length);
        md5.finish();
        return md5.digestBytes;
    }

    /**
     * Length bytes are encoded before padding, since each update below also adds to count. The pad
     * brings the fill to 56 so the 8 length bytes end a block: a fill of 36 takes 20 pad bytes, a
     * fill of 60 takes 60, crossing into a second block.
     */
    private void finish()
    {
        byte abyte0[] = new byte[8];
        encodeLongs(abyte0, count, 8);
        int i = (int)(count[0] >>> 3) & 0x3f;
        int j = i >= 56 ? 120 - i : 56 - i;
        update(PADDING, j);
        update(abyte0, 8);
        encodeLongs(digestBytes, state, 16);
    }
}

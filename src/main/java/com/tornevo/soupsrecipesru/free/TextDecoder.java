package com.tornevo.soupsrecipesru.free;

import java.io.UnsupportedEncodingException;

public class TextDecoder
{
    // 1024 mask bytes applied in the final XOR pass
    byte[] xorMask = new byte[1024];

    // 1024 block positions used to undo the per-block shuffle
    int[] permutation = new int[1024];

    // 1024 key bytes applied in the first XOR pass
    byte[] xorKey = new byte[1024];

    /**
     * Decrypts in place, so the caller's array is overwritten.
     */
    public String decode(byte[] data) {
        int size = data.length;

        // first XOR pass, key index cycles through 0..1023
        for (int p = 1; p <= size; p++) {
            // Index is p mod 1024 with p from 1, so byte 0 uses xorKey[1] and byte 1023 uses
            // xorKey[0].
            int z = p;
            while (z >= 1024) {
                z -= 1024;
            }
            data[p - 1] = (byte) (data[p - 1] ^ xorKey[z]);
        }
        int[] perm = new int[1024];
        int blockLength;
        // undo the shuffle inside each 1024-byte block
        for (int blockStart = 0; blockStart < size; blockStart += 1024) {
            blockLength = size - blockStart;
            if (blockLength > 1024) {
                blockLength = 1024;
            }
            int h = 0;
            // Keeping only positions below blockLength, in table order, fits the table to a short
            // last block; this needs permutation to hold each 0..1023 once.
            for (int i = 0; i <= 1023; i++) {
                if (permutation[i] < blockLength) {
                    perm[h] = permutation[i];
                    h++;
                }
            }
            // Swaps run from the last position down.
            while ((--blockLength) >= 0) {
                byte b = data[blockLength + blockStart];
                data[blockLength + blockStart] = data[perm[blockLength] + blockStart];
                data[perm[blockLength] + blockStart] = b;
            }
        }

        // second XOR pass
        for (int p = 1; p <= size; p++) {
            int z = p;
            while (z >= 1024) {
                z -= 1024;
            }
            data[p - 1] = (byte) (data[p - 1] ^ xorMask[z]);
        }
        // every block carries 24 trailing padding bytes that are dropped
        int textSize = size - (24 + (size - 1) / 1024 * 24);
        byte[] text = new byte[textSize];
        int k = 0;
        for (int pos = 0; pos < size; pos++) {
            int block = pos / 1024 * 1024;
            blockLength = size - block;
            if (blockLength > 1024) {
                blockLength = 1024;
            }
            if (pos < (block + blockLength - 24)) {
                text[k] = data[pos];
                k = k + 1;
            }
        }
        // Returned only if UTF-8 is unsupported.
        String result = "error while decoding";
        try {
            result = new String(text, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {}
        return result;
    }
}

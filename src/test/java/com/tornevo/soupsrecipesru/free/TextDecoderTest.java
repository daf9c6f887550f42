/*
 * Checks that TextDecoder.decode undoes a local encoder that packs UTF-8 text into padded
 * 1024-byte blocks, masks it, shuffles each block and masks again with the decoder's tables.
 */
package com.tornevo.soupsrecipesru.free;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class TextDecoderTest
{
    @Test
    public void decodeGivesTheEncodedTextBack() {
        TextDecoder decoder = new TextDecoder();
        // made-up tables; the permutation is a real shuffle of 0..1023
        for (int i = 0; i < 1024; i++) {
            decoder.xorKey[i] = (byte) (i * 31 + 7);
            decoder.xorMask[i] = (byte) (i * 17 + 101);
            // Since 389 is odd, and so coprime to 1024, each index appears exactly once.
            decoder.permutation[i] = (i * 389 + 5) % 1024;
        }
        // 2100 bytes: two full blocks and a short last block
        String soup = "Щи да каша — пища наша. ".repeat(50);
        // 1000 bytes: one full block
        String one = "Borscht, shchi, solyanka. ".repeat(40).substring(0, 1000);
        for (String text : new String[] {soup, one}) {
            assertEquals(text, decoder.decode(encode(decoder, text)));
        }
    }

    // inverts decode: pad, XOR with xorMask, shuffle each block, XOR with xorKey
    private static byte[] encode(TextDecoder decoder, String text) {
        byte[] t = text.getBytes(StandardCharsets.UTF_8);
        // Each started 1000-byte chunk gains 24 padding bytes, so 2100 bytes give 3 chunks and
        // 2172 bytes.
        byte[] b = new byte[t.length + (t.length + 999) / 1000 * 24];
        for (int i = 0; i < t.length; i++) {
            // Byte i lands in block i / 1000, which leaves zero padding at the end of each block.
            b[i + i / 1000 * 24] = t[i];
        }
        for (int p = 1; p <= b.length; p++) {
            // Positions count from one, so index 1023 uses xorMask[0].
            b[p - 1] ^= decoder.xorMask[p % 1024];
        }
        for (int blockStart = 0; blockStart < b.length; blockStart += 1024) {
            // For 2172 bytes the blocks are 1024, 1024 and 124 long.
            int blockLength = Math.min(1024, b.length - blockStart);
            int[] perm = new int[blockLength];
            int h = 0;
            for (int v : decoder.permutation) {
                // Keeping the values below blockLength, in table order, gives a shuffle of
                // 0..blockLength-1 for the short last block.
                if (v < blockLength) {
                    perm[h++] = v;
                }
            }
            for (int i = 0; i < blockLength; i++) {
                byte x = b[i + blockStart];
                b[i + blockStart] = b[perm[i] + blockStart];
                b[perm[i] + blockStart] = x;
            }
        }
        for (int p = 1; p <= b.length; p++) {
            b[p - 1] ^= decoder.xorKey[p % 1024];
        }
        return b;
    }
}

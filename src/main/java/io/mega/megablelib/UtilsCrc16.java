/*
 * Computes a 16-bit CRC with polynomial 0x1021 and a zero starting remainder, feeding each byte
 * most significant bit first.
 */
package io.mega.megablelib;

public class UtilsCrc16 {
    public static int computeCrc16(byte[] bytes){
        final int polynomial = 0x1021;
        int remainder = 0x0000;

        for (byte b : bytes) {
            for (int i = 0; i < 8; i++) {
                int bit = (b >> (7 - i) & 1) == 1 ? 1 : 0;
                int c15 = (remainder >> 15 & 1) == 1 ? 1 : 0;
                remainder <<= 1;
                if ((bit ^ c15) != 0) {
                    remainder ^= polynomial;
                }
            }
        }
        // The mask drops bits shifted past bit 15.
        remainder &= 0xFFFF;

        return remainder;
    }
}

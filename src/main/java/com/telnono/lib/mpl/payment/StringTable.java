/*
 * Builds fourteen string fields, each decoded by XOR from a slice of a shared char table that a
 * static initializer loads along with a long key. The static block runs before any instance
 * exists, so decodeString always sees both values set.
 */
package com.telnono.lib.mpl.payment;

import java.nio.ByteBuffer;

public final class StringTable {
    /**
     * Each field passes a length, a char mask and a start offset, and each offset equals the
     * previous offset plus its length, such as 0+33=33. The last field ends at 678+4=682, the
     * table size.
     */
    private String token1 = decodeString(33, (char) 5060, 0).intern();
    private String token2 = decodeString(43, (char) 0, 33).intern();
    private String token3 = decodeString(45, (char) 34544, 76).intern();
    private String token4 = decodeString(39, (char) 0, 121).intern();
    private String token5 = decodeString(41, (char) 0, 160).intern();
    private String token6 = decodeString(48, (char) 65198, 201).intern();
    private String token7 = decodeString(39, (char) 0, 249).intern();
    private String token8 = decodeString(38, (char) 40044, 288).intern();
    private String token9 = decodeString(41, (char) 29173, 326).intern();
    private String token10 = decodeString(34, (char) 61633, 367).intern();
    private String token11 = decodeString(50, (char) 0, 401).intern();
    private String token12 = decodeString(55, (char) 28887, 451).intern();
    private String token13 = decodeString(172, (char) 0, 506).intern();
    private String token14 = decodeString(4, (char) 56920, 678).intern();

    // ************************************************************** 字符集 ***************************************************************

    private static char[] decodeTable;
    private static long decodeKey;


    static {
        try {
            final String content = "";

            char[] _data = new char[682];
            // ISO-8859-1 maps each char to one byte. The bytes are then read as big-endian 16-bit
            // chars.
            ByteBuffer.wrap(content.getBytes("ISO-8859-1")).asCharBuffer().get(_data, 0, 682);

            decodeTable = _data;
            decodeKey = 514468124885277942L;
        } catch (Throwable ex) {
            // rethrow lets checked exceptions escape without a throws clause.
            throw rethrow(ex);
        }
    }

    // XOR-decodes `length` chars of the table starting at `decodeBase`
    @SuppressWarnings("Duplicates") 
    private static String decodeString(int length, char start, int decodeBase) {
        char[] data = new char[length];
        for (int i = 0; i < length; i++) {
            // The XOR result is narrowed to char, keeping its low 16 bits.
            data[i] = (char) (decodeTable[decodeBase + i] ^ ((long)i * decodeKey) ^ start);
        }
        return new String(data);
    }
    
    /**
     * Because T is erased, the cast does nothing and ex is thrown unchanged.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable ex) throws T {
        throw (T) ex;
    }
}

package com.crypto.stream;

/**
 * Stand-in for the outside string hider's key scheduler that PaymentService.decodeString calls.
 * It only lets the library compile and changes nothing: the strings it would reveal are empty in
 * this library, so PaymentService's requests have no address to go to.
 */
public final class KeyScheduler {
    private KeyScheduler() {
    }

    public static void advance(char[] key, char[] counter, int index) {
    }
}

package com.telnono.lib.mpl.data.model;

/**
 * A transaction as the callback interfaces name it; none of them is called, so it holds nothing.
 */
public final class TransactionInfo {
}

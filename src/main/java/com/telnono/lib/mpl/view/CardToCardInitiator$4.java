package com.telnono.lib.mpl.view;

import android.content.DialogInterface;
import android.content.Intent;

import com.telnono.lib.mpl.payment.PaymentManager;

/**
 * Cancel-button listener. It is also a CharSequence so it can be put into the result intent as an
 * extra.
 */
final class CardToCardInitiator$4 implements
		android.content.DialogInterface.OnClickListener, CharSequence {
	private CardToCardInitiator initiator;

	 CardToCardInitiator$4(CardToCardInitiator initiator) {
		this.initiator = initiator;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		PaymentManager.getInstance(CardToCardInitiator.context).cancel();
		Intent data = new Intent();
		// errorType 201 with state 2 marks a cancel during the connection wait.
		data.putExtra("errorType", 201);
		data.putExtra("OrderID", CardToCardInitiator.orderId);
		data.putExtra("state", 2);
		initiator.setResult(3, data);
		data.putExtra("uniqueId", this);
		initiator.finish();
	}

	@Override
	public final int length() {
		return 0;
	}

	@Override
	public final char charAt(int index) {
		return '\0';
	}

	@Override
	public final CharSequence subSequence(int start, int end) {
		return null;
	}
}

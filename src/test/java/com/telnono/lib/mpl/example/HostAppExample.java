package com.telnono.lib.mpl.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.AutoCompleteTextView;

import androidx.viewpager.widget.ViewPager;

import com.telnono.lib.mpl.R;
import com.telnono.lib.mpl.view.CardToCardDialog;
import com.telnono.lib.mpl.view.CardToCardInitiator;
import com.telnono.lib.mpl.view.customView.KeyboardView;

import gateway.CardGateway;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A host app's part: start the payment for a result and read what comes back. Under Robolectric
 * the example also plays the user's part on the payment dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {

    public static class HostActivity extends Activity {
        static final int PAY = 7;

        void startPayment() {
            Intent intent = new Intent(this, CardToCardInitiator.class)
                    .putExtra("Token", "TOKEN-1")
                    .putExtra("OrderID", 1001)
                    .putExtra("destinationCard", "6104337654324321")
                    .putExtra("amount", 250000);
            startActivityForResult(intent, PAY);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != PAY)
                return;
            if (resultCode == 1)
                System.out.println("status " + data.getIntExtra("status", -1) + ", tracking code " + data.getStringExtra("enData") + ": " + data.getStringExtra("message"));
            else if (resultCode == 2)
                System.out.println("the user left the payment");
            else
                System.out.println("the payment did not start, errorType " + data.getIntExtra("errorType", 0));
        }
    }

    @Test
    public void payFromAHostApp() throws Exception {
        CardGateway.start(8765);
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        host.startPayment();

        // what the system does: start the library's activity with the host's intent
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        CardToCardInitiator payment = Robolectric.buildActivity(CardToCardInitiator.class, started).setup().get();

        // the user's part: first saved card, inquiry, PIN2 and CVV2, pay, leave the receipt
        CardToCardDialog dialog = (CardToCardDialog) waitFor(() -> ShadowDialog.getLatestDialog() instanceof CardToCardDialog ? ShadowDialog.getLatestDialog() : null);
        ((AutoCompleteTextView) dialog.findViewById(R.id.c1_pan)).getOnItemClickListener().onItemClick(null, null, 0, 0);
        dialog.findViewById(R.id.InquiryBtn).performClick();
        ViewPager pages = dialog.findViewById(R.id.view_pager);
        waitFor(() -> pages.getCurrentItem() == 1 ? true : null);
        dialog.findViewById(R.id.CTCPayBtn).performClick();
        KeyboardView keyboard = dialog.findViewById(R.id.PassKey);
        keyboard.pinInput.setText("1234");
        keyboard.cvvInput.setText("123");
        dialog.findViewById(R.id.Paybutton).performClick();
        waitFor(() -> pages.getCurrentItem() == 3 ? true : null);
        dialog.findViewById(R.id.extbtt).performClick();

        // what the system does: hand the result back to the host
        shadowOf(host).receiveResult(started, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
    }

    private static Object waitFor(java.util.function.Supplier<Object> found) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (found.get() != null)
                return found.get();
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}

package com.telnono.lib.mpl;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.telnono.lib.mpl.view.CardToCardDialog;
import com.telnono.lib.mpl.view.CardToCardInitiator;
import com.telnono.lib.mpl.view.customView.KeyboardView;

import gateway.CardGateway;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the tests share: the stand-in gateway on this machine, a host app's start of the payment,
 * and the user's steps on the payment dialog.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PaymentFlow {
    protected CardToCardInitiator activity;
    protected CardToCardDialog dialog;

    @Before
    public void startGateway() throws Exception {
        CardGateway.start(8765);
        // the dialog keeps these in statics, which outlive one payment
        CardToCardDialog.sourceCardChosen = false;
        CardToCardDialog.destCardChosen = false;
    }

    protected static Intent payment(String token) {
        return new Intent(RuntimeEnvironment.getApplication(), CardToCardInitiator.class)
                .putExtra("Token", token).putExtra("OrderID", 42);
    }

    protected CardToCardInitiator launch(Intent intent) {
        activity = Robolectric.buildActivity(CardToCardInitiator.class, intent).setup().get();
        return activity;
    }

    protected CardToCardDialog open(Intent intent) throws InterruptedException {
        launch(intent);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CardToCardDialog);
        dialog = (CardToCardDialog) ShadowDialog.getLatestDialog();
        return dialog;
    }

    /** Runs the main looper, where Volley answers, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected <T extends View> T view(int id) {
        return dialog.findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected int page() {
        return ((ViewPager) view(R.id.view_pager)).getCurrentItem();
    }

    protected KeyboardView keyboard() {
        return view(R.id.PassKey);
    }

    /** Picks a row of a saved-card dropdown, as a tap on it does. */
    protected void choose(int inputId, int position) {
        ((AutoCompleteTextView) view(inputId)).getOnItemClickListener().onItemClick(null, null, position, position);
    }

    protected void typeCards(String source, String dest) {
        ((TextView) view(R.id.c1_pan)).setText(source);
        ((TextView) view(R.id.c2_pan)).setText(dest);
    }

    protected void inquire(String amount) {
        ((TextView) view(R.id.amount_ctc)).setText(amount);
        view(R.id.InquiryBtn).performClick();
    }

    /** Saved source card `source`, the saved destination card, 1,500,000 rials: up to the preview. */
    protected void toPreviewPage(int source) throws InterruptedException {
        open(payment("TOKEN-1"));
        choose(R.id.c1_pan, source);
        choose(R.id.c2_pan, 0);
        inquire("1500000");
        waitFor(() -> page() == 1);
    }

    protected void toCardPage(int source) throws InterruptedException {
        toPreviewPage(source);
        view(R.id.CTCPayBtn).performClick();
    }

    protected void pay(String pin2, String cvv2) throws InterruptedException {
        keyboard().pinInput.setText(pin2);
        keyboard().cvvInput.setText(cvv2);
        view(R.id.Paybutton).performClick();
        waitFor(() -> page() == 3);
    }

    /** The page of the pager that holds the view with this id. */
    protected View pageOf(int id) {
        View view = view(id);
        while (!(view.getParent() instanceof ViewPager)) {
            view = (View) view.getParent();
        }
        return view;
    }
}

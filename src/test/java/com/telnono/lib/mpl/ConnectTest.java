/*
 * Drives the start step end to end against a local gateway. It checks the dialog the answer opens,
 * how launch extras are validated, the result the activity finishes with on a refused token or a
 * cancel, and the rooted-device warning. It relies on PaymentFlow for launch, open, view, text,
 * waitFor and the activity and dialog fields.
 */
package com.telnono.lib.mpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.telnono.lib.mpl.view.CardToCardDialog;

import java.net.Socket;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

public class ConnectTest extends PaymentFlow {

    @Test
    public void theGatewaysAnswerOpensTheDialogWithTheSavedCardsAndBanner() throws Exception {
        open(payment("TOKEN-1"));
        // The gateway's answer holds two saved source cards and one destination card, and each
        // shows up as an adapter row.
        assertEquals(2, ((AutoCompleteTextView) view(R.id.c1_pan)).getAdapter().getCount());
        assertEquals(1, ((AutoCompleteTextView) view(R.id.c2_pan)).getAdapter().getCount());
        RecyclerView banks = view(R.id.recycler_view_ctc_banks);
        assertTrue(banks.getChildCount() > 0);
        assertEquals(R.drawable.bank_meli_iran_pec, shadowOf(((ImageView) banks.getChildAt(0)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aDismissedDialogStopsScrollingTheBanks() throws Exception {
        open(payment("TOKEN-1"));
        dialog.dismiss();
        // After dismissal, five seconds of idling must leave no task queued on the main looper,
        // such as a next banner scroll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void extrasThatPassTheChecksFillAndLockTheirFields() throws Exception {
        // A 16-digit card and an amount of 10000 pass: the card appears in dashed groups of four
        // and the amount with a comma, both fields are locked, and the logo comes from the prefix.
        open(payment("TOKEN-1").putExtra("destinationCard", "6104337654324321").putExtra("amount", 10000));
        EditText dest = view(R.id.c2_pan), amount = view(R.id.amount_ctc);
        assertEquals("6104-3376-5432-4321", dest.getText().toString());
        assertFalse(dest.isEnabled());
        assertEquals(R.drawable.bank_mellat_pec, shadowOf(((ImageView) view(R.id.bank_pic_dest)).getDrawable()).getCreatedFromResId());
        assertEquals("10,000", amount.getText().toString());
        assertFalse(amount.isEnabled());
    }

    @Test
    public void extrasThatFailTheChecksAreDropped() throws Exception {
        // A 14-digit card and 9999 fail together, leaving both fields empty and editable; the
        // second launch shows that 16 characters with letters also fail.
        open(payment("TOKEN-1").putExtra("destinationCard", "61043376543243").putExtra("amount", 9999));
        assertEquals("", text(R.id.c2_pan));
        assertTrue(view(R.id.c2_pan).isEnabled());
        assertEquals("", text(R.id.amount_ctc));
        assertTrue(view(R.id.amount_ctc).isEnabled());

        open(payment("TOKEN-1").putExtra("destinationCard", "61043376543243ab"));
        assertEquals("", text(R.id.c2_pan));
    }

    @Test
    public void aRefusedTokenEndsWithResult3AndTheGatewaysStatus() throws Exception {
        // The gateway refuses this token, so the activity is expected to finish on its own instead
        // of opening the dialog.
        launch(payment("UNKNOWN"));
        waitFor(() -> activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(3, shadowOf(activity).getResultCode());
        assertEquals(1, result.getIntExtra("errorType", 0));
        assertEquals(42, result.getIntExtra("OrderID", 0));
    }

    @Test
    public void cancelWhileConnectingEndsWithResult3AndDropsTheRequest() throws Exception {
        // the gateway answers one request at a time: one whose body never comes keeps it busy
        try (Socket stall = new Socket("127.0.0.1", 8765)) {
            // Content-Length promises nine bytes that are never sent, so the gateway stays on this
            // request for as long as the try block holds the socket open.
            stall.getOutputStream().write("POST /start HTTP/1.1\r\nHost: x\r\nContent-Length: 9\r\n\r\n".getBytes("US-ASCII"));
            launch(payment("TOKEN-1"));
            activity.progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            waitFor(() -> activity.isFinishing());
        }
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(3, shadowOf(activity).getResultCode());
        assertEquals(201, result.getIntExtra("errorType", 0));
        assertEquals(2, result.getIntExtra("state", 0));
        // Closing the socket frees the gateway to answer the start request. The pause and the
        // extra waitFor give that answer time to arrive, and it must not open the card dialog.
        Thread.sleep(500);
        waitFor(() -> true);
        assertFalse(ShadowDialog.getLatestDialog() instanceof CardToCardDialog);
    }

    @Test
    public void onARootedDeviceContinueOpensTheDialogAndIsRemembered() throws Exception {
        // The test-keys tag alone makes isRooted return true, so no su file is needed.
        ShadowBuild.setTags("test-keys");
        launch(payment("TOKEN-1"));
        waitFor(() -> rootWarning() != null);
        AlertDialog warning = rootWarning();
        assertEquals(activity.getString(R.string.rooted), shadowOf(warning).getMessage().toString());
        // The negative button is the continue choice. It stores rooted as yes, so the second open
        // below skips the warning.
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CardToCardDialog);
        assertEquals("yes", activity.getSharedPreferences("pec.root.satate", Context.MODE_PRIVATE).getString("rooted", "no"));

        // Clearing the shadow dialogs makes a null rootWarning below mean that no warning was
        // shown on this second open.
        ShadowAlertDialog.reset();
        open(payment("TOKEN-1"));
        assertEquals(null, rootWarning());
    }

    @Test
    public void onARootedDeviceCancelEndsWithResult3() throws Exception {
        ShadowBuild.setTags("test-keys");
        launch(payment("TOKEN-1"));
        waitFor(() -> rootWarning() != null);
        // In this test the positive button is the cancel choice, the opposite of the one pressed
        // above.
        rootWarning().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.isFinishing());
        assertEquals(3, shadowOf(activity).getResultCode());
        assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra("errorType", -1));
        assertFalse(ShadowDialog.getLatestDialog() instanceof CardToCardDialog);
    }

    private static AlertDialog rootWarning() {
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog is an AlertDialog, so the connecting progress would otherwise be mistaken
        // for the warning.
        return latest instanceof ProgressDialog ? null : latest;
    }
}

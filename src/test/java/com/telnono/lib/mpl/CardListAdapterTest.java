/*
 * Checks the saved-card rows of the destination field: what a row shows, that delete asks for
 * confirmation naming the card, and that a recycled row shows and deletes its new card. It relies
 * on the PaymentFlow base to open the flow with a token and to find views.
 */
package com.telnono.lib.mpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.telnono.lib.mpl.data.model.CardInfo;
import com.telnono.lib.mpl.view.adapter.CardListAdapter;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class CardListAdapterTest extends PaymentFlow {

    @Test
    public void aRowShowsTheCardAndItsDeleteAsksToConfirmNamingIt() throws Exception {
        open(payment("TOKEN-1"));
        ListAdapter saved = ((AutoCompleteTextView) view(R.id.c2_pan)).getAdapter();
        // The gateway's answer holds one saved destination card, so row 0 is the only row; the
        // test checks its masked label and the logo picked from its prefix.
        View row = saved.getView(0, null, new LinearLayout(activity));
        assertEquals("6104-33**-****-4321", ((TextView) row.findViewById(R.id.crd_no)).getText().toString());
        assertEquals(R.drawable.bank_mellat_pec, shadowOf(((ImageView) row.findViewById(R.id.bank_logo)).getDrawable()).getCreatedFromResId());

        row.findViewById(R.id.delete_card_btn).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().endsWith("\n\n6104-33**-****-4321"));

        // continue hands the card to PaymentService, which can't be created with its hidden strings empty
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        try {
            // Running the queued main-thread work is what makes the continue click take effect,
            // and the LinkageError it throws is the expected outcome.
            shadowOf(Looper.getMainLooper()).idle();
            fail("PaymentService was created");
        } catch (LinkageError expected) {
        }
    }

    @Test
    public void aRecycledRowOfAnUnknownBanksCardShowsNoLogoAndDeletesThatCard() throws Exception {
        open(payment("TOKEN-1"));
        List<CardInfo> cards = Arrays.asList(
                new CardInfo(new JSONObject().put("Number", "6037991234561234").put("Label", "6037-99**-****-1234")),
                new CardInfo(new JSONObject().put("Number", "1111221234563333").put("Label", "1111-22**-****-3333")));
        // A null listener is enough, since no delete is confirmed in this test.
        CardListAdapter adapter = new CardListAdapter(activity, R.layout.dropdown_item, cards, "TOKEN-1", null);
        View row = adapter.getView(0, null, new LinearLayout(activity));
        // Binding card 1 into the row made for card 0 checks that recycling clears the old logo
        // and moves the delete target to the new card.
        adapter.getView(1, row, new LinearLayout(activity));
        assertNull(((ImageView) row.findViewById(R.id.bank_logo)).getDrawable());
        row.findViewById(R.id.delete_card_btn).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("\n\n1111-22**-****-3333"));
    }
}

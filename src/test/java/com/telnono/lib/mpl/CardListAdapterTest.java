package com.telnono.lib.mpl;

import static org.junit.Assert.assertEquals;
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

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class CardListAdapterTest extends PaymentFlow {

    @Test
    public void aRowShowsTheCardAndItsDeleteAsksToConfirmNamingIt() throws Exception {
        open(payment("TOKEN-1"));
        ListAdapter saved = ((AutoCompleteTextView) view(R.id.c2_pan)).getAdapter();
        View row = saved.getView(0, null, new LinearLayout(activity));
        assertEquals("6104-33**-****-4321", ((TextView) row.findViewById(R.id.crd_no)).getText().toString());
        assertEquals(R.drawable.bank_mellat_pec, shadowOf(((ImageView) row.findViewById(R.id.bank_logo)).getDrawable()).getCreatedFromResId());

        row.findViewById(R.id.delete_card_btn).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().endsWith("\n\n6104-33**-****-4321"));

        // continue hands the card to PaymentService, which can't be created with its hidden strings empty
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        try {
            shadowOf(Looper.getMainLooper()).idle();
            fail("PaymentService was created");
        } catch (LinkageError expected) {
        }
    }
}

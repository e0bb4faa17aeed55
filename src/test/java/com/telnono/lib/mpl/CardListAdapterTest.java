package com.telnono.lib.mpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message.endsWith("\n\n6104-33**-****-4321"));
    }
}

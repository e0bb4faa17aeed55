package com.telnono.lib.mpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PaymentPageTest extends PaymentFlow {

    private int logo(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void typedCardNumbersAreGroupedInFoursAndShowTheirBank() throws Exception {
        open(payment("TOKEN-1"));
        EditText source = view(R.id.c1_pan);
        source.setText("6037991234561234");
        assertEquals("6037-9912-3456-1234", source.getText().toString());
        assertEquals(View.VISIBLE, view(R.id.bank_pic_source).getVisibility());
        assertEquals(R.drawable.bank_meli_iran_pec, logo(R.id.bank_pic_source));
        assertEquals(View.GONE, view(R.id.bad_bank_warning).getVisibility());
        EditText dest = view(R.id.c2_pan);
        dest.setText("6104337654324321");
        assertEquals("6104-3376-5432-4321", dest.getText().toString());

        source.setText("123456789");
        assertEquals("1234-5678-9", source.getText().toString());
        assertEquals(View.VISIBLE, view(R.id.bad_bank_warning).getVisibility());
        assertEquals(R.drawable.default_bank_pec, logo(R.id.bank_pic_source));

        source.setText("123");
        assertEquals(View.GONE, view(R.id.bad_bank_warning).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.bank_pic_source).getVisibility());
    }

    @Test
    public void theAmountIsGroupedInThrees() throws Exception {
        open(payment("TOKEN-1"));
        ((EditText) view(R.id.amount_ctc)).setText("1234567");
        assertEquals("1,234,567", text(R.id.amount_ctc));
    }

    @Test
    public void theInquiryChecksItsFieldsAndTheLimitsOfTheSourceCard() throws Exception {
        open(payment("TOKEN-1"));
        inquire("1500000");
        assertEquals("لطفا اطلاعات را کامل وارد کنید", ShadowToast.getTextOfLatestToast());

        typeCards("6219861111112222", "6104337654324321");
        inquire("123456789");
        assertEquals("لطفا مبلغ وارد شده را تصحیح کنید", ShadowToast.getTextOfLatestToast());
        // 621986 takes 50,000 to 5,000,000
        inquire("20000");
        assertEquals("مبلغ وارد شده کمتر از حد مجاز است", ShadowToast.getTextOfLatestToast());
        inquire("6000000");
        assertEquals("مبلغ وارد شده بیش از حد مجاز است", ShadowToast.getTextOfLatestToast());
        // a prefix the gateway does not list falls back to 10,000 .. 30,000,000
        ((EditText) view(R.id.c1_pan)).setText("1234561234561234");
        inquire("30000001");
        assertEquals("مبلغ وارد شده بیش از حد مجاز است", ShadowToast.getTextOfLatestToast());
        assertEquals(0, page());
    }

    @Test
    public void aGoodInquiryFillsThePreviewPage() throws Exception {
        open(payment("TOKEN-1"));
        typeCards("6037991234561234", "6104337654324321");
        inquire("1500000");
        assertEquals("شکیبا باشید", text(R.id.InquiryBtn));
        waitFor(() -> page() == 1);
        assertEquals("6104-3376-5432-4321", text(R.id.destPanCTC_2));
        assertEquals("ملت", text(R.id.destBankCTC));
        assertEquals("مریم احمدی", text(R.id.destNameCTC));
        assertEquals("1,500,000", text(R.id.amountCTC));
        assertEquals(View.VISIBLE, view(R.id.ctc_backBtn).getVisibility());
        assertEquals("استعلام", text(R.id.InquiryBtn));
    }

    @Test
    public void anUnknownDestinationCardShowsTheGatewaysMessage() throws Exception {
        open(payment("TOKEN-1"));
        typeCards("6037991234561234", "6104330000000000");
        inquire("1500000");
        waitFor(() -> view(R.id.InquiryBtn).isEnabled());
        assertEquals("کارت مقصد یافت نشد", ShadowToast.getTextOfLatestToast());
        assertEquals(0, page());
        assertTrue(view(R.id.c2_pan).isEnabled());
    }

    @Test
    public void aSavedCardBringsItsLogoLimitsAndExpiry() throws Exception {
        open(payment("TOKEN-1"));
        choose(R.id.c1_pan, 1);
        assertEquals("6219-86**-****-2222", text(R.id.c1_pan));
        assertEquals(R.drawable.bank_saman_pec, logo(R.id.bank_pic_source));
        choose(R.id.c2_pan, 0);
        assertEquals(R.drawable.bank_mellat_pec, logo(R.id.bank_pic_dest));
        inquire("6000000");
        assertEquals("مبلغ وارد شده بیش از حد مجاز است", ShadowToast.getTextOfLatestToast());

        inquire("1000000");
        waitFor(() -> page() == 1);
        view(R.id.CTCPayBtn).performClick();
        assertEquals("09", keyboard().expireMonthInput.getText().toString());
        assertEquals("03", keyboard().expireYearInput.getText().toString());
        assertEquals("6219-86**-****-2222", text(R.id.pan));
        assertEquals(View.GONE, view(R.id.TSPLayout_ctc).getVisibility());
    }
}

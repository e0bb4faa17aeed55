package com.telnono.lib.mpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.telnono.lib.mpl.data.model.TransactionItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends PaymentFlow {

    @Test
    public void theCardPageChecksItsFields() throws Exception {
        toCardPage(0);
        keyboard().expireMonthInput.setText("");
        view(R.id.Paybutton).performClick();
        assertEquals("لطفا اطلاعات را کامل وارد کنید", ShadowToast.getTextOfLatestToast());
        keyboard().pinInput.setText("1234");
        keyboard().cvvInput.setText("123");
        for (String month : new String[]{"13", "00"}) {
            keyboard().expireMonthInput.setText(month);
            view(R.id.Paybutton).performClick();
            assertEquals("لطفا تاریخ انقضا کارت را صحیح وارد کنید", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(2, page());
    }

    @Test
    public void aPaidPaymentShowsTheReceiptAndExitReturnsItsTrackingCode() throws Exception {
        toCardPage(0);
        pay("1234", "123");
        assertEquals(View.VISIBLE, view(R.id.checkmarks).getVisibility());
        assertEquals(View.GONE, view(R.id.errormarks).getVisibility());
        assertEquals("تراکنش با موفقیت انجام شد", text(R.id.resultMessage));
        ListAdapter rows = ((ListView) view(R.id.FinalResponceLists)).getAdapter();
        assertEquals(6, rows.getCount());
        TransactionItem tracking = (TransactionItem) rows.getItem(4);
        assertEquals("کد پیگیری", tracking.getTitle());

        view(R.id.extbtt).performClick();
        assertEquals(1, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(tracking.getValue(), result.getStringExtra("enData"));
        assertEquals(0, result.getIntExtra("status", -1));
    }

    @Test
    public void aWrongPin2ShowsTheErrorMark() throws Exception {
        toCardPage(0);
        pay("9999", "123");
        assertEquals(View.VISIBLE, view(R.id.errormarks).getVisibility());
        assertEquals(View.GONE, view(R.id.checkmarks).getVisibility());
        assertEquals(View.GONE, view(R.id.FinalResponceLists).getVisibility());
        assertEquals(View.GONE, view(R.id.share_btn).getVisibility());
        assertEquals("رمز دوم یا اطلاعات کارت نادرست است", text(R.id.resultMessage));
        view(R.id.extbtt).performClick();
        assertEquals(55, shadowOf(activity).getResultIntent().getIntExtra("status", -1));
    }

    @Test
    public void aFailedPaymentRequestLetsPayBeTappedAgain() throws Exception {
        toCardPage(0);
        // as PaymentManager answers when the gateway can't be reached
        dialog.onReceipt(null, -1);
        assertEquals("مشکلی پیش آمده است", ShadowToast.getTextOfLatestToast());
        assertTrue(view(R.id.Paybutton).isEnabled());
        assertEquals(2, page());
    }

    @Test
    public void exitOnEachPageReturnsResult2() throws Exception {
        for (int onPage : new int[]{R.id.InquiryBtn, R.id.CTCPayBtn, R.id.Paybutton}) {
            if (onPage == R.id.InquiryBtn)
                open(payment("TOKEN-1"));
            else if (onPage == R.id.CTCPayBtn)
                toPreviewPage(0);
            else
                toCardPage(0);
            pageOf(onPage).findViewById(R.id.exitBtn).performClick();
            assertTrue(activity.isFinishing());
            assertEquals(2, shadowOf(activity).getResultCode());
            assertEquals(201, shadowOf(activity).getResultIntent().getIntExtra("status", -1));
        }
    }

    @Test
    public void theBackButtonReturnsToTheFirstPage() throws Exception {
        toCardPage(0);
        assertEquals(2, page());
        view(R.id.ctc_backBtn).performClick();
        assertEquals(0, page());
        assertEquals(View.INVISIBLE, view(R.id.ctc_backBtn).getVisibility());
    }

    @Test
    public void sharingTheReceiptAsksForStorageThenOpensAChooserWithTheScreenshot() throws Exception {
        toCardPage(0);
        pay("1234", "123");
        view(R.id.share_btn).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        view(R.id.share_btn).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri screenshot = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(screenshot.getPath().endsWith("/screenshot.png"));

        // the host's answer to the permission request shares as well
        activity.onRequestPermissionsResult(1, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }
}

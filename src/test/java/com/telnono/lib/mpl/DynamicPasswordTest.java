package com.telnono.lib.mpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnono.lib.mpl.view.customView.CaptchaDialog;
import com.telnono.lib.mpl.view.customView.OtpDialog;
import com.telnono.lib.mpl.view.customView.OtpInfoDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DynamicPasswordTest extends PaymentFlow {

    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    private static ImageView[] options(Dialog captcha) {
        int[] ids = {R.id.c1, R.id.c2, R.id.c3, R.id.c4, R.id.c5};
        ImageView[] options = new ImageView[5];
        for (int i = 0; i < 5; i++) {
            options[i] = captcha.findViewById(ids[i]);
        }
        return options;
    }

    private static int picture(ImageView option) {
        return shadowOf(option.getDrawable()).getCreatedFromResId();
    }

    /** The position whose picture differs from the other four. */
    private static int oddOne(ImageView[] options) {
        for (int i = 0; i < 5; i++) {
            int same = 0;
            for (ImageView other : options) {
                same += picture(other) == picture(options[i]) ? 1 : 0;
            }
            if (same == 1)
                return i;
        }
        throw new AssertionError("no odd picture");
    }

    @Test
    public void theDynamicPasswordNeedsTheSourceCardFirst() throws Exception {
        open(payment("TOKEN-1"));
        typeCards("6037991234561234", "6104337654324321");
        inquire("1500000");
        waitFor(() -> page() == 1);
        view(R.id.clear).performClick();
        keyboard().captchaButton.performClick();
        assertEquals("ابتدا شماره کارت را وارد کنید", ShadowToast.getTextOfLatestToast());
        assertFalse(latest() instanceof OtpDialog);
    }

    @Test
    public void theOtpDialogLeadsToTheCaptchaPuzzle() throws Exception {
        toCardPage(0);
        assertEquals(View.VISIBLE, keyboard().captchaButton.getVisibility());
        keyboard().captchaButton.performClick();
        Dialog otp = latest();
        assertTrue(otp instanceof OtpDialog);
        otp.findViewById(R.id.submitBtn).performClick();
        Dialog captcha = latest();
        assertTrue(captcha instanceof CaptchaDialog);
        assertFalse(otp.isShowing());

        ImageView[] options = options(captcha);
        int odd = oddOne(options);
        options[(odd + 1) % 5].performClick();
        assertEquals(View.VISIBLE, captcha.findViewById(R.id.failCaptcha).getVisibility());
        assertEquals(View.VISIBLE, captcha.findViewById(R.id.refreshCaptcha).getVisibility());

        captcha.findViewById(R.id.refreshCaptcha).performClick();
        assertEquals(View.GONE, captcha.findViewById(R.id.failCaptcha).getVisibility());
        assertEquals(View.GONE, captcha.findViewById(R.id.refreshCaptcha).getVisibility());

        options[oddOne(options)].performClick();
        assertEquals(View.VISIBLE, captcha.findViewById(R.id.successCaptcha).getVisibility());

        // half a second later the request goes to PaymentService, whose hidden strings are empty here
        boolean reached = false;
        for (int i = 0; i < 500 && !reached; i++) {
            Thread.sleep(10);
            try {
                shadowOf(Looper.getMainLooper()).idle();
            } catch (LinkageError expected) {
                reached = true;
            }
        }
        assertTrue("PaymentService was created", reached);
        assertEquals(View.GONE, captcha.findViewById(R.id.captcha).getVisibility());
        assertEquals(View.VISIBLE, captcha.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void anIcCardGetsTheGiftCardFormThatOnlyCloses() throws Exception {
        open(payment("TOKEN-1"));
        typeCards("6037992234561234", "6104337654324321");
        inquire("1500000");
        waitFor(() -> page() == 1);
        view(R.id.CTCPayBtn).performClick();
        assertEquals(View.VISIBLE, view(R.id.TSPLayout_ctc).getVisibility());
        keyboard().captchaButton.performClick();
        Dialog otp = latest();
        assertEquals(activity.getString(R.string.harimGiftCard), ((TextView) otp.findViewById(R.id.dialog_content)).getText().toString());
        assertEquals(View.GONE, otp.findViewById(R.id.dismissBtn).getVisibility());
        otp.findViewById(R.id.submitBtn).performClick();
        assertFalse(otp.isShowing());
        assertTrue(latest() instanceof OtpDialog);
    }

    @Test
    public void theOtpInfoDialogOpensAndCloses() throws Exception {
        toCardPage(0);
        view(R.id.harimInfoBtn).performClick();
        Dialog info = latest();
        assertTrue(info instanceof OtpInfoDialog);
        info.findViewById(R.id.dismissBtn).performClick();
        assertFalse(info.isShowing());
    }
}

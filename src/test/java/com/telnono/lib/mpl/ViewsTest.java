package com.telnono.lib.mpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.telnono.lib.mpl.view.CheckMarkView;
import com.telnono.lib.mpl.view.ErrorMarkView;
import com.telnono.lib.mpl.view.customView.OtpResultDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ViewsTest extends PaymentFlow {

    @Test
    public void thePagerTakesNoSwipe() throws Exception {
        toPreviewPage(0);
        View pager = view(R.id.view_pager);
        long now = SystemClock.uptimeMillis();
        for (int[] move : new int[][]{{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 250}, {MotionEvent.ACTION_MOVE, 50}, {MotionEvent.ACTION_UP, 10}}) {
            pager.dispatchTouchEvent(MotionEvent.obtain(now, now += 50, move[0], move[1], 100, 0));
        }
        assertEquals(1, page());
    }

    @Test
    public void theMarksRunTheirCallbackWhenDrawn() throws Exception {
        AtomicInteger done = new AtomicInteger();
        open(payment("TOKEN-1"));
        for (View mark : new View[]{new CheckMarkView(activity), new ErrorMarkView(activity)}) {
            mark.layout(0, 0, 200, 200);
            Runnable callback = done::incrementAndGet;
            if (mark instanceof CheckMarkView)
                ((CheckMarkView) mark).startAnimationWithCallback(callback);
            else
                ((ErrorMarkView) mark).startAnimationWithCallback(callback);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(0, done.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2, done.get());
    }

    @Test
    public void theOtpResultDialogShowsItsMessage() throws Exception {
        open(payment("TOKEN-1"));
        OtpResultDialog result = new OtpResultDialog(activity, "رمز پویا ارسال شد");
        result.show();
        assertEquals("رمز پویا ارسال شد", ((TextView) result.findViewById(R.id.resultTxt)).getText().toString());
        result.findViewById(R.id.dismissBtn).performClick();
        assertFalse(result.isShowing());
    }

    @Test
    public void theCardFieldsMoveFocusOnWhenFull() throws Exception {
        toCardPage(1);
        keyboard().expireMonthInput.setText("");
        keyboard().expireYearInput.setText("");
        keyboard().cvvInput.requestFocus();
        keyboard().cvvInput.setText("222");
        assertTrue(keyboard().cvvInput.hasFocus());
        keyboard().cvvInput.setText("2222");
        assertTrue(keyboard().expireMonthInput.hasFocus());
        keyboard().expireMonthInput.setText("09");
        assertTrue(keyboard().expireYearInput.hasFocus());
        keyboard().expireYearInput.setText("03");
        assertTrue(view(R.id.Paybutton).hasFocus());
    }
}

package com.telnono.lib.mpl.payment;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.crypto.stream.KeyScheduler;
import com.telnono.lib.mpl.data.model.CardData;
import com.telnono.lib.mpl.callback.MessageCallback;
import com.telnono.lib.mpl.callback.StateListener;
import com.telnono.lib.mpl.payment.model.CaptchaRequest;

import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentService {
    private static int xorKey;

    private HashSet<StateListener> listeners = new HashSet<StateListener>();
    private RequestQueue requestQueue;
    private Context context;
    private static PaymentService instance;
    private StringTable requestLog;
    private static int lastIndex = 1, tokenIndex = 0;

    static {
        xorKey = -1498522355;
    }

    public final void addListener(final StateListener listener) {
        int n2 = 2 % 2;
        int n1 = lastIndex + 25;
        tokenIndex = n1 % 128;
        if (!listeners.contains(listener)) {
            int n = lastIndex + 49;
            tokenIndex = n % 128;
            listeners.add(listener);
        }
    }

    // Listeners are only notified when skip is false.
    public final void notifyListeners(final int n, final boolean b) {
        int n2 = 2 % 2;
        if (listeners != null) {
            final Iterator<StateListener> iterator = this.listeners.iterator();
            while (iterator.hasNext()) {
                int n3 = lastIndex + 51;
                tokenIndex = n3 % 128;
                final StateListener listener = iterator.next();
                if (n3 % 2 != 0) {
                    int length = ((Object[]) null).length;
                }
                if (b) {
                    continue;
                }
                if (listener != null) {
                    int n4 = tokenIndex + 9;
                    lastIndex = n4 % 128;
                    listener.onStateChanged(n);
                    int n5 = tokenIndex + 109;
                    lastIndex = n5 % 128;
                }
            }
        }
    }

    private PaymentService(Context context2) {
        this.context = context2;
        this.requestQueue = Volley.newRequestQueue(context2);
        requestLog = new StringTable();
    }

    public static PaymentService getInstance(Context context) {
        int n = 2 % 2;
        int n2 = lastIndex + 117;
        tokenIndex = n2 % 128;
        if (n2 % 2 != 0) {
            PaymentService current = PaymentService.instance;
            int length = ((Object[]) null).length;
            if (current == null) {
                PaymentService.instance = new PaymentService(context);
            }
        } else if (PaymentService.instance == null) {
            PaymentService.instance = new PaymentService(context);
        }
        PaymentService result = PaymentService.instance;
        int n5 = lastIndex + 19;
        tokenIndex = n5 % 128;
        if (n5 % 2 != 0) {
            int n6 = 44 / 0;
        }
        return result;
    }

    public static void initialize(Context context) {
        int n = 2 % 2;
        PaymentService.instance = new PaymentService(context);
        int n2 = tokenIndex + 99;
        lastIndex = n2 % 128;
    }

    public final void submitCardToken(final CardData cardData) {
        int n = 2 % 2;
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Token", cardData.getToken());
            jsonObject.put("CardNumber", cardData.getCardNumber());
            int n3 = tokenIndex + 55;
            lastIndex = n3 % 128;
            if (n3 % 2 == 0) {
                int n4 = 3 << 5;
            }
            else {
                int n5 = 2 % 2;
            }
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
        final JsonPostRequest jsonPostRequest = new JsonPostRequest(this, decodeString("\u0000\u0000\u0000\u0000", '\u345e', -2137962804, "", "").intern(), jsonObject, new TokenResponseListener(this, cardData), new Response.ErrorListener() {
            public final void onErrorResponse(final VolleyError volleyError) {
                notifyListeners(-1, false);
            }
        });
        jsonPostRequest.setRetryPolicy(new DefaultRetryPolicy(35000, 0, 1.0f));
        requestQueue.add(jsonPostRequest);
        int n6 = tokenIndex + 115;
        lastIndex = n6 % 128;
        if (n6 % 2 == 0) {
            ((PaymentService) null).baseHashCode();
        }
    }

    public final void requestPayment(final CaptchaRequest captchaRequest, final MessageCallback messageCallback) {
        int n4 = 2 % 2;
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("", captchaRequest.isSavedCardChosen());
            jsonObject.put("", captchaRequest.getPan());
            jsonObject.put("Token", captchaRequest.getToken());
            if (captchaRequest.getAmount() != null) {
                final int n2 = tokenIndex + 37;
                lastIndex = n2 % 128;
                jsonObject.put("Amount", captchaRequest.getAmount());
            }
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
        final AppVersionJsonRequest appVersionJsonRequest = new AppVersionJsonRequest(this, decodeString("\u0000\u0000\u0000\u0000", '\u0000', -24733061, "", "").intern(), jsonObject, new ChargeResponseListener(this, messageCallback), new Response.ErrorListener() {
            public final void onErrorResponse(final VolleyError volleyError) {
                messageCallback.onMessage("مشکل در برقراری ارتباط با سرور", -1);
            }
        });
        appVersionJsonRequest.setRetryPolicy(new DefaultRetryPolicy(35000, 0, 1.0f));
        requestQueue.add(appVersionJsonRequest);
        final int n3 = lastIndex + 3;
        tokenIndex = n3 % 128;
        if (n3 % 2 != 0) {
            ((PaymentService) null).baseHashCode();
        }
    }

    // Decodes an obfuscated string literal.
    private static String decodeString(final String state, final char seed, final int offset, final String data, final String key) {
        int n2 = 2 % 2;
        final int n3 = tokenIndex + 45;
        lastIndex = n3 % 128;
        final char[] keyChars = key.toCharArray();
        final char[] dataChars = data.toCharArray();
        final char[] stateChars = state.toCharArray();
        final char[] mixedKey = keyChars.clone();
        final char[] counter = stateChars.clone();
        mixedKey[0] ^= seed;
        counter[2] += (char) offset;
        final int length = dataChars.length;
        final char[] array = new char[length];
        int i = 0;
        while (i < length) {
            KeyScheduler.advance(mixedKey, counter, i);
            array[i] = (char) (int) ((long) (dataChars[i] ^ mixedKey[(i + 3) % 4]) ^ PaymentService.xorKey);
            ++i;
            final int n5 = PaymentService.lastIndex + 75;
            tokenIndex = n5 % 128;
        }
        return new String(array);
    }

    private int baseHashCode() {
        return super.hashCode();
    }
}

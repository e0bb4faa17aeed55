/*
 * Sends the three gateway calls, start, inquiry and pay, as JSON POSTs through one Volley queue.
 * Each answer becomes a model object plus an int code passed to a listener. init or getInstance
 * must run first, because the context kept then supplies the queue, the base address and, for
 * sendRequest, the listener. Every request gets the same tag, timeout and no-retry policy in post,
 * so cancel drops them all at once.
 */
package com.telnono.lib.mpl.payment;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.telnono.lib.mpl.R;
import com.telnono.lib.mpl.callback.DataLoadListener;
import com.telnono.lib.mpl.callback.ReceiptListener;
import com.telnono.lib.mpl.callback.VerificationListener;
import com.telnono.lib.mpl.data.model.CardInquiryRequest;
import com.telnono.lib.mpl.data.model.CardPayRequest;
import com.telnono.lib.mpl.data.model.CardRepository;
import com.telnono.lib.mpl.data.model.InquiryResult;
import com.telnono.lib.mpl.data.model.PayResult;
import com.telnono.lib.mpl.data.model.RequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the card-to-card gateway whose base address is the string mpl_gateway_url. A failed
 * connection answers with status -1, an answer that can't be read with -2.
 */
public final class PaymentManager {
    private static PaymentManager instance;

    private final Context context;
    private final RequestQueue requestQueue;
    private final String baseUrl;

    private PaymentManager(Context context) {
        this.context = context;
        this.requestQueue = Volley.newRequestQueue(context);
        this.baseUrl = context.getString(R.string.mpl_gateway_url);
    }

    /**
     * The context given here is the VerificationListener that sendRequest answers.
     */
    public static void init(Context context) {
        // This always replaces the instance, so requests already queued stay on the old queue,
        // where cancel on the new instance does not reach them.
        instance = new PaymentManager(context);
    }

    public static PaymentManager getInstance(Context context) {
        // Only the first call's context is used; later contexts are ignored until init replaces
        // the instance.
        if (instance == null)
            instance = new PaymentManager(context);
        return instance;
    }

    public void sendRequest(RequestBuilder request) {
        // The cast throws ClassCastException, before anything is sent, when the kept context is
        // not a VerificationListener.
        final VerificationListener listener = (VerificationListener) context;
        post("start", request.toJson(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int status = response.getInt("Status");
                    // Data is read only when Status is 0, and any other status is passed on with a
                    // null repository. A status-0 answer without Data falls into the -2 branch.
                    listener.onVerified(status == 0 ? new CardRepository(response.getJSONObject("Data")) : null, status);
                } catch (JSONException e) {
                    listener.onVerified(null, -2);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onVerified(null, -1);
            }
        });
    }

    public void inquire(CardInquiryRequest request, final DataLoadListener listener) {
        post("inquiry", request.toJson(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int status = response.getInt("Status");
                    // Message reaches the listener whatever the status, as an empty string when it
                    // is missing.
                    listener.onDataLoaded(status == 0 ? new InquiryResult(response) : null, status, response.optString("Message"));
                } catch (JSONException e) {
                    listener.onDataLoaded(null, -2, "خطای ناشناخته");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onDataLoaded(null, -1, "مشکل در برقراری ارتباط با سرور");
            }
        });
    }

    /**
     * Answers with code 0 when the gateway answered; the PayResult's status tells whether it paid.
     */
    public void pay(CardPayRequest request, final ReceiptListener listener) {
        post("pay", request.toJson(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // PayResult's constructor throws when Status is missing or is not an int, and
                    // that is what sends such answers to -2.
                    listener.onReceipt(new PayResult(response), 0);
                } catch (JSONException e) {
                    listener.onReceipt(null, -2);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onReceipt(null, -1);
            }
        });
    }

    /**
     * Drops the requests still pending; their listeners are not called.
     */
    public void cancel() {
        requestQueue.cancelAll(this);
    }

    private void post(String path, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // baseUrl and path are joined as they are, so mpl_gateway_url must end with a slash for
        // start to become its own path segment.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, baseUrl + path, body, listener, errorListener);
        // The policy is a 35000 ms timeout, zero retries and a backoff multiplier of 1, so a slow
        // gateway gives a single -1 after 35 s and Volley never sends the POST again.
        request.setRetryPolicy(new DefaultRetryPolicy(35000, 0, 1.0f));
        // Tagging each request with this manager is what lets cancel find every request it queued.
        request.setTag(this);
        requestQueue.add(request);
    }
}

/*
 * Activity that starts a card-to-card payment: it reads a destination card, amount, token and
 * order id from the launching intent, sends a request describing the device through PaymentManager
 * and waits behind a cancellable progress dialog. The answer arrives in onVerified, which either
 * finishes with result code 3 or, after a rooted-device check, runs RsaEncryptor.encrypt on the
 * card data and opens CardToCardDialog. That dialog reports back through onFinished, which hands
 * enData, message and status to the caller. State lives in static fields shared with the dialog
 * and the cancel listener, holding the latest instance's values.
 */
package com.telnono.lib.mpl.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.telnono.lib.mpl.R;
import com.telnono.lib.mpl.data.model.CardRepository;
import com.telnono.lib.mpl.data.model.RequestBuilder;
import com.telnono.lib.mpl.payment.PaymentManager;
import com.telnono.lib.mpl.callback.ResultListener;
import com.telnono.lib.mpl.callback.VerificationListener;
import com.telnono.lib.mpl.payment.model.CaptchaRequest;
import com.telnono.lib.mpl.payment.security.RsaEncryptor;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class CardToCardInitiator
		extends
		Activity
		implements
			ResultListener,
			VerificationListener {

	/**
	 * Set only when the intent carries a value that passes both the 16-character and the regex
	 * check; otherwise stays empty.
	 */
	public static String		destinationCard	= "";
	/**
	 * Stays -1 unless the intent amount is at least 10000; e.g. 9999 leaves -1, while 10000 is
	 * kept.
	 */
	public static int			amount			= -1;
	public static String		token;
	public static Integer		orderId;
	/**
	 * Context of the latest created activity, read by the cancel listener and passed to dialogs.
	 */
	static Context				context;
	/**
	 * Static so onRequestPermissionsResult can reach the shown dialog's sharingLayout.
	 */
	private static CardToCardDialog	dialog;
	public ProgressDialog		progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// These statics outlive the activity, so they are reset to keep a previous launch's values
		// from carrying over.
		destinationCard = "";
		amount = -1;

		// PaymentManager is initialised here, before getInstance is called below.
		PaymentManager.init(context);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			progressDialog = new ProgressDialog(CardToCardInitiator.this,
					R.style.AppCompatAlertDialogStyle);
		else progressDialog = new ProgressDialog(CardToCardInitiator.this);
		Intent intent = getIntent();

		if (intent.getStringExtra("destinationCard") != null) {
			String cardNumber = intent.getStringExtra("destinationCard");
			// Both checks must pass: exactly 16 characters, and the regex's optional minus, digits
			// and optional decimal part.
			if (cardNumber.length() == 16		&& cardNumber.matches("-?\\d+(\\.\\d+)?"))
				destinationCard = intent.getStringExtra("destinationCard");
		}
		if (intent.getIntExtra("amount", -1) >= 10000)
			amount = intent.getIntExtra("amount", -1);

		try {
			token = intent.getStringExtra("Token");
			// getIntExtra yields 0 when OrderID is absent, and that 0 is boxed into orderId.
			orderId = intent.getIntExtra("OrderID", 0);

			// The request carries the token plus device details: ANDROID_ID, the OS release,
			// manufacturer and model joined with no separator, and the first local IPv4 address.
			RequestBuilder request = new RequestBuilder();
			request.setToken(token);
			request.setAndroidId(Settings.Secure.getString(
					context.getContentResolver(), Settings.Secure.ANDROID_ID));
			request.setOsVersion("Android-" + Build.VERSION.RELEASE);
			request.setDeviceModel(Build.MANUFACTURER + Build.MODEL);
			request.setIpAddress(getLocalIpAddress());

			progressDialog.setMessage("در حال اتصال به درگاه ، لطفا منتظر بمانید ...");
			progressDialog.setCancelable(false);
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "بی خیال",
					new CancelButtonListener(CardToCardInitiator.this));
			// The dialog is shown before sending so the user can cancel while waiting; onVerified
			// and onDestroy dismiss it.
			progressDialog.show();
			PaymentManager.getInstance(context).sendRequest(request);
		} catch (Exception ignored) {
			// A failure while building or sending only shows a short toast; the activity stays
			// open.
			Toast.makeText(context, "خطایی رخ داده", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Creates and shows the card dialog with the verified card data, token and order id, then
	 * sizes its window to nine tenths of the display width.
	 */
	public final void showPaymentDialog(String token, int orderId,
			CardRepository cardRepository) {
		dialog = new CardToCardDialog(context, CardToCardInitiator.this,
				cardRepository, token, orderId, CardToCardInitiator.this);
		dialog.show();
		dialog.setCancelable(false);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		Point size = new Point();
		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
			display.getSize(size);
		// For example, a 1080 px wide display gives a 972 px wide dialog; the height wraps its
		// content.
		lp.width = size.x * 9 / 10;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(lp);
	}

	@Override
	public final void onFinished(String trackingCode, String message, int status) {
		Intent data = new Intent();
		data.putExtra("enData", trackingCode);
		data.putExtra("message", message);
		data.putExtra("status", status);
		setResult((status == 201) ? 2 : 1, data);
		finish();
	}

	@Override
	public final void onVerified(CardRepository cardRepository,
			final int verificationStatus) {
		progressDialog.dismiss();
		if (verificationStatus != 0) {
			Intent data = new Intent();
			data.putExtra("errorType", verificationStatus);
			data.putExtra("OrderID", orderId);
			setResult(3, data);
			finish();
		} else {
			// On a rooted device, a stored "yes" skips the warning; otherwise the user is asked to
			// continue or cancel.
			if (CaptchaRequest.isRooted()) {
				SharedPreferences prefs = getSharedPreferences(
						"pec.root.satate", Context.MODE_PRIVATE);
				String restoredText = prefs.getString("rooted", "no");
				if (restoredText.equals("yes")) {
					RsaEncryptor.encrypt(cardRepository
							.getCardData());
					showPaymentDialog(token, orderId, cardRepository);
				} else {
					// The styled AlertDialog constructor needs API 11 or later; older versions
					// just toast and finish with code 3.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
								.setTitle("هشدار")
								.setMessage(R.string.rooted)
								.setPositiveButton("انصراف",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog, int which) {
												Intent data = new Intent();
												// This branch is reached only with a zero status, so
												// errorType is 0 here.
												data.putExtra("errorType", verificationStatus);
												data.putExtra("OrderID", orderId);
												setResult(3, data);
												finish();
											}
										})
								.setNegativeButton("ادامه",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog, int which) {
												RsaEncryptor
														.encrypt(cardRepository
																.getCardData());
												showPaymentDialog(token,	orderId, cardRepository);
												// Remembers that the user accepted running on a rooted device.
												SharedPreferences pref = getSharedPreferences("pec.root.satate", Context.MODE_PRIVATE);
												SharedPreferences.Editor editor = pref.edit();
												editor.putString("rooted", "yes");
												editor.apply();
											}
										}).show();
					} else {
						Toast.makeText(context, R.string.root_string, Toast.LENGTH_SHORT).show();
						Intent data = new Intent();
						data.putExtra("errorType", verificationStatus);
						data.putExtra("OrderID", orderId);
						setResult(3, data);
						finish();
					}
				}
			} else {
				RsaEncryptor.encrypt(cardRepository.getCardData());
				showPaymentDialog(token, orderId, cardRepository);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Dismissed here so the progress dialog is not left attached to a destroyed window.
		progressDialog.dismiss();
		super.onDestroy();
	}

	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// On request code 1 the screenshot of the static dialog's sharingLayout is shared only
		// when the first result is granted; an empty or denied result does nothing.
		switch (requestCode) {
			case 1 :
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
					CardToCardDialog.shareScreenshot(CardToCardInitiator.this,
							dialog.sharingLayout);
				break;
			default :
				break;
		}
	}

	// Returns the first non-loopback IPv4 address, or an empty string.
	private static String getLocalIpAddress() {
		try {
			List<NetworkInterface> interfaces = Collections
					.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface networkInterface : interfaces) {
				List<InetAddress> inetAddress = Collections.list(networkInterface
								.getInetAddresses());
				for (InetAddress address : inetAddress) {
					if (!address.isLoopbackAddress()) {
						String ip = address.getHostAddress();
						// A host address containing ':' is IPv6 and is skipped, so only an IPv4
						// string can be returned.
						if (ip.indexOf(':') >= 0) continue;
						return ip;
					}
				}
			}
		} catch (Exception ignored) {
		}
		return "";
	}

	/**
	 * Handles the progress dialog's cancel button: it cancels the pending PaymentManager work and
	 * finishes with result code 3, errorType 201, state 2 and the current OrderID.
	 */
	private static final class CancelButtonListener implements
			DialogInterface.OnClickListener, CharSequence {
		private CardToCardInitiator initiator;

		CancelButtonListener(CardToCardInitiator initiator) {
			this.initiator = initiator;
		}

		@Override
		public final void onClick(DialogInterface dialog, int which) {
			// Uses the static context, so it reaches the PaymentManager of the latest created
			// activity.
			PaymentManager.getInstance(CardToCardInitiator.context).cancel();
			Intent data = new Intent();
			data.putExtra("errorType", 201);
			data.putExtra("OrderID", CardToCardInitiator.orderId);
			data.putExtra("state", 2);
			initiator.setResult(3, data);
			data.putExtra("uniqueId", this);
			initiator.finish();
		}

		@Override
		public final int length() {
			return 0;
		}

		@Override
		public final char charAt(int index) {
			return '\0';
		}

		@Override
		public final CharSequence subSequence(int start, int end) {
			return null;
		}
	}
}

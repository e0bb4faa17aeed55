/*
 * Runs a card-to-card transfer inside a dialog whose ViewPager holds four pages. The pages are
 * filled in by setupPaymentPage, setupPreviewPage, setupPanPage and setupResultPage. The first
 * page collects the source card, the destination card and the amount, then sends an RSA-encrypted
 * inquiry through PaymentManager. onDataLoaded shows the inquiry answer on the preview page and
 * moves forward. The card page collects PIN2, CVV and expiry, can request a one-time code through
 * the OTP and captcha dialogs, and sends an encrypted pay request. onReceipt fills the result
 * page. Fields set by one page's setup are read by the listeners of the others, so every setup
 * method must have run before the user moves between pages.
 */
package com.telnono.lib.mpl.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.text.Html;
import android.view.ActionMode;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.telnono.lib.mpl.R;
import com.telnono.lib.mpl.data.model.CardRepository;
import com.telnono.lib.mpl.data.model.SessionManager;
import com.telnono.lib.mpl.data.model.CardInquiryRequest;
import com.telnono.lib.mpl.data.model.CardPayRequest;
import com.telnono.lib.mpl.data.model.InquiryResult;
import com.telnono.lib.mpl.data.model.PayResult;
import com.telnono.lib.mpl.callback.DataLoadListener;
import com.telnono.lib.mpl.callback.ProgressListener;
import com.telnono.lib.mpl.callback.ReceiptListener;
import com.telnono.lib.mpl.callback.ResultListener;
import com.telnono.lib.mpl.callback.RetryCallback;
import com.telnono.lib.mpl.payment.model.CaptchaRequest;
import com.telnono.lib.mpl.payment.security.RsaEncryptor;
import com.telnono.lib.mpl.payment.PaymentManager;
import com.telnono.lib.mpl.view.customView.KeyboardView;
import com.telnono.lib.mpl.view.customView.CaptchaDialog;
import com.telnono.lib.mpl.view.customView.OtpDialog;
import com.telnono.lib.mpl.view.customView.OtpInfoDialog;
import com.telnono.lib.mpl.view.customView.OtpResultDialog;
import com.telnono.lib.mpl.view.customView.listener.SubmitListener;
import com.telnono.lib.mpl.view.adapter.BankImageAdapter;
import com.telnono.lib.mpl.view.adapter.DestCardAdapter;
import com.telnono.lib.mpl.view.adapter.InfiniteBannerAdapter;
import com.telnono.lib.mpl.view.adapter.OnboardingPagerAdapter;
import com.telnono.lib.mpl.view.adapter.ResultListAdapter;
import com.telnono.lib.mpl.view.adapter.SourceCardAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the callback target for PaymentManager (inquiry and payment answers) and for the source
 * and destination card adapters (removal of saved cards). Each callback runs its UI work directly
 * on this dialog's views.
 */
@SuppressLint("ClickableViewAccessibility")
public final class CardToCardDialog extends Dialog implements RetryCallback, DataLoadListener, ProgressListener, ReceiptListener {

    /**
     * Every exit path casts this context to ResultListener, so the context passed in must
     * implement it or a ClassCastException is thrown on exit.
     */
    public Context mContext;
    /**
     * Set when CardToCardInitiator supplies a fixed destination card or amount; onDataLoaded
     * checks them so it does not re-enable fields that were locked at setup.
     */
    private boolean destCardLocked = false, amountLocked = false;

    // UI Components
    private ProgressBar progressBar;
    private ImageView backButton;
    private RecyclerView bankList;
    private SourceCardAdapter sourceAdapter;
    private DestCardAdapter destAdapter;
    private AutoCompleteTextView sourcePanInput, destPanInput;
    private ImageView sourceBankPic, destBankPic;
    private Button inquiryButton;
    private EditText amountInput;
    private LinearLayout badBankWarning;
    private ImageView clearSourceButton, clearDestButton;
    private Button exitButton;

    private TextView destPanText, destBankText, destNameText, amountText;

    private KeyboardView keyboard;
    private EditText panText;
    private Button payButton;
    private ImageView bankPic;
    private CheckBox tspCheckBox;
    private LinearLayout tspLayout;

    private ListView resultList;

    private Button shareButton, resultExitButton;
    private TextView resultMessage;
    private CheckMarkView checkMarks;
    private ErrorMarkView errorMarks;
    public LinearLayout sharingLayout;

    private InfiniteBannerAdapter sourceRecyclerAdapter;
    private BankImageAdapter smallSourceAdapter;
    private ArrayList<Integer> bankIconIds = new ArrayList<>();
    private Activity ownerActivity;

    /**
     * The pager, its adapter and the dot indicator move together: onPageSelected redraws the dots
     * for the newly selected page.
     */
    private CTCViewPager viewPager;
    private OnboardingPagerAdapter pagerAdapter;
    private LinearLayout dotsLayout;
    private TextView[] dots;
    /**
     * Layout ids in page order; updateDots sizes the dot row from this array, so it must be set
     * before the first updateDots call.
     */
    private int[] pageLayouts;

    private CardRepository cardRepository;
    /**
     * Assigned only when an inquiry succeeds (error code 0); the captcha submit reads its amount,
     * so the OTP flow requires a successful inquiry first.
     */
    private InquiryResult inquiryResult;

    /**
     * Keys are the first six digits of a card number; every lookup uses substring(0, 6). A missing
     * key returns null, and unboxing it for setImageResource throws, which the callers catch to
     * show the default bank icon.
     */
    private HashMap<String, Integer> bankIconByPrefix = new HashMap<>();
    /**
     * Uses the same six-digit keys as the icon map; when a key is put twice, the later value
     * replaces the earlier one.
     */
    private HashMap<String, String> bankNameByPrefix = new HashMap<>();

    /**
     * Static, so these values are shared by every instance and outlive a dismissed dialog. True
     * means the field shows a saved card's label rather than a typed number, and the stored pan is
     * sent in its place.
     */
    public static boolean sourceCardChosen = false;
    public static boolean destCardChosen = false;

    // Read by CardNumberWatcher; while false, card numbers are grouped as they are typed.
    public static boolean noLayoutFlag = false;
    public static boolean hasLayoutFlag = false;

    /**
     * Filled only from a picked saved card; the inquiry and pay requests include them only while
     * the matching chosen flag is true.
     */
    private String sourcePan = "";
    private String destPan = "";

    /**
     * Copied from a picked saved card when it carries an expiry, and used to prefill the keyboard
     * on the card page. They are cleared whenever the source selection is cleared.
     */
    private String expireMonth = "";
    private String expireYear = "";

    /**
     * Limits for a picked saved card, looked up by its six-digit prefix when the card is chosen;
     * typed cards are looked up again at inquiry time.
     */
    private int minAmount, maxAmount;
    private String sessionToken;
    private int orderId;

    /**
     * Supplies the progress dialog dismissed in onCreate; its static destinationCard and amount
     * fields are read during payment page setup.
     */
    private CardToCardInitiator initiator;

    /**
     * Only stores the collaborators and builds the prefix lookup tables; no views exist yet, so
     * all view work waits for onCreate and the page setup methods.
     */
    @SuppressWarnings("deprecation")
    public CardToCardDialog(Context context, Activity activity, CardRepository cardRepository, String token, int orderId, CardToCardInitiator initiator) {
        super(context);

        mContext = context;
        ownerActivity = activity;
        this.cardRepository = cardRepository;
        sessionToken = token;
        this.orderId = orderId;
        this.initiator = initiator;

        // Several prefixes map to the same drawable, so two different six-digit keys can show the
        // same bank icon.
        bankIconByPrefix.put("603799", R.drawable.bank_meli_iran_pec);
        bankIconByPrefix.put("589210", R.drawable.bank_sepah_pec);
        bankIconByPrefix.put("627648", R.drawable.bank_tosee_saderat_pec);
        bankIconByPrefix.put("207177", R.drawable.bank_tosee_saderat_pec);
        bankIconByPrefix.put("627961", R.drawable.bank_sanaat_o_maadan_pec);
        bankIconByPrefix.put("603770", R.drawable.bank_keshavarzi_pec);
        bankIconByPrefix.put("639217", R.drawable.bank_keshavarzi_pec);
        bankIconByPrefix.put("628023", R.drawable.bank_maskan_pec);
        bankIconByPrefix.put("627760", R.drawable.bank_post_nabk_pec);
        bankIconByPrefix.put("502908", R.drawable.bank_toose_taavon_pec);
        bankIconByPrefix.put("627412", R.drawable.bank_eghtesad_novin_pec);
        bankIconByPrefix.put("622106", R.drawable.bank_parsian_pec);
        bankIconByPrefix.put("627884", R.drawable.bank_parsian_pec);
        bankIconByPrefix.put("639194", R.drawable.bank_parsian_pec);
        bankIconByPrefix.put("639347", R.drawable.bank_pasargad_pec);
        bankIconByPrefix.put("502229", R.drawable.bank_pasargad_pec);
        bankIconByPrefix.put("627488", R.drawable.bank_karafarin_pec);
        bankIconByPrefix.put("502910", R.drawable.bank_karafarin_pec);
        bankIconByPrefix.put("621986", R.drawable.bank_saman_pec);
        bankIconByPrefix.put("639346", R.drawable.bank_sina_pec);
        bankIconByPrefix.put("639607", R.drawable.bank_sarmaye_pec);
        bankIconByPrefix.put("636214", R.drawable.bank_ayande_pec);
        bankIconByPrefix.put("502806", R.drawable.bank_shahr_pec);
        bankIconByPrefix.put("504706", R.drawable.bank_shahr_pec);
        bankIconByPrefix.put("502938", R.drawable.bank_dey_pec);
        bankIconByPrefix.put("603769", R.drawable.bank_saderat_pec);
        bankIconByPrefix.put("610433", R.drawable.bank_mellat_pec);
        bankIconByPrefix.put("991975", R.drawable.bank_mellat_pec);
        bankIconByPrefix.put("627353", R.drawable.bank_tejarat_pec);
        bankIconByPrefix.put("589463", R.drawable.bank_refah_pec);
        bankIconByPrefix.put("627381", R.drawable.bank_ansar_pec);
        bankIconByPrefix.put("505785", R.drawable.bank_iran_zamin_pec);
        bankIconByPrefix.put("585983", R.drawable.bank_tejarat_pec);
        bankIconByPrefix.put("636949", R.drawable.bank_hekmat_pec);
        bankIconByPrefix.put("505416", R.drawable.bank_gardeshgari_pec);
        bankIconByPrefix.put("606373", R.drawable.bank_gh_mehr);
        bankIconByPrefix.put("628157", R.drawable.bank_etebarie_tosee_pec);
        bankIconByPrefix.put("505801", R.drawable.bank_kosar_pec);
        bankIconByPrefix.put("639370", R.drawable.bank_mehr_pec);
        bankIconByPrefix.put("639599", R.drawable.bank_ghavamin_pec);
        bankIconByPrefix.put("170019", R.drawable.bank_meli_iran_pec);
        bankIconByPrefix.put("502937", R.drawable.bank_dey_pec);
        bankIconByPrefix.put("504172", R.drawable.bank_resalat_pec);
        bankIconByPrefix.put("505809", R.drawable.bank_khavar_pec);
        bankIconByPrefix.put("606256", R.drawable.bank_melal_pec);
        bankIconByPrefix.put("672041", R.drawable.bank_saman_pec);

        // Same prefix set as the icon table, mapped to display names.
        bankNameByPrefix.put("603799", "ملی");
        bankNameByPrefix.put("589210", "سپه");
        bankNameByPrefix.put("585983", "تجارت");
        bankNameByPrefix.put("627648", "توسعه صادرات");
        bankNameByPrefix.put("207177", "توسعه صادرات");
        bankNameByPrefix.put("627961", "صنعت و معدن");
        bankNameByPrefix.put("603770", "کشاورزی");
        bankNameByPrefix.put("639217", "کشاورزی");
        bankNameByPrefix.put("628023", "مسکن");
        bankNameByPrefix.put("627760", "پست بانک");
        bankNameByPrefix.put("502908", "توسعه تعاون");
        bankNameByPrefix.put("627412", "اقتصاد نوین");
        bankNameByPrefix.put("622106", "پارسیان");
        bankNameByPrefix.put("627884", "پارسیان");
        bankNameByPrefix.put("639194", "پارسیان");
        bankNameByPrefix.put("639347", "پاسارگاد");
        bankNameByPrefix.put("502229", "پاسارگاد");
        bankNameByPrefix.put("627488", "کارآفرین");
        bankNameByPrefix.put("502910", "کارآفرین");
        bankNameByPrefix.put("621986", "سامان");
        bankNameByPrefix.put("639346", "سینا");
        bankNameByPrefix.put("639607", "سرمایه");
        bankNameByPrefix.put("636214", "آینده");
        bankNameByPrefix.put("502806", "بانک شهر");
        bankNameByPrefix.put("504706", "بانک شهر");
        bankNameByPrefix.put("502938", "دی");
        bankNameByPrefix.put("603769", "صادرات");
        bankNameByPrefix.put("610433", "ملت");
        bankNameByPrefix.put("991975", "ملت");
        bankNameByPrefix.put("627353", "تجارت");
        bankNameByPrefix.put("589463", "رفاه");
        bankNameByPrefix.put("627381", "انصار");
        bankNameByPrefix.put("505785", "ایران زمین");
        bankNameByPrefix.put("636949", "حکمت ایرانیان");
        bankNameByPrefix.put("505416", "گردشگری");
        bankNameByPrefix.put("606373", "قرض الحسنه مهر");
        bankNameByPrefix.put("628157", "اعتباری توسعه");
        bankNameByPrefix.put("505801", "کوثر");
        bankNameByPrefix.put("639370", "اعتباری مهر");
        bankNameByPrefix.put("639599", "قوامین");
        bankNameByPrefix.put("170019", "ملی");
        bankNameByPrefix.put("502937", "دی");
        bankNameByPrefix.put("504172", "رسالت");
        // This prefix was already put a few entries earlier; this second put replaces it, so the
        // map keeps this value.
        bankNameByPrefix.put("505801", "اعتباری کوثر");
        bankNameByPrefix.put("505809", "خاورمیانه");
        bankNameByPrefix.put("606256", "ملل");
        bankNameByPrefix.put("672041", "سامان");

        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT)); // removes bg color
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The initiator's progress dialog stays up until this dialog builds its content, and is
        // closed here as soon as creation begins.
        initiator.progressDialog.dismiss();

        try {
            // Wrapped so that a failure to set the soft input mode does not stop the dialog from
            // being built.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        } catch (Exception e) {
        }

        // Window features must be requested before any content is added, so this call has to stay
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Clearing these two flags lets the text fields in this dialog's window take focus and
        // bring up the soft keyboard.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later the content is laid out as if the status bar were hidden, so it
            // can draw behind the system bars.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        setContentView(R.layout.card_to_card_view);

        progressBar = findViewById(R.id.payment_progress);
        backButton = findViewById(R.id.ctc_backBtn);
        viewPager = findViewById(R.id.view_pager);
        dotsLayout = findViewById(R.id.layoutDots);

        // Returns to the first page, hides itself and cancels any PaymentManager call that is
        // still running, so a late answer is not applied to the page the user has left.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                viewPager.setCurrentItem(0);

                backButton.setVisibility(View.INVISIBLE);

                PaymentManager.getInstance(mContext).cancel();
            }
        });

        // Four pages: payment entry, preview, card details and result. Each success callback
        // advances the pager by one from its current page.
        pageLayouts = new int[]{
                R.layout.ctc_1,
                R.layout.ctc_2,
                R.layout.ctc_3,
                R.layout.ctc_4
        };

        updateDots(0);

        // The adapter receives this dialog so it can call back into it while it inflates the
        // pages.
        pagerAdapter = new OnboardingPagerAdapter(mContext, pageLayouts, this);

        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the dialog; the
     * auto-scroll runnable is posted and removed only through this one instance.
     */
    private Handler handler = new Handler();
    /**
     * Moves the bank strip one item forward every 2000 ms and then posts itself again, so it runs
     * until removeCallbacks is called. That happens on exit, on detach, after a successful inquiry
     * and after a receipt.
     */
    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            scrollPosition++;
            bankList.smoothScrollToPosition(scrollPosition);
            handler.postDelayed(autoScrollRunnable, 2000);
        }
    };

    /**
     * Starts five items past the layout manager's initial position of 1000, so the first tick
     * scrolls to 1006 and continues one item at a time.
     */
    private int scrollPosition = 1005;

    @Override
    public void onDetachedFromWindow() {
        // Stops the self-posting runnable, which would otherwise keep scrolling a list that is no
        // longer shown.
        handler.removeCallbacks(autoScrollRunnable);
        super.onDetachedFromWindow();
    }

    /**
     * Wires the first page. Some views are found through the dialog's window instead of root, so
     * the page must already be attached to the dialog when this runs.
     */
    public void setupPaymentPage(View root)
    {
        bankList = CardToCardDialog.this.findViewById(R.id.recycler_view_ctc_banks);
        sourcePanInput = CardToCardDialog.this.findViewById(R.id.c1_pan);
        destPanInput = CardToCardDialog.this.findViewById(R.id.c2_pan);

        inquiryButton = root.findViewById(R.id.InquiryBtn);
        sourceBankPic = root.findViewById(R.id.bank_pic_source);
        destBankPic = root.findViewById(R.id.bank_pic_dest);

        amountInput = root.findViewById(R.id.amount_ctc);
        badBankWarning = root.findViewById(R.id.bad_bank_warning);

        clearSourceButton = findViewById(R.id.clear);
        clearDestButton = findViewById(R.id.clear_dest);

        // Together with the action mode callback further down, this blocks the long-press
        // selection menu on the amount field.
        amountInput.setLongClickable(false);

        // More than five bin codes gets the endless banner with auto-scroll. Five or fewer gets a
        // plain list that never auto-scrolls. updateBankList uses the same test to decide which
        // adapter to notify.
        if (cardRepository.getBinCodes().keySet().size() > 5) {
            sourceRecyclerAdapter = new InfiniteBannerAdapter(bankIconIds);

            SpeedyLinearLayoutManager layoutManager = new SpeedyLinearLayoutManager(mContext);
            // The endless strip starts at position 1000, and the runnable's counter continues from
            // 1005.
            layoutManager.scrollToPosition(1000);

            bankList.setLayoutManager(layoutManager);
            bankList.setItemAnimator(new DefaultItemAnimator());
            bankList.setAdapter(sourceRecyclerAdapter);

            updateBankList(cardRepository.getBinCodes().keySet());

            // The runnable is removed before it is posted, so running setup more than once leaves
            // only one auto-scroll loop on the handler.
            handler.removeCallbacks(autoScrollRunnable);
            handler.postDelayed(autoScrollRunnable, 2000);

        } else {

            // With five or fewer bin codes smallSourceAdapter is used, and sourceRecyclerAdapter
            // stays null.
            smallSourceAdapter = new BankImageAdapter(bankIconIds);

            SpeedyLinearLayoutManager layoutManager = new SpeedyLinearLayoutManager(mContext);

            bankList.setLayoutManager(layoutManager);
            bankList.setItemAnimator(new DefaultItemAnimator());
            bankList.setAdapter(smallSourceAdapter);

            updateBankList(cardRepository.getBinCodes().keySet());
        }

        // Both adapters receive this dialog; they report saved card removals back through onRetry
        // and onProgressChanged.
        sourceAdapter = new SourceCardAdapter(mContext, R.layout.dropdown_item, cardRepository.getSourceCards(), sessionToken, this);
        sourcePanInput.setAdapter(sourceAdapter);

        destAdapter = new DestCardAdapter(mContext, R.layout.destcard_dropdown_item, cardRepository.getDestCards(), sessionToken, this);
        destPanInput.setAdapter(destAdapter);

        // A tap on a field that holds a picked card clears it, so the user can type or pick again.
        sourcePanInput.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The expiry belonged to the cleared saved card, so it is dropped along with the
                // selection.
                if (sourceCardChosen)
                {
                    sourcePanInput.setText("");
                    sourceCardChosen = false;
                    expireYear = "";
                    expireMonth = "";
                }

                // The keyboard is hidden, the inquiry button's label is restored and the exit
                // button is shown again after an inquiry attempt.
                CardToCardDialog.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                inquiryButton.setText(R.string.inq_btn);
                exitButton.setVisibility(View.VISIBLE);

                // The drop-down is opened after 100 ms instead of at once, giving the
                // hide-keyboard request time to take effect first.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        sourcePanInput.showDropDown();
                    }

                }, 100);

            }

        });

        // Gaining focus, for example by moving from another field, does the same reset as a tap.
        sourcePanInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    if (sourceCardChosen) {
                        sourcePanInput.setText("");
                        sourceCardChosen = false;
                        expireYear = "";
                        expireMonth = "";
                    }

                    CardToCardDialog.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    inquiryButton.setText(R.string.inq_btn);
                    exitButton.setVisibility(View.VISIBLE);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sourcePanInput.showDropDown();
                        }

                    }, 100);
                }

            }
        });

        // The position indexes the repository's current source card list; after onRetry removes a
        // card, the adapter is rebuilt so the positions stay aligned.
        sourcePanInput.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> afv, View v, int position, long id)
            {
                sourcePan = cardRepository.getSourceCards().get(position).getPan();

                // Limits are keyed by the first six digits; for a prefix missing from either map,
                // unboxing the null result throws inside this listener.
                minAmount = cardRepository.getMinAmounts().get(cardRepository.getSourceCards().get(position).getNumber().substring(0, 6));
                maxAmount = cardRepository.getMaxAmounts().get(cardRepository.getSourceCards().get(position).getNumber().substring(0, 6));

                // The expiry is copied only when the saved card carries a month. Otherwise it
                // stays empty and the card page does not prefill it.
                if(cardRepository.getSourceCards().get(position).getExpireMonth() != null) {
                    expireMonth = cardRepository.getSourceCards().get(position).getExpireMonth();
                    expireYear = cardRepository.getSourceCards().get(position).getExpireYear();
                }

                sourceCardChosen = true;
                // The flag is set before the label goes into the field, so the label text is
                // treated as a chosen card rather than as a number being typed.
                sourcePanInput.setText(cardRepository.getSourceCards().get(position).getLabel());

                sourceBankPic.setVisibility(View.VISIBLE);

                try
                {
                    // An unknown prefix gives null, and unboxing it throws here, which falls
                    // through to the default bank icon.
                    sourceBankPic.setImageResource(bankIconByPrefix.get(cardRepository.getSourceCards().get(position).getNumber().substring(0, 6)));

                } catch (Exception e) {
                    sourceBankPic.setImageResource(R.drawable.default_bank_pec);
                }

                CardToCardDialog.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }

        });

        // Mirrors the source field's tap handling, but destination cards carry no expiry, so only
        // the text and the flag are reset.
        destPanInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (destCardChosen) {
                    destPanInput.setText("");
                    destCardChosen = false;
                }

                CardToCardDialog.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                inquiryButton.setText(R.string.inq_btn);
                exitButton.setVisibility(View.VISIBLE);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        destPanInput.showDropDown();
                    }

                }, 100);

            }

        });

        // Focus gain clears a picked destination and reopens its drop-down, the same as a tap.
        destPanInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    if (destCardChosen) {
                        destPanInput.setText("");
                        destCardChosen = false;
                    }

                    CardToCardDialog.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    inquiryButton.setText(R.string.inq_btn);
                    exitButton.setVisibility(View.VISIBLE);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            destPanInput.showDropDown();
                        }

                    }, 100);
                }

            }
        });

        // Stores the saved destination's pan for the inquiry and shows its label and bank icon in
        // the field.
        destPanInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> afv, View v, int position, long id) {
                destPan = cardRepository.getDestCards().get(position).getPan();

                destCardChosen = true;
                destPanInput.setText(cardRepository.getDestCards().get(position).getLabel());

                destBankPic.setVisibility(View.VISIBLE);

                try {
                    destBankPic.setImageResource(bankIconByPrefix.get(cardRepository.getDestCards().get(position).getNumber().substring(0, 6)));

                } catch (Exception e) {
                    destBankPic.setImageResource(R.drawable.default_bank_pec);
                }

                CardToCardDialog.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }

        });

        // Only the source watcher is given the bin code table and the warning layout; each watcher
        // is also given the field that follows it, from source card to destination card to amount.
        sourcePanInput.addTextChangedListener(new CardNumberWatcher(sourcePanInput, sourceBankPic, cardRepository.getBinCodes(), badBankWarning, destPanInput));

        destPanInput.addTextChangedListener(new CardNumberWatcher(destPanInput, destBankPic, null, null, amountInput));

        // Formats the amount as it is typed; the inquiry strips the commas again before parsing.
        amountInput.addTextChangedListener(new AmountWatcher(amountInput));

        // Clears the typed or picked source card and its stored expiry, so nothing from the old
        // card reaches the card page.
        clearSourceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sourcePanInput.setText("");
                sourceCardChosen = false;

                expireYear = "";
                expireMonth = "";
            }
        });

        // Resets only the destination text and flag; the icon and the stored destPan are left as
        // they were.
        clearDestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                destPanInput.setText("");
                destCardChosen = false;
            }
        });

        // Listeners set earlier in this method read exitButton only when they fire, and that
        // happens after this assignment.
        exitButton = root.findViewById(R.id.exitBtn);

        exitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Auto-scroll is stopped before the host is told to finish, with status 201 and no
                // tracking code or message.
                handler.removeCallbacks(autoScrollRunnable);

                ((ResultListener) mContext).onFinished(null, null, 201);

            }

        });

        /** INQUIRY */

        inquiryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

                // Dashes added while typing and commas in the amount are removed, so
                // "1234-5678-1234-5678" becomes a 16-digit string and "50,000" becomes "50000".
                String sPan = sourcePanInput.getText().toString().replace("-", "");
                String dPan = destPanInput.getText().toString().replace("-", "");
                String amount = amountInput.getText().toString().replace(",", "");

                // Each card must be either fully typed (16 digits) or picked from the saved list,
                // and the amount must not be empty.
                if ((sPan.length() == 16 || sourceCardChosen) && (dPan.length() == 16 || destCardChosen) && (amountInput.getText().length() > 0))
                {
                    // Eight digits at most (99,999,999) keeps Integer.parseInt below the int limit
                    // of 2,147,483,647.
                    if(amount.length() > 8) {
                        Toast.makeText(mContext, "لطفا مبلغ وارد شده را تصحیح کنید", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    int min;
                    int max;

                    // A picked card uses the limits stored when it was chosen; a typed card looks
                    // them up now by its first six digits.
                    if(sourceCardChosen) {
                        min = minAmount;
                        max = maxAmount;

                    } else {

                        // An unknown prefix returns null from the maps, and unboxing it throws, so
                        // a typed card with an unlisted prefix gets 10000 and 30000000. For
                        // example, 5000 is rejected as too low and 50000 passes.
                        try {
                            min = cardRepository.getMinAmounts().get(sPan.substring(0, 6));
                            max = cardRepository.getMaxAmounts().get(sPan.substring(0, 6));

                        } catch (Exception e) {
                            min = 10000;
                            max = 30000000;
                        }
                    }

                    if(Integer.parseInt(amount) < min) {
                        Toast.makeText(mContext, "مبلغ وارد شده کمتر از حد مجاز است", Toast.LENGTH_SHORT).show();
                        return;

                    } else if(Integer.parseInt(amount) > max) {
                        Toast.makeText(mContext, "مبلغ وارد شده بیش از حد مجاز است", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The plain payload has fixed keys: the two pans under P and D, the amount as
                    // a number under A, and empty strings for P2, C, Y and M at this step.
                    JSONObject jsonObject = new JSONObject();

                    try
                    {
                        jsonObject.put("P", sPan);
                        jsonObject.put("D", dPan);
                        jsonObject.put("A", Integer.parseInt(amount));
                        jsonObject.put("P2", "");
                        jsonObject.put("C", "");
                        jsonObject.put("Y", "");
                        jsonObject.put("M", "");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The repository's public key is split into modulus and exponent, and the JSON
                    // text is RSA-encrypted with them; only the ciphertext goes into the request.
                    AbstractMap<String, String> keyMap = RsaEncryptor.parseKey(cardRepository.getPublicKey());

                    String encryptedString = new RsaEncryptor().encrypt(jsonObject.toString(), keyMap.get("Modulus"), keyMap.get("Exponent"));

                    CardInquiryRequest inquiryRequest = new CardInquiryRequest();

                    inquiryRequest.setSessionToken(sessionToken);
                    inquiryRequest.setEncryptedData(encryptedString);

                    // A picked card's field shows only its label, so its stored pan is sent
                    // alongside the encrypted data.
                    if (sourceCardChosen) {
                        inquiryRequest.setSourcePan(sourcePan);
                    }

                    if (destCardChosen) {
                        inquiryRequest.setDestPan(destPan);
                    }

                    // Input stays locked until onDataLoaded, which re-enables everything except
                    // fields locked by the initiator.
                    inquiryButton.setEnabled(false);
                    amountInput.setEnabled(false);
                    sourcePanInput.setEnabled(false);
                    destPanInput.setEnabled(false);

                    inquiryButton.setText("شکیبا باشید");
                    exitButton.setVisibility(View.GONE);

                    progressBar.setVisibility(View.VISIBLE);

                    // The answer comes back asynchronously through onDataLoaded on this dialog.
                    PaymentManager.getInstance(mContext).inquire(inquiryRequest, CardToCardDialog.this);

                } else {
                    // Reached when a card is neither 16 digits nor picked, or when the amount is
                    // empty.
                    Toast.makeText(mContext, "لطفا اطلاعات را کامل وارد کنید", Toast.LENGTH_SHORT).show();
                }
            }

        });

        // Returning false from onCreateActionMode refuses the text selection menu, so copy and
        // paste are not offered on the amount field.
        try {
            amountInput.setCustomSelectionActionModeCallback(new ActionMode.Callback()
            {

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu)
                {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {}

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu)
                {
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item)
                {
                    return false;
                }
            });
        } catch (Exception e) {
        }

        // A destination supplied by the initiator is shown, disabled and stripped of its drop-down
        // adapter. destCardLocked then keeps it disabled after each inquiry.
        if (!CardToCardInitiator.destinationCard.equals("")) {

            destPanInput.setText(CardToCardInitiator.destinationCard);
            destPanInput.setEnabled(false);
            clearDestButton.setEnabled(false);

            destCardLocked = true;

            destPanInput.setAdapter(null);

            destBankPic.setVisibility(View.VISIBLE);

            try
            {
                // The icon is looked up by the supplied number's first six digits, with the
                // default icon when the prefix is unknown.
                destBankPic.setImageResource(bankIconByPrefix.get(CardToCardInitiator.destinationCard.substring(0, 6)));

            } catch (Exception e) {
                destBankPic.setImageResource(R.drawable.default_bank_pec);
            }

            // The supplied number is regrouped with dashes, so "1234567812345678" becomes
            // "1234-5678-1234-5678". It needs at least 16 characters, or substring throws.
            destPanInput.setText(CardToCardInitiator.destinationCard.substring(0, 4) + "-" +
                            CardToCardInitiator.destinationCard.substring(4, 8) + "-" +
                            CardToCardInitiator.destinationCard.substring(8, 12) + "-" +
                            CardToCardInitiator.destinationCard.substring(12, 16));
        }



        // An amount of -1 means none was supplied; any other value is shown and locked, and
        // amountLocked keeps it locked after each inquiry.
        if (CardToCardInitiator.amount != -1) {

            amountInput.setText(CardToCardInitiator.amount + "");
            amountInput.setEnabled(false);

            amountLocked = true;
        }
    }

    /**
     * Wires the preview page. Its text views are filled by onDataLoaded, and its next button
     * copies the payment page's state onto the card page.
     */
    public void setupPreviewPage(View root)
    {
        destPanText = CardToCardDialog.this.findViewById(R.id.destPanCTC_2);
        destBankText = CardToCardDialog.this.findViewById(R.id.destBankCTC);
        destNameText = CardToCardDialog.this.findViewById(R.id.destNameCTC);
        amountText = CardToCardDialog.this.findViewById(R.id.amountCTC);

        Button returnButton = root.findViewById(R.id.exitBtn);
        Button nextButton = root.findViewById(R.id.CTCPayBtn);

        // Leaving from the preview reports status 201 with no tracking code or message.
        returnButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                ((ResultListener) mContext).onFinished(null, null, 201);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // panText, tspLayout, keyboard and bankPic are set by setupPanPage, so that page
                // must be set up before this button is pressed.
                panText.setText(sourcePanInput.getText());

                // The tsp option is shown only for a typed card; a picked saved card hides it.
                if (!sourceCardChosen) {
                    tspLayout.setVisibility(View.VISIBLE);

                } else {
                    tspLayout.setVisibility(View.GONE);
                }

                // The keyboard's expiry is prefilled only when a picked saved card supplied one.
                if (!expireMonth.equals("")) {
                    keyboard.setMonthF(expireMonth);
                    keyboard.setYearF(expireYear);
                }

                bankPic.setImageDrawable(sourceBankPic.getDrawable());

                // Moves forward one page, from preview to card details.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }

        });
    }

    /**
     * Wires the card-details page: the pay button, the OTP and captcha chain behind the keyboard's
     * captcha button, the info button, and the focus watchers between the keyboard fields.
     */
    public void setupPanPage(View root)
    {
        // This local exit button hides the field of the same name, which keeps pointing at the
        // payment page's button.
        Button exitButton = root.findViewById(R.id.exitBtn);
        keyboard = root.findViewById(R.id.PassKey);
        keyboard.setKeyboardForCTC();

        panText = root.findViewById(R.id.pan);

        payButton = root.findViewById(R.id.Paybutton);

        bankPic = root.findViewById(R.id.bank_pic);

        tspCheckBox = root.findViewById(R.id.user_tsp_ctc);
        tspLayout = root.findViewById(R.id.TSPLayout_ctc);

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ResultListener) mContext).onFinished(null, null, 201);
            }

        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PIN2, CVV, expiry month and expiry year must all be non-empty before anything is
                // parsed.
                if (!keyboard.expireYearInput.getText().toString().equals("") &&
                        !keyboard.expireMonthInput.getText().toString().equals("") &&
                        !keyboard.cvvInput.getText().toString().equals("") &&
                        !keyboard.pinInput.getText().toString().equals("")) {

                    // The month must parse to 1 through 12, so "00" and "13" both fall to the
                    // expiry error.
                    if (Integer.parseInt(keyboard.expireMonthInput.getText().toString()) <= 12 && Integer.parseInt(keyboard.expireMonthInput.getText().toString()) > 0) {

                        CardPayRequest payRequest = new CardPayRequest();

                        // For a picked card the field text is its label, so the stored pan is
                        // added to the request as well.
                        if (sourceCardChosen) {

                            payRequest.setSourcePan(sourcePan);
                        }

                        payRequest.setSessionToken(sessionToken);
                        payRequest.setTspEnabled(tspCheckBox.isChecked());

                        JSONObject jsonObject = new JSONObject();

                        try {
                            // The field text with dashes removed goes in as PAN and is also
                            // recorded as the last pan in SessionManager before the request is
                            // sent.
                            jsonObject.put("PAN", sourcePanInput.getText().toString().replace("-", ""));
                            SessionManager.getInstance().setLastPan(sourcePanInput.getText().toString().replace("-", ""));

                            jsonObject.put("PIN2", keyboard.pinInput.getText().toString());
                            // The repository's nonce travels inside the encrypted payload together
                            // with PIN2, CVV and the expiry fields.
                            jsonObject.put("N", cardRepository.getNonce());
                            jsonObject.put("CV", keyboard.cvvInput.getText().toString());
                            jsonObject.put("ExpY", keyboard.expireYearInput.getText().toString());
                            jsonObject.put("ExpM", keyboard.expireMonthInput.getText().toString());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Encrypted the same way as the inquiry payload, with the modulus and
                        // exponent parsed from the repository's public key.
                        AbstractMap<String, String> keyMap = RsaEncryptor.parseKey(cardRepository.getPublicKey());

                        String encryptedString = new RsaEncryptor().encrypt(jsonObject.toString(), keyMap.get("Modulus"), keyMap.get("Exponent"));

                        payRequest.setEncryptedData(encryptedString);

                        // The keyboard and the pay button stay disabled until onReceipt re-enables
                        // them, on success or on failure.
                        keyboard.setEnabled(false);
                        payButton.setText("شکیبا باشید");
                        payButton.setEnabled(false);

                        progressBar.setVisibility(View.VISIBLE);

                        PaymentManager.getInstance(mContext).pay(payRequest, CardToCardDialog.this);

                    } else {
                        Toast.makeText(mContext, "لطفا تاریخ انقضا کارت را صحیح وارد کنید", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(mContext, "لطفا اطلاعات را کامل وارد کنید", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Opens the OTP dialog; on submit the captcha dialog follows, and its result is shown before the countdown starts
        final class CaptchaButtonListener implements View.OnClickListener, SubmitListener, com.telnono.lib.mpl.view.customView.listener.ResultListener
        {
            @Override
            public void onClick(View v)
            {
                // A typed card needs its full dashed form of 19 characters (16 digits plus 3
                // dashes); this also keeps the substring below in range.
                if (!sourceCardChosen && sourcePanInput.getText().length() < 19) {
                    Toast.makeText(mContext, "ابتدا شماره کارت را وارد کنید", Toast.LENGTH_SHORT).show();

                    Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.wrong_field);
                    sourcePanInput.startAnimation(anim);

                    return;
                }

                // A picked card is never marked as IC; for a typed card the check reads its
                // seventh digit.
                boolean isICCard = false;
                if(!sourceCardChosen) {
                    // In the dashed form "1234-5678-…", index 7 holds the seventh digit, here "7".
                    // A value of 2 or 3 sets isICCard.
                    String card7 = sourcePanInput.getText().toString().substring(7, 8);
                    if(card7.equals("2") || card7.equals("3")) {
                        isICCard = true;
                    }
                }

                // This listener is passed in as the dialog's submit listener, so onSubmit below
                // runs when the OTP dialog is submitted.
                OtpDialog otpDialog = new OtpDialog(mContext, isICCard, this);

                otpDialog.show();

                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                Window window = otpDialog.getWindow();
                lp.copyFrom(window.getAttributes());
                Point size = new Point();
                Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                    display.getSize(size);
                }
                // The dialog is sized after show() to four fifths of the display width, so 1080 px
                // gives 864 px, with its height wrapping its content.
                lp.width = size.x * 4 / 5;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);

            }

            @Override
            public void onSubmit()
            {
                // The request carries the stored pan for a picked card or the typed number with
                // dashes removed, plus the token and the amount from the last successful inquiry.
                boolean chosen = sourceCardChosen;
                CaptchaRequest captchaRequest = new CaptchaRequest(chosen,
                        chosen ? sourcePan : sourcePanInput.getText().toString().replaceAll("-", ""),
                        sessionToken, inquiryResult.getAmount());

                // This listener is the captcha dialog's result listener, so onResult runs with the
                // captcha's answer.
                CaptchaDialog captchaDialog = new CaptchaDialog(mContext, captchaRequest, this);
                captchaDialog.show();

                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                Window window = captchaDialog.getWindow();
                lp.copyFrom(window.getAttributes());
                Point size = new Point();
                Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                    display.getSize(size);
                }
                lp.width = size.x * 4 / 5;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
            }

            @Override
            public void onResult(String message, int statusCode)
            {
                // The result dialog cannot be dismissed by back or by an outside touch; it closes
                // only through its own controls.
                OtpResultDialog otpResultDialog = new OtpResultDialog(mContext, message);
                otpResultDialog.show();

                otpResultDialog.setCancelable(false);
                otpResultDialog.setCanceledOnTouchOutside(false);


                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                Window window = otpResultDialog.getWindow();
                lp.copyFrom(window.getAttributes());
                Point size = new Point();
                Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                    display.getSize(size);
                }
                lp.width = size.x * 4 / 5;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);

                // Only status 0 starts the countdown that disables the captcha button; any other
                // status leaves the button available for another try.
                if (statusCode == 0)
                {
                    startCountdown();
                }
            }
        }

        // The captcha button belongs to the keyboard view, so this listener chain exists only
        // after setKeyboardForCTC has been called.
        keyboard.captchaButton.setOnClickListener(new CaptchaButtonListener());

        // Looked up through the dialog's window, not root, so this view must already be attached
        // when the page is set up.
        TextView harimInfoButton = findViewById(R.id.harimInfoBtn);

        harimInfoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Shows the info dialog with the same four-fifths width sizing as the OTP dialogs.
                OtpInfoDialog otpInfoDialog = new OtpInfoDialog(mContext);
                otpInfoDialog.show();

                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                Window window = otpInfoDialog.getWindow();
                lp.copyFrom(window.getAttributes());
                Point size = new Point();
                Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                    display.getSize(size);
                }
                lp.width = size.x * 4 / 5;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);

            }

        });

        // The watchers are chained from CVV to expiry month to expiry year, and the last one is
        // also given the pay button and the owner activity.
        keyboard.cvvInput.addTextChangedListener(new QuadFocusWatcher(keyboard.cvvInput, keyboard.expireMonthInput));
        keyboard.expireMonthInput.addTextChangedListener(new PairFocusWatcher(keyboard.expireMonthInput, keyboard.expireYearInput));
        keyboard.expireYearInput.addTextChangedListener(new FocusAndHideWatcher(keyboard.expireYearInput, payButton, ownerActivity));
    }

    /**
     * Only stores references to the result views and sets their font; onReceipt fills the list,
     * the message and the marks.
     */
    public void setupResultPage(View root)
    {
        resultList = root.findViewById(R.id.FinalResponceLists);
        shareButton = root.findViewById(R.id.share_btn);
        resultExitButton = root.findViewById(R.id.extbtt);
        resultMessage = root.findViewById(R.id.resultMessage);
        checkMarks = root.findViewById(R.id.checkmarks);
        errorMarks = root.findViewById(R.id.errormarks);
        sharingLayout = root.findViewById(R.id.sharing_layout);

        // The font is loaded from the app's assets by file name; a missing asset makes
        // createFromAsset throw.
        Typeface iran = Typeface.createFromAsset(mContext.getAssets(), "IRANSansMobile.ttf");

        resultMessage.setTypeface(iran);
        resultExitButton.setTypeface(iran);
        shareButton.setTypeface(iran);
    }

    /**
     * Disables the captcha button for two minutes and shows the remaining time on the keyboard
     * until the timer finishes.
     */
    public void startCountdown() {

        keyboard.captchaButton.setEnabled(false);

        // 4 × 30 × 1000 = 120000 ms in total, with one tick per second.
        new CountDownTimer(4 * 30 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // For example, 95000 ms gives 95 seconds, which is 1 minute and 35 seconds, shown
                // as "01 : 35". At 65000 ms the seconds are 5, so the padding branch gives "01 :
                // 05".
                long seconds = millisUntilFinished / 1000;
                long minutes = seconds / 60;
                seconds = seconds % 60;

                String secondsText = "0" + minutes + " : " + seconds;

                if (seconds < 10) {
                    secondsText = "0" + minutes + " : " + "0" + seconds;
                }

                keyboard.countdownText.setText(secondsText);
            }

            @Override
            public void onFinish() {
                // When the time runs out, the label text is restored and the button can request a
                // new code.
                keyboard.countdownText.setText("رمز پویا");
                keyboard.captchaButton.setEnabled(true);
            }

        }.start();
    }

    /**
     * Only page selection matters here; it redraws the dots for the new page.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
    {
        @Override
        public void onPageScrolled(int i, float v, int i2) {}

        @Override
        public void onPageSelected(int i)
        {
            updateDots(i);
        }

        @Override
        public void onPageScrollStateChanged(int i) {}
    };

    /**
     * Rebuilds the shared icon list from the bin codes, in the set's iteration order, and notifies
     * whichever adapter setup chose.
     */
    private void updateBankList(Set<String> binCodes) {

        bankIconIds.clear();

        for (String key : binCodes) {

            // Bin codes with no entry in the icon table are skipped, so the list can hold fewer
            // icons than there are codes.
            if (bankIconByPrefix.get(key) != null) {
                bankIconIds.add(bankIconByPrefix.get(key));
            }
        }

        // the adapter was chosen by the number of bin codes, not by the number of known icons
        if (binCodes.size() > 5) {
            sourceRecyclerAdapter.notifyDataSetChanged();

        } else {
            smallSourceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Recreates all the dots on every call instead of recolouring the old ones.
     */
    private void updateDots(int currentPage)
    {
        dots = new TextView[pageLayouts.length];

        // Both colour arrays are indexed by the page number, so each needs at least as many
        // entries as there are pages (four here).
        int[] colorsActive = mContext.getResources().getIntArray(R.array.array_dot_active);
        int[] colorsInactive = mContext.getResources().getIntArray(R.array.array_dot_inactive);

        // The old dots are removed first, so repeated calls do not keep adding dots to the row.
        dotsLayout.removeAllViews();

        for (int i = 0; i < dots.length; i++)
        {
            dots[i] = new TextView(mContext);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(colorsInactive[currentPage]);
            dotsLayout.addView(dots[i]);
        }

        // The current page's dot gets the active colour, and all the others get that page's
        // inactive colour.
        if (dots.length > 0) {
            dots[currentPage].setTextColor(colorsActive[currentPage]);
        }
    }

    /**
     * Captures a view's drawing cache to a file on external storage and offers it through the
     * share chooser.
     */
    public static void shareScreenshot(Activity ownerActivity, View view) {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // The drawing cache must be enabled before getDrawingCache returns the bitmap.
        view.setDrawingCacheEnabled(true);

        Bitmap screen = view.getDrawingCache();

        // The same file name is used every time, so each share replaces the previous image.
        File file = new File(Environment.getExternalStorageDirectory() + "/screenshot" + ".png");

        // The stream is closed by try-with-resources; if the file cannot be opened or written, the
        // method returns without sending any intent.
        try (OutputStream fOutputStream = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.JPEG, 100, fOutputStream);

            fOutputStream.flush();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;

        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // The share intent carries the file URI as the stream, with a fixed subject and body text.
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        String shareBody = "رسید تراکنش مالی ";
        intent.putExtra(Intent.EXTRA_SUBJECT, "رسید");
        intent.putExtra(Intent.EXTRA_TEXT, shareBody);
        intent.putExtra(Intent.EXTRA_STREAM, uri);

        ownerActivity.startActivity(Intent.createChooser(intent, "Share via"));
    }

    /**
     * Runs on every inquiry answer. Input is re-enabled first, respecting the initiator's locks,
     * and the preview page is filled and shown only on error code 0.
     */
    @Override
    public void onDataLoaded(InquiryResult inquiryResult, int errorCode, String errorDescription)
    {
        inquiryButton.setEnabled(true);

        // Fields locked by the initiator stay disabled; everything else is unlocked for another
        // attempt.
        if (!amountLocked) {
            amountInput.setEnabled(true);
        }

        sourcePanInput.setEnabled(true);

        if (!destCardLocked) {
            destPanInput.setEnabled(true);
        }

        progressBar.setVisibility(View.INVISIBLE);

        inquiryButton.setText("استعلام");
        exitButton.setVisibility(View.VISIBLE);

        CardToCardDialog.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // On success the result is kept for the later captcha request, and auto-scroll is stopped
        // because the payment page is no longer shown.
        if (errorCode == 0) {
            this.inquiryResult = inquiryResult;
            destPanText.setText(inquiryResult.getDestPan());
            destBankText.setText(inquiryResult.getDestBank());
            destNameText.setText(inquiryResult.getDestName());

            // Commas are stripped and re-inserted every three digits from the right. For example,
            // "1500000" becomes "1500,000" at i = 4 and "1,500,000" at i = 1, and the loop stops
            // once i is no longer positive.
            String s = inquiryResult.getAmount().replaceAll(",", "");
            for (int i = s.length() - 3; i > 0; i -= 3) {
                s = s.substring(0, i) + "," + s.substring(i);

            }

            amountText.setText(s);

            // The back button is shown here so the user can return to the first page; it also
            // cancels the PaymentManager call.
            backButton.setVisibility(View.VISIBLE);

            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);

            handler.removeCallbacks(autoScrollRunnable);

        } else {
            // Any non-zero code shows the server's description and leaves the user on the payment
            // page.
            Toast.makeText(mContext, errorDescription, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called by the source card adapter. Code 0 removes the card at index from the repository and
     * rebuilds the adapter, so the drop-down positions match the list used by the item click
     * listener.
     */
    @Override
    public void onRetry(final int code, int index) {

        if (code == 0) {

            cardRepository.removeSourceCard(index);

            // A new adapter is built instead of only notifying the old one, and it reads the
            // repository's updated source list.
            sourceAdapter = new SourceCardAdapter(mContext, R.layout.dropdown_item, cardRepository.getSourceCards(), sessionToken, this);
            sourcePanInput.setAdapter(sourceAdapter);
            sourceAdapter.notifyDataSetChanged();

        } else {
            Toast.makeText(mContext, "مشکلی پیش آمده است", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called by the destination card adapter. Code 0 removes the destination card at index and
     * rebuilds that adapter in the same way.
     */
    @Override
    public void onProgressChanged(int code, int index) {

        if (code == 0) {

            cardRepository.removeDestCard(index);

            destAdapter = new DestCardAdapter(mContext, R.layout.destcard_dropdown_item, cardRepository.getDestCards(), sessionToken, this);
            destPanInput.setAdapter(destAdapter);
            destAdapter.notifyDataSetChanged();

        } else {
            Toast.makeText(mContext, "مشکلی پیش آمده است", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Code 0 means a receipt arrived: the result page is filled, a share action is offered when
     * the payment status is 0, and the pager advances. Any other code re-enables the card page for
     * another try.
     */
    @Override
    public void onReceipt(final PayResult payResult, int code) {

        CardToCardDialog.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        if (code == 0) {

            // The keyboard and the pay button are restored here too, so a return to the card page
            // leaves it usable.
            keyboard.setEnabled(true);

            payButton.setText("پرداخت");
            payButton.setEnabled(true);

            progressBar.setVisibility(View.INVISIBLE);

            resultMessage.setText(payResult.getMessage());

            ResultListAdapter resultListAdapter = new ResultListAdapter(this.getOwnerActivity(), mContext, payResult.getItems());
            resultList.setAdapter(resultListAdapter);

            // Payment status 0 shows the check mark and wires sharing. Any other status hides the
            // item list and the share button and shows the error mark.
            if (payResult.getStatus() == 0)
            {

                shareButton.setOnClickListener(
                        new View.OnClickListener()
                        {

                            public void onClick(View v)
                            {

                                // On API 23 and later, while storage permission is missing, this
                                // tap only requests it with request code 1; the screenshot is
                                // shared on a tap made once permission is granted.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED))
                                {
                                    ActivityCompat.requestPermissions(ownerActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.READ_EXTERNAL_STORAGE}, 1);

                                } else shareScreenshot(ownerActivity, sharingLayout);
                            }

                        });

                errorMarks.setVisibility(View.GONE);
                checkMarks.setVisibility(View.VISIBLE);
                // The animation's completion callback does nothing; only the animation itself is
                // wanted.
                checkMarks.startAnimationWithCallback(new Runnable() {
                    @Override
                    public void run() {

                    }
                });

            } else {
                // A failed payment shows only its message and the error mark.
                resultList.setVisibility(View.GONE);
                shareButton.setVisibility(View.GONE);

                checkMarks.setVisibility(View.GONE);
                errorMarks.setVisibility(View.VISIBLE);
                errorMarks.startAnimationWithCallback(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }

            // Exiting from the result page reports the receipt's tracking code, message and status
            // to the host context.
            resultExitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ResultListener) mContext).onFinished(payResult.getTrackingCode(), payResult.getMessage(), payResult.getStatus());
                }
            });

            // The back button is hidden, so the user cannot go back from the result to the first
            // page.
            backButton.setVisibility(View.INVISIBLE);

            // Moves forward one page, from card details to the result.
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);

            handler.removeCallbacks(autoScrollRunnable);

        } else {

            // The card page is unlocked so the user can send the payment again; the entered
            // details stay in the keyboard.
            Toast.makeText(mContext, "مشکلی پیش آمده است", Toast.LENGTH_LONG).show();

            progressBar.setVisibility(View.INVISIBLE);

            payButton.setEnabled(true);

            keyboard.setEnabled(true);

            payButton.setText("پرداخت");
            payButton.setEnabled(true);
        }
    }

}

/*
 * Formats a card-number field as four-digit groups joined by dashes and shows a bank logo for its
 * first six digits. While the user types, onTextChanged picks the logo from a fixed prefix table.
 * It also toggles an optional hint when the prefix is absent from the caller's known-codes map.
 * afterTextChanged then strips and reinserts the dashes, puts the cursor at the end, and moves
 * focus to the next input once the full 19-character form is reached. Static flags on
 * CardToCardDialog decide whether formatting runs, and which flag applies depends on whether a
 * hint layout was supplied.
 */
package com.telnono.lib.mpl.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnono.lib.mpl.R;

import java.util.HashMap;

public final class CardNumberWatcher implements TextWatcher {

    private String previousText;
    private String changedText;
    private boolean separatorFlag ;
    private boolean dashInsertedAtSeparator ;
    private boolean insertedPastEnd ;
    private boolean dashDeletedAtSeparator;
    private AutoCompleteTextView cardInput;
    private ImageView bankLogo;
    /**
     * Caller-supplied map of six-digit prefixes; the code only checks whether a prefix maps to a
     * non-null value, and that decides whether the hint shows.
     */
    private HashMap<String,Boolean> knownBankCodes;
    /**
     * May be null, in which case every hint step is skipped and noLayoutFlag rather than
     * hasLayoutFlag gates the formatting.
     */
    private LinearLayout unknownBankHint;
    private TextView nextInput;
    /**
     * Prefix-to-drawable table filled in the constructor; several prefixes share one drawable.
     */
    private HashMap<String,Integer> bankLogos = new HashMap<String,Integer>();


    public CardNumberWatcher(AutoCompleteTextView cardInput,ImageView bankLogo,HashMap<String,Boolean> knownBankCodes,LinearLayout unknownBankHint,TextView nextInput){
        this.cardInput = cardInput;
        this.separatorFlag = false;
        this.dashInsertedAtSeparator = false;
        this.insertedPastEnd = false;
        this.dashDeletedAtSeparator = false;
        this.bankLogo = bankLogo;
        this.knownBankCodes = knownBankCodes;
        this.unknownBankHint = unknownBankHint;
        this.nextInput = nextInput;

        bankLogos.put("603799", R.drawable.bank_meli_iran_pec);
        bankLogos.put("589210", R.drawable.bank_sepah_pec);
        bankLogos.put("627648", R.drawable.bank_tosee_saderat_pec);
        bankLogos.put("207177", R.drawable.bank_tosee_saderat_pec);
        bankLogos.put("627961", R.drawable.bank_sanaat_o_maadan_pec);
        bankLogos.put("603770", R.drawable.bank_keshavarzi_pec);
        bankLogos.put("639217", R.drawable.bank_keshavarzi_pec);
        bankLogos.put("628023", R.drawable.bank_maskan_pec);
        bankLogos.put("627760", R.drawable.bank_post_nabk_pec);
        bankLogos.put("502908", R.drawable.bank_toose_taavon_pec);
        bankLogos.put("627412", R.drawable.bank_eghtesad_novin_pec);
        bankLogos.put("622106", R.drawable.bank_parsian_pec);
        bankLogos.put("627884", R.drawable.bank_parsian_pec);
        bankLogos.put("639194", R.drawable.bank_parsian_pec);
        bankLogos.put("639347", R.drawable.bank_pasargad_pec);
        bankLogos.put("502229", R.drawable.bank_pasargad_pec);
        bankLogos.put("627488", R.drawable.bank_karafarin_pec);
        bankLogos.put("502910", R.drawable.bank_karafarin_pec);
        bankLogos.put("621986", R.drawable.bank_saman_pec);
        bankLogos.put("639346", R.drawable.bank_sina_pec);
        bankLogos.put("639607", R.drawable.bank_sarmaye_pec);
        bankLogos.put("636214", R.drawable.bank_ayande_pec);
        bankLogos.put("502806", R.drawable.bank_shahr_pec);
        bankLogos.put("504706", R.drawable.bank_shahr_pec);
        bankLogos.put("502938", R.drawable.bank_dey_pec);
        bankLogos.put("603769", R.drawable.bank_saderat_pec);
        bankLogos.put("610433", R.drawable.bank_mellat_pec);
        bankLogos.put("991975", R.drawable.bank_mellat_pec);
        bankLogos.put("627353", R.drawable.bank_tejarat_pec);
        bankLogos.put("589463", R.drawable.bank_refah_pec);
        bankLogos.put("627381", R.drawable.bank_ansar_pec);
        bankLogos.put("505785", R.drawable.bank_iran_zamin_pec);
        bankLogos.put("585983", R.drawable.bank_tejarat_pec);
        bankLogos.put("636949", R.drawable.bank_hekmat_pec);
        bankLogos.put("505416", R.drawable.bank_gardeshgari_pec);
        bankLogos.put("606373", R.drawable.bank_gh_mehr);
        bankLogos.put("628157", R.drawable.bank_etebarie_tosee_pec);
        bankLogos.put("505801", R.drawable.bank_kosar_pec);
        bankLogos.put("639370", R.drawable.bank_mehr_pec);
        bankLogos.put("639599", R.drawable.bank_ghavamin_pec);
        bankLogos.put("170019", R.drawable.bank_meli_iran_pec);
        bankLogos.put("502937", R.drawable.bank_dey_pec);
        bankLogos.put("504172", R.drawable.bank_resalat_pec);
        bankLogos.put("505809", R.drawable.bank_khavar_pec);
        bankLogos.put("606256", R.drawable.bank_melal_pec);
        bankLogos.put("672041", R.drawable.bank_saman_pec);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // 19 is the length of a full "dddd-dddd-dddd-dddd" value, so this snapshot is only taken
        // for edits at or past the end of a complete number.
        if (start>= 19) {
            previousText = s.toString();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Seven characters is the formatted form of six digits plus the first dash, for example
        // "1234-56", which is the first point at which a whole prefix exists.
        if(cardInput.getText().toString().length() >= 7){
            bankLogo.setVisibility(View.VISIBLE);
            if(unknownBankHint != null){
                try {
                    // Throws for a non-numeric prefix, which makes the catch below skip the hint
                    // update.
                    Integer.parseInt(cardInput.getText().toString().replace("-", "").substring(0, 6));
                   // The hint shows for an unknown prefix and hides for a known one.
                   if(this.knownBankCodes.get(cardInput.getText().toString().replace("-","").substring(0,6)) == null)
                       unknownBankHint.setVisibility(View.VISIBLE);
                   else
                       unknownBankHint.setVisibility(View.GONE);
                }catch (Exception exp){
                    // prefix is not numeric yet: leave the hint as it is
                }
            }

            try{
                // For a prefix missing from the table, get returns null and unboxing it to int
                // throws a NullPointerException; the catch turns that into the default logo.
                bankLogo.setImageResource(this.bankLogos.get(cardInput.getText().toString().replace("-","").substring(0,6)));
            }catch (Exception exp){
              // unknown prefix: fall back to the generic bank logo
              bankLogo.setImageResource(R.drawable.default_bank_pec);
            }

        }else if (cardInput.getText().toString().length() < 7){
            bankLogo.setVisibility(View.INVISIBLE);
            if(unknownBankHint != null)
                unknownBankHint.setVisibility(View.GONE);
        }
        // More characters inserted than removed means an insertion; otherwise the edit is a
        // deletion or a same-length replacement.
        if (before < count) {
            // Indices 3, 8 and 13 hold the last digit of the first three groups, so an insertion
            // there reaches a dash position.
            if (start == 3 || start == 8 || start == 13) {
                changedText = s.toString();
                dashInsertedAtSeparator = true;
            } else if (start >= 19) {
                changedText = s.toString();
                insertedPastEnd = true;
            }
        } else {
            // Indices 4, 9 and 14 are where the dashes sit in the formatted text, so a deletion
            // starting there removes a dash.
            if (start == 4 || start == 9 || start == 14) {
                changedText = s.toString();
                dashDeletedAtSeparator = true;
            }
        }

    }

    @Override
    public void afterTextChanged(Editable s) {


        try {
            // Reformatting runs when there is no hint layout and noLayoutFlag is false, or when
            // there is one and hasLayoutFlag is false.
            if((unknownBankHint == null && !CardToCardDialog.noLayoutFlag) || (unknownBankHint != null && !CardToCardDialog.hasLayoutFlag))
            {
                // setText below fires this watcher again; detaching first keeps it from
                // reformatting its own output in a loop.
                cardInput.removeTextChangedListener(this);
                // regroup the digits into blocks of four separated by dashes
                String text = s.toString().replaceAll("-", "");
                // Example: "1234567812345678" becomes "1234-5678-1234-5678"; any digits past the
                // sixteenth stay in the last group, since nothing truncates them.
                if (text.length() > 12) {
                    text = text.substring(0, 4) + "-" + text.substring(4, 8) + "-"
                            + text.substring(8, 12) + "-" + text.substring(12);
                } else if (text.length() > 8) {
                    text = text.substring(0, 4) + "-" + text.substring(4, 8) + "-"
                            + text.substring(8);
                } else if (text.length() > 4) {
                    text = text.substring(0, 4) + "-" + text.substring(4);
                }

                cardInput.setText(text);
                // Replacing the text resets the cursor, so it is put back at the end to let typing
                // continue.
                cardInput.setSelection(cardInput.getText().length());
                cardInput.addTextChangedListener(this);}
        }catch (NumberFormatException e)
        {
            cardInput.addTextChangedListener(this);
        }
        // Checked even when formatting was skipped; 19 characters is sixteen digits plus three
        // dashes.
        if(cardInput.getText().length() == 19){
            nextInput.requestFocus();
        }

    }
}

/*
 * Lists saved payment cards; each row shows the card's label, a bank logo chosen by the first six
 * digits of its number, and a delete button. The constructor copies the card list and fills
 * bankLogos, and getView binds each row and attaches a DeleteClickListener. That listener first
 * asks for confirmation in an AlertDialog. On the dialog's negative button it builds a CardData
 * from the card number, session token and row index and hands it to
 * PaymentService.submitCardToken, whose outcome reaches the StateListener passed in here.
 */
package com.telnono.lib.mpl.view.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telnono.lib.mpl.R;
import com.telnono.lib.mpl.data.model.CardData;
import com.telnono.lib.mpl.data.model.CardInfo;
import com.telnono.lib.mpl.payment.PaymentService;
import com.telnono.lib.mpl.callback.StateListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CardListAdapter extends ArrayAdapter<CardInfo> {

    private final Context context;
    private final int itemLayout;
    /**
     * Own copy of the list passed in; getCount, getItem and getView read only this copy, so later
     * changes to the caller's list do not reach the rows.
     */
    private final List<CardInfo> cards;
    /**
     * Sent as the CardData token with every confirmed delete.
     */
    private String sessionToken;
    /**
     * Added to PaymentService each time a delete is confirmed, so it hears the outcome of
     * submitCardToken.
     */
    private StateListener deleteListener;

    public CardListAdapter(@NonNull Context context,int resource,
                           List<CardInfo> list,String sessionToken,StateListener callback) {
        super(context, resource, list);
        this.context=context;
        this.itemLayout=resource;
        this.cards = new ArrayList<>(list);
        this.sessionToken=sessionToken;
        this.deleteListener=callback;

        // Field initializers run after the super call and before this body, so bankLogos already
        // exists here although it is declared at the end of the class. Keys are six-digit card
        // number prefixes, and several prefixes can map to the same drawable.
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
        bankLogos.put("170019", R.drawable.bank_meli_iran_pec); // Meli
        bankLogos.put("502937", R.drawable.bank_dey_pec); // Dey
        bankLogos.put("504172", R.drawable.bank_resalat_pec); // Resalat
        bankLogos.put("505809", R.drawable.bank_khavar_pec); // Khavar
        bankLogos.put("606256", R.drawable.bank_melal_pec); // Melal
        bankLogos.put("672041", R.drawable.bank_saman_pec); // Saman
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the ID, so an ID follows the position rather than the card.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // Anything thrown while binding is printed and the row is returned as far as it got.
        try {
            if (convertView==null) {
                // The cast requires the adapter's context to be an Activity; any other Context
                // throws ClassCastException, which the catch below prints, and the method then
                // returns null.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                convertView = inflater.inflate(itemLayout, viewGroup, false);
            }

            final CardInfo cardInfo=cards.get(i);
            TextView cardNumber=convertView.findViewById(R.id.crd_no);
            ImageView bankLogo=convertView.findViewById(R.id.bank_logo);
            ImageView deleteCard=convertView.findViewById(R.id.delete_card_btn);
            cardNumber.setText(cardInfo.getLabel());
            // Example: card 6037991234567890 gives the key "603799". A prefix missing from
            // bankLogos clears the logo.
            Integer bankIndicator = bankLogos.get(cardInfo.getNumber().substring(0, 6));
            bankLogo.setImageResource(bankIndicator != null ? bankIndicator : 0);

            // Serves as both the delete button's click listener and the confirmation dialog's
            // button listener, capturing the adapter, card and row index at bind time.
            class DeleteClickListener implements DialogInterface.OnClickListener, View.OnClickListener{
                private CardInfo cardInfo;
                private CardListAdapter adapter;
                private int index;

                DeleteClickListener(CardListAdapter cardListAdapter,CardInfo info,int i){
                    adapter=cardListAdapter;
                    cardInfo=info;
                    index=i;
                }

                @Override
                public void onClick(View view) {
                    // Opens the confirmation showing the card's label; the positive button's
                    // listener does nothing, so that button only closes the dialog, while the
                    // negative button routes back to this object's dialog onClick.
                    AlertDialog.Builder builder= new AlertDialog.Builder(adapter.context,
                            R.style.AppCompatAlertDialogStyle);
                    builder.setTitle ("هشدار")
                            .setMessage("آیا مایل به حذف کارت به شماره زیر از تمامی درگاه های آلفا هستید؟\n\n"+cardInfo.getLabel())
                            .setPositiveButton("انصراف",
                                    new DialogInterface.OnClickListener(){
                                        @Override
                                        public void onClick(DialogInterface dialog, int which){
                                        }
                                    })
                            .setNegativeButton("ادامه", this).show();
                }

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Reached on the negative button; builds the request from the card and index
                    // captured when the row was bound.
                    CardData cardData=new CardData();
                    cardData.setCardNumber(cardInfo.getNumber());
                    cardData.setToken(adapter.sessionToken);
                    cardData.setIndex(index);
                    // initialize runs before getInstance on every confirm, and the listener is
                    // added before submitCardToken so it is registered before the request goes
                    // out.
                    PaymentService.initialize(adapter.context);
                    PaymentService.getInstance(adapter.context).addListener(adapter.deleteListener);
                    PaymentService.getInstance(adapter.context).submitCardToken(cardData);
                }
            }
            // Runs only when every earlier step succeeded; for example, a card number under six
            // characters makes substring throw first, and no listener is set in that binding.
            deleteCard.setOnClickListener(new DeleteClickListener(this,cardInfo,i));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    @Nullable
    @Override
    public CardInfo getItem(int i) {
        // Reads the copied list; an index outside 0 to getCount() - 1 throws
        // IndexOutOfBoundsException.
        return cards.get(i);
    }

    // HashMap for bank logos
    private final HashMap<String, Integer> bankLogos = new HashMap<String, Integer>();
}

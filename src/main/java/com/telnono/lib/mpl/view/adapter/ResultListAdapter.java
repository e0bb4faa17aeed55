/*
 * Shows receipt rows in a list by inflating mpl_result_item for each new row and filling its two
 * text views from the TransactionItem at that position.
 */
package com.telnono.lib.mpl.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telnono.lib.mpl.R;
import com.telnono.lib.mpl.data.model.TransactionItem;

import java.util.ArrayList;

/**
 * The rows of the receipt, each its title and value.
 */
public final class ResultListAdapter extends ArrayAdapter<TransactionItem> {

    public ResultListAdapter(Activity activity, Context context, ArrayList<TransactionItem> items) {
        super(context, R.layout.mpl_result_item, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and both texts are set every time, so nothing from
        // the row's earlier item is left showing.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.mpl_result_item, parent, false);
        }
        TransactionItem item = getItem(position);
        ((TextView) convertView.findViewById(R.id.item_title)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.item_value)).setText(item.getValue());
        return convertView;
    }
}

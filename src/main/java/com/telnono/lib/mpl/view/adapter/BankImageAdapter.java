/*
 * Shows a list of drawable resource IDs as a scrolling row of images, one ctc_banklist_item view
 * per ID. RecyclerView calls onCreateViewHolder to inflate a row and look up its bankImg view
 * once. It then calls onBindViewHolder to set that view's image from the list entry at the given
 * position.
 */
package com.telnono.lib.mpl.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telnono.lib.mpl.R;

import java.util.ArrayList;

public final class BankImageAdapter extends RecyclerView.Adapter<BankImageAdapter.BankImageViewHolder> {

    /**
     * Held by reference, not copied, so entries the caller changes show up once the RecyclerView
     * is notified and rebinds.
     */
    private ArrayList<Integer> images;

    public BankImageAdapter(ArrayList<Integer> images) {
        this.images = images;
    }

    @NonNull
    @Override
    public BankImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ctc_banklist_item,parent,false);
        return new BankImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BankImageViewHolder holder, int position) {
        holder.image.setImageResource(images.get(position));
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public final class BankImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public BankImageViewHolder(@NonNull View itemView) {
            super(itemView);
            image=itemView.findViewById(R.id.bankImg);
        }
    }
}

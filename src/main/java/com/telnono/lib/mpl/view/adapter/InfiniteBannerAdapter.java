/*
 * Makes a list of image resource IDs scroll without end by reporting Integer.MAX_VALUE items and
 * wrapping each position back onto the real list. Rows use the same ctc_banklist_item layout and
 * bankImg view as BankImageAdapter.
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

public final class InfiniteBannerAdapter extends RecyclerView.Adapter<InfiniteBannerAdapter.BannerViewHolder> {

    private ArrayList<Integer> images;

    public InfiniteBannerAdapter(ArrayList<Integer> images) {
        this.images = images;
    }

    @NonNull
    @Override
    public BannerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ctc_banklist_item, parent, false);
        return new BannerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BannerViewHolder holder, int position) {
        // Example: with 3 images, position 7 gives 7 % 3 = 1, the second image. An empty list
        // makes the modulo divide by zero, so images must hold at least one ID.
        int actualPosition = position % images.size();  // Loop over images
        holder.image.setImageResource(images.get(actualPosition));
    }

    @Override
    public int getItemCount() {
        return Integer.MAX_VALUE;  // Set to a very large number to create infinite looping
    }

    public final class BannerViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public BannerViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.bankImg);
        }
    }
}

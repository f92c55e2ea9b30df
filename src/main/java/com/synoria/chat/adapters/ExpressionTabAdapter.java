/*
 * Shows an array of drawable resource IDs as tappable tab icons in a RecyclerView. It reports the
 * tapped position to a listener, if one has been set.
 */
package com.synoria.chat.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.synoria.buz.R;

import java.io.Serializable;

public class ExpressionTabAdapter extends RecyclerView.Adapter<ExpressionTabAdapter.ViewHolder> {

    private int[] imgs;
    private Context mContext;
    private OnItemClickListener itemClickListener;

    public ExpressionTabAdapter(Context context, int[] imgs) {
        this.mContext = context;
        this.imgs = imgs;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    @Override
    public int getItemCount() {
        // A null array counts as zero tabs.
        return imgs == null ? 0 : imgs.length;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each value goes straight to setImageResource, so it must be a valid drawable resource
        // ID.
        int resId = imgs[position];
        holder.image.setImageResource(resId);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_expression_tab, null);
        // getItemViewType is not overridden, so viewType is always the default 0 and every root
        // view gets the same tag.
        view.setTag(viewType);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements Serializable {
        public ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(com.dorlanor.R.id.image);
            // The whole item view takes the tap. getPosition is read at tap time, so the position
            // reported is the row the holder currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(getPosition());
                    }
                }
            });
        }
    }
}

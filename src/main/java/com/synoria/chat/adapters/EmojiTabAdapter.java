/*
 * Supplies a RecyclerView with one image per entry of an int array, each entry an index into the
 * current theme's typed array. Taps are passed to an optional listener by the holder's position.
 */
package com.synoria.chat.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.synoria.buz.R;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.taxi.adapters.PoiInfoPhotoAdapter;

import java.io.Serializable;

public class EmojiTabAdapter extends RecyclerView.Adapter<EmojiTabAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Indices into the themed TypedArray from ThemeChangeLogic, not drawable resource ids.
     */
    private int[] imgs;
    private PoiInfoPhotoAdapter.RvOnItemClickListener itemClickListener;

    public EmojiTabAdapter(Context context, int[] images){
        mContext = context;
        this.imgs = images;
    }

    @Override
    public int getItemCount() {
        return null == imgs? 0 : imgs.length;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // The context must be an Activity because of this cast; the typed array is fetched and
        // recycled on every bind, so each bind uses the current theme.
        TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
        viewHolder.img.setImageDrawable(typedArray.getDrawable(imgs[position]));
        typedArray.recycle();
    }

    /**
     * The listener is read at tap time, so it can be set after holders exist; while it is null,
     * taps are ignored.
     */
    public void setOnItemClickListener(PoiInfoPhotoAdapter.RvOnItemClickListener onItemClickListener){
        this.itemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup arg0, int viewType) {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.emoji_tap_item, null);
        // viewType is always 0 here since getItemViewType is not overridden.
        convertView.setTag(viewType);
        return new ViewHolder(convertView);
    }

    class ViewHolder extends  RecyclerView.ViewHolder implements Serializable {
        public ImageView img;

        public ViewHolder(View itemView) {
            super(itemView);
            img = (ImageView)itemView.findViewById(R.id.emoji_tap_item);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getPosition gives the holder's position at the moment of the tap, not the
                    // position it was created for.
                    if(itemClickListener!=null) itemClickListener.onItemClick(getPosition());
                }
            });
        }
    }
}

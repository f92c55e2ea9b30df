/*
 * Feeds a grid with one ImageView per drawable resource id in the given array and highlights at
 * most one position. setChecked stores the position and forces a redraw. getView paints every
 * cell's background from that stored index, so the same pass clears the old highlight.
 */
package com.synoria.buz.login.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.synoria.buz.R;

/**
 * Grid of the avatar images; the checked one is framed.
 */
public class AvatarAtapter extends BaseAdapter {
    private Context mContext;
    private int[] avatars;
    /**
     * -1 matches no position, so nothing is highlighted until setChecked runs; an out-of-range
     * value also highlights nothing.
     */
    private int checked = -1;

    public AvatarAtapter(Context context, int[] avatars) {
        mContext = context;
        // A null array becomes empty, so getCount returns 0 instead of throwing.
        this.avatars = avatars != null ? avatars : new int[0];
    }

    public void setChecked(int position) {
        checked = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return avatars.length;
    }

    @Override
    public Object getItem(int position) {
        return avatars[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // A recycled cell is reused only if it is an ImageView; otherwise a new one is built and
        // sized.
        if (convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(mContext);
            // The cell is 64 dp square converted to pixels; e.g. at density 2.0 the size is 128 px
            // and the padding 128/16 = 8 px, which leaves room for the frame background to show
            // around the image.
            int size = (int) (64 * mContext.getResources().getDisplayMetrics().density);
            int pad = size / 16;
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setPadding(pad, pad, pad, pad);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        imageView.setImageResource(avatars[position]);
        // Set on every call, so a reused view never keeps a stale highlight.
        imageView.setBackgroundResource(position == checked ? R.color.blue : android.R.color.transparent);
        return imageView;
    }
}

/*
 * getView puts the resource at each position into cells built by NormalExpAdapter.newCell, which
 * are 40 dp high with an eighth of that as padding. getItem returns that resource id, and a null
 * list counts as empty.
 */
package com.synoria.chat.views.expression;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * One page of the animated sticker grid; each cell shows the sticker's image resource.
 */
public class GifExpAdapter extends BaseAdapter {
    private final Context context;
    private final List<Integer> exps;

    public GifExpAdapter(Context context, List<Integer> exps) {
        this.context = context;
        this.exps = exps;
    }

    @Override
    public int getCount() {
        return exps == null ? 0 : exps.size();
    }

    @Override
    public Integer getItem(int position) {
        return exps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled ImageView keeps its size and padding, so only the picture is replaced.
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : NormalExpAdapter.newCell(context);
        imageView.setImageResource(exps.get(position));
        return imageView;
    }
}

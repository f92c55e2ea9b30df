package com.synoria.chat.views.expression;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * One page of the classic expression grid: the expression images, with their code words
 * (getExp) at the same positions.
 */
public class NormalExpAdapter extends BaseAdapter {
    private final Context context;
    private final List<Integer> imgs;
    private final List<String> words;

    /**
     * imgs and words go together by position; getExp needs words to be at least as long as imgs.
     */
    public NormalExpAdapter(Context context, List<Integer> imgs, List<String> words) {
        this.context = context;
        this.imgs = imgs;
        this.words = words;
    }

    @Override
    public int getCount() {
        // The count comes from imgs alone.
        return imgs == null ? 0 : imgs.size();
    }

    /** The image resource id at position. */
    @Override
    public Integer getItem(int position) {
        return imgs.get(position);
    }

    /** The code word of the expression at position. */
    public String getExp(int position) {
        return words.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : newCell(context);
        imageView.setImageResource(imgs.get(position));
        return imageView;
    }

    /** A square-ish cell of the expression grids. */
    static ImageView newCell(Context context) {
        ImageView imageView = new ImageView(context);
        // 40 dp in pixels: density 2 gives an 80 px tall cell with 10 px padding.
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        // A grid's children need AbsListView.LayoutParams. MATCH_PARENT fills the column width.
        imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // One eighth on each side leaves three quarters of the height for the picture.
        imageView.setPadding(size / 8, size / 8, size / 8, size / 8);
        return imageView;
    }
}

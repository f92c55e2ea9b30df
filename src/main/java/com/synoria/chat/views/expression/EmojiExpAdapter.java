/*
 * A grid calls getCount and getView with positions into the emoji list the adapter was built with.
 * getView reuses a recycled TextView when the grid passes one, and resets its look and text every
 * time. A null list gives an empty page.
 */
package com.synoria.chat.views.expression;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * One page of the emoji grid; each cell shows one emoji as text.
 */
public class EmojiExpAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> emojis;

    public EmojiExpAdapter(Context context, List<String> emojis) {
        this.context = context;
        this.emojis = emojis;
    }

    @Override
    public int getCount() {
        return emojis == null ? 0 : emojis.size();
    }

    @Override
    public String getItem(int position) {
        return emojis.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view that is not a TextView is ignored, and a new cell is made instead.
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        // The padding is in raw pixels, unlike the text size, which is 24 sp.
        textView.setPadding(0, 8, 0, 8);
        textView.setText(emojis.get(position));
        return textView;
    }
}

/*
 * Shows a row of step tabs whose width depends on the screen width, and marks each of steps 0–3
 * with a done icon when SettingUtil reports that step filled in. The values checked are the user
 * id, the user image URL, the getAvatar value and getBoobuzFilled. Each unfinished step writes its
 * index to last, and binding position 3 compares selectPosition with last to decide whether the
 * activity's next button reads sDone. Tab clicks are forwarded through OnRvItemClickListener.
 */
package com.synoria.taxi.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.dorlanor.R;

import java.io.Serializable;
import java.util.List;

public class TipTabAdapter extends RecyclerView.Adapter<TipTabAdapter.ViewHolder> {

    private List<String> datas;
    private Context mContext;
    private OnRvItemClickListener itemClickListener;
    /**
     * Written by onBindViewHolder for each of positions 0–3 whose step is unfinished. When
     * position 3 is bound, it holds the index from the latest such bind, which depends on which
     * rows have been bound before.
     */
    private int last;

    /**
     * Nothing is redrawn here, so the caller has to refresh the adapter for the new selection to
     * show.
     */
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    private int selectPosition = 0;

    public TipTabAdapter(Context mContext, List<String> datas) {
        this.mContext = mContext;
        this.datas = datas;
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String title = datas.get(position);
        View view = holder.itemView;
        int screenWidth = Tools.getScreenWidth(mContext);
        boolean isLandscape = Tools.isLandscape(mContext);
        int width = 0;
        if (isLandscape) {
            // Example: in portrait on a 1080 px screen, 3 tabs are 360 px each and 7 tabs are
            // 1080/5 = 216 px each. Landscape fits up to 8 tabs instead of 5.
            if (getItemCount() < 8) {
                width = screenWidth / getItemCount();
            } else {
                width = screenWidth / 8;
            }
        } else {
            if (getItemCount() < 5) {
                width = screenWidth / getItemCount();
            } else {
                width = screenWidth / 5;
            }
        }
        // A LinearLayout.LayoutParams is set straight on the item view, with its width taken from
        // the calculation above.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        // The outer dividers are hidden on the first and last tabs.
        if (position == 0) {
            holder.divider_left.setVisibility(View.INVISIBLE);
        }
        if (position == datas.size() - 1) {
            holder.divider_right.setVisibility(View.INVISIBLE);
        }
        holder.txt_tip.setText(datas.get(position));
        // The selected tab gets the highlight circle, but the switch below replaces it with the
        // done icon when that step is finished.
        if (selectPosition == position)
            holder.img_tip.setImageResource(R.drawable.blue_double_layer_circle_bg);
        switch (position) {
            case 0:
                long passengerId = SettingUtil.getInstance().getUserId();
                // A user id of -1 is treated as no user, which leaves step 0 unfinished.
                if (passengerId != -1) {
                    holder.img_tip.setImageResource(R.drawable.icon_precess_done);
                } else {
                    last = 0;
                }
                break;
            case 1:
                String path = SettingUtil.getInstance().getUserImgUrl();
                if (!TextUtils.isEmpty(path)) {
                    holder.img_tip.setImageResource(R.drawable.icon_precess_done);
                } else {
                    last = 1;
                }
                break;
            case 2:
                String language = SettingUtil.getInstance().getAvatar();
                // A value of "" or "19" counts as unfinished, and the value must be non-null
                // because equals is called on it.
                if (!language.equals("") && !language.equals("19")) {
                    holder.img_tip.setImageResource(R.drawable.icon_precess_done);
                } else {
                    last = 2;
                }
                break;
            case 3:
                if(SettingUtil.getInstance().getBoobuzFilled()){
                    holder.img_tip.setImageResource(R.drawable.icon_precess_done);
                }else{
                    last = 3;
                }
                break;
        }
        // Example: with steps 0–2 done and step 3 not done, last becomes 3; if selectPosition is
        // also 3, the next button is renamed.
        if (position == 3) {
            if (selectPosition == last) {
                // The context is cast to Activity, and the next view is looked up in the
                // activity's current layout.
                TextView next = (TextView) ((Activity) mContext).findViewById(com.synoria.buz.R.id.next);
                next.setText(R.string.sDone);
            }
        }
    }

    public void setOnItemClickListener(OnRvItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is stored as the tag; getItemViewType is not overridden, so it is always
        // 0.
        View view = LayoutInflater.from(mContext).inflate(com.synoria.buz.R.layout.tip_tab_item, null);
        view.setTag(viewType);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements Serializable {
        public ImageView img_tip;
        public TextView txt_tip;
        public View divider_left;
        public View divider_right;

        public ViewHolder(View itemView) {
            super(itemView);
            img_tip = (ImageView) itemView.findViewById(com.synoria.buz.R.id.img_tip);
            txt_tip = (TextView) itemView.findViewById(com.synoria.buz.R.id.txt_tip);
            divider_left = itemView.findViewById(com.synoria.buz.R.id.divider_left);
            divider_right = itemView.findViewById(com.synoria.buz.R.id.divider_right);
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

    public interface OnRvItemClickListener {
        public void onItemClick(int position);
    }
}

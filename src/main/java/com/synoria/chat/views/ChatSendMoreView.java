package com.synoria.chat.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The panel of extra send functions under a chat's input box: gallery, camera, place, live
 * location, contact, file, app card, calls and the member list, as a grid of icons with titles.
 * A tap reports the item's title string id, which the screens switch on. initData picks the items
 * for a single chat (0, the default), a group chat (1) or a call centre chat (2).
 */
public class ChatSendMoreView extends LinearLayout {
    private final GridView gridView;
    private final List<int[]> items = new ArrayList<int[]>(); // {title string id, day icon, night icon}
    private OnClickMoreFuctionItemListener listener;

    public interface OnClickMoreFuctionItemListener {
        /** @param position the title string id of the tapped item, e.g. R.string.sFromGallery */
        void onClickMoreFuctionItemListener(int position);
    }

    public ChatSendMoreView(Context context) {
        this(context, null);
    }

    public ChatSendMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gridView = new GridView(context);
        gridView.setNumColumns(4);
        gridView.setGravity(Gravity.CENTER);
        // The adapter is a field initializer, and these run before this constructor body, so it is
        // not null here.
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The title id is reported instead of the position because the item list
                    // differs by chat type, so the same position can mean different functions.
                    listener.onClickMoreFuctionItemListener(items.get(position)[0]);
                }
            }
        });
        addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Starts as a single chat; screens call initData again for other types.
        initData(0);
    }

    /** 0: single chat, 1: group chat, 2: call centre chat. */
    public void initData(int type) {
        // The list is cleared first so that repeated calls replace the items rather than append to
        // them.
        items.clear();
        add(R.string.sFromGallery, R.drawable.icon_chat_add_photo, R.drawable.icon_chat_add_photo_night);
        add(R.string.sChatSendCamera, R.drawable.icon_chat_add_camera, R.drawable.icon_chat_add_camera_night);
        add(R.string.sPlace, R.drawable.icon_chat_send_place, R.drawable.icon_chat_send_place_night);
        // Live location is offered in single and group chats only, not in call centre chats.
        if (type != 2) {
            add(R.string.sShareLocation, R.drawable.icon_chat_send_position, R.drawable.icon_chat_send_position_night);
        }
        add(R.string.sContact, R.drawable.icon_chat, R.drawable.icon_chat_night);
        add(R.string.sFile, R.drawable.icon_chat_send_file, R.drawable.icon_chat_send_file_night);
        add(R.string.sApp, R.drawable.icon, R.drawable.icon);
        // Only single chats get voice and video calls; group and call centre chats get the member
        // list instead. This gives 9, 8 or 7 items for type 0, 1 or 2.
        if (type == 0) {
            add(R.string.sChatVoiceCall, R.drawable.icon_chat_send_receive_voice_call, R.drawable.icon_chat_voice_night);
            add(R.string.sChatVideoCall, R.drawable.icon_chat_video_call, R.drawable.icon_chat_video_call_night);
        } else {
            add(R.string.sList, R.drawable.icon_chat_keyboard, R.drawable.icon_chat_keyboard_night);
        }
        // Without this the grid keeps showing the old items after a type change.
        adapter.notifyDataSetChanged();
    }

    private void add(int title, int icon, int nightIcon) {
        items.add(new int[]{title, icon, nightIcon});
    }

    public void setNumColumns(int numColumns) {
        gridView.setNumColumns(numColumns);
    }

    public void setOnClickMoreFuctionItemListener(OnClickMoreFuctionItemListener listener) {
        this.listener = listener;
    }

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused only if it is a TextView; otherwise a new one is made.
            TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
            int[] item = items.get(position);
            // True selects the dark text and the day icon (item[1]); false selects the light text
            // and the night icon (item[2]).
            boolean day = DateUtils.isDayNight();
            textView.setGravity(Gravity.CENTER);
            // This padding is in raw pixels, not dp.
            textView.setPadding(0, 16, 0, 16);
            textView.setTextColor(day ? Color.DKGRAY : Color.LTGRAY);
            textView.setText(item[0]);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, day ? item[1] : item[2], 0, 0);
            return textView;
        }
    };
}

/*
 * Shows nearby place categories as list rows, each with a themed icon, a name and up to three
 * shortcut labels, and routes taps to POI list pages, a call-center chat or a phone call. setData
 * supplies the SearchPlaceNearbyBean list, and getView builds each row, with setImage choosing the
 * icon and setTextView filling the shortcuts. The police row is recognised by comparing its name
 * with the localized sPolice string. Its shortcuts either open a chat in the first FRA call-center
 * room through jump2Police, or look up the police number on SynoriaApplication.zorroHandler and
 * pass it back through mHandler to be dialled. The FRA room list and the isHavePolice flag are
 * read once in the constructor and shared by every row.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.buz.login.activitys.LoginActivity;
import com.synoria.chat.activitys.CallcenterChatActivity;
import com.synoria.chat.activitys.NewChatActivity;
import com.synoria.chat.logic.CallCenterLogic;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.tablebean.CallCenterRoomBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.map.bean.SearchPlaceNearbyBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.PoiFragmentLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.PhoneUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.dorlanor.R;

import java.util.List;

public class SecurityAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<SearchPlaceNearbyBean> mList;
    private Context mContext;
    /**
     * Set once in the constructor when at least one FRA call-center room exists; every call to
     * jump2Police inside this class is gated on it.
     */
    boolean isHavePolice = false;
    /**
     * Read once at construction; jump2Police uses only its first element.
     */
    private final List<CallCenterRoomBean> fraList;
    /**
     * Message code that carries a looked-up police phone number from the background runnable to
     * mHandler.
     */
    private final int GET_PHONE_NUMBER = 1;
    /**
     * Stores the list reference as given and redraws; a null list gives an empty adapter because
     * getCount then returns 0.
     */
    public void setData(List<SearchPlaceNearbyBean> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public SecurityAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        // Rooms are queried once with the key FRA; a null or empty result leaves isHavePolice
        // false and disables the police chat shortcuts.
        fraList = CallCenterLogic.getInstance().getDataBaseCallcenter("FRA");
        if (fraList != null && fraList.size() > 0)
            isHavePolice = true;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows read mList directly, so getItem and getItemId return placeholder values that
        // callers should not rely on.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not reused, so setTextView can
        // leave a slot untouched and rely on the layout's default text and state.
        convertView = mInflater.inflate(com.synoria.buz.R.layout.item_security_fragment, null);
        ImageView view = convertView.findViewById(com.synoria.buz.R.id.place_type_img);
        TextView textView = convertView.findViewById(com.synoria.buz.R.id.place_type_name);
        setImage(mList.get(position).getPlaceNearbyName(), view);
        textView.setText(mList.get(position).getPlaceNearbyName());
        // The police row is found only by its display name matching the localized sPolice string;
        // every other row gets sub-type shortcuts.
        if (mList.get(position).getPlaceNearbyName()
                .equals(mContext.getString(R.string.sPolice))) {
            setTextView(convertView, mList.get(position), true);
        }else
            setTextView(convertView, mList.get(position), false);
        convertView.findViewById(com.synoria.buz.R.id.place_type_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the police row opens the call-center chat only when an FRA room exists;
                // otherwise the tap does nothing.
                if (mList.get(position).getPlaceNearbyName()
                        .equals(mContext.getString(R.string.sPolice))) {
                    if (isHavePolice)
                        jump2Police();
                } else {
                    // Skips the tap if mList has since been replaced by a shorter list through
                    // setData; the first entry of getTypeArrays is the category opened for the
                    // whole row.
                    if (position < mList.size())
                        PoiFragmentLogic.getInstance().JumpToPoiListPage(mContext, mList.get(position).getTypeArrays()[0], 0, 0);
                }
            }
        });
        return convertView;
    }

    /**
     * Fills the three shortcut TextViews of a row and wires their clicks. Ordinary rows map
     * sub-type names to string resources and open POI lists, while the police row shows the bean's
     * type names as literal text. Entries past the third are ignored by the default branch.
     * mContext must be an Activity, because the theme TypedArray is fetched through a cast.
     */
    private void setTextView(View convertView, final SearchPlaceNearbyBean bean, boolean isPolice) {
        TextView one = convertView.findViewById(com.synoria.buz.R.id.view1);
        TextView two = convertView.findViewById(com.synoria.buz.R.id.view2);
        TextView three = convertView.findViewById(com.synoria.buz.R.id.view3);
        if (bean != null) {
            TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
            if (!isPolice) {
                String[] types = bean.getSubTypeName();
                if (types != null) {
                    for (int i = 0; i < types.length; i++) {
                        switch (i) {
                            case 0:
                                // An id of 0 means no string resource matches the sub-type, so
                                // that slot keeps its inflated text and gets no click handler.
                                // Slot i opens the POI list for getTypeArrays()[i], so the type
                                // array must be at least as long as the sub-type names used. For
                                // example, two sub-type names fill slots one and two and leave
                                // slot three untouched.
                                int id = Tools.getPoiTypeTextId(mContext.getResources(), types[0], mContext.getPackageName());
                                if (id != 0) {
                                    one.setText(id);
                                    one.setClickable(true);
                                    one.setBackgroundDrawable(typedArray.getDrawable(48));
                                    one.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            PoiFragmentLogic.getInstance().JumpToPoiListPage(mContext, bean.getTypeArrays()[0], 0, 0);
                                        }
                                    });
                                }
                                break;
                            case 1:
                                int id2 = Tools.getPoiTypeTextId(mContext.getResources(), types[1], mContext.getPackageName());
                                if (id2 != 0) {
                                    two.setText(id2);
                                    two.setClickable(true);
                                    two.setBackgroundDrawable(typedArray.getDrawable(48));
                                    two.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            PoiFragmentLogic.getInstance().JumpToPoiListPage(mContext, bean.getTypeArrays()[1], 0, 0);
                                        }
                                    });
                                }
                                break;
                            case 2:
                                int id3 = Tools.getPoiTypeTextId(mContext.getResources(), types[2], mContext.getPackageName());
                                if (id3 != 0) {
                                    three.setText(id3);
                                    three.setClickable(true);
                                    three.setBackgroundDrawable(typedArray.getDrawable(48));
                                    three.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            PoiFragmentLogic.getInstance().JumpToPoiListPage(mContext, bean.getTypeArrays()[2], 0, 0);
                                        }
                                    });
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            } else {
                List<String> list = bean.getTypeNames();
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        switch (i) {
                            case 0:
                                one.setText(list.get(0));
                                one.setClickable(true);
                                one.setBackgroundDrawable(typedArray.getDrawable(48));
                                one.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The number lookup runs on zorroHandler's thread, and its
                                        // result is sent to mHandler, which shows a toast or
                                        // dials. Slots one and three both use this path.
                                        SynoriaApplication.zorroHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                String phoneNumber = CTopWnd.GetPoliceNumByCarPosition();
                                                mHandler.sendMessage(mHandler.obtainMessage(GET_PHONE_NUMBER, phoneNumber));
                                            }
                                        });
                                    }
                                });
                                break;
                            case 1:
                                two.setText(list.get(1));
                                two.setClickable(true);
                                two.setBackgroundDrawable(typedArray.getDrawable(48));
                                // Without an FRA room the middle slot still shows its text and is
                                // marked clickable, but it gets no listener.
                                if (isHavePolice) {
                                    two.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            jump2Police();
                                        }
                                    });
                                }
                                break;
                            case 2:
                                three.setText(list.get(2));
                                three.setClickable(true);
                                three.setBackgroundDrawable(typedArray.getDrawable(48));
                                three.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        SynoriaApplication.zorroHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                String phoneNumber = CTopWnd.GetPoliceNumByCarPosition();
                                                mHandler.sendMessage(mHandler.obtainMessage(GET_PHONE_NUMBER, phoneNumber));
                                            }
                                        });
                                    }
                                });
                                break;
                            default:
                                break;
                        }

                    }
                    typedArray.recycle();
                }
            }
        }
    }

    /**
     * Bound to the Looper of the thread that constructs the adapter, it receives the number found
     * on zorroHandler's thread. An empty or null number shows the no-police-number toast instead
     * of dialling.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_PHONE_NUMBER:
                    String phoneNumber = (String) msg.obj;
                    if (TextUtils.isEmpty(phoneNumber)) {
                        Tools.showToast(R.string.sNoPoliceNumTip);
                        return;
                    }
                    PhoneUtils.callPhoneNumber(mContext, phoneNumber);
                    break;
            }
        }
    };

    /**
     * Builds a temporary call-center chat session from the first FRA room and opens
     * CallcenterChatActivity with it and the room bean. Call it only when isHavePolice is true,
     * because fraList.get(0) throws on an empty or null list; the callers in getView and
     * setTextView both check this.
     */
    public void jump2Police() {

        final CallCenterRoomBean bean = fraList.get(0);
        Intent intent = new Intent(mContext, CallcenterChatActivity.class);
        // The session starts empty, with blank text content, zero unread count and the current
        // time, and is addressed to the signed-in user id from SettingUtil.
        ChatSessionBean tempBean = new ChatSessionBean();
        tempBean.setRoomJid(bean.getCallcenterJID());
        tempBean.setRoomName(bean.getCallcenterName());
        tempBean.setToUserId(SettingUtil.getInstance().getUserId());
        tempBean.setRoomID(bean.getCallcenterID());
        tempBean.setContent("");
        tempBean.setType("msg_type_text");
        tempBean.setIsdispose("0");
        tempBean.setChatType("callcenterChat");
        tempBean.setNotReadCount(0);
        tempBean.setTime(DateUtils.getCurrTime());
        intent.putExtra("ChatSessionBean", tempBean);
        intent.putExtra("isFromNavi", false);
        intent.putExtra("CallCenterRoomBean", bean);
        mContext.startActivity(intent);
    }

    /**
     * Chooses the row icon by comparing the display name with seven localized category strings and
     * taking the matching drawable from the theme TypedArray by index. A name that matches none
     * leaves the layout's default image. typeName must be non-null, and the TypedArray is recycled
     * after the lookup.
     */
    private void setImage(String typeName, ImageView imageView) {
        TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
        if (typeName.equals(mContext.getString(R.string.sPolice))) {
            imageView.setImageDrawable(typedArray.getDrawable(429));
        } else if (typeName.equals(mContext.getString(R.string.sSecurity))) {
            imageView.setImageDrawable(typedArray.getDrawable(430));
        } else if (typeName.equals(mContext.getString(R.string.sHealth))) {
            imageView.setImageDrawable(typedArray.getDrawable(431));
        } else if (typeName.equals(mContext.getString(R.string.sTransport))) {
            imageView.setImageDrawable(typedArray.getDrawable(432));
        } else if (typeName.equals(mContext.getString(R.string.sAirport))) {
            imageView.setImageDrawable(typedArray.getDrawable(433));
        } else if (typeName.equals(mContext.getString(R.string.sPleasure))) {
            imageView.setImageDrawable(typedArray.getDrawable(435));
        } else if (typeName.equals(mContext.getString(R.string.sConvenient))) {
            imageView.setImageDrawable(typedArray.getDrawable(434));
        }
        typedArray.recycle();
    }

    /**
     * A loginSuccess value above 0 counts as logged in. When logged in and contacts are ready, the
     * chat list opens at once; otherwise a loading dialog is shown and a contact load may start.
     * When not logged in, LoginActivity opens with showPos 0.
     */
    public void jump2ChatePage() {
        if (SettingUtil.getInstance().loginSuccess() > 0) {
            if (ContactLogic.getInstance().isCanJumpToChatPage()) {
                Intent intent = new Intent(mContext,
                        NewChatActivity.class);
                mContext.startActivity(intent);

            } else {
                DialogShowLogic.showDialog(mContext,
                        mContext.getString(R.string.sLoading),
                        true);
                // status 1: contacts are already being loaded
                if (ContactLogic.status != 1) {
                    // The result is handled inside runOnUiThread, which dismisses the dialog
                    // first. Status 2 shows the sGetFailed toast. Status 3 opens the chat list
                    // only if the user is still logged in. Any other value just closes the dialog.
                    ContactLogic.getInstance().getAllContacts(new ContactLogic.Callback() {
                        @Override
                        public void callback(List<ContactBean> contactBeans, List<ContactBean> groupBeans) {
                            try {

                                Activity activity = (Activity) mContext;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogShowLogic.dimissDialog();
                                        if (ContactLogic.status == 2) {
                                            Tools.showToast(R.string.sGetFailed);
                                            return;
                                        } else if (ContactLogic.status == 3 && SettingUtil.getInstance().loginSuccess() > 0) {
                                            Intent intent = new Intent(mContext,
                                                    NewChatActivity.class);
                                            mContext.startActivity(intent);
                                        }
                                    }
                                });
                            } catch (Exception e) {
                            }
                        }
                    });

                }
            }

        } else {
            Intent intent = new Intent(mContext,
                    LoginActivity.class);
            intent.putExtra("showPos", 0);
            mContext.startActivity(intent);
        }
    }
}

/*
 * Lets the user compose and post a moment made of text with inline emoji or image expressions,
 * photos and videos held in the shared Bimp.tempSelectBitmap list, an optional place, and a
 * visibility of public, friends or chosen contacts. The current position and its address are
 * looked up on SynoriaApplication.zorroHandler and handed back to the UI through mHandler.
 * mHandler also reacts to keyboard-driven layout resizes and to the address-resolved signal that
 * triggers send(). Pressing send may first open SelectFromMapActivity; the place picked there
 * comes back through EventBus in onEventMainThread, which resolves its stored address and then
 * calls send(). send() saves the moment through MomentOperDb, uploads it when the connection
 * allows, and closes the screen through exitActivity.
 */
package com.synoria.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.buz.utils.Consts;
import com.synoria.chat.activitys.CreateGroupActivity;
import com.synoria.chat.bean.ExpressionBean;
import com.synoria.chat.bean.SelectPosBean;
import com.synoria.chat.bean.SendExperienceSuccessEvent;
import com.synoria.chat.logic.ExperienceLogic;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.chat.views.DisableTouchScrollView;
import com.synoria.chat.views.ResizeLayout;
import com.synoria.chat.views.expression.ExpressionUtil;
import com.synoria.chat.views.expression.MomentExpressionView;
import com.synoria.db.ExpressionOperDb;
import com.synoria.db.MomentOperDb;
import com.synoria.map.adapters.ImgGridViewAdapter;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.SendMomentBean;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Bimp;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SendPhotoUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SocketServiceImp;
import com.synoria.utils.Tools;
import com.dorlanor.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * write a new moment activity
 */
public class NewsEditActivity extends BaseActivity implements View.OnClickListener {

    private GridView mGridView;
    private EditText mEditText;
    private ImageView selectImg;
    private ImageView unSelectedImg;

    /**
     * Set to this in onCreate; handlers and listeners use it for strings, dialogs, themes and
     * screen metrics.
     */
    private Context mContext;

    /**
     * Assigned in initData before the GET_ADDRESS message is sent, and used by that message to
     * fill selectPosBean's coordinates.
     */
    private MPoint mPoint;//location of current cell phone
    private CheckBox publicBox;
    private CheckBox friendBox;
    private CheckBox specificBox;

    //address
    private TextView addressTv;
    private ImageView deleteAddressImg;
    /**
     * Address string from CTopWnd.GetAddressDBstr, first for the current position and later
     * replaced by the picked place in onEventMainThread; send() stores it only while a place is
     * attached.
     */
    private String address;
    /**
     * Readable address shown in addressTv after the GET_ADDRESS lookup.
     */
    private String displayAddress;
    /**
     * Toggled by layout_switch. It matters only for public moments (type 0) with a place attached:
     * send() then marks the moment onMap, and the send button requires at least one picture.
     */
    private boolean isShowOnMap = true;
    /**
     * True while a place is attached to the moment; imageview_delete clears it and a place picked
     * on the map sets it again.
     */
    private boolean isSelectAddress = true;
    /**
     * Set once the user opens the map picker from the address row. After that the send button
     * skips the picker, and a picked place no longer triggers send() on its own.
     */
    private boolean addressFlag;

    private ImgGridViewAdapter mAdapter;
    private ImageView showMapImg;
    private View showMapLayout;
    private View userLayout;
    private TextView specificTipTv;
    private TextView selectUserTv;
    private TextView selectUserCountTv;
    /**
     * Contacts returned by CreateGroupActivity. They are passed back to it on the next pick and
     * joined into the friend list when type is 2.
     */
    private List<ContactBean> selectList;

    /**
     * Place attached to the moment: first the current position filled in GET_ADDRESS, then
     * whatever place arrives in onEventMainThread.
     */
    private SelectPosBean selectPosBean;
    private DisableTouchScrollView disableTouchScrollView;
    private ScrollView scrollView;
    /**
     * Assigned in the instance initializer at the end of the class, which runs during
     * construction, so it is already non-null when initView attaches it.
     */
    private View.OnTouchListener listTouchListener;


    /**
     * Visibility set by onClick and onActivityResult: 0 public (the default, matching publicBox
     * being checked), 1 friends, 2 chosen contacts. send() maps 0 to moment type 2 and every other
     * value to 8.
     */
    private int type;

    /**
     * BIGGER and SMALLER travel in arg1 of MSG_RESIZE and tell whether the root layout just lost a
     * keyboard-sized amount of height.
     */
    private final int BIGGER = 1;
    private final int SMALLER = 2;
    private final int MSG_RESIZE = 31;
    private ResizeLayout resize_layout;
    /**
     * Layout params of scrollView. They are edited to shrink it while the keyboard is up and
     * replaced with match-parent/wrap-content otherwise.
     */
    private LinearLayout.LayoutParams params;


    private ImageView img_exp_input;

    private MomentExpressionView momentExpressionView;
    private RecentEmojiChangedReceiver recentEmojiChangedReceiver;
    private RelativeLayout rl_exp_control;
    private final int HANDLER_EDIT = 101;
    /**
     * Created on the main thread during construction, so handleMessage runs on the UI thread;
     * expression spans built on a worker thread are inserted here.
     */
    private Handler editHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_EDIT:
                    // The cursor position is read at insertion time, not at the moment the
                    // expression was tapped.
                    mEditText.getText().insert(mEditText.getSelectionStart(), (SpannableString) msg.obj);
                    break;
            }
        }
    };


    /**
     * Request code for the contact picker started in onClick. It shares the value 1
     * with GET_ADDRESS, which is a handler message code and so never collides with it.
     */
    private final int SELECT_USER = 1;
    private final int GET_ADDRESS = 1;

    /**
     * Posted by the zorroHandler job in onEventMainThread once the picked place's address is
     * resolved, so that send() runs on the UI thread.
     */
    private final int GET_ADD_SUCCESS = 2;
    /**
     * Set at the start of send() and never cleared in this class, so any later send() call on the
     * same screen does nothing.
     */
    private boolean isSending;
    /**
     * Main-thread handler that receives address results from zorroHandler and resize outcomes from
     * the ResizeLayout listener, and runs the delayed finish in exitActivity.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case GET_ADDRESS:
                    // A null address leaves both the address row and selectPosBean unchanged.
                    if (msg.obj == null) {
                        return;
                    }
                    displayAddress = msg.obj.toString();
                    if (selectPosBean == null)
                        selectPosBean = new SelectPosBean();
                    selectPosBean.setName(displayAddress);
                    // Without a position only the name is set, and the bean keeps its default
                    // coordinates.
                    if (mPoint != null) {
                        selectPosBean.setY(mPoint.y);
                        selectPosBean.setX(mPoint.x);
                        selectPosBean.setPoiType(802);//current location type
                    }
                    addressTv.setText(mContext.getString(R.string.sCurrentGPS) + ": " + displayAddress);
                    break;
                case GET_ADD_SUCCESS:
                    send();
                    break;
                case MSG_RESIZE:
                    // Panel hidden: BIGGER hides the options scroll view in portrait but keeps it
                    // in landscape, while SMALLER (keyboard up) shows it and hides the panel.
                    if (!momentExpressionView.isShown()) {
                        if (msg.arg1 == BIGGER) {
                            disableTouchScrollView.setVisibility(View.GONE);
                            if (Tools.isLandscape(NewsEditActivity.this)) {
                                disableTouchScrollView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            disableTouchScrollView.setVisibility(View.VISIBLE);
                            momentExpressionView.setVisibility(View.GONE);
                        }
                    } else {
                        // Panel shown: only SMALLER acts, swapping the panel back for the scroll
                        // view when the keyboard opens; BIGGER leaves the panel as it is.
                        if (msg.arg1 == SMALLER) {
                            disableTouchScrollView.setVisibility(View.VISIBLE);
                            momentExpressionView.setVisibility(View.GONE);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver and EventBus registrations made here are both undone in onDestroy.
        initReceiver();
        EventBus.getDefault().register(this);
        setContentView(com.synoria.buz.R.layout.activity_new_edit);
        mContext = this;
        initView();
        initData();
    }

    /**
     * Listens for the "com.action.recent_emoji_change" broadcast, which makes
     * RecentEmojiChangedReceiver rebuild the recent-emoji row.
     */
    private void initReceiver() {
        recentEmojiChangedReceiver = new RecentEmojiChangedReceiver();
        IntentFilter recentEmojiChangedReceiverFilter = new IntentFilter();
        recentEmojiChangedReceiverFilter.addAction("com.action.recent_emoji_change");
        registerReceiver(recentEmojiChangedReceiver, recentEmojiChangedReceiverFilter);
    }

    private TextView titleTv;

    private void initView() {
        titleTv = findViewById(R.id.top_bar_title);
        titleTv.setText(R.string.sMoments);
        mGridView = (GridView) findViewById(com.synoria.buz.R.id.img_grid_view);
        mEditText = (EditText) findViewById(com.synoria.buz.R.id.text_edit);

        TextView sendTv = findViewById(R.id.send_btn);
        sendTv.setVisibility(View.VISIBLE);
        sendTv.setOnClickListener(this);

        publicBox = (CheckBox) findViewById(com.synoria.buz.R.id.checkbox_public);
        // Checked by default to match type's initial value of 0.
        publicBox.setChecked(true);
        friendBox = (CheckBox) findViewById(com.synoria.buz.R.id.checkbox_friends);
        specificBox = (CheckBox) findViewById(com.synoria.buz.R.id.checkbox_specific_friends);

        addressTv = (TextView) findViewById(com.synoria.buz.R.id.textview_address);
        deleteAddressImg = (ImageView) findViewById(com.synoria.buz.R.id.imageview_delete);
        deleteAddressImg.setOnClickListener(this);
        View shareLayout = findViewById(com.synoria.buz.R.id.layout_share_public);
        shareLayout.setOnClickListener(this);
        // Each share row gets both the click handler and the touch listener. The listener returns
        // false, so the click still fires.
        shareLayout.setOnTouchListener(listTouchListener);
        shareLayout = findViewById(com.synoria.buz.R.id.layout_share_friends);
        shareLayout.setOnClickListener(this);
        shareLayout.setOnTouchListener(listTouchListener);
        shareLayout = findViewById(com.synoria.buz.R.id.layout_share_specific_friends);
        shareLayout.setOnTouchListener(listTouchListener);
        shareLayout.setOnClickListener(this);

        selectImg = (ImageView) findViewById(com.synoria.buz.R.id.location_img_selected);
        unSelectedImg = (ImageView) findViewById(com.synoria.buz.R.id.location_img);

        findViewById(com.synoria.buz.R.id.layout_address).setOnClickListener(this);

        showMapImg = (ImageView) findViewById(com.synoria.buz.R.id.imageview_switch);
        showMapLayout = findViewById(com.synoria.buz.R.id.layout_switch);
        showMapLayout.setOnClickListener(this);

        userLayout = findViewById(com.synoria.buz.R.id.layout_select_user);
        specificTipTv = (TextView) findViewById(com.synoria.buz.R.id.textview_tip2);
        selectUserTv = (TextView) findViewById(com.synoria.buz.R.id.textview_select_user);
        selectUserCountTv = (TextView) findViewById(com.synoria.buz.R.id.textview_select_user_count);

        findViewById(R.id.btnBack).setOnClickListener(this);
        scrollView = (ScrollView) findViewById(com.synoria.buz.R.id.scrollview);
        scrollView.setOnTouchListener(listTouchListener);
        // This cast requires scrollView's parent to hand out LinearLayout.LayoutParams, or it
        // throws at start-up.
        params = (LinearLayout.LayoutParams) scrollView.getLayoutParams();


        momentExpressionView = (MomentExpressionView) findViewById(com.synoria.buz.R.id.normal_exp);
        rl_exp_control = (RelativeLayout) findViewById(com.synoria.buz.R.id.rl_exp_control);
        mGridView.setOnTouchListener(listTouchListener);
        mEditText.setOnTouchListener(listTouchListener);
        resize_layout = findViewById(com.synoria.buz.R.id.resize_layout);
        disableTouchScrollView = (DisableTouchScrollView) findViewById(com.synoria.buz.R.id.disableTouchScrollView);
        img_exp_input = (ImageView) findViewById(com.synoria.buz.R.id.img_exp_input);
        img_exp_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between the expression panel and the soft keyboard. The icon always
                // shows what the next tap switches to.
                if (momentExpressionView.isShown()) {
                    Tools.showSoftInput(mContext, mEditText);
                    img_exp_input.setImageResource(com.synoria.buz.R.drawable.icon_chat_classical_expression);
                    momentExpressionView.setVisibility(View.GONE);
                } else {
                    Tools.hideKeyBoard(mEditText, mContext);
                    img_exp_input.setImageResource(com.synoria.buz.R.drawable.icon_chat_keyboard);
                    momentExpressionView.setVisibility(View.VISIBLE);
                }
            }
        });
        resize_layout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                int changed = BIGGER;
                // Keyboard height is estimated as screen height minus the new layout height.
                keyboartHeight = Tools.getScreenHeight(mContext) - h;
                // A layout that shrank by more than 400 px counts as SMALLER. For example, 1800 →
                // 1100 (a drop of 700) shrinks scrollView to 1100 px minus 95 dp. A 200 px drop or
                // any growth counts as BIGGER and resets scrollView to wrap content.
                if (h < oldh && Math.abs(h - oldh) > 400) {
                    changed = SMALLER;
                    img_exp_input.setImageResource(com.synoria.buz.R.drawable.icon_chat_classical_expression);
                    params.height = h - Tools.dp2Px(mContext, 95);
                    scrollView.setLayoutParams(params);
                } else {
                    // This new object replaces the field, so the next SMALLER resize edits this
                    // instance.
                    params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    scrollView.setLayoutParams(params);
                }
                // The visibility changes are queued on mHandler instead of being made inside the
                // resize callback.
                Message msg = new Message();
                msg.what = MSG_RESIZE;
                msg.arg1 = changed;
                mHandler.sendMessage(msg);
            }
        });

        //instant messaging expressions click
        momentExpressionView.setExpressionItemClickListener(new MomentExpressionView.ExpressionItemClickListener() {
            @Override
            public void expressionItemClick(final int id, final String exp) {
                // id 0 with "delete" is the panel's delete key. Every other item carries a
                // drawable resource id plus the text that stands for it.
                if (id == 0 && exp.equals("delete")) {

                    // Deletion works back from the cursor and does nothing at position 0. When
                    // ExpressionUtil reports that the character before the cursor is not an emoji
                    // character, the two characters ending at the cursor are removed; otherwise
                    // only one is.
                    int selection = mEditText.getSelectionStart();
                    if (selection > 0) {
                        String text = mEditText.getText().toString();
                        if (!TextUtils.isEmpty(text)) {
                            String tempStr = text.substring(0, selection);
                            int i = tempStr.length();
                            char c = tempStr.charAt(i - 1);
                            if (!ExpressionUtil.isEmojiCharacter(c)) {
                                mEditText.getEditableText().delete(i - 2, selection);
                            } else {
                                mEditText.getEditableText().delete(tempStr.length() - 1, selection);
                            }
                        }
                    }
                } else {
                    // Decoding and scaling run on a new thread. The finished span goes to
                    // editHandler because the EditText may only be changed on the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
                            Matrix matrix = new Matrix();
                            // Scales the resource by 0.58 in each direction, so a 100×100 px image
                            // becomes 58×58.
                            matrix.postScale(0.58f, 0.58f);
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                            ImageSpan imageSpan = new ImageSpan(NewsEditActivity.this, bitmap);
                            SpannableString spannableString = new SpannableString(exp);
                            // The span covers the whole exp text, so the editable holds exp as
                            // characters while showing the image in its place.
                            spannableString.setSpan(imageSpan, 0, exp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            editHandler.sendMessage(editHandler.obtainMessage(HANDLER_EDIT, spannableString));
                        }
                    }).start();
                }
            }
        });
        //instant messaging emojis click
        momentExpressionView.setEmojiItemClickListener(new MomentExpressionView.EmojiItemClickListener() {
            @Override
            public void emojiItemClick(String emoji) {
                // The emoji panel's delete key follows the same rule as the expression panel's;
                // any other emoji is inserted as plain text at the cursor.
                if (emoji.equals("delete")) {

                    int selection = mEditText.getSelectionStart();
                    if (selection > 0) {
                        String text = mEditText.getText().toString();
                        if (!TextUtils.isEmpty(text)) {
                            String tempStr = text.substring(0, selection);
                            int i = tempStr.length();
                            char c = tempStr.charAt(i - 1);
                            if (!ExpressionUtil.isEmojiCharacter(c)) {
                                mEditText.getEditableText().delete(i - 2, selection);
                            } else {
                                mEditText.getEditableText().delete(tempStr.length() - 1, selection);
                            }
                        }
                    }
                } else {
                    mEditText.getText().insert(mEditText.getSelectionStart(), emoji);
                }
            }
        });

    }

    /**
     * Builds the chosen-contacts label from the nicknames, e.g. two contacts A and B give "(2)A,
     * B". A null or empty list leaves the label and the tip untouched.
     */
    private void fillSelectUser() {
        if (selectList != null && selectList.size() > 0) {
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < selectList.size(); i++) {
                ContactBean contactBean = selectList.get(i);
                buffer.append(contactBean.getNickName());
                if (i != selectList.size() - 1) {
                    buffer.append(", ");
                }
            }
            selectUserTv.setText("(" + selectList.size() + ")" + buffer.toString());
            userLayout.setVisibility(View.VISIBLE);
            specificTipTv.setVisibility(View.GONE);
        }
    }

    private void initData() {
        // The CTopWnd position and address lookups run on zorroHandler. Only the display address
        // comes back through GET_ADDRESS; the address field is set directly on that thread.
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                mPoint = CTopWnd.GetCarPosition();
                String displayAdd = CTopWnd.GetAddressByPosition(mPoint.x, mPoint.y);
                address = CTopWnd.GetAddressDBstr(0, mPoint.x, mPoint.y);
                mHandler.sendMessage(mHandler.obtainMessage(GET_ADDRESS, displayAdd));
            }
        });

        // 7 columns in landscape and 4 in portrait; onConfigurationChanged applies the same rule.
        if (Tools.isLandscape(this)) {
            //landscape
            mGridView.setNumColumns(7);
        } else {
            mGridView.setNumColumns(4);
        }

        mAdapter = new ImgGridViewAdapter(this);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // When the selection is at CAN_ADD_MAX_COUNT, every cell opens the preview at its
                // position. Otherwise the last position opens the local image picker with style 9,
                // and the other cells open the preview.
                if (Bimp.tempSelectBitmap.size() == Bimp.CAN_ADD_MAX_COUNT) {
                    Intent intent = new Intent(NewsEditActivity.this, AlbumPreviewActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("isPreview", true);
                    startActivity(intent);
                } else if (position == mAdapter.getCount() - 1) {
                    Intent intent = new Intent(NewsEditActivity.this, LocalImageListActivity.class);
                    intent.putExtra("style", 9);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
                } else {
                    Intent intent = new Intent(NewsEditActivity.this, AlbumPreviewActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("isPreview", true);
                    startActivity(intent);
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the image grid each time the screen comes back to the front, e.g. after the
        // album screens opened from it.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful contact pick that returns data is handled.
        if (requestCode == SELECT_USER && resultCode == RESULT_OK) {
            if (data != null) {
                selectList = (List<ContactBean>) data.getSerializableExtra("list");
                // A non-empty list switches visibility to chosen contacts and hides the map
                // switch. An empty list keeps the current visibility, and fillSelectUser then
                // changes nothing.
                if (selectList != null && selectList.size() != 0) {
                    type = 2;
                    publicBox.setChecked(false);
                    showMapLayout.setVisibility(View.GONE);
                    friendBox.setChecked(false);
                    specificBox.setChecked(true);
                }
                fillSelectUser();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                // With isClear true, exitActivity asks for confirmation when there is text or a
                // picture.
                exitActivity(true);
                break;
            case com.synoria.buz.R.id.layout_share_public:
                // When going public, the show-on-map switch comes back only if a place is still
                // attached.
                type = 0;
                if (isSelectAddress)
                    showMapLayout.setVisibility(View.VISIBLE);
                publicBox.setChecked(true);
                friendBox.setChecked(false);
                specificBox.setChecked(false);
                break;
            case com.synoria.buz.R.id.layout_share_friends:
                type = 1;
                publicBox.setChecked(false);
                showMapLayout.setVisibility(View.GONE);
                friendBox.setChecked(true);
                specificBox.setChecked(false);
                break;
            case com.synoria.buz.R.id.layout_share_specific_friends:
                // The check boxes are not changed here; they change only in onActivityResult when
                // contacts come back. The current selection is sent along as "list".
                Intent intentImg = new Intent(mContext, CreateGroupActivity.class);
                intentImg.putExtra("bOnlySelectContacts", true);
                intentImg.putExtra("bReturnContactList", true);
                intentImg.putExtra("bSelectAll", true);
                if (selectList != null) {
                    intentImg.putExtra("list", (Serializable) selectList);
                }
                startActivityForResult(intentImg, SELECT_USER);
                break;
            case com.synoria.buz.R.id.layout_address:
                // Marks the place as chosen by the user, so the send button goes straight to
                // send() and the returned place does not send on its own.
                addressFlag = true;
                // The state stays STATE_ADDEXPERIENCE while the picker is open; onEventMainThread
                // and onDestroy set it back to STATE_DEFAULT.
                SynoriaApplication.currState = Consts.STATE_ADDEXPERIENCE;
                Intent intent = new Intent(this, SelectFromMapActivity.class);
                // The attached place is passed as an InfoBarItem; with no place attached, the
                // picker gets only isCanSearch.
                if (isSelectAddress && selectPosBean != null) {
                    InfoBarItem infoBarItem = new InfoBarItem();
                    infoBarItem.m_fx = selectPosBean.getX();
                    infoBarItem.m_fy = selectPosBean.getY();
                    infoBarItem.m_strSimpleName = selectPosBean.getName();
                    infoBarItem.m_OrigPoitype = selectPosBean.getPoiType();
                    infoBarItem.m_nPoiId = selectPosBean.getPoiId();
                    infoBarItem.m_strResultText = selectPosBean.getName();
                    intent.putExtra("infoBarItem", infoBarItem);
                }
                intent.putExtra("isCanSearch", true);
                startActivity(intent);
                break;
            case com.synoria.buz.R.id.imageview_delete:
                // Detaches the place: the map switch is hidden, and send() then leaves out
                // coordinates, address and onMap.
                isSelectAddress = false;
                showMapLayout.setVisibility(View.GONE);
                unSelectedImg.setVisibility(View.VISIBLE);
                selectImg.setVisibility(View.GONE);
                TypedArray typeArrayed = ThemeChangeLogic.getViewTyped((Activity) mContext);
                addressTv.setTextColor(typeArrayed.getColor(23, Color.BLACK));
                addressTv.setText(R.string.sLocation);
                deleteAddressImg.setVisibility(View.GONE);
                // The TypedArray is recycled after the single color is read from it.
                typeArrayed.recycle();
                break;
            case com.synoria.buz.R.id.layout_switch:
                isShowOnMap = !isShowOnMap;
                if (isShowOnMap) {
                    showMapImg.setImageResource(R.drawable.assist_setting_switcher_on);
                } else {
                    showMapImg.setImageResource(R.drawable.assist_setting_switcher_off);
                }
                break;
            case R.id.send_btn:
                // A public moment shown on the map with a place attached needs at least one
                // picture.
                if (isShowOnMap && type == 0 && isSelectAddress && Bimp.tempSelectBitmap.size() == 0) {
                    Tools.showToast(R.string.sAddPicture);
                    return;
                }
                String editStr = mEditText.getText().toString().trim();
                // The text is trimmed, so whitespace-only text counts as empty unless pictures are
                // attached.
                if (TextUtils.isEmpty(editStr) && Bimp.tempSelectBitmap.size() == 0) {
                    Tools.showToast(getString(R.string.sAddContent));
                    return;
                }
                // Tools.sendRule decides whether sending may go ahead; nothing happens unless its
                // callback reports true.
                Tools.sendRule(this, true, true, false, new SendPhotoUtils.RuleCallBack() {
                    @Override
                    public void callback(boolean bSend) {
                        if (bSend) {
                            // If the user has not yet confirmed a place in the picker and a place
                            // is attached, the picker opens first and the place it returns
                            // triggers send(). Otherwise, including with no place attached, send()
                            // runs now.
                            if (!addressFlag && isSelectAddress) {
                                SynoriaApplication.currState = Consts.STATE_ADDEXPERIENCE;//Tag on the map
                                Intent intent = new Intent(NewsEditActivity.this, SelectFromMapActivity.class);
                                if (isSelectAddress && selectPosBean != null) {
                                    InfoBarItem infoBarItem = new InfoBarItem();
                                    infoBarItem.m_fx = selectPosBean.getX();
                                    infoBarItem.m_fy = selectPosBean.getY();
                                    infoBarItem.m_strSimpleName = selectPosBean.getName();
                                    infoBarItem.m_OrigPoitype = selectPosBean.getPoiType();
                                    infoBarItem.m_nPoiId = selectPosBean.getPoiId();
                                    infoBarItem.m_strResultText = selectPosBean.getName();
                                    intent.putExtra("infoBarItem", infoBarItem);
                                }
                                intent.putExtra("isCanSearch", true);
                                startActivity(intent);

                            } else {
                                send();
                            }
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (Tools.isLandscape(this)) {
            mGridView.setNumColumns(7);
        } else {
            mGridView.setNumColumns(4);
        }
        // The grid columns follow Tools.isLandscape, while the expression panel is told the
        // orientation from newConfig.
        boolean toLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        momentExpressionView.onConfigurationChangedView(toLandscape);
    }

    @Subscribe
    public void onEventMainThread(final SelectPosBean posBean) {
        if (posBean != null) {
            isSelectAddress = true;
            // The map switch is shown only for public moments.
            if (type == 0) {

                showMapLayout.setVisibility(View.VISIBLE);
            }
            selectPosBean = posBean;
            addressTv.setText(posBean.getName());
            deleteAddressImg.setVisibility(View.VISIBLE);
            TypedArray typeArrayed = ThemeChangeLogic.getViewTyped((Activity) mContext);
            addressTv.setTextColor(typeArrayed.getColor(98, Color.BLUE));
            typeArrayed.recycle();

            selectImg.setVisibility(View.VISIBLE);
            unSelectedImg.setVisibility(View.GONE);
            // Resolves the picked place's stored address on zorroHandler. If the picker was opened
            // by the send button (addressFlag false), sending then continues through
            // GET_ADD_SUCCESS.
            SynoriaApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (posBean != null) {
                        address = CTopWnd.GetAddressDBstr(posBean.getPoiId(), posBean.getX(), posBean.getY());
                        if (!addressFlag)
                            mHandler.sendEmptyMessage(GET_ADD_SUCCESS);
                    }
                }
            });
        }
        // Always cleared, even for a null event, so the map leaves the picker state
        // STATE_ADDEXPERIENCE.
        SynoriaApplication.currState = Consts.STATE_DEFAULT;
    }

    /**
     * Rebuilds the recent-emoji row from the history in ExpressionOperDb, newest first, and passes
     * their encodings to the expression view.
     */
    public class RecentEmojiChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            List<ExpressionBean> expressionBeans = ExpressionOperDb.getInstance().getHistoryExp();
            Collections.sort(expressionBeans, new Comparator<ExpressionBean>() {
                @Override
                public int compare(ExpressionBean lhs, ExpressionBean rhs) {
                    // Sorts by getTime in descending order, e.g. times 5, 9, 7 become 9, 7, 5.
                    return lhs.getTime() < rhs.getTime() ? 1 : lhs.getTime() == rhs.getTime() ? 0 : -1;
                }
            });
            String[] strings = new String[expressionBeans.size()];
            for (int i = 0; i < expressionBeans.size(); i++) {
                strings[i] = expressionBeans.get(i).getEncoding();
            }
            momentExpressionView.emoji_hitory.initHistoryEmoji(strings);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The EventBus registration from onCreate is undone here.
        EventBus.getDefault().unregister(this);
        SynoriaApplication.currState = Consts.STATE_DEFAULT;
        // Empties the shared selection list so the next editor starts without pictures.
        Bimp.tempSelectBitmap.clear();
        // The null check and reset make sure the receiver is unregistered only once.
        if (recentEmojiChangedReceiver != null) {
            unregisterReceiver(recentEmojiChangedReceiver);
            recentEmojiChangedReceiver = null;
        }
    }

    //send moments
    public void send() {
        // Wi-Fi state is read once, before anything is saved.
        boolean bWifiOk = Utils.isWifiOk();
        if (!isSending) {
            isSending = true;
            // Fills photoString and videoThum from the current selection; both are null when
            // nothing is selected.
            creatPhotoString();

            SendMomentBean sendMomentBean = new SendMomentBean();
            sendMomentBean.setVideoThumString(videoThum);
            // Coordinates and address are stored only while a place is attached.
            if (isSelectAddress && selectPosBean != null) {
                sendMomentBean.setPosX(selectPosBean.getX());
                sendMomentBean.setPosY(selectPosBean.getY());
                sendMomentBean.setAddress(address);
            }
            sendMomentBean.setStrTime("" + System.currentTimeMillis());
            sendMomentBean.setsPhotosString(photoString);
            if (type == 0) {
                sendMomentBean.setMomentType(2);
                if (isSelectAddress && isShowOnMap) {
                    sendMomentBean.setOnMap(true);
                }
            } else {
                sendMomentBean.setMomentType(8);
            }
            sendMomentBean.setUserId(SettingUtil.getInstance().getUserId());
            // Content is set only for non-empty text and is stored trimmed.
            if (!TextUtils.isEmpty(mEditText.getText())) {
                sendMomentBean.setContent(mEditText.getText().toString().trim());
            }
            // Selected user ids are comma-joined and the sender's own id is appended, e.g.
            // contacts 5 and 9 with own id 3 give "5,9,3".
            if (type == 2) {
                String sFriendListString = "";
                for (int i = 0; i < selectList.size(); i++) {
                    ContactBean bean = selectList.get(i);
                    sFriendListString += bean.getUserId();
                    if (i != selectList.size() - 1) {
                        sFriendListString += ",";
                    }
                }
                sFriendListString += "," + SettingUtil.getInstance().getUserId();
                sendMomentBean.setFriendsList(sFriendListString);
            }

            // The moment is saved locally before any network check, so it is stored even when it
            // is not uploaded now.
            MomentOperDb.getInstance().saveMoment(sendMomentBean);
            if (Utils.isNetworkConnected()) {
                if (bWifiOk) {
                    // The saved row is reloaded with getLastMoment before uploading. A null result
                    // skips the upload, but the screen still closes.
                    sendMomentBean = MomentOperDb.getInstance().getLastMoment(sendMomentBean);
                    if (sendMomentBean != null) {
                        Tools.showToast(R.string.sStartSendMoment);
                        SocketServiceImp.sendMonmentMoreTimes(sendMomentBean, new SocketServiceImp.SendServiceCallBack() {
                            @Override
                            public void callback(String s) {
                                if (s != null) {
                                    SendExperienceSuccessEvent event = new SendExperienceSuccessEvent();
                                    event.setReceiveSuccess(true);
                                    ExperienceLogic.getInstance().notificationChange(event);
                                    Tools.showToast(R.string.sSendSuccess);
                                }
                            }
                        });
                    }
                    exitActivity(false);
                } else {
                    // When isWifiOk is false, the upload goes ahead only if
                    // getSnapshotTrafficshotShowState is true. Otherwise the result is 27 and the
                    // user is told to send again.
                    if (SettingUtil.getInstance().getSnapshotTrafficshotShowState()) {
                        Tools.showToast(R.string.sStartSendMoment);
                        sendMomentBean = MomentOperDb.getInstance().getLastMoment(sendMomentBean);
                        if (sendMomentBean != null)
                            SocketServiceImp.sendMonmentMoreTimes(sendMomentBean, new SocketServiceImp.SendServiceCallBack() {
                                @Override
                                public void callback(String s) {
                                    if (s != null) {
                                        // On this path success is announced on EventBus, not
                                        // through ExperienceLogic.
                                        EventBus.getDefault().post(new SendExperienceSuccessEvent());
                                        Tools.showToast(R.string.sSendSuccess);
                                    }
                                }
                            });
                        exitActivity(false);
                    } else {
                        setResult(27);
                        Tools.showToast(R.string.sSendAgain);
                        exitActivity(false);
                    }
                }
            } else {
                // With no network the screen finishes at once with result 27, skipping
                // exitActivity's delay.
                setResult(27);
                Tools.showToast(R.string.sSendAgain);
                finish();
            }
        }
    }

    /**
     * With isClear true and some text or a picture, asks before leaving. On OK it waits 300 ms,
     * passes the selection to Bimp.delSelectFile and finishes; Cancel keeps editing. In every
     * other case it finishes after 300 ms without touching the selection.
     */
    public void exitActivity(boolean isClear) {
        Tools.hideKeyBoard(mEditText, mContext);
        String content = mEditText.getText().toString().trim();
        if (isClear && (!TextUtils.isEmpty(content) || Bimp.tempSelectBitmap.size() > 0)) {
            AlertDialog alertDialog = new AlertDialog.Builder(mContext).setMessage(mContext.getString(R.string.sExitNoSaveTip)).setPositiveButton(mContext.getString(R.string.sOK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // isClear is always true inside this dialog, because the dialog is
                            // only built in that case.
                            if (isClear)
                                Bimp.delSelectFile(Bimp.tempSelectBitmap);
                            finish();
                        }
                    }, 300);
                }
            }).setNegativeButton(mContext.getString(R.string.sCancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create();
            alertDialog.show();
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NewsEditActivity.this.finish();
                }
            }, 300);
        }
    }

    /**
     * Comma-joined paths built by creatPhotoString just before a moment is sent.
     */
    private String photoString;
    private String videoThum;

    /**
     * Joins the zip path of every item, and the thumbnail path of video items only. For example, a
     * photo a.jpg and a video v.mp4 with thumbnail t.jpg give "a.jpg,v.mp4" and "t.jpg".
     */
    private void creatPhotoString() {
        photoString = "";
        videoThum = "";
        if (Bimp.tempSelectBitmap.size() == 0) {
            photoString = null;
            videoThum = null;
        } else {
            for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
                ImageItem item = Bimp.tempSelectBitmap.get(i);
                if (!item.isVideo()) {
                    photoString += item.getZipPath() + ",";
                } else {
                    photoString += item.getZipPath() + ",";
                    videoThum += item.getVideoThumbPath() + ",";
                }
            }
            // The selection is non-empty here, so photoString ends with a comma that this removes.
            photoString = photoString.substring(0, photoString.length() - 1);
            // With no videos, videoThum stays "" rather than null.
            if (!TextUtils.isEmpty(videoThum)) {
                videoThum = videoThum.substring(0, videoThum.length() - 1);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key goes through the same confirmation as the top-bar back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitActivity(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * downY is recorded on press. needToScrollUp becomes true on release when that press was below
     * half the screen height; getY is relative to the touched view.
     */
    private float downY;
    private int keyboartHeight;
    private boolean needToScrollUp = false;

    {
        // Runs during construction, before onCreate, so every view in initView receives this same
        // listener.
        listTouchListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        int screenHeight = Tools.getScreenHeight(mContext);
                        if (downY > screenHeight / 2) {
                            needToScrollUp = true;
                        }
                        break;
                }
                // Returning false leaves each touched view's own click, scroll and edit handling
                // in place.
                return false;
            }
        };
    }
}

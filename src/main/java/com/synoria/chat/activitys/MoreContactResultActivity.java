/*
 * Shows a searchable list of contacts and group chats, seeded from a "key" and a "contacts" list
 * passed in the launching intent. Each edit of the search box runs search on a new thread, which
 * filters the passed contacts, adds groups whose members match from MultiChatOperDb, and posts the
 * result to mHandler. The handler copies it into mList, which the adapter also holds, and toggles
 * between the list and a "no result" tip. A sequence number stops an older, slower search from
 * overwriting a newer one. Tapping a row opens either a contact's info page or the group's chat
 * session.
 */
package com.synoria.chat.activitys;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.bean.ContactSearchResultBean;
import com.synoria.chat.adapters.ContactSearchResultAdapter;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.tablebean.ChatGroupMemberBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.db.MultiChatOperDb;
import com.synoria.map.BaseActivity;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Tools;
import com.dorlanor.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MoreContactResultActivity extends BaseActivity implements View.OnClickListener {

    private ListView mListView;
    private EditText searchEt;
    private TextView tipTv;
    private View scrollView;
    private View clearBtn;
    private View searchBtn;
    private List<ContactBean> contactBeans;
    private String intentKey;

    private ContactSearchResultAdapter mAdapter;
    /**
     * Backing list shared with mAdapter; it is replaced only inside mHandler, on the main thread,
     * followed by notifyDataSetChanged.
     */
    private List<ContactSearchResultBean> mList = new ArrayList<ContactSearchResultBean>();

    private float downY;
    private static final int INIT_DATA = 1;
    /**
     * Each search bumps this value and tags its result with it, so only the result of the latest
     * search is shown.
     */
    private int searchSeq;
    /**
     * Set in onDestroy so results posted by a still-running search thread are dropped after
     * typedArray has been recycled.
     */
    private boolean destroyed;
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Example: typing "a" then "ab" starts searches 1 and 2; if search 1 finishes last,
            // its arg1 of 1 no longer equals searchSeq 2, so it is ignored.
            if (msg.what == INIT_DATA && !destroyed && msg.arg1 == searchSeq) {
                List<ContactSearchResultBean> newList = (List<ContactSearchResultBean>) msg.obj;
                mList.clear();
                mList.addAll(newList);
                if (mList.size() == 0) {
                    String tipStr = String.format(getString(R.string.sChatSearchNoResult), "\"" + searchEt.getText().toString().trim() + "\"");
                    // The key is inserted wrapped in quotes, so one past the first quote through
                    // one before the last quote marks the key's first and last characters in the
                    // tip, which are highlighted in the theme colour or blue by default.
                    tipTv.setText(SearchLogic.getInstance().highLight(tipStr, new int[] { tipStr.indexOf("\"") + 1, tipStr.lastIndexOf("\"") - 1 },
                            typedArray.getColor(181, Color.BLUE)));
                    scrollView.setVisibility(View.GONE);
                    tipTv.setVisibility(View.VISIBLE);
                } else {
                    tipTv.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                }
                mAdapter.notifyDataSetChanged();
            }
        };
    };

    private TypedArray typedArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getIntentData must run before initView and initData, because initData reads intentKey
        // and the search it may start iterates contactBeans.
        setContentView(com.synoria.buz.R.layout.activity_more_contact_result);
        getIntentData();
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.btnBack).setOnClickListener(this);
        scrollView = findViewById(com.synoria.buz.R.id.mScrollView);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Records where a touch began so a later move can be measured against it.
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float moveY = event.getY();
                    float disY = moveY - downY;
                    // A drag of more than 2dp in either direction hides the keyboard; returning
                    // false below leaves the event to the list so it still scrolls.
                    if (Math.abs(disY) > Tools.dp2Px(MoreContactResultActivity.this, 2)) {
                        Tools.hideKeyBoard(searchEt, MoreContactResultActivity.this);
                    }
                    break;
                default:
                    break;
                }
                return false;
            }
        });
        clearBtn = findViewById(R.id.ivclearbutton);
        clearBtn.setOnClickListener(this);
        clearBtn.setVisibility(View.GONE);
        searchEt = (EditText) findViewById(com.synoria.buz.R.id.edit_search);
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                // Results already update on every text change, so the search action only hides the
                // keyboard and is consumed by returning true.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Tools.hideKeyBoard(searchEt, MoreContactResultActivity.this);
                    flag = true;
                }
                return flag;
            }
        });
        searchEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String key = ("" + s).trim();
                // The raw length picks the clear or search icon, while the trimmed key decides
                // whether to search, so text of only spaces shows the clear icon but hides both
                // the list and the tip.
                if (s.length() == 0) {
                    clearBtn.setVisibility(View.GONE);
                    searchBtn.setVisibility(View.VISIBLE);
                } else {
                    clearBtn.setVisibility(View.VISIBLE);
                    searchBtn.setVisibility(View.GONE);
                }
                if (key.length() != 0) {
                    search(key);
                } else {
                    scrollView.setVisibility(View.GONE);
                    tipTv.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mListView = (ListView) findViewById(com.synoria.buz.R.id.listview_contact);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                // Type 0 is a contact; any other type is treated as a group and opened through its
                // stored chat session, and nothing happens if no session exists for that room id.
                ContactSearchResultBean bean = mList.get(position);
                if (bean.getType() == 0) {
                    ContactLogic.getInstance().jump2contactInfoPage(MoreContactResultActivity.this, bean.getId(), bean.getName(), bean.getAvatarUrl(), 0);
                } else {
                    Intent intent = new Intent(MoreContactResultActivity.this, MultiChatActivity.class);
                    ChatSessionBean chatSessionBean = MultiChatOperDb.getInstance().getSessionByRoomid(bean.getId());
                    if (chatSessionBean != null) {
                        intent.putExtra("ChatSessionBean", chatSessionBean);
                        startActivity(intent);
                    }
                }
            }
        });
        searchBtn = findViewById(com.synoria.buz.R.id.image_search);
        searchBtn.setOnClickListener(this);
        tipTv = (TextView) findViewById(com.synoria.buz.R.id.textview_tip);
    }

    private void initData() {
        // The adapter must exist before setText below, because setText fires the text watcher,
        // which calls search and mAdapter.setHighKey.
        typedArray = ThemeChangeLogic.getViewTyped(this);
        mAdapter = new ContactSearchResultAdapter(this, mList, typedArray, true);

        if (!TextUtils.isEmpty(intentKey)) {
            clearBtn.setVisibility(View.VISIBLE);
            searchBtn.setVisibility(View.GONE);
            searchEt.setText(intentKey);
            search(intentKey);
            mAdapter.setHighKey(intentKey);
        }
        // Places the cursor after any prefilled key instead of at the start.
        searchEt.setSelection(searchEt.getText().length());
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        mHandler.removeCallbacksAndMessages(null);
        // Recycled here, so the destroyed check in mHandler keeps the tip highlighting from
        // reading it afterwards.
        typedArray.recycle();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        intentKey = intent.getStringExtra("key");
        // search iterates this list without a null check, so callers must always pass the
        // "contacts" extra.
        contactBeans = (List<ContactBean>) intent.getSerializableExtra("contacts");
    }

    @Override
    protected void onResume() {
        super.onResume();
        searchEt.setFocusable(true);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.btnBack:
            finish();
            break;
        case com.synoria.buz.R.id.image_search:
            searchEt.requestFocus();
            Tools.showSoftInput(searchEt, this);
            break;
        case R.id.ivclearbutton:
            // Clearing the text fires the watcher with an empty string, which also hides the list
            // and the tip.
            searchEt.setText("");
            clearBtn.setVisibility(View.GONE);
            break;
        }
    }

    private void search(final String key) {
        // Sets the highlight term at once, while the matching rows arrive later through mHandler.
        mAdapter.setHighKey(key);
        // Captured in a final local so the thread reports the number it was started with, not
        // whatever searchSeq has become.
        final int seq = ++searchSeq;
        new Thread() {
            public void run() {

                List<ContactSearchResultBean> newList = new ArrayList<ContactSearchResultBean>();
                List<ContactBean> contactList = new ArrayList<ContactBean>();
                for (int i = 0; i < contactBeans.size(); i++) {
                    ContactBean bean = contactBeans.get(i);
                    String name = bean.getNickName();
                    // A contact matches if its lowercased nickname contains the key, or its pinyin
                    // contains the key's pinyin, so a Latin key can match a name written in
                    // Chinese characters.
                    if (name.toLowerCase().contains(key.toString()) || Tools.getPinYin(name).toLowerCase().contains(Tools.getPinYin(key + "").toLowerCase()))// 包含搜索词
                    {
                        contactList.add(bean);
                    }
                }
                // 以字母开头的排前面
                if (contactList != null && contactList.size() > 0) {
                    List<ContactSearchResultBean> sortList = new ArrayList<ContactSearchResultBean>();
                    for (int i = 0; i < contactList.size(); i++) {
                        ContactSearchResultBean bean = new ContactSearchResultBean();
                        ContactBean contactBean = contactList.get(i);
                        bean.setId(contactBean.getUserId());
                        bean.setType(contactBean.getType());
                        bean.setName(contactBean.getNickName());
                        bean.setAvatarUrl(contactBean.getAvatarUrl());
                        // Names starting with the key, ignoring case, keep their original order at
                        // the front; for key "li", "Lily" goes first and "Ali" goes into sortList.
                        if (null != bean.getName() && bean.getName().toLowerCase().startsWith(key.toLowerCase())) {
                            newList.add(bean);
                        } else {
                            sortList.add(bean);
                        }
                    }
                    Collections.sort(sortList, new Comparator<ContactSearchResultBean>() {
                        @Override
                        public int compare(ContactSearchResultBean lhs, ContactSearchResultBean rhs) {
                            String sortName1 = lhs.getName();
                            String sortName2 = rhs.getName();
                            if (sortName1 == null)
                                sortName1 = Tools.getPinYin(lhs.getName()).toLowerCase();

                            if (sortName2 == null)
                                sortName2 = Tools.getPinYin(rhs.getName()).toLowerCase();
                            // Remaining names are ordered by plain String.compareTo, which is
                            // case-sensitive, so uppercase initials sort before lowercase ones.
                            return sortName1.compareTo(sortName2);
                        }
                    });
                    newList.addAll(sortList);
                }

                // Group members whose names match the key are searched in the local database,
                // independently of the contacts passed in.
                List<ChatGroupMemberBean> memberList = MultiChatOperDb.getInstance().searchGroupMember(key);
                if (memberList != null && memberList.size() > 0) {// 搜索到群成员
                    for (int i = 0; i < memberList.size(); i++) {
                        ContactSearchResultBean bean = new ContactSearchResultBean();
                        ChatGroupMemberBean groupMemberBean = memberList.get(i);
                        bean.setId(groupMemberBean.getRoomId());
                        // Type 1 marks a group row, and the id is the room id, so a contact match
                        // and a group match can share one list.
                        bean.setType(1);
                        List<String> memberNameList;
                        // contains and indexOf rely on the bean's equals; when a group is already
                        // listed, that row is taken, removed and re-added at the end with this
                        // member's nickname appended, so each group appears once and carries every
                        // matching member.
                        if (newList.contains(bean)) {// 已经包含该群
                            bean = newList.get(newList.indexOf(bean));
                            memberNameList = bean.getMemberNames();
                            if (memberNameList == null) {
                                memberNameList = new ArrayList<String>();
                            }
                            newList.remove(bean);
                        } else {
                            String groupName = MultiChatOperDb.getInstance().getGroupName(bean.getId());
                            if (TextUtils.isEmpty(groupName)) {
                                // A group with no stored name is left out of the results entirely.
                                continue;
                            }
                            bean.setName(groupName);
                            memberNameList = new ArrayList<String>();
                        }
                        memberNameList.add(groupMemberBean.getNickName());
                        bean.setMemberNames(memberNameList);
                        newList.add(bean);
                    }
                }

                Message message = mHandler.obtainMessage();
                message.what = INIT_DATA;
                // arg1 carries the sequence number that mHandler compares with searchSeq before
                // using the list.
                message.arg1 = seq;
                message.obj = newList;
                mHandler.sendMessage(message);
            };
        }.start();

    }

}

/*
 * Implements a search screen that filters locally stored contacts and groups as the user types,
 * and queries the server for other users when the keyboard's search action is pressed. Each text
 * change starts a background run of search(), which posts its results to mHandler tagged with the
 * key it used. searchUser() records searchKey and posts an outcome message carrying its key when
 * the server call finishes. mHandler runs these messages on the main thread, the only place that
 * changes list and the result views, and drops results whose key no longer matches the current
 * search.
 */
package com.synoria.chat.activitys;

import android.content.Intent;
import android.content.res.TypedArray;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synoria.bean.ContactSearchResultBean;
import com.synoria.buz.R;
import com.synoria.chat.adapters.ContactSearchResultAdapter;
import com.synoria.chat.adapters.SearchFriendAdapter;
import com.synoria.chat.bean.SearchUserResultBean;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.tablebean.ChatGroupMemberBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.db.ContactOperDb;
import com.synoria.db.MultiChatOperDb;
import com.synoria.map.BaseActivity;
import com.synoria.map.SearchActivity;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.taxi.logic.IDDCodeUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.lidroid.xutils.exception.HttpException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactSearchActivity extends BaseActivity implements View.OnClickListener {
    private EditText searchEt;
    private ListView contactListView;
    private View clearBtn;
    private ContactSearchResultAdapter contactAdapter;
    private View contactListLayout;
    /**
     * The message codes handled by mHandler. INIT_DATA_LOCAL carries the local results list in
     * obj; INIT_DATA and NET_ERROR carry the server search key in obj.
     */
    private static final int INIT_DATA =1;
    private static final int NO_DATA =2;
    private static final int NET_ERROR =3;
    private  static final int INIT_DATA_LOCAL =4;
    /**
     * Backing list of contactAdapter. It is cleared and refilled only in mHandler, so adapter
     * updates stay on the main thread.
     */
    private List<ContactSearchResultBean> list = new ArrayList<ContactSearchResultBean>();
    /**
     * Server search results for the current query. It is cleared on every text change and appended
     * to only when a response's key still equals searchKey.
     */
    private List<SearchUserResultBean> newFriendList = new ArrayList<SearchUserResultBean>();
    private View boobuzListLayout;
    private ListView boobuzListView;
    private View boobuzLayout;
    private View chatRecordLayout;
    private View contactLayout;
    private TextView contactSearchValeTv;
    private ProgressBar mProgressBar;
    /**
     * The untrimmed text of the last server search, set before the request is sent. Responses are
     * compared against it to discard stale ones.
     */
    private String searchKey;
    private TypedArray typedArray;
    /**
     * Read from the launching intent before initView, because it selects the layout and the hint
     * text.
     */
    private boolean isBoobuz;
    private View boobuzViewMoreView;
    private View contactViewMoreView;
    private View searchBtn;
    private View scrollView;
    /**
     * Y position of the last ACTION_DOWN on the scroll view, used to measure drag distance on
     * ACTION_MOVE.
     */
    private float downY;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getIntentData must run before initView, which reads isBoobuz. initView must run before
        // initData, which sets the adapter on contactListView.
        getIntentData();
        initView();
        initData();
    }

    private void getIntentData() {
       isBoobuz=getIntent().getBooleanExtra("isBoobuz",false);
    }

    private void initView() {
        // When the extra is false, the activity_boobuz_search layout and sChatSearchTip hint are
        // used. When it is true, activity_contact_search and sboobuzSearchTip are used.
        if(!isBoobuz){
            setContentView(R.layout.activity_boobuz_search);
        }else{
            setContentView(R.layout.activity_contact_search);
        }
        scrollView= findViewById(R.id.mScrollView);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // hide the keyboard once the list is dragged
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float moveY = event.getY();
                        float disY = moveY-downY;
                        // Any vertical movement beyond 2dp from the down point counts as a drag.
                        // For example, a move of 10px hides the keyboard when 2dp converts to
                        // fewer than 10px.
                        if(Math.abs(disY) > Tools.dp2Px(ContactSearchActivity.this,2)){
                            Tools.hideKeyBoard(searchEt,ContactSearchActivity.this);

                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so the scroll view still scrolls
                // normally.
                return false;
            }
        });
        chatRecordLayout= findViewById(R.id.layout_chat_records);
        contactListLayout= findViewById(R.id.layout_contact_list);
        boobuzListLayout= findViewById(R.id.layout_boobuz_list);
        contactLayout= findViewById(R.id.layout_chat);
        findViewById(R.id.layout_search_boobuz).setOnClickListener(this);
        findViewById(R.id.layout_contact).setOnClickListener(this);
        findViewById(com.dorlanor.R.id.btnBack).setOnClickListener(this);
        findViewById(com.dorlanor.R.id.layout_search).setOnClickListener(this);

        clearBtn=findViewById(com.dorlanor.R.id.ivclearbutton);
        clearBtn.setOnClickListener(this);
        clearBtn.setVisibility(View.GONE);
        searchEt= (EditText) findViewById(R.id.edit_search);
        if(!isBoobuz){
            searchEt.setHint(getString(com.dorlanor.R.string.sChatSearchTip));
        }else{
            searchEt.setHint(getString(com.dorlanor.R.string.sboobuzSearchTip));
        }
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Several views used below are assigned later in initView and initData. This
                // relies on the text not changing before onCreate finishes.
                String key = (s + "").trim();

                // Button state follows the raw text, but searching follows the trimmed key. For
                // input "  ", the clear button shows and the search icon hides, yet key is empty,
                // so both result sections are hidden and no search runs.
                if(s.length()==0){
                    searchBtn.setVisibility(View.VISIBLE);
                    clearBtn.setVisibility(View.GONE);
                }else {
                    searchBtn.setVisibility(View.GONE);
                    clearBtn.setVisibility(View.VISIBLE);
                }
                // Old server results are dropped on every edit. The server list reappears only
                // after a new search action.
                newFriendList.clear();
                boobuzListLayout.setVisibility(View.GONE);
                if (key.length() == 0) {
                    contactLayout.setVisibility(View.GONE);
                    boobuzLayout.setVisibility(View.GONE);
                } else {
                    contactLayout.setVisibility(View.VISIBLE);
                    boobuzLayout.setVisibility(View.VISIBLE);
                    // Sets the highlight key before searching, so rows rendered when the results
                    // arrive highlight the current key.
                    contactAdapter.setHighKey(key);
                    search(key);
                }
                contactSearchValeTv.setText(key);
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action on non-empty text triggers a server search. The
                // untrimmed text is sent, so searchKey keeps any surrounding spaces.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && !TextUtils.isEmpty(searchEt.getText())) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    boobuzViewMoreView.setVisibility(View.GONE);
                    Tools.hideKeyBoard(searchEt,ContactSearchActivity.this);
                    String key = searchEt.getText().toString();
                    searchUser(key);
                }
                // Returning false lets the default editor-action handling still run after the
                // search starts.
                return false;
            }
        });
        contactSearchValeTv= (TextView) findViewById(R.id.textview_search_name_value);
        contactListView= (ListView) findViewById(R.id.listview_contact);
        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContactSearchResultBean bean=list.get(position);
                // Type 0 rows are single contacts and open the contact info page. Any other type
                // is treated as a group, whose session is looked up by room id.
                if (bean.getType()==0){
                    ContactLogic.getInstance().jump2contactInfoPage(ContactSearchActivity.this, bean.getId(), bean.getName(), bean.getAvatarUrl(), 0);
                }else{
                    Intent intent = new Intent(ContactSearchActivity.this, MultiChatActivity.class);
                    ChatSessionBean chatSessionBean= MultiChatOperDb.getInstance().getSessionByRoomid(bean.getId());
                    // If no local session exists for the room, the click does nothing.
                    if (chatSessionBean!=null){
                        intent.putExtra("ChatSessionBean", chatSessionBean);
                        startActivity(intent);
                    }

                }

            }
        });
        searchBtn=findViewById(R.id.image_search);
        searchBtn.setOnClickListener(this);
        boobuzListView= (ListView) findViewById(R.id.listview_boobuz);
        boobuzLayout=findViewById(R.id.layout_boobuz);
        boobuzListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The user ids of all current server results are passed along with the tapped
                // user's id, in list order.
                List<Long> userIdList=new ArrayList<Long>();
                for (int i = 0;i<newFriendList.size();i++){
                    userIdList.add(newFriendList.get(i).getUserId());
                }
                SearchUserResultBean searchUserResultBean=newFriendList.get(position);
                ContactLogic.getInstance();
                ContactLogic.jump2ContactInfopage(ContactSearchActivity.this,userIdList, searchUserResultBean.getUserId(), null);
            }
        });
        mProgressBar= (ProgressBar) findViewById(R.id.progress);
        boobuzViewMoreView=findViewById(R.id.textview_boobuz_view_more);
        contactViewMoreView=findViewById(R.id.textview_contact_view_more);
    }
    private void initData(){
        typedArray = ThemeChangeLogic.getViewTyped(this);
        // The adapter wraps the shared list field, so mHandler only needs to refill list and call
        // notifyDataSetChanged.
        contactAdapter = new ContactSearchResultAdapter(this, list, typedArray, false);
        contactListView.setAdapter(contactAdapter);
        contactBeans = ContactOperDb.getInstance().getAllContacts(SettingUtil.getInstance().getUserId());
        List<ContactBean> groups= ContactOperDb.getInstance().getAllGroups(SettingUtil.getInstance().getUserId());
        // A null contact result becomes an empty list so search() can iterate it. The groups are
        // then appended, so one list holds both contacts and groups.
        if (contactBeans==null){
            contactBeans=new ArrayList<ContactBean>();
        }
        if (groups!=null){
            contactBeans.addAll(groups);
        }

    }
    /**
     * Filled once in initData and then only read, both by search() threads and by the "more
     * contacts" screen.
     */
    private List<ContactBean> contactBeans;
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case com.dorlanor.R.id.btnBack:
                finish();
                break;
            case R.id.image_search:
                searchEt.requestFocus();
                Tools.showSoftInput(searchEt, this);
                break;
            case com.dorlanor.R.id.ivclearbutton:
                searchEt.setText("");
                clearBtn.setVisibility(View.GONE);
                break;
            case R.id.layout_contact:
                Intent intent=new Intent(this,MoreContactResultActivity.class);
                // The merged contacts and groups list goes to the next screen, together with the
                // trimmed key for that screen to search with.
                intent.putExtra("contacts",(Serializable)contactBeans);
                intent.putExtra("key",searchEt.getText().toString().trim());
                startActivity(intent);
                break;
            case R.id.layout_search_boobuz:
               Intent addFriendIntent = new Intent(this,AddFriendActivity.class);
               // Passes the server results currently held, which is empty unless a search action
               // has completed since the last edit.
               addFriendIntent.putExtra("list", (Serializable) newFriendList);
               addFriendIntent.putExtra("key",searchEt.getText().toString().trim());
               startActivity(addFriendIntent);
               break;
            case com.dorlanor.R.id.layout_search:
                Intent searchIntent=new Intent(this, SearchActivity.class);
                searchIntent.putExtra("key",searchEt.getText().toString().trim());
                startActivity(searchIntent);
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The typed array is recycled once the screen is destroyed, since the adapters created
        // here use it while the screen is alive.
        typedArray.recycle();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Moving focus to the search icon takes it away from the text field while the screen is
        // paused.
        searchEt.clearFocus();
        searchBtn.requestFocus();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Created during activity construction on the main thread, so the background search thread and
     * the HTTP callbacks can hand results to it for view updates.
     */
    private Handler mHandler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            try{
                if (msg.what == INIT_DATA_LOCAL) {
                    List<ContactSearchResultBean> newList=(List<ContactSearchResultBean>)msg.obj;
                    // The key stored in the message bundle must equal the current trimmed text.
                    // Results from a search started for an earlier text are discarded.
                    if (!TextUtils.equals(msg.getData().getString("key"), searchEt.getText().toString().trim())) {
                        return;
                    }
                    list.clear();
                    list.addAll(newList);
                    // With 0 results the contact section and "view more" are hidden. With 1 or 2
                    // results only the list shows. With 3 or more, "view more" is shown too, so a
                    // list of 5 shows both.
                    if (list.size()==0){
                        contactListLayout.setVisibility(View.GONE);
                        contactViewMoreView.setVisibility(View.GONE);
                    }else if (list.size()<3){
                        contactListLayout.setVisibility(View.VISIBLE);
                        contactViewMoreView.setVisibility(View.GONE);
                    }else{
                        contactListLayout.setVisibility(View.VISIBLE);
                        contactViewMoreView.setVisibility(View.VISIBLE);
                    }
                    contactAdapter.notifyDataSetChanged();

                }
                // ignore server results that belong to an outdated search
                String key = msg.obj.toString();
                if (!TextUtils.equals(key,searchKey)){
                    return;
                }
                switch (msg.what){
                    case INIT_DATA:
                        mProgressBar.setVisibility(View.GONE);


                        // A new adapter is built for each result, showing at most 3 rows. "View
                        // more" appears when 3 or more users were found.
                        SearchFriendAdapter friendAdapter = new SearchFriendAdapter(ContactSearchActivity.this, newFriendList, typedArray);
                        friendAdapter.setHighKey(searchKey);
                        friendAdapter.setMaxCount(3);
                        if (newFriendList.size() >= 3) {
                            boobuzViewMoreView.setVisibility(View.VISIBLE);
                        } else {
                            boobuzViewMoreView.setVisibility(View.GONE);
                        }
                        boobuzListLayout.setVisibility(View.VISIBLE);
                        boobuzListView.setAdapter(friendAdapter);

                        break;
                    case NO_DATA:
                        mProgressBar.setVisibility(View.GONE);
                        boobuzViewMoreView.setVisibility(View.GONE);
                        break;

                    case NET_ERROR:
                        mProgressBar.setVisibility(View.GONE);
                        boobuzViewMoreView.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }catch (Exception e){

            }

        }
    };
    private void search(final String key) {
        // Runs off the main thread and reads contactBeans without changing it. The list it builds
        // is handed over only through mHandler.
        new Thread() {

            @Override
            public void run() {
                List<ContactSearchResultBean> newList = new ArrayList<ContactSearchResultBean>();
                List<ContactBean> contactList = new ArrayList<ContactBean>();
                for (int i = 0; i < contactBeans.size(); i++) {
                    ContactBean bean = contactBeans.get(i);
                    String name = bean.getNickName();
                    // A contact matches when its lowercased nickname contains the key as typed, or
                    // when the nickname's pinyin contains the key's pinyin, both lowercased.
                    if (name.toLowerCase().contains(key.toString()) || Tools.getPinYin(name).toLowerCase().contains(Tools.getPinYin("" + key).toLowerCase())) {
                        contactList.add(bean);
                    }
                }
                if (contactList != null && contactList.size() > 0) {
                    List<ContactSearchResultBean> sortList = new ArrayList<ContactSearchResultBean>();
                    for (int i = 0; i < contactList.size(); i++) {
                        final ContactSearchResultBean bean = new ContactSearchResultBean();
                        ContactBean contactBean = contactList.get(i);
                        bean.setId(contactBean.getUserId());
                        bean.setType(contactBean.getType());
                        bean.setName(contactBean.getNickName());
                        bean.setAvatarUrl(contactBean.getAvatarUrl());
                        // Matches whose name starts with the key, ignoring case, go first in their
                        // original order; the rest are sorted. For key "an", "Anna" goes first
                        // while "Joan" goes into the sorted tail.
                        if ((bean.getName() != null && bean.getName().toLowerCase().startsWith(key.toLowerCase()))) {
                            newList.add(bean);
                        } else {
                            sortList.add(bean);
                        }

                    }
                    // Sorts the remaining matches by String.compareTo, which is case-sensitive
                    // code-point order, so uppercase names sort before lowercase ones.
                    Collections.sort(sortList, new Comparator<ContactSearchResultBean>() {
                        @Override
                        public int compare(ContactSearchResultBean lhs, ContactSearchResultBean rhs) {
                            String sortName1 = lhs.getName();
                            String sortName2 = rhs.getName();
                            sortName1 = sortName1 == null ? Tools.getPinYin(lhs.getName()).toLowerCase() : sortName1;
                            sortName2 = sortName2 == null ? Tools.getPinYin(rhs.getName()).toLowerCase() : sortName2;
                            return sortName1.compareTo(sortName2);
                        }
                    });
                    newList.addAll(sortList);
                }
                // Group members whose names match are folded into one entry per room. Each entry
                // is type 1, with the room id as id and the matching member nicknames collected in
                // memberNames.
                List<ChatGroupMemberBean> memberList = MultiChatOperDb.getInstance().searchGroupMember(key);
                if (memberList != null && memberList.size() > 0) {
                    for (int i = 0; i < memberList.size(); i++) {
                        ContactSearchResultBean bean = new ContactSearchResultBean();
                        List<String> memberNameList;
                        ChatGroupMemberBean groupMemberBean = memberList.get(i);
                        bean.setId(groupMemberBean.getRoomId());
                        bean.setType(1);
                        // An existing entry for the same room is found through the bean's equals.
                        // It is removed and appended again with the new member name added. So two
                        // matching members of one room leave a single entry listing both names,
                        // placed at the end of the list.
                        if (newList.contains(bean)) {
                            bean=newList.get(newList.indexOf(bean));
                            memberNameList =bean.getMemberNames();
                            if (memberNameList == null) {
                                memberNameList = new ArrayList<String>();
                            }
                            newList.remove(bean);
                        } else {
                            // A room with no stored group name is skipped, so its member matches
                            // are not shown.
                            String groupName = MultiChatOperDb.getInstance().getGroupName(bean.getId());
                            if (TextUtils.isEmpty(groupName)) {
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
                message.what = INIT_DATA_LOCAL;
                message.obj = newList;
                // The key travels in the bundle because obj already holds the result list. The
                // handler compares this key with the current text.
                message.getData().putString("key", key);
                mHandler.sendMessage(message);

            }


        }.start();
    }
    private void searchUser(final String key) {
        // Set before the request is sent, so any response for an older key fails the comparisons
        // in the callback and in mHandler.
        searchKey=key;
        // The country dialing code is stripped from the key before querying, while searchKey keeps
        // the text as typed.
        String removeCountryCode = IDDCodeUtils.removeCountryCode(key);
        HttpServicesImp.getInstance().searchUser( removeCountryCode, 0, new HttpServicesImp.HttpRequestCallBack() {

            @Override
            public void onSuccess(String result, boolean iscache) {
                Debuglog.i("!!@@","result-->"+result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    List<SearchUserResultBean> searchUserResultBeen = new LinkedList<SearchUserResultBean>();
                    // Results are read only when code is "00". Any other code sends no message to
                    // mHandler. A missing results array throws JSONException, which is printed,
                    // and no message is sent.
                    if (TextUtils.equals(code, "00")) {
                        JSONArray results = jsonObject.getJSONArray("results");
                        if (results != null && results.length() > 0) {
                            for (int i = 0; i < results.length(); i++) {
                                SearchUserResultBean resultBean = new SearchUserResultBean();
                                JSONObject userObj = (JSONObject) results.get(i);
                                long userId = userObj.optLong("id");
                                String nickName = userObj.optString("nickname");
                                String image = userObj.optString("image");
                                resultBean.setUserId(userId);
                                resultBean.setNickName(nickName);
                                resultBean.setAvatarUrl(image);
                                searchUserResultBeen.add(resultBean);
                            }
                        }
                        // Results are added only if this response belongs to the latest search
                        // action. The message is still posted, and mHandler discards it by key
                        // when the response is stale.
                        if (TextUtils.equals(key, searchKey)) {
                            newFriendList.addAll(searchUserResultBeen);
                        }
                        Message message = mHandler.obtainMessage();
                        message.obj = key;
                        message.what =INIT_DATA;
                        mHandler.sendMessage(message);


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException exception, String result) {
                Debuglog.i("!!@@", "exception-->" + exception);
                // A failed request posts NET_ERROR with its key. The handler hides the progress
                // bar and "view more" only if the key is still current.
                Message message = mHandler.obtainMessage();
                message.obj = key;
                message.what = NET_ERROR;
                mHandler.sendMessage(message);

            }
        });
    }
}

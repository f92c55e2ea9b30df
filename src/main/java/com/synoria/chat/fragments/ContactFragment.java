/*
 * Shows the user's contacts and groups as one letter-indexed list, with a header block of world
 * and country call-center rooms above it. Contact data arrives from outside through dealContacts
 * or dealLocalContacts, or is reloaded from the local database when a broadcast arrives, and
 * always lands in the shared allList, which the adapter renders. Worker threads for deletion and
 * room loading never touch views: they post one of the integer codes to mHandler, which updates
 * visibility and adapters on the main thread. The receiver is registered in onCreateView and
 * unregistered in onDestroy, and initData must run after onCreateView because it attaches the
 * inflated header view and wires the list.
 */
package com.synoria.chat.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.CTopWnd;
import com.synoria.chat.activitys.AddFriendActivity;
import com.synoria.chat.activitys.CallcenterChatActivity;
import com.synoria.chat.activitys.MultiChatActivity;
import com.synoria.chat.activitys.NewChatActivity;
import com.synoria.chat.activitys.NewContactSettingActivity;
import com.synoria.chat.adapters.ContactAdapter;
import com.synoria.chat.adapters.CountryCenterAdapter;
import com.synoria.chat.adapters.WorldCenterAdapter;
import com.synoria.chat.logic.CallCenterLogic;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.logic.SessionLogic;
import com.synoria.chat.tablebean.CallCenterRoomBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.chat.views.GroupSetDialog;
import com.synoria.db.ChatOperDb;
import com.synoria.db.ContactOperDb;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.DialogUtil;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.GeneralDialog;
import com.synoria.views.SortListView.LetterListView;
import com.dorlanor.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements View.OnClickListener so the load-failure retry view, and a search layout id, are both
 * handled in onClick.
 */
public class ContactFragment extends Fragment implements View.OnClickListener {
    
    /**
     * Long-press action dialog for a contact, kept as a field so its item callback can dismiss it
     * after any choice.
     */
    private GeneralDialog hDialog;
    private DialogUtil headerDialog;
    private LetterListView mListView;
    private ContactAdapter adapter;
    /**
     * Single list instance shared with the adapter, the search intent and getAllContacts; every
     * refresh clears and refills it in place rather than replacing the reference.
     */
    private List<ContactBean> allList = new ArrayList<ContactBean>();
    /**
     * Last contact and group lists received; dealContacts keeps the previous value when its
     * argument and the database fallback are both null.
     */
    private List<ContactBean> contactList;
    private List<ContactBean> groupList;
    private View loadFailView;
    private ProgressBar loadingBar;
    private View noResultView;
    /**
     * Value returned by ContactLogic.sortContact for the current allList, passed to adapter.notify
     * together with the list on every refresh.
     */
    private int unnamedGroupCount;
    private Activity mActivity;
    /**
     * Message codes posted to mHandler by worker threads and the public deal methods; each one
     * selects a branch in handleMessage that updates views.
     */
    private final int NO_DATA = 1;
    private final int INIT_DATA = 2;
    private final int DEL_FAIL = 3;
    private final int DEL_SUCCESS = 4;
    private final int NEW_FRIEND_COUNT = 5;
    private final int LOCAL_CONTACT = 6;
    private final int GET_ONLINE_FAIL = 7;
    private final int INIT_CALL_CENTER = 8;

    /**
     * Header views for call-center rooms, filled by getWorldCallcenter through the
     * INIT_CALL_CENTER message.
     */
    private ListView worldListView, countryListView;
    private List<CallCenterRoomBean> worldCenterList, countryCenterLIst;
    private TextView worldGroupTv, countryGroupTv;
    private View callCenterView;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads isFromNavi from the arguments; it is forwarded in every chat intent this fragment
        // starts.
        getArgumentsData();
        mActivity = getActivity();
        View view = inflater.inflate(com.synoria.buz.R.layout.fragment_contact, null);
        mListView = (LetterListView) view.findViewById(com.synoria.buz.R.id.listview_contact);
        // The list stays hidden behind the loading bar until mHandler reveals it on INIT_DATA,
        // NO_DATA or LOCAL_CONTACT.
        mListView.setVisibility(View.GONE);
        // Inflated separately and added as the list header in initData, which is why the contact
        // list's click positions are offset by one.
        callCenterView = inflater.inflate(com.synoria.buz.R.layout.layout_word_country_vistor, null);
        countryListView = (ListView) callCenterView.findViewById(com.synoria.buz.R.id.listView_country);
        countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
            {
                // This ListView has no header, so the click position indexes countryCenterLIst
                // directly.
                final CallCenterRoomBean bean = countryCenterLIst.get(position);
                Intent chatIntent = new Intent(getActivity(), CallcenterChatActivity.class);
                // Builds a fresh session for the room with empty content, zero unread, isdispose
                // "0" and the current time, so the chat screen opens without an existing session
                // row.
                final ChatSessionBean sessionBean = new ChatSessionBean();
                sessionBean.setRoomJid(bean.getCallcenterJID());
                sessionBean.setRoomName(bean.getCallcenterName());
                sessionBean.setToUserId(SettingUtil.getInstance().getUserId());
                sessionBean.setRoomID(bean.getCallcenterID());
                sessionBean.setContent("");
                sessionBean.setType("msg_type_text");
                sessionBean.setIsdispose("0");
                sessionBean.setChatType("callcenterChat");
                sessionBean.setNotReadCount(0);
                sessionBean.setTime(DateUtils.getCurrTime());
                chatIntent.putExtra("ChatSessionBean", sessionBean);
                chatIntent.putExtra("isFromNavi", isFromNavi);
                chatIntent.putExtra("CallCenterRoomBean", bean);
                startActivity(chatIntent);
            }});
        countryListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {

            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View arg1, final int i,
                    long arg3)
            {
                // Long press offers a single Delete item; a null room bean falls through to return
                // false.
                final CallCenterRoomBean bean = countryCenterLIst.get(i);
                if(bean != null){
                    final GeneralDialog hDialog = new GeneralDialog(getActivity());
                    hDialog.setTitleStr(bean.getShowRoomName());
                    String[] strs = new String[] { getActivity().getString(R.string.sDelete)};
                    hDialog.setCancelStr(R.string.sCancel);
                    hDialog.setItems(strs, new GeneralDialog.OnDilagItemClickLister() {
                        public void onClick(final int position) {
                            hDialog.dismiss();
                            switch (position)
                            {
                            case 0:
                                DialogShowLogic.showDialog(getActivity(), getString(R.string.sLoading), true);
                                // Removal runs on a worker thread. On success the room is dropped
                                // by the index captured at long-press time and INIT_CALL_CENTER
                                // rebuilds both room adapters and dismisses the loading dialog; on
                                // failure DEL_FAIL dismisses it and shows a toast.
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        boolean isSucceess = CallCenterLogic.getInstance().deleteCallCenterToContact(bean.getCallcenterID());
                                        if(isSucceess)
                                        {
                                            countryCenterLIst.remove(i);
                                            mHandler.sendEmptyMessage(INIT_CALL_CENTER);
                                        }
                                        else
                                        {
                                            mHandler.sendEmptyMessage(DEL_FAIL);
                                        }
                                    }
                                }).start();
                                break;
            
                            default:
                                break;
                            }
                        }
                    });
                    hDialog.show();
                    // Returning true consumes the long press so no item click is delivered
                    // afterwards.
                    return true;
                }
                return false;
            }});
        worldListView = (ListView) callCenterView.findViewById(com.synoria.buz.R.id.listView_world);
        worldListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
            {
                // The world list supports only tap-to-chat; it has no long-press delete, unlike
                // the country list.
                final CallCenterRoomBean bean = worldCenterList.get(position);
                Intent chatIntent = new Intent(getActivity(), CallcenterChatActivity.class);
                final ChatSessionBean sessionBean = new ChatSessionBean();
                sessionBean.setRoomJid(bean.getCallcenterJID());
                sessionBean.setRoomName(bean.getCallcenterName());
                sessionBean.setToUserId(SettingUtil.getInstance().getUserId());
                sessionBean.setRoomID(bean.getCallcenterID());
                sessionBean.setContent("");
                sessionBean.setType("msg_type_text");
                sessionBean.setIsdispose("0");
                sessionBean.setChatType("callcenterChat");
                sessionBean.setNotReadCount(0);
                sessionBean.setTime(DateUtils.getCurrTime());
                chatIntent.putExtra("ChatSessionBean", sessionBean);
                chatIntent.putExtra("isFromNavi", isFromNavi);
                chatIntent.putExtra("CallCenterRoomBean", bean);
                startActivity(chatIntent);
            }});
        worldGroupTv = (TextView) callCenterView.findViewById(com.synoria.buz.R.id.textview_world_title);
        countryGroupTv = (TextView) callCenterView.findViewById(com.synoria.buz.R.id.textview_country_title);
        loadingBar = (ProgressBar) view.findViewById(R.id.progress_img);
        noResultView = view.findViewById(R.id.no_result_view);
        noResultView.setVisibility(View.GONE);
        loadFailView = view.findViewById(com.synoria.buz.R.id.layout_fail);
        loadFailView.setOnClickListener(this);
        // All three actions trigger the same full reload from the database in dataChangeReceiver.
        IntentFilter filterIntent = new IntentFilter();
        filterIntent.addAction("db.chat.action.groupname.change");
        filterIntent.addAction("db.chat.action.contact");
        filterIntent.addAction("adapter.notify");
        // Registered on the host activity here and unregistered in onDestroy, so it is active for
        // the whole time the fragment is created.
        mActivity.registerReceiver(dataChangeReceiver, filterIntent);
        return view;
    }

    /**
     * Stays false when the fragment has no arguments.
     */
    private boolean isFromNavi;
    private void getArgumentsData() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            isFromNavi = bundle.getBoolean("isFromNavi");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so mListView and callCenterView already exist when initData
        // wires them.
        initData();
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration in onCreateView.
        getActivity().unregisterReceiver(dataChangeReceiver);
    }

    private void initData() {
        adapter = new ContactAdapter(allList, getActivity(), false, 0,0);
        // The header occupies list position 0, so both list listeners subtract one from the
        // position before asking the adapter.
        mListView.addHeadView(callCenterView);
        mListView.setAdapter(adapter);
        // Sizes the letter index from the current list height and orientation;
        // onConfigurationChanged repeats this after rotation.
        mListView.setLetterAdapter(mListView.getHeight(), getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int posi, long arg3) {
                // Position 0 is the call-center header, which has its own item handlers.
                if (posi == 0) {
                    return;
                }
                // For example, a tap at list position 3 reads adapter item 2.
                final ContactBean contactBean = (ContactBean) adapter.getItem(posi-1);
                // Letter section rows are headings and do nothing on tap.
                if (contactBean.isbLetter() == true) {
                    return;
                } else {
                    // Type 0 is a single person and opens the profile page for that one id; every
                    // other type is treated as a group, whose city field carries the room JID and
                    // whose userId is the room id.
                    if (contactBean.getType() == 0) {
                        List<Long> list = new ArrayList<Long>();
                        list.add(contactBean.getUserId());
                        Tools.jump2BoobuzPage(getActivity(), list, contactBean.getUserId(), false, true);
                    } else {
                        Intent chatIntent = new Intent(getActivity(), MultiChatActivity.class);
                        ChatSessionBean sessionBean = new ChatSessionBean();
                        sessionBean.setRoomJid(contactBean.getCity());
                        sessionBean.setRoomName(contactBean.getNickName());
                        sessionBean.setToUserId(SettingUtil.getInstance().getUserId());
                        sessionBean.setRoomID(contactBean.getUserId());
                        sessionBean.setContent("");
                        sessionBean.setType("msg_type_text");
                        sessionBean.setIsdispose("0");
                        sessionBean.setChatType("groupChat");
                        sessionBean.setNotReadCount(0);
                        sessionBean.setTime(DateUtils.getCurrTime());
                        chatIntent.putExtra("ChatSessionBean", sessionBean);
                        chatIntent.putExtra("isFromNavi", isFromNavi);
                        startActivity(chatIntent);
                    }
                }
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Long press on the header at position 0 is not handled and returns false.
                if (position != 0) {
                    final ContactBean contactBean = (ContactBean) adapter.getItem(position - 1);
                    // Type 7 rows get the group dialog with cancel and share; share builds an
                    // InfoBarItem with origin type 175 and the room id, name and JID.
                    if (contactBean.getType() == 7) {
                        final GroupSetDialog groupSetDialog = new GroupSetDialog(getActivity());
                        groupSetDialog.setTitleText(contactBean.getNickName());
                        groupSetDialog.setOnDialogClickListener(new GroupSetDialog.OnDialogClickListener() {
                            @Override
                            public void onDialogClick(int id) {
                                switch (id) {
                                    case R.id.cancel:
                                        groupSetDialog.dismiss();
                                        break;
                                    case com.synoria.buz.R.id.share:
                                        InfoBarItem mInfoBarItem = new InfoBarItem();
                                        mInfoBarItem.m_OrigPoitype = 175;
                                        mInfoBarItem.roomId = contactBean.getUserId();
                                        mInfoBarItem.roomName = contactBean.getNickName();
                                        mInfoBarItem.roomJid = contactBean.getCity();
                                        Tools.sharePoi(getActivity(), mInfoBarItem);
                                        groupSetDialog.dismiss();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                        groupSetDialog.show();
                        return true;
                    } else if (contactBean.isbLetter() != true) {
                        hDialog = new GeneralDialog(getActivity());
                        // Falls back to an empty title when the nickname is null or empty.
                        String title = "";
                        if (!TextUtils.isEmpty(contactBean.getNickName())) {
                            title = contactBean.getNickName();
                        }

                        String[] strs = new String[] { getString(R.string.sShare), getString(R.string.sChatSettings),
                                getString(R.string.sChatDeleteContact) };
                        hDialog.setCancelStr(R.string.sCancel);
                        hDialog.setTitleStr(title);
                        hDialog.setItems(strs, new GeneralDialog.OnDilagItemClickLister() {
                            public void onClick(int position) {
                                // Item 0 shares the user as a point of interest, item 1 opens
                                // settings for this userId, and item 2 asks for confirmation
                                // before deleteContact runs.
                                switch (position) {
                                case 0:
                                    InfoBarItem mInfoBarItem = new InfoBarItem();
                                    mInfoBarItem.m_OrigPoitype = Constant.POI_TYPE_BOOBUZ;
                                    mInfoBarItem.m_lBoobuzUserId = contactBean.getUserId();
                                    mInfoBarItem.nickName = contactBean.getNickName();
                                    mInfoBarItem.userAvatar = contactBean.getAvatarUrl();
                                    Tools.sharePoi(getActivity(), mInfoBarItem);
                                    break;
                                case 1:
                                    Intent intent = new Intent(getActivity(), NewContactSettingActivity.class);
                                    intent.putExtra("userId", contactBean.getUserId());
                                    startActivity(intent);
                                    hDialog.dismiss();
                                    break;
                                case 2:
                                    AlertDialog.Builder buidler = new AlertDialog.Builder(getActivity());
                                    buidler.setMessage(getString(R.string.sChatDeleteContactTip)).
                                    setPositiveButton(R.string.sDelete, new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            deleteContact(contactBean);
                                        }
                                    }).setNegativeButton(R.string.sCancel, new android.content.DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    buidler.create();
                                    buidler.show();
                                    hDialog.dismiss();
                                    break;
                                default:
                                    break;
                                }
                                // Runs after every choice, so the dismiss calls already made
                                // inside cases 1 and 2 are repeated here.
                                hDialog.dismiss();
                            }
                        });

                        hDialog.show();
                        return true;
                    } else {
                        // Letter rows are not long-pressable and return false.
                        return false;
                    }
                }
                return false;
            }
        });
        // Room loading starts after the list is wired; its results come back through
        // INIT_CALL_CENTER.
        getWorldCallcenter();
    }
    
    /**
     * Created while the fragment is constructed on the main thread, so handleMessage runs there;
     * any exception inside a branch is swallowed by the catch, leaving the views as they were.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
               switch (msg.what) {                
               // Posted by dealContacts when the merged list is non-empty: hides the spinner and
               // no-result view, shows the list and refreshes the adapter.
               case INIT_DATA:
                   if (loadingBar != null && mListView != null) {
                       loadingBar.setVisibility(View.GONE);
                       mListView.setVisibility(View.VISIBLE);
                       noResultView.setVisibility(View.GONE);
                       if (adapter != null) {
                           adapter.notify(allList,unnamedGroupCount);
                       }
                   }
                   break;
               // Posted by dealContacts for an empty result; it shows the empty list, and the
               // no-result view stays hidden.
               case NO_DATA:
                   if (getActivity() != null) {
                       adapter.notify(allList,unnamedGroupCount);
                       loadingBar.setVisibility(View.GONE);
                       mListView.setVisibility(View.VISIBLE);
                   }
                   break;
               case DEL_FAIL:
                   if (getActivity() != null) {
                       if (DialogShowLogic.isDialogShowing())
                           DialogShowLogic.dimissDialog();
                       Toast.makeText(getActivity(), getString(R.string.sFailed), Toast.LENGTH_SHORT).show();
                   }
                   break;
               case DEL_SUCCESS:
                   if (getActivity() != null) {
                       if (DialogShowLogic.isDialogShowing())
                           DialogShowLogic.dimissDialog();
                       if (adapter != null) {
                           adapter.notify(allList, unnamedGroupCount);
                       }
                   }
                   break;
               case NEW_FRIEND_COUNT:
                   break;
               // Local data alone reveals the list; an empty local list reveals it only once both
               // ContactLogic flags report that contacts and groups were fetched, otherwise the
               // spinner stays up. The adapter is refreshed in either case.
               case LOCAL_CONTACT:
                   if(allList != null && allList.size() != 0) {
                       loadingBar.setVisibility(View.GONE);
                       mListView.setVisibility(View.VISIBLE);
                   } else if (ContactLogic.bGetContact && ContactLogic.bGetGroup) {
                       loadingBar.setVisibility(View.GONE);
                       mListView.setVisibility(View.VISIBLE);
                   }
                   if (adapter != null) {
                       adapter.notify(allList,unnamedGroupCount);
                   }
                   break;
               // The retry view appears only when nothing is shown yet, so local data already on
               // screen stays visible after an online failure.
               case GET_ONLINE_FAIL:
                   if (allList == null || allList.size() == 0) {
                        loadFailView.setVisibility(View.VISIBLE);
                       mListView.setVisibility(View.GONE);
                       loadingBar.setVisibility(View.GONE);
                    }
                   break;
               // Each section title is shown only when its list is non-empty, and both adapters
               // are recreated from the current lists every time.
               case INIT_CALL_CENTER:
                   if (DialogShowLogic.isDialogShowing())
                       DialogShowLogic.dimissDialog();
                   if(worldCenterList != null && worldCenterList.size() != 0)
                   {
                       worldGroupTv.setVisibility(View.VISIBLE);
                   }else
                   {
                       worldGroupTv.setVisibility(View.GONE);
                   }
                   if(countryCenterLIst != null && countryCenterLIst.size() != 0)
                   {
                       countryGroupTv.setVisibility(View.VISIBLE);
                   }else
                   {
                       countryGroupTv.setVisibility(View.GONE);
                   }
                   worldListView.setAdapter(new WorldCenterAdapter(worldCenterList, getActivity()));
                   countryListView.setAdapter(new CountryCenterAdapter(countryCenterLIst, getActivity()));
                   break;
               default:
                   break;
               }
           } catch (Exception e) {
           }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Reads the new-friend count off the main thread and posts it as arg1 of NEW_FRIEND_COUNT.
        new Thread() {
            public void run() {
                int count = ChatOperDb.getInstance().getNewfriendCount();
                Message message = mHandler.obtainMessage();
                message.what = NEW_FRIEND_COUNT;
                message.arg1 = count;
                mHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Both lists null means the online fetch failed. If only one is null, that half is reloaded
     * from ContactOperDb for the current user; for example, server contacts plus a null group list
     * give server contacts merged with the stored groups.
     */
    public void dealContacts(List<ContactBean> allcontact, List<ContactBean> allgroup) {
        if (allcontact == null && allgroup == null) {
            mHandler.sendEmptyMessage(GET_ONLINE_FAIL);
        } else {
            if (allcontact == null) {
                allcontact = ContactOperDb.getInstance().getAllContacts(SettingUtil.getInstance().getUserId());
            }
            if (allgroup == null) {
                allgroup = ContactOperDb.getInstance().getAllGroups(SettingUtil.getInstance().getUserId());
            }
            // allList is rebuilt from contactList and groupList, so a half that is still null
            // after the database fallback reuses the previously stored list.
            allList.clear();
            if (allcontact != null) {
                contactList = allcontact;
            }
            if (contactList != null) {
                allList.addAll(contactList);
            }
            if (allgroup != null) {
                groupList = allgroup;
            }

            if (groupList != null) {
                allList.addAll(groupList);
            }
            if (allList.size() != 0) {
                // Sorting happens only for a non-empty list, and its return value becomes
                // unnamedGroupCount for the adapter.
                unnamedGroupCount = ContactLogic.getInstance().sortContact(allList);
                mHandler.sendEmptyMessage(INIT_DATA);
            }else{
                mHandler.sendEmptyMessage(NO_DATA);
            }
        }
    }

    /**
     * Unlike dealContacts, stores both arguments unconditionally, even null, and always sorts
     * before posting LOCAL_CONTACT.
     */
    public void dealLocalContacts(List<ContactBean> allcontact, List<ContactBean> allgroup) {
        allList.clear();
        contactList = allcontact;
        groupList = allgroup;
        if (allcontact != null) {
            allList.addAll(allcontact);
        }
        if (allgroup != null) {
            allList.addAll(allgroup);
        }
        unnamedGroupCount = ContactLogic.getInstance().sortContact(allList);
        mHandler.sendEmptyMessage(LOCAL_CONTACT);
    }
    
    /**
     * Shows a loading dialog, then removes the friend remotely on a worker thread. Only on success
     * does it delete the single chat session and the local contact row, remove the bean from
     * allList, post DEL_SUCCESS and cancel the contact's notification by its id.
     */
    private void deleteContact(final ContactBean contactBean) {
        DialogShowLogic.showDialog(getActivity(), getString(R.string.sLoading), true);
        new Thread() {
            @Override
            public void run() {
                boolean isSuccess = ContactLogic.removeFriend(contactBean.getUserId());
                if (isSuccess) {
                    SessionLogic.getInstance().delSingleSession(contactBean.getUserId(), SettingUtil.getInstance().getUserId(), null);
                    ContactOperDb.getInstance().deleteContact(contactBean.getUserId(), SettingUtil.getInstance().getUserId());
                    // List.remove(Object) matches by equals, so the bean from the long-pressed row
                    // is removed from allList.
                    if (allList != null)
                        allList.remove(contactBean);
                    mHandler.sendEmptyMessage(DEL_SUCCESS);
                    Tools.cancelNotification(contactBean.getId(), mActivity);
                } else {
                    mHandler.sendEmptyMessage(DEL_FAIL);
                }
            }
        }.start();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dismisses the shared loading dialog so it does not stay on screen after the fragment
        // leaves its activity.
        if (DialogShowLogic.isDialogShowing()) {
            DialogShowLogic.dimissDialog();
        }
    }
    
    /**
     * Receivers registered without a handler run on the main thread, so this refreshes the adapter
     * directly instead of going through mHandler.
     */
    BroadcastReceiver dataChangeReceiver = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action != null)
            {
                if (action.equals("db.chat.action.contact") || action.equals("adapter.notify") || action.equals("db.chat.action.groupname.change")){
                    // Clearing mutates the list objects stored earlier, which may be the same
                    // instances dealContacts or dealLocalContacts received from their caller.
                    if (contactList != null) {
                        contactList.clear();
                    }
                    if (groupList != null) {
                        groupList.clear();
                    }
                    long myId = SettingUtil.getInstance().getUserId();
                    contactList = ContactOperDb.getInstance().getAllContacts(myId);
                    groupList = ContactOperDb.getInstance().getAllGroups(myId);
                    allList.clear();
                    if (contactList != null) {
                        allList.addAll(contactList);
                    }
                    if (groupList != null) {
                        allList.addAll(groupList);
                    }
                    // Re-sorts the merged list and recomputes unnamedGroupCount before handing
                    // both to the adapter.
                    unnamedGroupCount = ContactLogic.getInstance().sortContact(allList);
                    adapter.notify(allList,unnamedGroupCount);
                }
            }

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Passes the whole current allList to the search screen; allList is an ArrayList, so the
        // Serializable cast holds.
        case R.id.layout_search:
            Intent intent=new Intent(getActivity(),AddFriendActivity.class);
            intent.putExtra("bSearch", true);
            intent.putExtra("allcontacts", (Serializable)allList);
            startActivity(intent);
            break;
        // Hides the retry view, shows the spinner and casts the host activity to NewChatActivity
        // to start a new contact fetch.
        case com.synoria.buz.R.id.layout_fail:
            if (mActivity != null) {
                loadFailView.setVisibility(View.GONE);
                loadingBar.setVisibility(View.VISIBLE);
                ((NewChatActivity) mActivity).getContacts();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        WindowManager wm = getActivity().getWindowManager();
        Display screen = wm.getDefaultDisplay();
        WindowManager.LayoutParams l = getActivity().getWindow().getAttributes();
        l.height = screen.getHeight();
        getActivity().getWindow().setAttributes(l);
        mListView.setLetterAdapter(mListView.getHeight(), getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        // Re-lays out headerDialog centered with margins 50, 0, 50, 0, but only when one has been
        // set.
        if (headerDialog != null) {
            headerDialog.initdialog(getActivity(), Gravity.CENTER, 50, 0, 50, 0);
        }
    }
    
    /**
     * Returns the live shared list, so callers see later refreshes and their changes affect what
     * the adapter shows.
     */
    public List<ContactBean> getAllContacts() {
        return allList;
    }
    
    /**
     * Loads the world rooms and the rooms for the country of the car position's ISO3 code on a
     * worker thread. Each list is sorted by lowercased pinyin of its display name when it has more
     * than one entry, then INIT_CALL_CENTER shows both on the main thread.
     */
    private void getWorldCallcenter(){
        new Thread(new Runnable()
        {
            
            @Override
            public void run()
            {
                worldCenterList = CallCenterLogic.getInstance().getWorldCallcenter();
                if(worldCenterList != null && worldCenterList.size() > 1)
                    Collections.sort(worldCenterList, new Comparator<CallCenterRoomBean>(){  
                        public int compare(CallCenterRoomBean aa, CallCenterRoomBean bb) {  
                            return Tools.getPinYin(aa.getShowRoomName()).toLowerCase().compareTo(Tools.getPinYin(bb.getShowRoomName()).toLowerCase());     
                        }   
                    });  
                countryCenterLIst = CallCenterLogic.getInstance().getCountryCallcenter(CTopWnd.GetCountryISO3CodeByCarPosition());
                if(countryCenterLIst != null && countryCenterLIst.size() > 1)
                    Collections.sort(countryCenterLIst, new Comparator<CallCenterRoomBean>(){  
                        public int compare(CallCenterRoomBean aa, CallCenterRoomBean bb) {  
                            return Tools.getPinYin(aa.getShowRoomName()).toLowerCase().compareTo(Tools.getPinYin(bb.getShowRoomName()).toLowerCase());     
                        }   
                    });  

                mHandler.sendEmptyMessage(INIT_CALL_CENTER);
            }
        }).start();
    }
    
}

/*
 * Manages one XMPP session as a lazily created singleton. startChat drops any connection in the
 * application-wide static field and opens a DatagramSocket. It then queues initXMPP on the
 * executor; initXMPP runs loginXMPP and, on failure, hands off to XmppTools based on stored login
 * state. loginXMPP authenticates with the stored user id and password, publishes the connection in
 * the shared static field, registers packet listeners per message type plus ping listeners, then
 * resends pending messages on a background thread. closeXmpp tears this down, and reAddListener
 * re-registers the message listeners on the current connection.
 */
package com.synoria.chat.utils;

import com.synoria.chat.logic.CallCenterLogic;
import com.synoria.chat.logic.ChatLogic;
import com.synoria.chat.logic.MultiChatLogic;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;

import java.net.DatagramSocket;
import java.net.SocketException;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smackx.OfflineMessageManager;
import org.jivesoftware.smackx.ping.PingManager;

/**
 * class to initilize the xmpp connection
 * 
 */
public class ChatLoginUtil {
	/**
	 * Replaced on each startChat that finds the network up; if creating it throws SocketException,
	 * the previous value stays.
	 */
	public static DatagramSocket ds = null;

	/**
	 * The connection under construction in loginXMPP; it is copied to the shared static field only
	 * after authentication succeeds.
	 */
	private org.jivesoftware.smack.ExtendedXMPPConnection mXMPPConnection;
	/**
	 * Set by startChat and cleared by closeXmpp, so loginXMPP can build a connection only after a
	 * startChat that follows any close.
	 */
	private XmppConnectionManager mXmppConnectionManager;

	/**
	 * Runs login tasks off the caller's thread; it is started once in the constructor and its
	 * scheduled tasks are cancelled by closeXmpp.
	 */
	private final LooperExecutor executor = new LooperExecutor();

	public static ChatLoginUtil instance;

	/**
	 * References are kept so the same instances can later be removed; the two ping listeners are
	 * registered with PingManager rather than as packet listeners.
	 */
	private CheckConnectionListener checkConnectionListener;
	private ChatPingFailedListener pingfailedListener;
	private ChatPingSuccessListener pingSuccessListener;
	private FriendsPacketListener friendsPacketListener;
	private MultiUserChatMsgListener multiUserChatListener;
	private CallcenterChatListener callcenterChatListener;
	private SingleChatMsgListener singleChatListener;
	private ContactRemoveListener removeContactListener;
	private MediaTypeMsgListener mediaTypeMsgListener;
	private OffilneMsgListener offilneMsgListener;

	/**
	 * Filled from the stored user info on each login; if that info is null, the values from the
	 * previous login are used again.
	 */
	private String mUserName;
	private String mPassword;

	private ChatLoginUtil() {
		executor.requestStart();
	}

	/**
	 * 
	 * return instance of ChatLoginUtil
	 */
	public static ChatLoginUtil getInstance() {
		// Unsynchronized fast path; the null check is repeated under the class lock in syncInit,
		// so concurrent first calls construct the object once.
		if (instance == null)
			syncInit();
		return instance;
	}

	/**
	 * synchronized to init ChatLoginUtil
	 * 
	 */
	private synchronized static void syncInit() {
		if (instance == null)
			instance = new ChatLoginUtil();
	}

	/**
	 * Disconnects and clears the shared connection before anything else, so its listeners stop
	 * getting packets before a new login is queued; without network, only this teardown happens.
	 */
	public void startChat() {

		if (SynoriaApplication.xmppConnection != null) {
			SynoriaApplication.xmppConnection.disconnect();
			SynoriaApplication.xmppConnection = null;
		}

		if (Tools.isNetworkConnected()) {
			try {
				ds = new DatagramSocket();
			} catch (SocketException e) {
				e.printStackTrace();
			}
			// Checked again after creating the socket; if the network dropped in between, no login
			// task is queued.
			if (Tools.isNetworkConnected()) {
				mXmppConnectionManager = XmppConnectionManager.getInstance();
				initXMPPTask();
			}

		}
	}

	/**
	 * Login runs as an executor task, so startChat returns at once; exceptions escaping initXMPP
	 * are only printed.
	 */
	private void initXMPPTask() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					initXMPP();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Synchronized on this object, like loginXMPP and closeXmppLocked, so a login and a teardown
	 * never interleave.
	 */
	synchronized void initXMPP() {

		try {
			loginXMPP();
		} catch (Exception e) {
			e.printStackTrace();
			Tools.addDebuglog("init xmpp login failed=" + e.getMessage(), "AsmackEx.txt");
			Debuglog.i("asmackException", "init xmpp login failed=" + e.getMessage());

			// Recovery runs only while the network is up: a positive loginSuccess() goes to
			// XmppTools.startChatConnected, otherwise to closeConnected(false); with no network,
			// the failure is only logged.
			if (Tools.isNetworkConnected()) {
				if (SettingUtil.getInstance().loginSuccess() > 0) {
					XmppTools.startChatConnected();
				} else {
					XmppTools.closeConnected(false);
				}
			}

		}
	}

	synchronized void loginXMPP() throws Exception {

		// The old shared connection is dropped first, so the field never points at a stale session
		// during login.
		if (SynoriaApplication.xmppConnection != null) {
			SynoriaApplication.xmppConnection.disconnect();
			SynoriaApplication.xmppConnection = null;
		}
		mXMPPConnection = mXmppConnectionManager.init();
		mXMPPConnection.connect();

		// These removals act on the freshly connected object; their main effect is nulling each
		// field so the block after authentication creates new listener instances.
		if (checkConnectionListener != null) {
			mXMPPConnection.removeConnectionListener(checkConnectionListener);
			checkConnectionListener = null;
		}
		if (friendsPacketListener != null) {
			mXMPPConnection.removePacketListener(friendsPacketListener);
			friendsPacketListener = null;
		}
		if (multiUserChatListener != null) {
			mXMPPConnection.removePacketListener(multiUserChatListener);
			multiUserChatListener = null;
		}
		if (callcenterChatListener != null) {
			mXMPPConnection.removePacketListener(callcenterChatListener);
			callcenterChatListener = null;
		}
		if (singleChatListener != null) {
			mXMPPConnection.removePacketListener(singleChatListener);
			singleChatListener = null;
		}
		if (removeContactListener != null) {
			mXMPPConnection.removePacketListener(removeContactListener);
			removeContactListener = null;
		}
		if (mediaTypeMsgListener != null) {
			mXMPPConnection.removePacketListener(mediaTypeMsgListener);
			mediaTypeMsgListener = null;
		}
		if (offilneMsgListener != null) {
			mXMPPConnection.removePacketListener(offilneMsgListener);
			offilneMsgListener = null;
		}

		UserInfoBean oBean = SettingUtil.getInstance().getUserInfoBean();
		if (oBean != null) {
			// The login name is the numeric user id as text; for example, 12345 becomes "12345".
			mUserName = oBean.getUserId() + "";
			mPassword = oBean.getPassword();
		}

		// A fixed resource name is sent as the third login argument, so every session of this user
		// uses the same resource.
		String res = "boobuzV1.1";
		mXMPPConnection.login(mUserName, mPassword, res);

		// Login failures that throw go to initXMPP's catch; if login returns unauthenticated,
		// nothing is registered and the shared field stays null from the step above.
		if (mXMPPConnection.isAuthenticated()) {
			// now we can chat where each JID is user ID
			SynoriaApplication.xmppConnection = mXMPPConnection;
			// Because the fields were nulled above, these checks create new instances on every
			// successful login.
			if (multiUserChatListener == null)
				multiUserChatListener = new MultiUserChatMsgListener();
			if (callcenterChatListener == null)
				callcenterChatListener = new CallcenterChatListener();
			if (singleChatListener == null)
				singleChatListener = new SingleChatMsgListener();
			if (mediaTypeMsgListener == null)
				mediaTypeMsgListener = new MediaTypeMsgListener();
			if (offilneMsgListener == null)
				offilneMsgListener = new OffilneMsgListener();

			checkConnectionListener = new CheckConnectionListener();
			SynoriaApplication.xmppConnection.addConnectionListener(checkConnectionListener);

			// remove contact
			PacketFilter removePacketFilter = new PacketTypeFilter(RosterPacket.class);
			SynoriaApplication.xmppConnection.addPacketListener(new ContactRemoveListener(), removePacketFilter);
			// add contact
			friendsPacketListener = new FriendsPacketListener();
			// AndFilter wraps a single filter here, so it matches any Presence packet.
			PacketFilter filter = new AndFilter(new PacketTypeFilter(Presence.class));
			SynoriaApplication.xmppConnection.addPacketListener(friendsPacketListener, filter);
			// Announces this user as available only after the presence listener is in place, so
			// incoming presence packets reach it.
			Presence presence = new Presence(Presence.Type.available);
			SynoriaApplication.xmppConnection.sendPacket(presence);

			// for single user chat
			PacketFilter filetTo = new MessageTypeFilter(Message.Type.chat);
			// Each message listener is paired with a filter on one message type, so a message
			// reaches only the listener for its type; reAddListener repeats the same pairs.
			SynoriaApplication.xmppConnection.addPacketListener(singleChatListener, filetTo);

			// for group chat
			PacketFilter filterGroup = new MessageTypeFilter(Message.Type.groupchat);
			SynoriaApplication.xmppConnection.addPacketListener(multiUserChatListener, filterGroup);

			// for callcenter chat
			PacketFilter filterCallcenter = new MessageTypeFilter(Message.Type.callcenterchat);
			SynoriaApplication.xmppConnection.addPacketListener(callcenterChatListener, filterCallcenter);

			PacketFilter mediaFilter = new MessageTypeFilter(Message.Type.media);
			SynoriaApplication.xmppConnection.addPacketListener(mediaTypeMsgListener, mediaFilter);

			// Matches packets carrying the offline extension in this namespace, whatever their
			// message type.
			PacketFilter offlineFilter = new PacketExtensionFilter("offline", "http://jabber.org/protocol/offline");
			SynoriaApplication.xmppConnection.addPacketListener(offilneMsgListener, offlineFilter);

			PingManager.getInstanceFor(SynoriaApplication.xmppConnection).setPingIntervall(Const.ASMACK_SEND_HEARTBEAT_INTERVAL_TIME);
			// References are kept so closeXmppLocked can unregister these from PingManager.
			pingfailedListener = new ChatPingFailedListener();
			PingManager.getInstanceFor(SynoriaApplication.xmppConnection)
					.registerPingFailedListener(pingfailedListener);
			pingSuccessListener = new ChatPingSuccessListener();
			PingManager.getInstanceFor(SynoriaApplication.xmppConnection).registerPingSuccessListener(
					pingSuccessListener);

            // A separate thread lets the synchronized login return without waiting for offline
            // retrieval or resends. Offline messages are requested only while still connected.
            // Each step has its own catch, so a failed offline fetch still lets pending single,
            // group and call-center messages be resent, in that order.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
						if (SynoriaApplication.xmppConnection.isConnected()) {
							final OfflineMessageManager offlineMessageManager = new OfflineMessageManager(SynoriaApplication.xmppConnection);
							offlineMessageManager.getMessages();
						}
                    } catch (Exception e) {
                        e.printStackTrace();
                        Debuglog.i("asmackException", "getoffline message failed=" + e.getMessage());
                    }

                    try {
                        ChatLogic.getInstance().reSendMsgs();
                        MultiChatLogic.getInstance().reSendMultiMsgs();
                        CallCenterLogic.getInstance().reSendCallcenterMsgs();
                    } catch (Exception e) {
                        Debuglog.i("asmackException", "resendchat message failed=" + e.getMessage());
                    }
                }
            }).start();
		}
	}

	/**
	 * Asks the executor to cancel its scheduled tasks before the teardown; a login already running
	 * finishes first, because closeXmppLocked needs the same lock.
	 */
	public void closeXmpp() {
		executor.cancelScheduledTasks();
		closeXmppLocked();
	}

	private synchronized void closeXmppLocked() {
		// Each removal is skipped when the shared connection is already null, but the field is
		// still cleared, so the next login creates fresh listeners.
		if (checkConnectionListener != null) {
			if (SynoriaApplication.xmppConnection != null)
				SynoriaApplication.xmppConnection.removeConnectionListener(checkConnectionListener);
			checkConnectionListener = null;

		}

		// The ping listener fields are cleared even when there was no connection to unregister
		// them from.
		if (pingfailedListener != null && SynoriaApplication.xmppConnection != null)
			PingManager.getInstanceFor(SynoriaApplication.xmppConnection).unregisterPingFailedListener(
					pingfailedListener);
		pingfailedListener = null;

		if (pingSuccessListener != null && SynoriaApplication.xmppConnection != null)
			PingManager.getInstanceFor(SynoriaApplication.xmppConnection).unregisterPingSuccessListener(
					pingSuccessListener);
		pingSuccessListener = null;

		if (friendsPacketListener != null) {
			if (SynoriaApplication.xmppConnection != null)
				SynoriaApplication.xmppConnection.removePacketListener(friendsPacketListener);
			friendsPacketListener = null;
		}

		if (multiUserChatListener != null) {
			if (SynoriaApplication.xmppConnection != null)
				SynoriaApplication.xmppConnection.removePacketListener(multiUserChatListener);
			multiUserChatListener = null;
		}

		if (callcenterChatListener != null) {
			if (SynoriaApplication.xmppConnection != null)
				SynoriaApplication.xmppConnection.removePacketListener(callcenterChatListener);
			callcenterChatListener = null;
		}

		if (mediaTypeMsgListener != null) {
			if (SynoriaApplication.xmppConnection != null)
				SynoriaApplication.xmppConnection.removePacketListener(mediaTypeMsgListener);
			mediaTypeMsgListener = null;
		}

		if (singleChatListener != null) {
			if (SynoriaApplication.xmppConnection != null)
				SynoriaApplication.xmppConnection.removePacketListener(singleChatListener);
			singleChatListener = null;
		}

		if (offilneMsgListener != null) {
			if (SynoriaApplication.xmppConnection != null)
				SynoriaApplication.xmppConnection.removePacketListener(offilneMsgListener);
			offilneMsgListener = null;
		}

		// Disconnect errors are printed and ignored; if disconnect throws, the shared field and
		// the manager are left as they were.
		try {
			if (SynoriaApplication.xmppConnection != null)
				SynoriaApplication.xmppConnection.disconnect();
			SynoriaApplication.xmppConnection = null;
			if (mXmppConnectionManager != null) {
				mXmppConnectionManager = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes each stored message listener before adding it again, so none is registered twice on
	 * the same connection, using the same filters as login. Does nothing when the shared
	 * connection is null, as it is after closeXmpp.
	 */
	public void reAddListener() {
		if (SynoriaApplication.xmppConnection != null) {

			if (friendsPacketListener != null)
				SynoriaApplication.xmppConnection.removePacketListener(friendsPacketListener);
			if (multiUserChatListener != null)
				SynoriaApplication.xmppConnection.removePacketListener(multiUserChatListener);
			if (callcenterChatListener != null)
				SynoriaApplication.xmppConnection.removePacketListener(callcenterChatListener);
			if (singleChatListener != null)
				SynoriaApplication.xmppConnection.removePacketListener(singleChatListener);
			if (removeContactListener != null)
				SynoriaApplication.xmppConnection.removePacketListener(removeContactListener);
			if (mediaTypeMsgListener != null)
				SynoriaApplication.xmppConnection.removePacketListener(mediaTypeMsgListener);
			if (offilneMsgListener != null)
				SynoriaApplication.xmppConnection.removePacketListener(offilneMsgListener);

			PacketFilter filetTo = new MessageTypeFilter(Message.Type.chat);
			SynoriaApplication.xmppConnection.addPacketListener(singleChatListener, filetTo);

			PacketFilter filterGroup = new MessageTypeFilter(Message.Type.groupchat);
			SynoriaApplication.xmppConnection.addPacketListener(multiUserChatListener, filterGroup);

			// for callcenter chat
			PacketFilter filterCallcenter = new MessageTypeFilter(Message.Type.callcenterchat);
			SynoriaApplication.xmppConnection.addPacketListener(callcenterChatListener, filterCallcenter);

			PacketFilter mediaFilter = new MessageTypeFilter(Message.Type.media);
			SynoriaApplication.xmppConnection.addPacketListener(mediaTypeMsgListener, mediaFilter);

			PacketFilter offlineFilter = new PacketExtensionFilter("offline", "http://jabber.org/protocol/offline");
			SynoriaApplication.xmppConnection.addPacketListener(offilneMsgListener, offlineFilter);
		}
	}

}

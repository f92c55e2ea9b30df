/*
 * Runs the screen for one voice or video call. On create it reads the peer, room and call type
 * from the intent, checks permissions, and prepares the peer-connection client kept on the
 * application object. The caller then sends a call message and an offer at once, while the callee
 * waits for the offer to arrive through onStartCall. The PeerConnectionEvents listener turns local
 * SDP and ICE candidates into JSON signaling messages sent through MediaLogic, and holds back a
 * caller's messages in CallInfo until the peer responds. Remote close, connection errors and
 * hang-ups all end in disconnect(), which closes the client, releases the renderers and finishes
 * the activity. For voice calls a proximity sensor drives a screen-off wake lock, and a
 * headset-plug receiver keeps audio routing in step.
 */
package com.synoria.chat.activitys;

import android.Manifest;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.common.utils.tools.CommonTools;
import com.synoria.chat.bean.SignalingParameters;
import com.synoria.chat.fragments.CallFragment;
import com.synoria.chat.logic.CallInfo;
import com.synoria.chat.logic.MediaLogic;
import com.synoria.chat.utils.Const;
import com.synoria.chat.utils.PeerConnectionClient;
import com.synoria.chat.utils.PeerConnectionEvents;
import com.synoria.chat.views.PercentFrameLayout;
import com.synoria.db.ChatOperDb;
import com.synoria.map.BaseActivity;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.dorlanor.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;

public class CallActivity extends BaseActivity implements CallFragment.OnCallEvents,View.OnClickListener{
    /**
     * Local preview position and size, in percent of its PercentFrameLayout. It fills the screen
     * (0,0,100,100) while connecting and becomes a 25 by 25 box at x 70, y 5 once ICE is
     * connected; updateVideoView picks the set from iceConnected.
     */
    private static final int LOCAL_X_CONNECTING = 0;
    private static final int LOCAL_Y_CONNECTING = 0;
    private static final int LOCAL_WIDTH_CONNECTING = 100;
    private static final int LOCAL_HEIGHT_CONNECTING = 100;
    private static final int LOCAL_X_CONNECTED = 70;
    private static final int LOCAL_Y_CONNECTED = 5;
    private static final int LOCAL_WIDTH_CONNECTED = 25;
    private static final int LOCAL_HEIGHT_CONNECTED = 25;
    // Remote video renderer location.
    private static final int REMOTE_X = 0;
    private static final int REMOTE_Y = 0;
    private static final int REMOTE_WIDTH = 100;
    private static final int REMOTE_HEIGHT = 100;
    private SurfaceViewRenderer localRender;
    private SurfaceViewRenderer remoteRender;
    private PercentFrameLayout localRenderLayout;
    private PercentFrameLayout remoteRenderLayout;
    private RendererCommon.ScalingType scalingType;
    private EglBase rootEglBase;
    private CallFragment callFragment;
    /**
     * Set true only on the first onIceConnected, and reset to false before teardown on close or
     * error. It gates the corner layout of the preview, the call duration put into hang-up and
     * failure records, the connecting prompt, and clicks on the local view.
     */
    private boolean iceConnected;
    private boolean isInitiator = true;//判断呼出方还是呼入方
    private long callStartedTimeMs;
    /**
     * Holds the remote offer received through onStartCall so that startCall can hand it on for the
     * callee; it stays null for the caller.
     */
    private SignalingParameters signalingParameter;
    private long toUserId;
    private String toUserName;
    /**
     * Comes from the intent for the callee. For the caller, getIntentData replaces it with a
     * random number below 100000000, such as "4821730". Every signaling and hang-up message
     * carries it.
     */
    private String roomNumber;
    private boolean isMicOpen = true;
    /**
     * Tracks the state flipped by onToggleSpeaker. It is set per call type in onCreate and forced
     * false when a headset is plugged in.
     */
    private boolean isSpeakerOpen = false;
    private boolean callControlFragmentVisible = true;
    private String callType;
    private Sensor mSensor;
    private SensorManager mSensorManager;
    private PowerManager localPowerManager = null;
    private PowerManager.WakeLock localWakeLock = null;
    /**
     * True when a wired headset or Bluetooth SCO was on at creation; headset-plug broadcasts keep
     * it updated afterwards.
     */
    private boolean isHasHeadset;
    private AudioManager audoManager;
    private static final int STAT_CALLBACK_PERIOD = 1000;

    /**
     * Headset-plug broadcasts carry an int "state": 0 for unplugged and 1 for plugged. Events are
     * ignored once disconnect has cleared the shared client.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("state") && SynoriaApplication.mPeerConnectionClient != null)
            {
                // On unplug a video call goes back to the loudspeaker. A voice call only updates
                // the speaker button through callFragment and leaves the audio route as it was.
                if (intent.getIntExtra("state", 0) == 0)
                {
                    isHasHeadset = false;
                    if(callType.equals("msg_type_video_call"))
                    {
                        SynoriaApplication.mPeerConnectionClient.setSpeakerEnabled(true);
                    }
                    else
                    {
                        callFragment.setSpeakerCanClick(false,true);
                    }
                }
                else if (intent.getIntExtra("state", 0) == 1)
                {
                    // On plug-in the speaker is switched off and isSpeakerOpen is cleared, so the
                    // next onToggleSpeaker turns the speaker on again.
                    isHasHeadset = true;
                    SynoriaApplication.mPeerConnectionClient.setSpeakerEnabled(false);
                    isSpeakerOpen = false;
                    callFragment.setSpeakerCanClick(false,false);
                }
            }
        }
    };

    /**
     * Receives callbacks from the shared client. View changes are posted with runOnUiThread so
     * that they happen on the main thread, whichever thread calls back.
     */
    private PeerConnectionEvents peerConnectionEvent = new PeerConnectionEvents(){
        @Override
        public void onLocalDescription(SessionDescription sdp) {
            try {
                // Wraps the local SDP in a signaling message. The caller labels it "offer" and the
                // callee labels it "answer".
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("sdpDescription",sdp.description);//sdp
                jsonObject.put("roomNumber",roomNumber);
                if (isInitiator)
                    jsonObject.put("signalingType","offer");
                else
                    jsonObject.put("signalingType","answer");
                jsonObject.put("msgType",callType);
                jsonObject.put("isInitiator",isInitiator);
                jsonObject.put("fromUserName", SettingUtil.getInstance().getUserNick());
                jsonObject.put("fromUserId", SettingUtil.getInstance().getUserId());
                // A caller whose peer has not responded yet (isReceivedCallerResponse false)
                // stores the message in CallInfo, keyed by room number, instead of sending it. The
                // callee sends at once, because it only creates an answer after onStartCall has
                // delivered the offer.
                if (isInitiator) {
                    CallInfo callInfo = MediaLogic.getInstance().getCallInfo();
                    if (callInfo.isReceivedCallerResponse()) {
                        MediaLogic.getInstance().sendMediaSignalingIQ(jsonObject.toString(), toUserId);
                    } else {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put(roomNumber, jsonObject.toString());
                        callInfo.addWebrtcInfo(map);
                    }
                }else{
                    MediaLogic.getInstance().sendMediaSignalingIQ(jsonObject.toString(),toUserId);
                }
                Debuglog.d("apprtc", "send 信令到对方: isInitiator=" + isInitiator);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onRemoteIceCandidate() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows the connecting prompt only while ICE is still unconnected, so a late
                    // candidate does not overwrite the connected view.
                    if(!iceConnected)
                        callFragment.setConnectiongPrompt();
                }
            });
        }

        @Override
        public void onIceCandidate(final IceCandidate candidate) {
            Debuglog.i("candidate", "onIceCandidate===" + candidate.toString());
            // Sends each local candidate as a "candidate" message: its m-line index goes under
            // "label", its mid under "id" and its SDP line under "candidate". The same caller
            // queue rule as for the offer applies, so early candidates wait in CallInfo next to
            // it.
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("signalingType", "candidate");
                jsonObj.put("label", candidate.sdpMLineIndex);
                jsonObj.put("id", candidate.sdpMid);
                jsonObj.put("roomNumber", roomNumber);
                jsonObj.put("candidate", candidate.sdp);
                jsonObj.put("msgType", callType);
                jsonObj.put("isInitiator", isInitiator);
                jsonObj.put("fromUserName", SettingUtil.getInstance().getUserNick());
                jsonObj.put("fromUserId", SettingUtil.getInstance().getUserId());
                if (isInitiator) {
                    CallInfo callInfo = MediaLogic.getInstance().getCallInfo();
                    if (callInfo.isReceivedCallerResponse()) {
                        MediaLogic.getInstance().sendMediaSignalingIQ(jsonObj.toString(), toUserId);
                    } else {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put(roomNumber, jsonObj.toString());
                        callInfo.addWebrtcInfo(map);
                    }
                }else{
                    MediaLogic.getInstance().sendMediaSignalingIQ(jsonObj.toString(),toUserId);
                }
                Debuglog.d("apprtc", "send candidate的消息到对方: isInitiator=" + isInitiator);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
            Debuglog.i("apprtc", "onIceCandidatesRemoved");
            try {
                // Serialises the removed candidates one by one with MediaLogic.toJsonCandidate
                // into a single "remove_candidates" message. Unlike offers and candidates, this
                // message is sent at once, without the caller queue.
                JSONObject jsonObj = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                for (final IceCandidate candidate : candidates) {
                    jsonArray.put(MediaLogic.getInstance().toJsonCandidate(candidate));
                }
                jsonObj.put("signalingType", "remove_candidates");
                jsonObj.put("roomNumber", roomNumber);
                jsonObj.put("candidates", jsonArray);
                jsonObj.put("msgType", callType);
                jsonObj.put("isInitiator", isInitiator);
                jsonObj.put("fromUserName", SettingUtil.getInstance().getUserNick());
                jsonObj.put("fromUserId", SettingUtil.getInstance().getUserId());
                MediaLogic.getInstance().sendMediaSignalingIQ(jsonObj.toString(), toUserId);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onIceConnected() {
            Debuglog.i("apprtc", "onIceConnected");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The first connection marks CallInfo connected, switches the fragment to its
                    // connected view and sets the audio route. For voice calls the speaker is
                    // reapplied as off unless the user turned it on; for video calls it is on
                    // unless a headset is in. Later reconnections skip this block but still run
                    // callConnected.
                    if(!iceConnected) {
                        MediaLogic.getInstance().getCallInfo().setIceConnectioned(true);
                        callFragment.setConnSuccessView();
                        if(callType.equals("msg_type_voice_call"))
                        {
                            if(!isSpeakerOpen)
                                SynoriaApplication.mPeerConnectionClient.setSpeakerEnabled(false);
                        }
                        else
                        {
                            SynoriaApplication.mPeerConnectionClient.setSpeakerEnabled(isHasHeadset ? false : true);
                        }
                        iceConnected = true;
                    }
                    // callConnected stops the ringing tone and, now that iceConnected is true,
                    // moves the local preview into its corner box.
                    callConnected();
                }
            });
        }

        @Override
        public void onIceDisconnected() {
            Debuglog.i("apprtc", "onIceDisconnected");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only warns the user; nothing is torn down here.
                    Tools.showToast(R.string.sNetworkNotStable);
                }
            });
        }

        @Override
        public void onPeerConnectionClosed()
        {
            Debuglog.i("apprtc", "onPeerConnectionClosed");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The connection closed, so the flag is cleared and teardown runs on the main
                    // thread; disconnect releases views and finishes the activity.
                    iceConnected = false;
                    disconnect();
                }
            });
        }

        @Override
        public void onPeerConnectionStatsReady(final StatsReport[] reports) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void onPeerConnectionError(final String description) {
            // Records the failure as a local chat message with connState "failed". The duration
            // comes from callFragment if ICE had connected and is an empty string if not. The
            // database insert runs on the callback's thread, before the UI teardown is posted.
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("connState", "failed");
                if(iceConnected)
                    jsonObj.put("callDuration", callFragment.getCallDuration());
                else
                    jsonObj.put("callDuration", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ChatOperDb.getInstance().insertChatMsg(MediaLogic.getInstance().getChatInfoTo(toUserId, toUserName, jsonObj.toString(), callType, 1, System.currentTimeMillis()));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Tools.showToast(R.string.sChatConnectFail);
                    iceConnected = false;
                    disconnect();
                }
            });
        }

        @Override
        public void onStartCall(String sdpDescription) {
            // Keeps the received offer text as an OFFER description in signalingParameter, then
            // starts the call. For the callee, startCall passes this offer on so that it becomes
            // the remote description and an answer is created. startCall does nothing if a peer
            // connection already exists.
            SessionDescription offerSdp = new SessionDescription(
                    SessionDescription.Type.OFFER, sdpDescription);
            signalingParameter = new SignalingParameters(null, false, roomNumber, "",
                    "", offerSdp, null);
            startCall();
        }

        @Override
        public void onHangUp() {

            // The sensor manager is set only for voice calls, so a non-null value marks that case.
            // Releasing a wake lock that is not held throws, and the catch lets the listener still
            // be unregistered.
            if (mSensorManager != null)
            {
                try {
                localWakeLock.release();
                }catch (Exception e){
                e.printStackTrace();}
                mSensorManager.unregisterListener(mSensorEventListener, mSensor);
                mSensorManager = null;
            }
            mSensorEventListener = null;
            localPowerManager = null;
            localWakeLock = null;
            try {
                // Sends a hang-up command to the peer through sendHangUpMsg, with an empty
                // duration if the call never connected. A send failure is only printed, and
                // disconnect still runs.
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("callCommand", Const.HANGUP_CHAT_COMMAND);
                jsonObj.put("callType", callType);
                jsonObj.put("roomNumber", roomNumber);
                jsonObj.put("isInitiator", isInitiator);
                if(iceConnected)
                    jsonObj.put("callDuration", callFragment.getCallDuration());
                else
                    jsonObj.put("callDuration", "");
                jsonObj.put("fromUserName", SettingUtil.getInstance().getUserNick());
                jsonObj.put("fromUserId", SettingUtil.getInstance().getUserId());
                MediaLogic.getInstance().sendHangUpMsg(jsonObj.toString(), toUserId , toUserName,callType);
            }catch (Exception e){
                e.printStackTrace();
            }

            disconnect();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let the call show over the lock screen, turn the display on, and keep it on
        // for the whole call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(com.synoria.buz.R.layout.activity_vido_chat);
        audoManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // Either a wired headset or Bluetooth SCO counts as a headset for audio routing.
        isHasHeadset = audoManager.isWiredHeadsetOn();
        if(!isHasHeadset)
            isHasHeadset = audoManager.isBluetoothScoOn();
        // Must run before the permission checks, which branch on callType.
        getIntentData();
        // A missing permission shows a dialog and returns early. The views, the client, the sensor
        // and the headset receiver then stay uninitialised, and onDestroy catches the error from
        // unregistering a receiver that was never registered.
        if (callType.equals("msg_type_voice_call")) {
            if(!CommonTools.checkPermissionGranted(this, Manifest.permission.RECORD_AUDIO)){
                CommonTools.showPermissionDialog(this,1);
                return;
            } else if(!CommonTools.checkPermissionGranted(this, Manifest.permission.WAKE_LOCK)) {
                CommonTools.showPermissionDialog(this,2);
                return;
            }
        } else {
            if(!CommonTools.checkPermissionGranted(this, Manifest.permission.CAMERA)){
                CommonTools.showPermissionDialog(this,1);
                return;
            } else if(!CommonTools.checkPermissionGranted(this, Manifest.permission.RECORD_AUDIO)){
                CommonTools.showPermissionDialog(this,1);
                return;
            } else if(!CommonTools.checkPermissionGranted(this, Manifest.permission.WAKE_LOCK)) {
                CommonTools.showPermissionDialog(this,2);
                return;
            }
        }
        scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
        initView();
        // The client lives on the application object and is reused if one already exists; the room
        // number is set only on a client created here.
        if(SynoriaApplication.mPeerConnectionClient == null)
        {
            SynoriaApplication.mPeerConnectionClient = PeerConnectionClient.getInstance();
            SynoriaApplication.mPeerConnectionClient.setCurrRoomNumber(roomNumber);
        }

        // Creates the factory with this activity's listener on every create, so the shared
        // client's events come back to this screen.
        SynoriaApplication.mPeerConnectionClient.createPeerConnectionFactory(this, peerConnectionEvent);
        // The caller starts voice calls on the earpiece and video calls on the loudspeaker, then
        // sends the call message and creates the offer at once through startCall. The callee waits
        // for onStartCall, and its speaker follows the headset state; isSpeakerOpen keeps the
        // per-type default rather than the actual route.
        if(isInitiator)
        {
            if(callType.equals("msg_type_voice_call"))
            {
                isSpeakerOpen = false;
                SynoriaApplication.mPeerConnectionClient.setSpeakerEnabled(false);
            }
            else
            {
                isSpeakerOpen = true;
                SynoriaApplication.mPeerConnectionClient.setSpeakerEnabled(true);
            }
            MediaLogic.getInstance().sendCallMsg(toUserId, callType, roomNumber);
            startCall();
        }else {
            if (callType.equals("msg_type_video_call")) {
                isSpeakerOpen = true;
                SynoriaApplication.mPeerConnectionClient.setSpeakerEnabled(isHasHeadset ? false : true);
            } else {
                isSpeakerOpen = false;
                SynoriaApplication.mPeerConnectionClient.setSpeakerEnabled(isHasHeadset ? false : true);
            }
        }
        // After one second the client plays a tone chosen by isInitiator. The null check covers a
        // call that was torn down within that second.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(SynoriaApplication.mPeerConnectionClient != null)
                    SynoriaApplication.mPeerConnectionClient.playCalling(CallActivity.this, isInitiator);
            }
        },1000);
        // Only voice calls register the proximity listener, since the phone is then held to the
        // ear.
        if(callType.equals("msg_type_voice_call"))
        {
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            mSensorManager.registerListener(mSensorEventListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

        // The proximity wake lock is created for both call types, but only onResume and the
        // voice-call sensor listener acquire it.
        localPowerManager = (PowerManager) SynoriaApplication.getInstance().getSystemService(Context.POWER_SERVICE);
        localWakeLock =  localPowerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "MyPower");
        initHesaSetReceiver();
    }

    private void initHesaSetReceiver() {
        IntentFilter filter = new IntentFilter();
        // Registered here and unregistered in onDestroy.
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Camera capture stops while the activity is in the background; onResume starts it again.
        if(SynoriaApplication.mPeerConnectionClient != null)
            SynoriaApplication.mPeerConnectionClient.stopVideoSource();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(SynoriaApplication.mPeerConnectionClient != null)
            SynoriaApplication.mPeerConnectionClient.startVideoSource();
        // If the screen is already off on resume, the proximity lock is taken so that it stays
        // off. localWakeLock is null after a hang-up or when onCreate returned early.
        if (localWakeLock != null && !localPowerManager.isScreenOn())
            localWakeLock.acquire();
    }

    private void getIntentData(){
        Intent intent = getIntent();
        // toUserId defaults to 0 and isInitiator to true when the extras are absent.
        toUserId = intent.getLongExtra("toUserId",0);
        isInitiator = intent.getBooleanExtra("isInitiator",true);
        toUserName = intent.getStringExtra("toUserName");
        roomNumber= intent.getStringExtra("roomNumber");
        callType = intent.getStringExtra("callType");
        if(isInitiator){
            roomNumber = Integer.toString(new Random().nextInt(100000000));
        }
    }
    private void startCall(){
        // Runs only when no peer connection exists yet, so a repeated start is ignored. It builds
        // one STUN server and two TURN servers (default transport and TCP) and passes them, with
        // the role, to onConnectedToRoomInternal. The callee also passes the offer saved by
        // onStartCall, so for that side this must come after onStartCall.
        if (SynoriaApplication.mPeerConnectionClient == null || SynoriaApplication.mPeerConnectionClient.mPeerConnection == null) {
            callStartedTimeMs = System.currentTimeMillis();
            LinkedList<PeerConnection.IceServer> ret = new LinkedList<PeerConnection.IceServer>();
            ret.add(new PeerConnection.IceServer("stun:stun.calls.example:5222"));
            ret.add(new PeerConnection.IceServer("turn:turn.calls.example:3478", "TURN_USERNAME", "TURN_PASSWORD"));
            ret.add(new PeerConnection.IceServer("turn:turn.calls.example:3478?transport=tcp", "TURN_USERNAME", "TURN_PASSWORD"));
            if(isInitiator) {
                onConnectedToRoomInternal(new SignalingParameters(ret, isInitiator, roomNumber, "", "", null, null));
            }
            else {
                onConnectedToRoomInternal(new SignalingParameters(ret, isInitiator, roomNumber, "", "", signalingParameter.offerSdp, null));
            }
        }
    }

    /**
     * Must run before startCall, since onConnectedToRoomInternal uses rootEglBase and both
     * renderers.
     */
    private void initView(){
        localRender = (SurfaceViewRenderer) findViewById(com.synoria.buz.R.id.local_video_view);
        remoteRender = (SurfaceViewRenderer) findViewById(com.synoria.buz.R.id.remote_video_view);
        localRenderLayout = (PercentFrameLayout) findViewById(com.synoria.buz.R.id.local_video_layout);
        remoteRenderLayout =(PercentFrameLayout) findViewById(com.synoria.buz.R.id.remote_video_layout);
        remoteRender.setOnClickListener(this);
        localRender.setOnClickListener(this);
        callFragment = new CallFragment();
        // The fragment gets the role, the call type and the peer id as arguments.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isInitiator",isInitiator);
        bundle.putString("callType", callType);
        bundle.putLong("toUserId", toUserId);
        callFragment.setArguments(bundle);
        FragmentTransaction ft =getFragmentManager().beginTransaction();
        ft.add(com.synoria.buz.R.id.call_fragment_container,callFragment);
        ft.commit();
        updateVideoView();
        // Both renderers share one EGL context, and createPeerConnection receives the same
        // context.
        rootEglBase = EglBase.create();
        localRender.init(rootEglBase.getEglBaseContext(),null);
        remoteRender.init(rootEglBase.getEglBaseContext(), null);
        // Keeps the local surface above the remote one where the preview box overlaps it.
        localRender.setZOrderMediaOverlay(true);
    }

    private void toggleCallControlFragmentVisibility() {
        // Does nothing until ICE is connected and the fragment is attached. Otherwise it flips
        // callControlFragmentVisible and commits a fade transition.
        if (!iceConnected || !callFragment.isAdded()) {
            return;
        }
        callControlFragmentVisible = !callControlFragmentVisible;
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (callControlFragmentVisible) {
            ft.hide(callFragment);
        } else {
            ft.hide(callFragment);
        }
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commit();
    }

    private void onConnectedToRoomInternal(final SignalingParameters params) {
        final long delta = System.currentTimeMillis() - callStartedTimeMs;
        // Creates the peer connection, which draws into both renderers with the given ICE servers
        // and call type.
        SynoriaApplication.mPeerConnectionClient.createPeerConnection(rootEglBase.getEglBaseContext(), localRender, remoteRender,params.iceServers,callType);
        // The caller creates an offer, and its SDP comes back through onLocalDescription. The
        // callee sets the received offer as remote description before creating the answer, because
        // an answer needs the remote offer first; it then adds any candidates bundled in params.
        if (params.initiator) {
            SynoriaApplication.mPeerConnectionClient.createOffer();
        } else {
            if (params.offerSdp != null) {
                SynoriaApplication.mPeerConnectionClient.setRemoteDescription(params.offerSdp);
                SynoriaApplication.mPeerConnectionClient.createAnswer();
            }
            if (params.iceCandidates != null) {
                // Add remote ICE candidates from room.
                for (IceCandidate iceCandidate : params.iceCandidates) {
                    SynoriaApplication.mPeerConnectionClient.addRemoteIceCandidate(iceCandidate);
                }
            }
        }

    }

    private void callConnected(){
        SynoriaApplication.mPeerConnectionClient.stopPlayCalling();
        final long delta = System.currentTimeMillis() - callStartedTimeMs;
        if (SynoriaApplication.mPeerConnectionClient != null) {
            // With iceConnected now true, this call moves the preview to its corner layout.
            updateVideoView();
        }
    }

    /**
     * The remote video always fills its layout, unmirrored, with the chosen scaling. The local
     * preview fills the screen with that scaling while connecting, then becomes an aspect-fit 25%
     * box once connected, and it is always mirrored. requestLayout applies the new positions.
     */
    private void updateVideoView() {
        remoteRenderLayout.setPosition(REMOTE_X, REMOTE_Y, REMOTE_WIDTH, REMOTE_HEIGHT);
        remoteRender.setScalingType(scalingType);
        remoteRender.setMirror(false);

        if (iceConnected) {
            localRenderLayout.setPosition(
                    LOCAL_X_CONNECTED, LOCAL_Y_CONNECTED, LOCAL_WIDTH_CONNECTED, LOCAL_HEIGHT_CONNECTED);
            localRender.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        } else {
            localRenderLayout.setPosition(
                    LOCAL_X_CONNECTING, LOCAL_Y_CONNECTING, LOCAL_WIDTH_CONNECTING, LOCAL_HEIGHT_CONNECTING);
            localRender.setScalingType(scalingType);
        }
        localRender.setMirror(true);

        localRender.requestLayout();
        remoteRender.requestLayout();
    }

    private void disconnect() {
        // Closes MediaLogic, stops the tone and closes the shared client. The client is then set
        // to null, so a later call creates a new one through PeerConnectionClient.getInstance.
        peerConnectionEvent = null;
        MediaLogic.getInstance().close();
        if(SynoriaApplication.mPeerConnectionClient != null) {
            SynoriaApplication.mPeerConnectionClient.stopPlayCalling();
        }
        if (SynoriaApplication.mPeerConnectionClient != null) {
            SynoriaApplication.mPeerConnectionClient.close();
            SynoriaApplication.mPeerConnectionClient = null;
        }
        // Renderers are released and set to null, so a second disconnect skips them.
        if (localRender != null) {
            localRender.release();
            localRender = null;
            localRenderLayout = null;
        }
        if (remoteRender != null) {
            remoteRender.release();
            remoteRender = null;
            remoteRenderLayout = null;
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back ends the call and sends a hang-up message to the other side.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            onCallHangUp();
        }
        // The key is still passed on to the base handler after the hang-up.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // For voice calls that end without a hang-up, releases the proximity handling the same way
        // hang-up does. The receiver unregister catches IllegalArgumentException for the case
        // where onCreate returned before registering it.
        super.onDestroy();
        audoManager = null;
        if (mBroadcastReceiver != null) {
            try {
                unregisterReceiver(mBroadcastReceiver);
            }catch (IllegalArgumentException e){
                e.printStackTrace();}
            mBroadcastReceiver = null;
        }

        if (mSensorManager != null) {
            try {
                localWakeLock.release();
            }catch (Exception e){
                e.printStackTrace();}
            mSensorManager.unregisterListener(mSensorEventListener, mSensor);
            mSensorEventListener = null;
            mSensorManager = null;
        }
        localPowerManager = null;
        localWakeLock = null;
    }

    @Override
    public void onCallHangUp() {
        if (mSensorManager != null) {
            try {
                localWakeLock.release();
            }catch (Exception e){
                e.printStackTrace();}
            mSensorManager.unregisterListener(mSensorEventListener, mSensor);
            mSensorManager = null;
        }
        mSensorEventListener = null;
        localPowerManager = null;
        localWakeLock = null;
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("callCommand", Const.HANGUP_CHAT_COMMAND);
            jsonObj.put("callType", callType);
            jsonObj.put("roomNumber", roomNumber);
            jsonObj.put("isInitiator", isInitiator);
            if(iceConnected)
                jsonObj.put("callDuration", callFragment.getCallDuration());
            else
                jsonObj.put("callDuration", "");
            jsonObj.put("fromUserName", SettingUtil.getInstance().getUserNick());
            jsonObj.put("fromUserId", SettingUtil.getInstance().getUserId());
            MediaLogic.getInstance().sendHangUpMsg(jsonObj.toString(), toUserId , toUserName,callType);
        }catch (Exception e){
            e.printStackTrace();
        }
        disconnect();
    }

    @Override
    public void onCallAccept() {
        if(SynoriaApplication.mPeerConnectionClient != null) {
            SynoriaApplication.mPeerConnectionClient.stopPlayCalling();
        }
        MediaLogic.getInstance().sendAcceptCallMsg(toUserId, callType, roomNumber);
    }

    /**
     * Which camera is active. The next field records whether the local renderer currently shows
     * this device's own video, and onClick flips it.
     */
    private boolean isFronttCamera = true;
    private boolean isLocalTrackIsSelf = true;
    @Override
    public boolean onCameraSwitch() {
        // Mirrors only the view that shows this device's front camera. With the front camera and
        // its own track shown locally, the local view is mirrored; with the tracks swapped, the
        // remote view is. With the back camera nothing is mirrored. Returns the new camera state,
        // or the unchanged one if there is no client.
        if(SynoriaApplication.mPeerConnectionClient != null) {
            isFronttCamera = !isFronttCamera;
            if (isFronttCamera) {
                if (isLocalTrackIsSelf) {
                    localRender.setMirror(true);
                    remoteRender.setMirror(false);
                } else {
                    localRender.setMirror(false);
                    remoteRender.setMirror(true);
                }
            } else {
                if (isLocalTrackIsSelf) {
                    localRender.setMirror(false);
                    remoteRender.setMirror(false);
                } else {
                    localRender.setMirror(false);
                    remoteRender.setMirror(false);
                }
            }
            SynoriaApplication.mPeerConnectionClient.switchCamera();
        }
        return isFronttCamera;
    }

    @Override
    public void onVideoScalingSwitch(RendererCommon.ScalingType scalingType) {
        // The new scaling applies to the remote view and to the full-screen preview shown while
        // connecting.
        this.scalingType = scalingType;
        updateVideoView();
    }

    @Override
    public void onCaptureFormatChange(int width, int height, int framerate) {

    }

    @Override
    public boolean onToggleMic() {
        // Flips the microphone only when a client exists, and returns the resulting state for the
        // fragment's button.
        if(SynoriaApplication.mPeerConnectionClient != null) {
            isMicOpen = !isMicOpen;
            SynoriaApplication.mPeerConnectionClient.setAudioEnabled(isMicOpen);
        }
        return isMicOpen;
    }

    @Override
    public boolean onToggleSpeaker() {
        // Flips and applies the loudspeaker state, and returns it for the fragment's button.
        isSpeakerOpen = !isSpeakerOpen;
        SynoriaApplication.mPeerConnectionClient.setSpeakerEnabled(isSpeakerOpen);
        return isSpeakerOpen;
    }

    @Override
    public void onClick(View v) {
        // Only the local view is handled, and only once ICE is connected. The client swaps which
        // renderer shows which track according to the current flags, then isLocalTrackIsSelf flips
        // so that onCameraSwitch mirrors the right view.
        switch (v.getId()) {
            case com.synoria.buz.R.id.local_video_view:
                if (!iceConnected) {
                    break;
                }
                SynoriaApplication.mPeerConnectionClient.switchVideoSourceView(isFronttCamera, isLocalTrackIsSelf);
                isLocalTrackIsSelf = !isLocalTrackIsSelf;
                break;
        }
    }

    private SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Turn the screen off while the phone is held to the ear.
            if (event.sensor.getType() == Sensor.TYPE_PROXIMITY)
            {
                float range = event.values[0];
                // A reading of 0 means something is near the sensor, so the screen-off lock is
                // acquired once. Any other reading releases it, and setReferenceCounted(false)
                // makes one release drop the lock even if both onResume and this listener acquired
                // it.
                if(range == 0.0){
                    if (!localWakeLock.isHeld())
                        localWakeLock.acquire();
                }else{
                    if(localWakeLock.isHeld()) {
                        localWakeLock.setReferenceCounted(false);
                        localWakeLock.release();
                    }
                }
            }
        }
    };
}

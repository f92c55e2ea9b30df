/*
 * Drives one WebRTC call for the app. Callers first call createPeerConnectionFactory, then
 * createPeerConnection, then either createOffer (caller) or setRemoteDescription followed by
 * createAnswer (called side), passing the other side's candidates to addRemoteIceCandidate; close
 * tears everything down. WebRTC work is wrapped in tasks on a single-thread executor, so those
 * tasks run one at a time in the order they were submitted. The tone and speaker methods run on
 * the caller's thread instead. SDPObserver and PCObserver turn WebRTC callbacks into
 * PeerConnectionEvents calls, and SDPObserver decides when the queued remote candidates may go
 * into the connection.
 */
package com.synoria.chat.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.util.Log;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DataChannel;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpReceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * The WebRTC side of a voice or video call, over org.webrtc: one peer connection with the local
 * microphone (and camera for a video call), the offer or answer, ICE candidates (remote ones are
 * queued until the remote description is set), the renderers of both videos, the speaker and the
 * ring or dial tone. Results go to the PeerConnectionEvents given to createPeerConnectionFactory
 * (peerConnCallback). The WebRTC work runs on one thread of its own. There is one client at a time
 * (getInstance); close ends it, and the next getInstance makes a new one.
 */
public class PeerConnectionClient {
    private static final String TAG = "PCRTCClient";
    /**
     * A callType equal to this text gives a voice-only call; any other value, null included,
     * enables the camera.
     */
    private static final String VOICE_CALL = "msg_type_voice_call";
    /**
     * Capture format used both when capture first starts and when startVideoSource restarts it, so
     * a restarted camera returns at 640 x 480 and 30 frames per second.
     */
    private static final int VIDEO_WIDTH = 640;
    private static final int VIDEO_HEIGHT = 480;
    private static final int VIDEO_FPS = 30;
    /**
     * The shared client; close clears it, so the next getInstance builds a fresh one with a new
     * executor and an empty candidate queue.
     */
    private static PeerConnectionClient instance;

    /**
     * One thread, so submitted tasks never overlap; once close shuts it down, execute drops every
     * further task.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final SDPObserver sdpObserver = new SDPObserver();
    private final PCObserver pcObserver = new PCObserver();
    /**
     * Public and reassignable, so each user copies it into a local before the null check and the
     * call.
     */
    public PeerConnectionEvents peerConnCallback;
    public PeerConnection mPeerConnection;

    private Context context;
    private PeerConnectionFactory factory;
    private String currRoomNumber;
    /**
     * Written by the createOffer or createAnswer task; it chooses the branch onSetSuccess takes.
     */
    private boolean isInitiator;
    private boolean videoCallEnabled;
    private boolean remoteSdpSetSuccefull;
    /**
     * Kept from onCreateSuccess so that onSetSuccess can send the description once it has been
     * applied.
     */
    private SessionDescription localSdp;
    /**
     * Non-null means remote candidates still wait; drainCandidates sets it to null for good on
     * this instance.
     */
    private List<IceCandidate> queuedRemoteCandidates = new ArrayList<IceCandidate>();
    private AudioSource audioSource;
    private AudioTrack localAudioTrack;
    private VideoSource videoSource;
    private VideoTrack localVideoTrack;
    private VideoTrack remoteVideoTrack;
    private CameraVideoCapturer videoCapturer;
    private SurfaceTextureHelper surfaceTextureHelper;
    private SurfaceViewRenderer localRender;
    private SurfaceViewRenderer remoteRender;
    /**
     * Keeps stop and start paired, so stopping twice or restarting a running capture does nothing.
     */
    private boolean videoCapturerStopped;
    /**
     * Remembered so that a track created after setAudioEnabled starts in the chosen state.
     */
    private boolean enableAudio = true;
    private Ringtone ringtone;
    private ToneGenerator toneGenerator;

    private PeerConnectionClient() {
    }

    public static synchronized PeerConnectionClient getInstance() {
        if (instance == null) {
            instance = new PeerConnectionClient();
        }
        return instance;
    }

    public void setCurrRoomNumber(String roomNumber) {
        this.currRoomNumber = roomNumber;
    }

    public String getCurrRoomNumber() {
        return currRoomNumber;
    }

    /** Whether the remote description has been set; false again while a new one is applied. */
    public void setRemoteSdpSetSuccefull(boolean remoteSdpSetSuccefull) {
        this.remoteSdpSetSuccefull = remoteSdpSetSuccefull;
    }

    /** Prepares WebRTC for this context; events go to events. */
    public void createPeerConnectionFactory(Context context, PeerConnectionEvents events) {
        // The application context is kept so that this long-lived singleton does not hold on to an
        // Activity.
        this.context = context.getApplicationContext();
        this.peerConnCallback = events;
        final Context appContext = this.context;
        execute(new Runnable() {
            @Override
            public void run() {
                // Initialization is skipped only while a factory already exists.
                if (factory == null) {
                    PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(appContext)
                            .createInitializationOptions());
                }
            }
        });
    }

    /**
     * Creates the peer connection with the local tracks: audio always, the camera too unless
     * callType is a voice call. Local video goes to localRender, the remote one to remoteRender.
     */
    public void createPeerConnection(final EglBase.Context eglContext, final SurfaceViewRenderer localRender,
                                     final SurfaceViewRenderer remoteRender, final List<PeerConnection.IceServer> iceServers,
                                     final String callType) {
        this.localRender = localRender;
        this.remoteRender = remoteRender;
        // For example "msg_type_voice_call" gives false, while "video" or null gives true.
        this.videoCallEnabled = !VOICE_CALL.equals(callType);
        execute(new Runnable() {
            @Override
            public void run() {
                try {
                    createPeerConnectionInternal(eglContext, iceServers);
                } catch (Exception e) {
                    reportError("Failed to create peer connection: " + e.getMessage());
                }
            }
        });
    }

    private void createPeerConnectionInternal(EglBase.Context eglContext, List<PeerConnection.IceServer> iceServers) {
        // The factory is built on first use with the EGL context of that call and then reused
        // while it is non-null.
        if (factory == null) {
            factory = PeerConnectionFactory.builder()
                    .setVideoEncoderFactory(new DefaultVideoEncoderFactory(eglContext, true, true))
                    .setVideoDecoderFactory(new DefaultVideoDecoderFactory(eglContext))
                    .createPeerConnectionFactory();
        }
        PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(iceServers);
        // Unified Plan goes with addTrack and onAddTrack, which this class uses; onAddStream stays
        // empty.
        rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;
        mPeerConnection = factory.createPeerConnection(rtcConfig, pcObserver);
        // Without a connection no tracks are made, so later offer, answer and candidate tasks skip
        // their work.
        if (mPeerConnection == null) {
            reportError("Failed to create peer connection");
            return;
        }
        // Both local tracks share this stream id, so the far end can group them as one stream.
        List<String> streamIds = Collections.singletonList("ARDAMS");
        audioSource = factory.createAudioSource(new MediaConstraints());
        localAudioTrack = factory.createAudioTrack("ARDAMSa0", audioSource);
        // Applies a mute chosen before the track existed.
        localAudioTrack.setEnabled(enableAudio);
        mPeerConnection.addTrack(localAudioTrack, streamIds);
        if (videoCallEnabled) {
            videoCapturer = createCameraCapturer();
            // Without a usable camera a video call still goes ahead with audio only.
            if (videoCapturer != null) {
                surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", eglContext);
                videoSource = factory.createVideoSource(videoCapturer.isScreencast());
                // The capturer has to be initialized with the texture helper before startCapture
                // can deliver frames.
                videoCapturer.initialize(surfaceTextureHelper, context, videoSource.getCapturerObserver());
                videoCapturer.startCapture(VIDEO_WIDTH, VIDEO_HEIGHT, VIDEO_FPS);
                localVideoTrack = factory.createVideoTrack("ARDAMSv0", videoSource);
                localVideoTrack.setEnabled(true);
                // The local preview is attached only when a view was given; the track is still
                // sent either way.
                if (localRender != null) {
                    localVideoTrack.addSink(localRender);
                }
                mPeerConnection.addTrack(localVideoTrack, streamIds);
            }
        }
    }

    /** The front camera if there is one, else the first camera; null without a camera. */
    private CameraVideoCapturer createCameraCapturer() {
        // Camera2 when the device supports it, else Camera1 capturing to a texture.
        CameraEnumerator enumerator = Camera2Enumerator.isSupported(context)
                ? new Camera2Enumerator(context) : new Camera1Enumerator(true);
        String[] names = enumerator.getDeviceNames();
        for (String name : names) {
            if (enumerator.isFrontFacing(name)) {
                CameraVideoCapturer capturer = enumerator.createCapturer(name, null);
                if (capturer != null) {
                    return capturer;
                }
            }
        }
        // Second pass: with no front camera usable, the first camera that opens is used.
        for (String name : names) {
            CameraVideoCapturer capturer = enumerator.createCapturer(name, null);
            if (capturer != null) {
                return capturer;
            }
        }
        return null;
    }

    private MediaConstraints sdpConstraints() {
        MediaConstraints constraints = new MediaConstraints();
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        // A voice call asks for no incoming video ("false"); a video call asks for it ("true").
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", Boolean.toString(videoCallEnabled)));
        return constraints;
    }

    public void createOffer() {
        execute(new Runnable() {
            @Override
            public void run() {
                if (mPeerConnection != null) {
                    // Set on the executor thread before the offer, so the onSetSuccess tasks that
                    // read it see the right role.
                    isInitiator = true;
                    mPeerConnection.createOffer(sdpObserver, sdpConstraints());
                }
            }
        });
    }

    public void createAnswer() {
        execute(new Runnable() {
            @Override
            public void run() {
                if (mPeerConnection != null) {
                    isInitiator = false;
                    mPeerConnection.createAnswer(sdpObserver, sdpConstraints());
                }
            }
        });
    }

    public void setRemoteDescription(final SessionDescription sdp) {
        execute(new Runnable() {
            @Override
            public void run() {
                if (mPeerConnection != null) {
                    // The result arrives in SDPObserver.onSetSuccess or onSetFailure.
                    mPeerConnection.setRemoteDescription(sdpObserver, sdp);
                }
            }
        });
    }

    /** Adds a candidate of the other side; before the remote description is set it waits in a queue. */
    public void addRemoteIceCandidate(final IceCandidate candidate) {
        execute(new Runnable() {
            @Override
            public void run() {
                if (mPeerConnection != null) {
                    if (queuedRemoteCandidates != null) {
                        queuedRemoteCandidates.add(candidate);
                    } else {
                        mPeerConnection.addIceCandidate(candidate);
                    }
                }
            }
        });
    }

    public void removeRemoteIceCandidates(final IceCandidate[] candidates) {
        execute(new Runnable() {
            @Override
            public void run() {
                if (mPeerConnection != null) {
                    // Queued candidates are added first, so a removal can also reach a candidate
                    // that was still waiting.
                    drainCandidates();
                    mPeerConnection.removeIceCandidates(candidates);
                }
            }
        });
    }

    private void drainCandidates() {
        if (queuedRemoteCandidates != null) {
            // Candidates go in in the order they arrived.
            for (IceCandidate candidate : queuedRemoteCandidates) {
                mPeerConnection.addIceCandidate(candidate);
            }
            // From now on addRemoteIceCandidate passes candidates straight to the connection.
            queuedRemoteCandidates = null;
        }
    }

    public void setAudioEnabled(final boolean enable) {
        execute(new Runnable() {
            @Override
            public void run() {
                enableAudio = enable;
                if (localAudioTrack != null) {
                    localAudioTrack.setEnabled(enable);
                }
            }
        });
    }

    /** Plays the call on the loudspeaker (true) or the earpiece (false). */
    public void setSpeakerEnabled(boolean enable) {
        // Does nothing before createPeerConnectionFactory has stored a context; it runs on the
        // caller's thread, not the executor.
        if (context == null) {
            return;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The audio goes into communication mode first, so the speaker routing applies to the call
        // audio.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(enable);
    }

    public void stopVideoSource() {
        execute(new Runnable() {
            @Override
            public void run() {
                if (videoCapturer != null && !videoCapturerStopped) {
                    try {
                        videoCapturer.stopCapture();
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag; the capturer is still marked stopped
                        // afterwards.
                        Thread.currentThread().interrupt();
                    }
                    videoCapturerStopped = true;
                }
            }
        });
    }

    public void startVideoSource() {
        execute(new Runnable() {
            @Override
            public void run() {
                if (videoCapturer != null && videoCapturerStopped) {
                    videoCapturer.startCapture(VIDEO_WIDTH, VIDEO_HEIGHT, VIDEO_FPS);
                    videoCapturerStopped = false;
                }
            }
        });
    }

    public void switchCamera() {
        execute(new Runnable() {
            @Override
            public void run() {
                if (videoCapturer != null) {
                    videoCapturer.switchCamera(null);
                }
            }
        });
    }

    /**
     * Swaps the two video views: while the small (local) view shows this side (isLocalTrackIsSelf),
     * it then shows the other side and the large view this side, and back again.
     */
    public void switchVideoSourceView(boolean isFrontCamera, final boolean isLocalTrackIsSelf) {
        execute(new Runnable() {
            @Override
            public void run() {
                // The local renderer is the small view and the remote renderer the large one.
                VideoSink small = localRender;
                VideoSink large = remoteRender;
                if (localVideoTrack != null) {
                    // Both sinks are removed before one is added, so a track never feeds both
                    // views; for example, true sends this side to the large view and the other
                    // side to the small one.
                    localVideoTrack.removeSink(small);
                    localVideoTrack.removeSink(large);
                    localVideoTrack.addSink(isLocalTrackIsSelf ? large : small);
                }
                if (remoteVideoTrack != null) {
                    remoteVideoTrack.removeSink(small);
                    remoteVideoTrack.removeSink(large);
                    remoteVideoTrack.addSink(isLocalTrackIsSelf ? small : large);
                }
            }
        });
    }

    /** The dial tone for the caller, the ringtone for the called side, until stopPlayCalling. */
    public void playCalling(Context context, boolean isInitiator) {
        // Stops any earlier tone first, so at most one tone or ringtone plays at a time.
        stopPlayCalling();
        try {
            if (isInitiator) {
                // The dial tone plays on the voice-call stream at half the generator's maximum
                // volume.
                toneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, ToneGenerator.MAX_VOLUME / 2);
                toneGenerator.startTone(ToneGenerator.TONE_SUP_RINGTONE);
            } else {
                ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
                // getRingtone can return null, for example when no default ringtone is set; then
                // the called side stays silent.
                if (ringtone != null) {
                    ringtone.play();
                }
            }
        } catch (RuntimeException e) {
            // A tone that cannot be created or played is logged and the call goes on without it.
            Log.e(TAG, "Can not play the call tone", e);
        }
    }

    public void stopPlayCalling() {
        if (toneGenerator != null) {
            toneGenerator.stopTone();
            toneGenerator.release();
            toneGenerator = null;
        }
        if (ringtone != null) {
            ringtone.stop();
            ringtone = null;
        }
    }

    /** Ends the call: releases the connection, camera and tracks, and resets the audio mode. Once only. */
    public void close() {
        // A second close finds the executor shut down and returns at once.
        if (executor.isShutdown()) {
            return;
        }
        // Locks the class, the same lock as the static synchronized getInstance, so no caller gets
        // this closing instance afterwards.
        synchronized (PeerConnectionClient.class) {
            if (instance == this) {
                instance = null;
            }
        }
        // Tones and audio routing are reset at once on the caller's thread; the WebRTC objects are
        // released later on the executor.
        stopPlayCalling();
        if (context != null) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
        // The teardown task is queued behind any pending work, and shutdown still lets queued
        // tasks finish.
        execute(new Runnable() {
            @Override
            public void run() {
                // The connection is disposed first, then the capture chain, then the audio source,
                // and the factory that made them last.
                if (mPeerConnection != null) {
                    mPeerConnection.dispose();
                    mPeerConnection = null;
                }
                if (videoCapturer != null) {
                    try {
                        videoCapturer.stopCapture();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    videoCapturer.dispose();
                    videoCapturer = null;
                }
                if (videoSource != null) {
                    videoSource.dispose();
                    videoSource = null;
                }
                if (surfaceTextureHelper != null) {
                    surfaceTextureHelper.dispose();
                    surfaceTextureHelper = null;
                }
                if (audioSource != null) {
                    audioSource.dispose();
                    audioSource = null;
                }
                if (factory != null) {
                    factory.dispose();
                    factory = null;
                }
                PeerConnectionEvents events = peerConnCallback;
                if (events != null) {
                    // The listener is told only after everything has been released.
                    events.onPeerConnectionClosed();
                }
            }
        });
        // Called after the teardown task is queued, so that task still runs while every later
        // execute is rejected.
        executor.shutdown();
    }

    /** Runs task on the WebRTC thread; after close there is nothing left to do. */
    private void execute(Runnable task) {
        try {
            executor.execute(task);
        } catch (RejectedExecutionException e) {
            // A task submitted after close is dropped and only logged, so calls on a closed client
            // do nothing.
            Log.w(TAG, "Peer connection already closed");
        }
    }

    private void reportError(final String description) {
        Log.e(TAG, description);
        PeerConnectionEvents events = peerConnCallback;
        if (events != null) {
            events.onPeerConnectionError(description);
        }
    }

    private class PCObserver implements PeerConnection.Observer {
        @Override
        public void onIceCandidate(IceCandidate candidate) {
            PeerConnectionEvents events = peerConnCallback;
            if (events != null) {
                events.onIceCandidate(candidate);
            }
        }

        @Override
        public void onIceCandidatesRemoved(IceCandidate[] candidates) {
            PeerConnectionEvents events = peerConnCallback;
            if (events != null) {
                events.onIceCandidatesRemoved(candidates);
            }
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState state) {
            PeerConnectionEvents events = peerConnCallback;
            if (events == null) {
                return;
            }
            // Only connected, disconnected and failed reach the listener; the other states are
            // ignored.
            if (state == PeerConnection.IceConnectionState.CONNECTED) {
                events.onIceConnected();
            } else if (state == PeerConnection.IceConnectionState.DISCONNECTED) {
                events.onIceDisconnected();
            } else if (state == PeerConnection.IceConnectionState.FAILED) {
                reportError("ICE connection failed.");
            }
        }

        @Override
        public void onAddTrack(RtpReceiver receiver, MediaStream[] streams) {
            MediaStreamTrack track = receiver.track();
            // Only a remote video track is kept and shown; other tracks, such as audio, are left
            // as they are.
            if (track instanceof VideoTrack) {
                remoteVideoTrack = (VideoTrack) track;
                remoteVideoTrack.setEnabled(true);
                if (remoteRender != null) {
                    remoteVideoTrack.addSink(remoteRender);
                }
            }
        }

        @Override
        public void onSignalingChange(PeerConnection.SignalingState state) {
        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState state) {
        }

        @Override
        public void onAddStream(MediaStream stream) {
        }

        @Override
        public void onRemoveStream(MediaStream stream) {
        }

        @Override
        public void onDataChannel(DataChannel dc) {
        }

        @Override
        public void onRenegotiationNeeded() {
        }
    }

    /** Sets the created offer or answer as the local description, and drains the queued candidates once both are set. */
    private class SDPObserver implements SdpObserver {
        @Override
        public void onCreateSuccess(final SessionDescription sdp) {
            // The description is kept before the task is queued, so the onSetSuccess task that
            // follows setLocalDescription can send it.
            localSdp = sdp;
            execute(new Runnable() {
                @Override
                public void run() {
                    if (mPeerConnection != null) {
                        mPeerConnection.setLocalDescription(sdpObserver, sdp);
                    }
                }
            });
        }

        @Override
        public void onSetSuccess() {
            execute(new Runnable() {
                @Override
                public void run() {
                    if (mPeerConnection == null) {
                        return;
                    }
                    PeerConnectionEvents events = peerConnCallback;
                    // Caller: after its own offer is set there is no remote description yet, so
                    // the offer is sent; after the answer is set the candidates are released.
                    if (isInitiator) {
                        if (mPeerConnection.getRemoteDescription() == null) {
                            // The offer is set: send it.
                            if (events != null) {
                                events.onLocalDescription(localSdp);
                            }
                        } else {
                            // The answer of the other side is set.
                            remoteSdpSetSuccefull = true;
                            // Both descriptions are set now, so the queued candidates can be
                            // added.
                            drainCandidates();
                            if (events != null) {
                                events.onRemoteIceCandidate();
                            }
                        }
                    } else if (mPeerConnection.getLocalDescription() != null) {
                        // The answer is set: send it.
                        if (events != null) {
                            events.onLocalDescription(localSdp);
                        }
                        remoteSdpSetSuccefull = true;
                        drainCandidates();
                        if (events != null) {
                            events.onRemoteIceCandidate();
                        }
                    }
                }
            });
        }

        @Override
        public void onCreateFailure(String error) {
            // Creation and set failures both reach the listener as errors, and no retry is made.
            reportError("createSDP error: " + error);
        }

        @Override
        public void onSetFailure(String error) {
            reportError("setSDP error: " + error);
        }
    }
}

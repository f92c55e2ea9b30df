package com.synoria.chat.utils;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;

/**
 * Callbacks for a WebRTC peer connection, plus call-control hooks for starting a call to a JID,
 * handling remote ICE candidates and hanging up.
 */
public interface PeerConnectionEvents {
  /**
   * Callback fired once local SDP is created and set.
   */
  public void onLocalDescription(final SessionDescription sdp);

  /**
   * Callback fired once local Ice candidate is generated.
   */
  public void onIceCandidate(final IceCandidate candidate);

  /**
   * Callback fired once local ICE candidates are removed.
   */
  public void onIceCandidatesRemoved(final IceCandidate[] candidates);

  /**
   * Callback fired once connection is established (IceConnectionState is
   * CONNECTED).
   */
  public void onIceConnected();

  /**
   * Callback fired once connection is closed (IceConnectionState is
   * DISCONNECTED).
   */
  public void onIceDisconnected();

  /**
   * Callback fired once peer connection is closed.
   */
  public void onPeerConnectionClosed();

  /**
   * Callback fired once peer connection statistics is ready.
   */
  public void onPeerConnectionStatsReady(final StatsReport[] reports);

  /**
   * Callback fired once peer connection error happened.
   */
  public void onPeerConnectionError(final String description);
  /**
   * 开始视频通话流程
   * @param userJid
   */
  public void onStartCall(String userJid);
  /**
   * Takes no candidate argument, so an implementation must get the remote candidate from its own
   * state.
   */
  public void onRemoteIceCandidate();
  public void onHangUp() ;
}

/*
 * Keeps a background thread holding at most one MQTT session at a time with the push server,
 * building CONNECT, SUBSCRIBE, PINGREQ, PUBACK and DISCONNECT packets by hand over a plain socket.
 * actionStart and actionStop reach onStartCommand through intents. startPush creates the worker
 * only while running is false. stopPush clears running and closes the shared socket, so a read
 * blocked in session throws and the session ends. The worker repeats session, resets connected and
 * the socket after each end, and waits RETRY_MILLIS before the next try. Each PUBLISH payload is
 * decoded as UTF-8 and passed to PushLogic.
 */
package com.synoria.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.synoria.taxi.logic.PushLogic;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Keeps the push connection of a logged-in user: an MQTT 3.1.1 session with the push server,
 * subscribed to this device's topic ("nav/" + device id, the token the server was given). Each
 * message is handed to DealPushMsgService through PushLogic. A dropped connection is tried again
 * after a minute; StartServiceReciver also restarts the service when it is not connected.
 */
public class PushService extends Service {
	private static final String TAG = "PushService";
	private static final String ACTION_START = "com.synoria.push.START";
	private static final String ACTION_STOP = "com.synoria.push.STOP";

	private static final int KEEP_ALIVE_SECONDS = 60;
	private static final long RETRY_MILLIS = 60 * 1000;

	/**
	 * Static so isConnected works without an instance; set true only after the SUBACK is read, and
	 * false whenever a session ends or stopPush runs.
	 */
	private static volatile boolean connected = false;
	/**
	 * Volatile because onStartCommand writes it on the main thread while the worker loop reads it.
	 */
	private volatile boolean running = false;
	private Thread worker;
	/**
	 * Shared by the worker, which opens it, and stopPush, which closes it to break a blocked read.
	 */
	private Socket socket;

	public static void actionStart() {
		Intent intent = new Intent(SynoriaApplication.getInstance(), PushService.class);
		intent.setAction(ACTION_START);
		SynoriaApplication.getInstance().startService(intent);
	}

	public static void actionStop() {
		Intent intent = new Intent(SynoriaApplication.getInstance(), PushService.class);
		intent.setAction(ACTION_STOP);
		SynoriaApplication.getInstance().startService(intent);
	}

	/** Whether the push session is up. */
	public static boolean isConnected() {
		return connected;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system passes a null intent when it re-creates a sticky service, so that case counts
		// as a start.
		String action = intent == null ? ACTION_START : intent.getAction();
		if (ACTION_STOP.equals(action)) {
			stopPush();
			stopSelf();
			return START_NOT_STICKY;
		}
		// Without a successful login no session is attempted and the service ends itself.
		if (SettingUtil.getInstance().loginSuccess() <= 0) {
			stopSelf();
			return START_NOT_STICKY;
		}
		startPush();
		// START_STICKY lets the system re-create the service after it is killed, arriving with the
		// null intent handled above.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		stopPush();
		super.onDestroy();
	}

	/**
	 * Synchronized with stopPush so start and stop cannot interleave; a second start while running
	 * returns early, keeping one worker.
	 */
	private synchronized void startPush() {
		if (running) {
			return;
		}
		running = true;
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				while (running) {
					try {
						session();
					} catch (IOException e) {
						Debuglog.i(TAG, "push connection lost: " + e);
					} finally {
						connected = false;
						closeSocket();
					}
					// Checked before sleeping so a stop does not wait out the full minute.
					if (!running) {
						break;
					}
					try {
						Thread.sleep(RETRY_MILLIS);
					} catch (InterruptedException e) {
						// stopPush's interrupt ends the sleep and with it the thread.
						break;
					}
				}
			}
		}, "push");
		worker.start();
	}

	private synchronized void stopPush() {
		running = false;
		connected = false;
		closeSocket();
		if (worker != null) {
			worker.interrupt();
			worker = null;
		}
	}

	private void closeSocket() {
		// Taking the field into a local and nulling it first means a later call, from the finally
		// block or stopPush, finds null and does nothing; close errors are ignored.
		Socket s = socket;
		socket = null;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	private static String host() {
		String host = SettingUtil.getInstance().getMqttHost();
		return TextUtils.isEmpty(host) ? VersionDef.MQTT_DOMAIN : host;
	}

	/** One MQTT session: connect, subscribe, then read messages and keep the session alive. */
	private void session() throws IOException {
		String deviceId = Tools.getIemi();
		String topic = "nav/" + deviceId;
		Socket s = new Socket();
		socket = s;
		s.connect(new InetSocketAddress(host(), VersionDef.MQTT_PORT), 15000);
		// 30000 ms, half the keep-alive: when a read times out, a PINGREQ is sent, so the server
		// hears from the client well within its 60 s window.
		s.setSoTimeout(KEEP_ALIVE_SECONDS * 1000 / 2);
		OutputStream out = s.getOutputStream();
		DataInputStream in = new DataInputStream(s.getInputStream());

		// CONNECT: protocol "MQTT" level 4, clean session, keep alive, client id
		ByteArrayOutputStream connect = new ByteArrayOutputStream();
		writeString(connect, "MQTT");
		connect.write(4);
		// Connect flags: only Clean Session is set, so no will, username or password follow.
		connect.write(0x02);
		connect.write(KEEP_ALIVE_SECONDS >> 8);
		connect.write(KEEP_ALIVE_SECONDS & 0xff);
		// The client id is "nav" plus the device id, cut to 23 characters, the longest length
		// every MQTT 3.1.1 server must accept; a 15-character id gives 18 characters and is left
		// as is.
		writeString(connect, ("nav" + deviceId).length() > 23 ? ("nav" + deviceId).substring(0, 23) : "nav" + deviceId);
		writePacket(out, 0x10, connect.toByteArray());
		int type = readPacketType(in);
		byte[] connack = readBody(in);
		// Type byte 0x20 is CONNACK; its second body byte is the return code, and 0 means
		// accepted.
		if (type != 0x20 || connack.length < 2 || connack[1] != 0) {
			throw new IOException("push server refused the connection");
		}

		// SUBSCRIBE to the device's topic at QoS 1
		ByteArrayOutputStream subscribe = new ByteArrayOutputStream();
		// Packet identifier 1, big-endian; header 0x82 below is SUBSCRIBE with the reserved flag
		// bits the standard requires.
		subscribe.write(0);
		subscribe.write(1);
		writeString(subscribe, topic);
		subscribe.write(1);
		writePacket(out, 0x82, subscribe.toByteArray());
		readPacketType(in); // SUBACK: the broker has taken the subscription in
		readBody(in);
		connected = true;

		while (running) {
			int header;
			try {
				header = readPacketType(in);
			} catch (SocketTimeoutException e) {
				// 0xC0 is PINGREQ with no body; the PINGRESP that follows is read on a later pass
				// and ignored by the type test.
				writePacket(out, 0xC0, new byte[0]);
				continue;
			}
			byte[] body = readBody(in);
			// Only PUBLISH (high nibble 3) is acted on; every other packet's body has already been
			// read and is dropped.
			if ((header & 0xF0) == 0x30) {
				handlePublish(out, header, body);
			}
		}
		// DISCONNECT goes out only when the loop ends because running turned false while the
		// socket still worked.
		writePacket(out, 0xE0, new byte[0]);
	}

	private void handlePublish(OutputStream out, int header, byte[] body) throws IOException {
		// QoS sits in header bits 1 and 2; header 0x32 gives 1, so a packet id follows the topic.
		int qos = (header >> 1) & 0x03;
		// Two-byte big-endian topic length; the payload starts after the topic and, for QoS above
		// 0, after the two-byte packet id.
		int topicLen = ((body[0] & 0xff) << 8) | (body[1] & 0xff);
		int pos = 2 + topicLen;
		if (qos > 0) {
			int packetId = ((body[pos] & 0xff) << 8) | (body[pos + 1] & 0xff);
			pos += 2;
			// PUBACK (0x40) echoes the packet id before the payload is handed on.
			writePacket(out, 0x40, new byte[] {(byte) (packetId >> 8), (byte) packetId});
		}
		String payload = new String(body, pos, body.length - pos, "UTF-8");
		Debuglog.i(TAG, "push message: " + payload);
		PushLogic.startPushMsgServiec(payload);
	}

	private static void writeString(ByteArrayOutputStream out, String text) throws IOException {
		byte[] bytes = text.getBytes("UTF-8");
		out.write(bytes.length >> 8);
		out.write(bytes.length & 0xff);
		out.write(bytes);
	}

	private static void writePacket(OutputStream out, int header, byte[] body) throws IOException {
		ByteArrayOutputStream packet = new ByteArrayOutputStream();
		packet.write(header);
		int len = body.length;
		// Remaining length in MQTT's variable form: 7 bits per byte, lowest first, high bit set
		// while more follow. For 200: 200 % 128 = 72, sent as 0xC8, then 1, giving C8 01.
		do {
			int digit = len % 128;
			len /= 128;
			packet.write(len > 0 ? digit | 0x80 : digit);
		} while (len > 0);
		packet.write(body);
		// The packet is assembled first and written once, so the header and body go out together.
		out.write(packet.toByteArray());
		out.flush();
	}

	private static int readPacketType(DataInputStream in) throws IOException {
		int b = in.read();
		// read returns -1 at end of stream; the exception ends the session, and the worker
		// retries.
		if (b < 0) {
			throw new IOException("push connection closed");
		}
		return b;
	}

	private static byte[] readBody(DataInputStream in) throws IOException {
		int len = 0;
		int multiplier = 1;
		int digit;
		do {
			// Reverses the encoding above: C8 01 gives 72 + 1 × 128 = 200. readUnsignedByte throws
			// EOFException at end of stream.
			digit = in.readUnsignedByte();
			len += (digit & 0x7f) * multiplier;
			multiplier *= 128;
		} while ((digit & 0x80) != 0);
		byte[] body = new byte[len];
		// Blocks until the whole body has arrived.
		in.readFully(body);
		return body;
	}
}

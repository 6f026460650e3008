/*
 * Keeps one push connection to the mirror on its own thread. run loops over connectAndRead, which
 * connects, writes the login frame and turns each newline-ended JSON frame into a broadcast; its
 * result decides whether to reconnect after reconnectDelay. send queues message frames on one
 * writer thread, which shares the socket with the session thread through writeLock. The
 * onLoginResult true from start and the onLoginResult false from finish bracket all other events,
 * because emit drops everything once finished is set. stop expects start to have run, since it
 * interrupts the thread that start created.
 */
package com.calvanix.mmirror.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calvanix.mmirror.data.ConnectionSettings;
import com.calvanix.mmirror.data.Credentials;
import com.calvanix.mmirror.data.Message;
import com.calvanix.mmirror.data.ServerConfig;
import com.calvanix.mmirror.utils.DesCrypto;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 一次消息传输：连接M镜子、登录、读取其消息，直到停止或重试用完。每个事件以广播
 * com.calvanix.pushnotification.NotifyPushService 报告，extra "event" 为 ClientListener 的方法名。
 *
 * Wire format: one JSON object per line, "type" saying what it is.
 * Phone to mirror: login {appId, appPassword, clientId, clientPassword}, the two passwords
 * DES-encrypted with the loginProtectKey; message {msgId, secure, payload}, payload being
 * Message.toJson, DES-encrypted with the msgKey when secure.
 * Mirror to phone: notice {text: msgKey}; login {code, text} (0 logged in); status {msgId, status,
 * text} (0 accepted); message {secure, payload} as above.
 */
class PushSession implements Runnable {
	/**
	 * Results of one connectAndRead. FAILED means no login succeeded or the session was stopped.
	 * DROPPED means a logged-in connection ended. REFUSED means the mirror answered the login with
	 * a nonzero code, and run then ends without retrying.
	 */
	private static final int FAILED = 0;
	private static final int DROPPED = 1;
	private static final int REFUSED = 2;

	private final Context context;
	private final Credentials credentials;
	private final ServerConfig serverConfig;
	private final ConnectionSettings settings;
	/**
	 * A single thread, so sends reach the socket in call order; once stop shuts it down, execute
	 * in send throws RejectedExecutionException.
	 */
	private final ExecutorService writer = Executors.newSingleThreadExecutor();
	/**
	 * Serializes the login frame from the session thread and message frames from the writer
	 * thread, so their bytes never interleave.
	 */
	private final Object writeLock = new Object();
	private Thread thread;
	private volatile Socket socket;
	private volatile boolean stopped;
	/**
	 * Guarded by this, so each onConnectionChanged true is matched by one false from closeSocket.
	 */
	private boolean connected;
	private boolean finished;
	/**
	 * Text of the latest notice, used to decrypt secure incoming messages; it is not reset between
	 * connections.
	 */
	private String msgKey;

	PushSession(Context context, Credentials credentials, ServerConfig serverConfig, ConnectionSettings settings) {
		this.context = context;
		this.credentials = credentials;
		this.serverConfig = serverConfig;
		this.settings = settings;
	}

	void start() {
		emit(event("onLoginResult").putExtra("result", true));
		thread = new Thread(this, "PushSession");
		thread.start();
	}

	void stop() {
		// Order matters. stopped comes first, so both loops exit and a connect finishing
		// afterwards closes its own socket. closeSocket then unblocks a pending read, interrupt
		// ends the reconnect sleep, and finish reports the end at once, which makes the session
		// thread's later finish a no-op.
		stopped = true;
		closeSocket();
		thread.interrupt();
		writer.shutdown();
		finish();
	}

	/**
	 * Writes on the writer thread, so that no network call runs on the caller's (main) thread.
	 */
	void send(final String msgId, final boolean secure, final String key, final Bundle message) {
		writer.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Building, encrypting and writing all run here. Any failure, including a null
					// socket when no connection is open, is reported as status -1 with the
					// exception message, or the text null when there is none.
					String json = Message.toJson(new Message(message));
					write(new JSONObject().put("type", "message").put("msgId", msgId).put("secure", secure)
							.put("payload", secure ? DesCrypto.encrypt(key, json) : json));
				} catch (Exception e) {
					emit(event("onStatusChanged").putExtra("msgId", msgId).putExtra("status", -1)
							.putExtra("detail", String.valueOf(e.getMessage())));
				}
			}
		});
	}

	@Override
	public void run() {
		// Example with reconnectCount 2: failures raise attempts to 1 and then 2, and the third
		// failure finds 2 >= 2 and stops, so there are three connections in all. A DROPPED result
		// resets attempts, so each fresh login gets the full budget.
		int attempts = 0;
		while (!stopped) {
			int result = connectAndRead();
			if (stopped || result == REFUSED) {
				break;
			}
			if (result == DROPPED) {
				// A logged-in connection that drops is logged in again only with autoRelogin.
				if (!settings.isAutoRelogin()) {
					break;
				}
				attempts = 0;
			} else if (attempts++ >= settings.getReconnectCount()) {
				break;
			}
			try {
				// An interrupt from stop ends the loop here instead of trying again.
				Thread.sleep(settings.getReconnectDelay());
			} catch (InterruptedException e) {
				break;
			}
		}
		finish();
	}

	private int connectAndRead() {
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(serverConfig.getPeerHost(), serverConfig.getPeerPort()),
					settings.getConnectTimeout());
			// Reads time out every readTimeout ms, which lets the read loop check stopped and the
			// login deadline; with 0 they block without limit.
			s.setSoTimeout(settings.getReadTimeout());
		} catch (IOException e) {
			close(s);
			return FAILED;
		}
		// Synchronized with closeSocket. Either stop has already set stopped and this socket is
		// closed here, or the socket is published before stop's closeSocket runs, and that call
		// closes it.
		synchronized (this) {
			if (stopped) {
				close(s);
				return FAILED;
			}
			socket = s;
			connected = true;
			emit(event("onConnectionChanged").putExtra("connected", true));
		}
		boolean loggedIn = false;
		try {
			write(new JSONObject().put("type", "login")
					.put("appId", credentials.getAppId())
					.put("appPassword", DesCrypto.encrypt(credentials.getLoginProtectKey(), credentials.getAppPassword()))
					.put("clientId", serverConfig.getClientId())
					.put("clientPassword", DesCrypto.encrypt(credentials.getLoginProtectKey(), serverConfig.getClientPassword())));
			// Checked only between reads, so it can be overshot by up to one read timeout. With
			// loginTimeout 5000 and readTimeout 2000, the checks fall near 0, 2, 4 and 6 s, so the
			// login fails at about 6 s.
			long deadline = System.currentTimeMillis() + settings.getLoginTimeout();
			InputStream in = s.getInputStream();
			// Bytes gather here across reads until a newline. A frame split over several reads is
			// rebuilt, and a UTF-8 character split between reads is decoded whole.
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			while (!stopped) {
				if (!loggedIn && System.currentTimeMillis() > deadline) {
					return FAILED;
				}
				int count;
				try {
					count = in.read(buffer);
				} catch (SocketTimeoutException e) {
					continue;
				}
				// End of stream counts as DROPPED only after login, so only then may autoRelogin
				// reconnect; before login it uses up a retry.
				if (count < 0) {
					return loggedIn ? DROPPED : FAILED;
				}
				for (int i = 0; i < count; i++) {
					if (buffer[i] != '\n') {
						line.write(buffer[i]);
						continue;
					}
					// Malformed JSON or a missing type throws here and ends the connection through
					// the catch below; frames of any other type are ignored.
					JSONObject frame = new JSONObject(line.toString("UTF-8"));
					line.reset();
					String type = frame.getString("type");
					if ("notice".equals(type)) {
						msgKey = frame.getString("text");
						emit(event("onNotice").putExtra("notice", msgKey));
					} else if ("login".equals(type)) {
						int code = frame.getInt("code");
						// Every login reply is reported, code 0 included.
						emit(event("onError").putExtra("code", code).putExtra("detail", frame.optString("text")));
						if (code != 0) {
							return REFUSED;
						}
						loggedIn = true;
					} else if ("status".equals(type)) {
						emit(event("onStatusChanged").putExtra("msgId", frame.getString("msgId"))
								.putExtra("status", frame.getInt("status")).putExtra("detail", frame.optString("text")));
					} else if ("message".equals(type)) {
						String payload = frame.getString("payload");
						// A missing secure flag reads as false, so the payload is taken as plain
						// JSON.
						String json = frame.optBoolean("secure") ? DesCrypto.decrypt(msgKey, payload) : payload;
						emit(event("onMessageReceived").putExtra("com.calvanix.pushnotification.MyMessage",
								Message.parseJson(json).toBundle()));
					}
				}
			}
			return FAILED;
		} catch (Exception e) {
			return loggedIn ? DROPPED : FAILED;
		} finally {
			closeSocket();
		}
	}

	private void write(JSONObject frame) throws IOException {
		synchronized (writeLock) {
			// The socket is read inside the lock. With no open connection it is null and this
			// throws, which send reports as a failed status.
			OutputStream out = socket.getOutputStream();
			out.write((frame.toString() + "\n").getBytes("UTF-8"));
			out.flush();
		}
	}

	/**
	 * A second call, from stop or from the finally in connectAndRead, finds nothing to close and
	 * emits nothing.
	 */
	private synchronized void closeSocket() {
		if (socket != null) {
			close(socket);
			socket = null;
		}
		if (connected) {
			connected = false;
			emit(event("onConnectionChanged").putExtra("connected", false));
		}
	}

	private static void close(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
			// already closed
		}
	}

	/**
	 * Reports the end once, whether the session stopped by command or on its own.
	 */
	private synchronized void finish() {
		if (!finished) {
			// Emitted before finished is set, because emit drops every event once finished is
			// true.
			emit(event("onLoginResult").putExtra("result", false));
			finished = true;
		}
	}

	private synchronized void emit(Intent event) {
		// This also drops late events, such as a queued send failing after stop; setPackage limits
		// delivery to receivers in this app's package.
		if (!finished) {
			context.sendBroadcast(event.setPackage(context.getPackageName()));
		}
	}

	private static Intent event(String name) {
		return new Intent("com.calvanix.pushnotification.NotifyPushService").putExtra("event", name);
	}
}

/*
 * Stand-in for the M mirror, the Wi-Fi camera device that the app remote-controls (a device is not
 * rebuilt here). It speaks the app's push protocol (one JSON frame per line, see PushSession) on
 * the command port and serves its photos over HTTP on the photo port:
 * - checks the credentials that Tab1Activity.connectDevice sends and serves one phone at a time
 *   (-4 to a second one), with a fresh msgKey at each login;
 * - answers each message with a status; for takePhoto ("flash:on,led:off,portrait:off,depth:off,
 *   burst:on,delay:3,count:5") it waits the delay, writes count generated JPEGs when burst is on,
 *   else one, pushes takePhoto_progress for each and then takePhoto_success "name1,name2;count";
 *   a command it can't read gets takePhoto_failed with the reason.
 * Run: MirrorStandIn [commandPort photoPort photoDir], by default 8888 8088 target/mirror-photos.
 */
package com.calvanix.mmirror.device;

import com.calvanix.mmirror.data.Message;
import com.calvanix.mmirror.utils.DesCrypto;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class MirrorStandIn {
	private static final String APP_ID = "MMirrorDevice";
	private static final String CLIENT_ID = "MMirror";
	private static final String APP_PASSWORD = DesCrypto.md5(APP_ID);
	private static final String CLIENT_PASSWORD = DesCrypto.md5(CLIENT_ID);
	private static final String LOGIN_PROTECT_KEY = DesCrypto.md5(CLIENT_PASSWORD);

	private final File photoDir;
	private final ServerSocket commandServer;
	private final HttpServer photoServer;
	private final ExecutorService workers = Executors.newCachedThreadPool();
	private final SecureRandom random = new SecureRandom();
	private Socket holder;
	private int sequence;

	/**
	 * Listens on host (every address when null) until close().
	 */
	public MirrorStandIn(String host, int commandPort, int photoPort, File photoDir) throws IOException {
		this.photoDir = photoDir;
		photoDir.mkdirs();
		commandServer = new ServerSocket();
		commandServer.setReuseAddress(true);
		commandServer.bind(address(host, commandPort));
		photoServer = HttpServer.create(address(host, photoPort), 0);
		photoServer.createContext("/", this::servePhoto);
		photoServer.setExecutor(workers);
		photoServer.start();
		workers.execute(this::acceptPhones);
	}

	public static void main(String[] args) throws Exception {
		int commandPort = args.length > 0 ? Integer.parseInt(args[0]) : 8888;
		int photoPort = args.length > 1 ? Integer.parseInt(args[1]) : 8088;
		File dir = new File(args.length > 2 ? args[2] : "target/mirror-photos");
		new MirrorStandIn(null, commandPort, photoPort, dir);
		System.out.printf("Mirror stand-in: commands on %d, photos on %d from %s%n", commandPort, photoPort, dir.getAbsolutePath());
		Thread.currentThread().join();
	}

	public void close() throws IOException {
		commandServer.close();
		photoServer.stop(0);
		synchronized (this) {
			if (holder != null) {
				holder.close();
			}
		}
		workers.shutdownNow();
	}

	private static InetSocketAddress address(String host, int port) {
		return host == null ? new InetSocketAddress(port) : new InetSocketAddress(host, port);
	}

	private void acceptPhones() {
		try {
			while (true) {
				Socket phone = commandServer.accept();
				workers.execute(() -> serve(phone));
			}
		} catch (IOException e) {
			// closed
		}
	}

	private void serve(Socket phone) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(phone.getInputStream(), "UTF-8"));
			Writer out = new OutputStreamWriter(phone.getOutputStream(), "UTF-8");
			if (!loginAccepted(new JSONObject(in.readLine()))) {
				send(out, frame("login").put("code", -1).put("text", "账号或密码错误"));
				return;
			}
			synchronized (this) {
				if (holder != null) {
					send(out, frame("login").put("code", -4).put("text", "M镜子正在被其他手机使用"));
					return;
				}
				holder = phone;
			}
			String msgKey = String.format("%016x", random.nextLong());
			send(out, frame("notice").put("text", msgKey));
			send(out, frame("login").put("code", 0).put("text", "登录成功"));
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				JSONObject request = new JSONObject(line);
				String payload = request.getString("payload");
				Message message = Message.parseJson(request.optBoolean("secure") ? DesCrypto.decrypt(msgKey, payload) : payload);
				answer(out, msgKey, request.getString("msgId"), message);
			}
		} catch (Exception e) {
			// the phone left or sent what can't be read
		} finally {
			synchronized (this) {
				if (holder == phone) {
					holder = null;
				}
			}
			try {
				phone.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	private static boolean loginAccepted(JSONObject login) {
		try {
			return APP_ID.equals(login.getString("appId")) && CLIENT_ID.equals(login.getString("clientId"))
					&& APP_PASSWORD.equals(DesCrypto.decrypt(LOGIN_PROTECT_KEY, login.getString("appPassword")))
					&& CLIENT_PASSWORD.equals(DesCrypto.decrypt(LOGIN_PROTECT_KEY, login.getString("clientPassword")));
		} catch (Exception e) {
			return false;
		}
	}

	private void answer(Writer out, String msgKey, String msgId, Message message) throws Exception {
		if (!"takePhoto".equals(message.getTitle())) {
			send(out, frame("status").put("msgId", msgId).put("status", -1).put("text", "未知命令"));
			return;
		}
		Map<String, String> options = new HashMap<>();
		for (String item : String.valueOf(message.getBody()).split(",")) {
			String[] pair = item.split(":");
			if (pair.length == 2) {
				options.put(pair[0], pair[1]);
			}
		}
		int delay;
		int count;
		try {
			for (String flag : new String[] { "flash", "led", "portrait", "depth", "burst" }) {
				if (!"on".equals(options.get(flag)) && !"off".equals(options.get(flag))) {
					throw new IllegalArgumentException(flag);
				}
			}
			delay = Integer.parseInt(options.get("delay"));
			count = Integer.parseInt(options.get("count"));
			if (delay < 0 || count < 1) {
				throw new IllegalArgumentException("delay/count");
			}
		} catch (RuntimeException e) {
			send(out, frame("status").put("msgId", msgId).put("status", -1).put("text", "无法识别的拍照命令"));
			push(out, msgKey, "takePhoto_failed", "无法识别的拍照命令 " + message.getBody());
			return;
		}
		send(out, frame("status").put("msgId", msgId).put("status", 0).put("text", "OK"));
		Thread.sleep(delay * 1000L);
		int shots = "on".equals(options.get("burst")) ? count : 1;
		StringBuilder names = new StringBuilder();
		for (int i = 1; i <= shots; i++) {
			names.append(i > 1 ? "," : "").append(takePhoto());
			push(out, msgKey, "takePhoto_progress", String.format("已拍摄 %d/%d 张", i, shots));
		}
		push(out, msgKey, "takePhoto_success", names + ";" + count);
	}

	/**
	 * Writes a plain generated JPEG under a fresh name and returns the name.
	 */
	private String takePhoto() throws IOException {
		int n;
		synchronized (this) {
			n = ++sequence;
		}
		BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.getHSBColor((n % 12) / 12f, 0.6f, 0.9f));
		g.fillRect(0, 0, 320, 240);
		g.setColor(Color.WHITE);
		g.fillOval(110, 70, 100, 100);
		g.dispose();
		String name = String.format("IMG_%d_%d.jpg", System.currentTimeMillis(), n);
		ImageIO.write(image, "jpg", new File(photoDir, name));
		return name;
	}

	private void servePhoto(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring(1);
		File file = new File(photoDir, name);
		if (name.contains("/") || name.contains("..") || !file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			byte[] data = Files.readAllBytes(file.toPath());
			exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
			exchange.sendResponseHeaders(200, data.length);
			try (OutputStream body = exchange.getResponseBody()) {
				body.write(data);
			}
		}
		exchange.close();
	}

	private static JSONObject frame(String type) throws Exception {
		return new JSONObject().put("type", type);
	}

	private static void push(Writer out, String msgKey, String title, String body) throws Exception {
		String json = Message.toJson(new Message(title, body, new Date()));
		send(out, frame("message").put("secure", true).put("payload", DesCrypto.encrypt(msgKey, json)));
	}

	private static void send(Writer out, JSONObject frame) throws IOException {
		synchronized (out) {
			out.write(frame.toString() + "\n");
			out.flush();
		}
	}
}

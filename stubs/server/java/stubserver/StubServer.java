/*
 * Stand-in for the app's backend server, which cannot be reached from here. It answers the
 * addresses hard-coded in the app on this machine (127.0.0.1):
 *   https 7777  /csi/<module>/<name>.shtml   (the current API)
 *   https 443   /index.php?api=json&c=<c>&a=<a> and /tran.php   (the older API)
 *   http  7778  /csi/index/getIndexADdetails.shtml and the photo uploads /csi/common/postUpload*.shtml
 *   http  8888  images (uploaded photos upload/<guid>.jpg, reference pictures ref/...)
 * Every port answers every path; the app's many host names reach it through the settings
 *   -Djdk.net.hosts.file=stubs/hosts
 *   -Djavax.net.ssl.trustStore=stubs/server.p12 -Djavax.net.ssl.trustStorePassword=changeit
 * and the https ports serve the certificate of stubs/server.p12 (remade with
 * stubs/server/make-keystore.sh). Data is kept in memory (Store); read-only reference data
 * (banners, news, play guides, special-sale cars, car models with guide prices, freight routes,
 * app version) is loaded from stubs/server/data.json, or the file named by -Dstub.data.
 *
 * For tests: StubServer.start() (once per JVM; returns the server), get(), reset() between
 * tests, lastCode(phone) for the "SMS" code, and the platform's own actions that no app screen
 * takes: approveRecharge, approveVerification, platformConfirm, expireSession, releaseVersion;
 * received(kind) shows what users sent the platform.
 */
package stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class StubServer {

	private static StubServer instance;

	private Store store;
	private final File dataFile;

	private StubServer(File dataFile) throws Exception {
		this.dataFile = dataFile;
		this.store = fresh();
	}

	/** Starts the stand-in on its four ports, once per JVM; later calls return the same server. */
	public static synchronized StubServer start() {
		if (instance != null) {
			return instance;
		}
		try {
			final StubServer server = new StubServer(
					new File(System.getProperty("stub.data", "stubs/server/data.json")));
			final SSLContext ssl = ssl(new File(System.getProperty("stub.keystore", "stubs/server.p12")),
					System.getProperty("stub.keystorePassword", "changeit"));
			final Exception[] failed = new Exception[1];
			// Created from a daemon thread, so that the servers' threads are daemons too and do
			// not keep the JVM alive after the tests.
			Thread starter = new Thread(new Runnable() {
				public void run() {
					try {
						server.listen(ssl);
					} catch (Exception e) {
						failed[0] = e;
					}
				}
			});
			starter.setDaemon(true);
			starter.start();
			starter.join();
			if (failed[0] != null) {
				throw failed[0];
			}
			instance = server;
			return server;
		} catch (Exception e) {
			throw new IllegalStateException("server stand-in did not start", e);
		}
	}

	/** The running server (null before start()). */
	public static synchronized StubServer get() {
		return instance;
	}

	/** Forgets everything stored and reloads the reference data. */
	public synchronized void reset() {
		try {
			store = fresh();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The last SMS code generated for this phone (also printed to System.out), or null. */
	public synchronized String lastCode(String phone) {
		String[] c = store.codes.get(phone);
		return c == null ? null : c[0];
	}

	/**
	 * The platform checks the bank transfers of this user (phone, userID or id): every pending
	 * recharge request of money/postWallet is credited to the wallet. Returns the amount credited.
	 */
	public synchronized double approveRecharge(String user) {
		JSONObject u = store.user(user);
		double sum = 0;
		for (JSONObject w : store.wallet) {
			if (u != null && u.optString("userID").equals(w.optString("userID")) && "2".equals(w.optString("dt"))
					&& "0".equals(w.optString("source")) && "0".equals(w.optString("status"))) {
				double t = w.optDouble("total", 0);
				Store.put(w, "status", "1");
				store.setMoney(u, Store.available(u) + t, Store.frozen(u));
				store.notify(u.optString("userID"), "充值到账", "您的充值 " + Store.money(t) + " 元已到账");
				sum += t;
			}
		}
		return sum;
	}

	/** The platform's reviewer accepts the real-name verification of this user (authStatus 1). */
	public synchronized void approveVerification(String user) {
		JSONObject u = store.user(user);
		if (u == null) {
			throw new IllegalArgumentException("no such user: " + user);
		}
		Store.put(u, "authStatus", "1");
		for (JSONObject v : store.verifications) {
			if (u.optString("userID").equals(v.optString("userID"))) {
				Store.put(v, "status", "1");
			}
		}
		store.notify(u.optString("userID"), "实名认证", "您的实名认证已通过审核");
	}

	/**
	 * The platform, seller of the special-sale cars, takes a seller's step on an order of type 0
	 * (order id or number; confirm 2 payment received, 3 shipped, 5 invoice sent). Returns the
	 * answer envelope, "c" "1" on success.
	 */
	public synchronized JSONObject platformConfirm(String order, String confirm) {
		JSONObject o = Order.find(store, order);
		if (o == null || o.optString("seller").length() > 0) {
			throw new IllegalArgumentException("no special-sale order: " + order);
		}
		try {
			return Order.step(store, o, null, confirm);
		} catch (Http.Answer a) {
			return a.body;
		}
	}

	/**
	 * The platform publishes a new version of the app (force: every older one must update). The
	 * version check then offers it, and its package is served at the "upgrade" address of the
	 * data file (port 8888). Returns that address.
	 */
	public synchronized String releaseVersion(String versionName, boolean force) {
		JSONObject v = store.ref.optJSONObject("version");
		// the app compares "versionCode" with its own version name
		JSONObject next = Http.obj("versionName", versionName, "versionCode", versionName, "notes",
				"新版本 " + versionName + "：" + v.optString("notes"), "upgrade", v.optString("upgrade"), "force", force);
		Store.put(store.ref, "version", next);
		String url = v.optString("upgrade");
		store.images.put(url.substring(url.indexOf('/', "http://".length()) + 1), Store.apk(versionName));
		return url;
	}

	/**
	 * What users sent the platform, oldest first (copies), as the platform's staff would read it:
	 * "feedback" (personal/postMyIdea and the older complaint c=cc&a=add; "images" are the stored
	 * upload paths, served on port 8888) or "reports" (personal/complaintsInfo).
	 */
	public synchronized JSONArray received(String kind) {
		JSONArray out = new JSONArray();
		for (JSONObject o : "reports".equals(kind) ? store.reports : store.feedback) {
			out.put(Views.copy(o));
		}
		return out;
	}

	/** Ends the session of this user, as a timeout would: the next call answers "401". */
	public synchronized void expireSession(String user) {
		JSONObject u = store.user(user);
		if (u != null) {
			Store.put(u, "token", "");
		}
	}

	/** Runs the stand-in on its own until the process is stopped. */
	public static void main(String[] args) throws Exception {
		start();
		System.out.println("[stub-server] listening on 127.0.0.1: https 7777, 443; http 7778, 8888");
		Thread.sleep(Long.MAX_VALUE);
	}

	// ---- inside

	private Store fresh() throws Exception {
		Store s = new Store();
		s.load(dataFile);
		return s;
	}

	private static SSLContext ssl(File keystore, String password) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(keystore);
		try {
			ks.load(in, password.toCharArray());
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password.toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private void listen(SSLContext ssl) throws Exception {
		ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}
		});
		HttpHandler handler = new HttpHandler() {
			public void handle(HttpExchange ex) {
				serve(ex);
			}
		};
		int[] https = { 7777, 443 };
		for (int port : https) {
			HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
			s.setHttpsConfigurator(new HttpsConfigurator(ssl));
			s.createContext("/", handler);
			s.setExecutor(pool);
			s.start();
		}
		int[] http = { 7778, 8888 };
		for (int port : http) {
			HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
			s.createContext("/", handler);
			s.setExecutor(pool);
			s.start();
		}
	}

	private void serve(HttpExchange ex) {
		try {
			Http.Req r = Http.read(ex);
			String path = r.path;
			if (!path.startsWith("/csi/") && !path.equals("/index.php") && !path.equals("/tran.php")) {
				byte[] img;
				synchronized (this) {
					img = store.images.get(path.substring(1));
				}
				if (img == null) {
					Http.send(ex, 404, "text/plain", new byte[0]);
				} else {
					Http.send(ex, 200, path.endsWith(".png") ? "image/png"
							: path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/jpeg", img);
				}
				return;
			}
			if (path.equals("/csi/index/getIndexADdetails.shtml") && "4".equals(r.get("type"))) {
				String page;
				synchronized (this) {
					page = Index.page(store, r);
				}
				if (page == null) {
					Http.send(ex, 404, "text/plain", new byte[0]);
				} else {
					Http.send(ex, 200, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
				}
				return;
			}
			JSONObject answer;
			synchronized (this) {
				try {
					answer = dispatch(store, r);
				} catch (Http.Answer a) {
					answer = a.body;
				}
			}
			if (answer == null) {
				Http.send(ex, 404, "text/plain", new byte[0]);
			} else {
				Http.send(ex, 200, "application/json;charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Throwable e) {
			System.out.println("[stub-server] " + ex.getRequestURI() + " failed: " + e);
			e.printStackTrace(System.out);
			try {
				Http.send(ex, 500, "text/plain", new byte[0]);
			} catch (Exception ignored) {
				ex.close();
			}
		}
	}

	static JSONObject dispatch(Store s, Http.Req r) {
		if (r.path.equals("/index.php")) {
			return OldApi.handle(s, r.get("c"), r.get("a"), r);
		}
		if (r.path.equals("/tran.php")) {
			return OldApi.handle(s, "tran", "", r);
		}
		String[] parts = r.path.substring("/csi/".length()).split("/");
		if (parts.length != 2 || !parts[1].endsWith(".shtml")) {
			return null;
		}
		String module = parts[0];
		String name = parts[1].substring(0, parts[1].length() - ".shtml".length());
		if ("auth".equals(module)) {
			return Auth.handle(s, name, r);
		}
		if ("personal".equals(module)) {
			return Personal.handle(s, name, r);
		}
		if ("index".equals(module)) {
			return Index.handle(s, name, r);
		}
		if ("sales".equals(module)) {
			return Sales.handle(s, name, r);
		}
		if ("find".equals(module)) {
			return Find.handle(s, name, r);
		}
		if ("tmh".equals(module)) {
			return Tmh.handle(s, name, r);
		}
		if ("order".equals(module)) {
			return Order.handle(s, name, r);
		}
		if ("money".equals(module) || "alipay".equals(module)) {
			return Money.handle(s, name, r);
		}
		if ("logistics".equals(module)) {
			return Logistics.handle(s, name, r);
		}
		if ("advances".equals(module)) {
			return Advances.handle(s, name, r);
		}
		if ("favourite".equals(module)) {
			return Favourite.handle(s, name, r);
		}
		if ("common".equals(module)) {
			return Common.handle(s, name, r);
		}
		return null;
	}
}

// Stand-in for the app's backend (CelebrityServer and ImagesServer), which cannot be had: an HTTP server on 127.0.0.1.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stands in for the app's backend, which cannot be had: the API under /CelebrityServer/ (user/,
 * news/, comment/, music/), the picture upload /ImagesServer/app/addImages, the uploaded files
 * under /ImagesServer/, the seed pictures and audio under /CelebrityServer/ and the two share
 * pages. It listens on 127.0.0.1 only. Data lives in {@link Store}.
 * Run: java -cp fastjson-1.2.83.jar:classes [-Dbackend.port=8080] [-Dbackend.dir=DIR] backend.Backend
 */
public class Backend implements HttpHandler {
	private static byte[] png, wav;
	private final Store store;
	private final File images;

	Backend(Store store, File images) {
		this.store = store;
		this.images = images;
	}

	public static void main(String[] args) {
		HttpServer server = start(Integer.getInteger("backend.port", 8080));
		System.out.println("backend listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	/** Starts a server on 127.0.0.1:port (0 = a free port) with fresh data. */
	public static HttpServer start(int port) {
		try {
			InputStream in = Backend.class.getResourceAsStream("seed.json");
			if (in == null) {
				in = Backend.class.getResourceAsStream("/seed.json");
			}
			JSONObject seed = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
			in.close();
			String dir = System.getProperty("backend.dir");
			File root = dir != null ? new File(dir) : Files.createTempDirectory("backend").toFile();
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
			server.createContext("/", new Backend(new Store(seed), new File(root, "ImagesServer")));
			server.setExecutor(Executors.newFixedThreadPool(4, new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "backend");
					t.setDaemon(true);
					return t;
				}
			}));
			server.start();
			return server;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
			boolean get = ex.getRequestMethod().equals("GET") || ex.getRequestMethod().equals("HEAD");
			Map<String, String> p = params(ex);
			if (path.matches("/CelebrityServer/share/share_(bbq|wiki)\\.html")) {
				String html = store.page(path.contains("bbq") ? "bbq" : "wiki", Store.num(p, "id", -1));
				send(ex, html == null ? 404 : 200, "text/html;charset=UTF-8",
						(html == null ? "<html><body>内容不存在</body></html>" : html).getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/ImagesServer/app/addImages")) {
				json(ex, 200, upload(p));
			} else if (path.matches("/CelebrityServer/(user|news|comment|music)/\\w+")) {
				String reply = store.call(path.substring("/CelebrityServer/".length()), p);
				json(ex, reply == null ? 404 : 200, reply == null ? "{\"state\":\"fail\",\"msg\":\"接口不存在\"}" : reply);
			} else if (get && path.startsWith("/ImagesServer/")) {
				File f = new File(images, path.substring("/ImagesServer/".length()));
				boolean inside = f.getCanonicalPath().startsWith(images.getCanonicalPath() + File.separator);
				if (inside && f.isFile()) {
					bytes(ex, path.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(f.toPath()));
				} else {
					send(ex, 404, "text/plain", "not found".getBytes());
				}
			} else if (get && path.startsWith("/CelebrityServer/") && store.files.contains(path.substring("/CelebrityServer/".length()))) {
				boolean audio = path.endsWith(".wav");
				bytes(ex, audio ? "audio/wav" : "image/png", audio ? wav() : png());
			} else {
				send(ex, 404, "text/plain", "not found".getBytes());
			}
		} catch (RuntimeException e) {
			json(ex, 400, "{\"state\":\"fail\",\"msg\":\"请求格式错误\"}");
		} finally {
			ex.close();
		}
	}

	/** Stores the Base64 JPEG in "file" under the name in "fileName" and answers its url. */
	String upload(Map<String, String> p) throws IOException {
		String file = Store.str(p, "file");
		byte[] data;
		try {
			data = file == null ? new byte[0] : Base64.getMimeDecoder().decode(file.replace(' ', '+'));
		} catch (IllegalArgumentException e) {
			data = new byte[0];
		}
		if (data.length == 0) {
			return JSON.toJSONString(Store.fail("图片上传失败"));
		}
		StringBuilder name = new StringBuilder();
		String given = Store.str(p, "fileName");
		for (String part : (given == null ? "" : given).replace('\\', '/').replaceAll("[^\\w./-]", "_").split("/")) {
			if (!part.isEmpty() && !part.matches("\\.+")) {
				name.append(name.length() > 0 ? "/" : "").append(part);
			}
		}
		if (name.length() == 0) {
			name.append("image/").append(System.currentTimeMillis()).append(".jpg");
		} else if (!name.substring(name.lastIndexOf("/") + 1).contains(".")) {
			name.append(".jpg");
		}
		File f = new File(images, name.toString());
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
		JSONObject o = Store.ok("上传成功", null);
		o.put("url", name.toString());
		return JSON.toJSONString(o);
	}

	/** Query string and body parameters: form-urlencoded, or the text parts of multipart/form-data. */
	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		form(ex.getRequestURI().getRawQuery(), p);
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data") && type.contains("boundary=")) {
			String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
			for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
				int head = part.indexOf("\r\n\r\n"), at = part.indexOf("name=\"");
				if (head < 0 || at < 0 || at > head) {
					continue;
				}
				String name = part.substring(at + 6, part.indexOf('"', at + 6));
				byte[] value = part.substring(head + 4, Math.max(head + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
				boolean file = part.substring(0, head).contains("filename=");
				p.put(name, file ? Base64.getEncoder().encodeToString(value) : new String(value, StandardCharsets.UTF_8));
			}
		} else {
			form(new String(body, StandardCharsets.UTF_8), p);
		}
		return p;
	}

	static void form(String s, Map<String, String> p) throws IOException {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}
	}

	static void json(HttpExchange ex, int code, String body) throws IOException {
		send(ex, code, "application/json;charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	/** Sends a file, or the part of it a "Range: bytes=from-to" header asks for. */
	static void bytes(HttpExchange ex, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range == null || !range.matches("bytes=\\d*-\\d*")) {
			send(ex, 200, type, data);
			return;
		}
		String[] r = range.substring(6).split("-", 2);
		int from = r[0].isEmpty() ? Math.max(0, data.length - Integer.parseInt(r[1])) : Integer.parseInt(r[0]);
		int to = r[0].isEmpty() || r[1].isEmpty() ? data.length - 1 : Math.min(data.length - 1, Integer.parseInt(r[1]));
		if (from > to) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
			send(ex, 416, type, new byte[0]);
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
		byte[] part = new byte[to - from + 1];
		System.arraycopy(data, from, part, 0, part.length);
		send(ex, 206, type, part);
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = ex.getRequestMethod().equals("HEAD");
		ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
		if (!head && body.length > 0) {
			ex.getResponseBody().write(body);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** The placeholder picture: a small solid pink PNG. */
	static synchronized byte[] png() throws IOException {
		if (png == null) {
			BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			for (int i = 0; i < 64 * 64; i++) {
				img.setRGB(i % 64, i / 64, 0xF4B6C2);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			png = out.toByteArray();
		}
		return png;
	}

	/** The placeholder audio: one second of a 440 Hz tone, 8 kHz 16-bit mono WAV. */
	static synchronized byte[] wav() {
		if (wav == null) {
			int rate = 8000, size = rate * 2;
			ByteBuffer b = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
			b.put("RIFF".getBytes()).putInt(36 + size).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
					.putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
					.put("data".getBytes()).putInt(size);
			for (int i = 0; i < rate; i++) {
				b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
			}
			wav = b.array();
		}
		return wav;
	}
}

// Stand-in for the app's music server: a small HTTP server on this machine. It lists the audio
// files of a folder as song pages ("singer - title.wav", with a .lrc or .png of the same name
// beside it as lyrics or picture), serves those files, and records the download reports posted to
// it. Run: java -cp target/classes server.MusicServer [folder] [port]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MusicServer {
	public static final int PAGE_SIZE = 1;
	/** Songs this short (seconds) are offered as ringtones too. */
	public static final int RINGTONE_SECONDS = 30;

	private final File folder;
	private final HttpServer http;
	public final List<String> downloads = new ArrayList<String>();

	public MusicServer(File folder, int port) throws IOException {
		this.folder = folder;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/songs", this::songs);
		http.createContext("/files/", this::file);
		http.createContext("/download", this::download);
		http.createContext("/downloads", ex -> send(ex, 200, json(downloads).getBytes("UTF-8")));
	}

	public MusicServer start() {
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		File folder = new File(args.length > 0 ? args[0] : "stubs/music");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8077;
		new MusicServer(folder, port).start();
		System.out.println("music server on http://127.0.0.1:" + port + "/ serving " + folder);
	}

	private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static String json(List<String> objects) {
		return "[" + String.join(",", objects) + "]";
	}

	/** Length of a PCM WAV file in seconds, from its byte rate and data size. */
	static int wavSeconds(File wav) throws IOException {
		try (RandomAccessFile f = new RandomAccessFile(wav, "r")) {
			byte[] h = new byte[44];
			f.readFully(h);
			int byteRate = (h[28] & 0xff) | (h[29] & 0xff) << 8 | (h[30] & 0xff) << 16 | (h[31] & 0xff) << 24;
			return (int) ((f.length() - 44) / byteRate);
		}
	}

	private void songs(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getQuery();
		int page = query != null && query.startsWith("page=") ? Integer.parseInt(query.substring(5)) : 1;
		File[] audio = folder.listFiles((dir, name) -> name.endsWith(".wav"));
		Arrays.sort(audio);
		String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/files/";
		List<String> rows = new ArrayList<String>();
		for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(audio.length, page * PAGE_SIZE); i++) {
			String file = audio[i].getName();
			String name = file.substring(0, file.length() - 4);
			String[] parts = name.split(" - ", 2);
			String url = base + URLEncoder.encode(file, "UTF-8").replace("+", "%20");
			int seconds = wavSeconds(audio[i]);
			rows.add("{\"id\":" + (i + 1) + ",\"title\":" + quote(parts[parts.length - 1])
					+ ",\"singer\":" + quote(parts.length > 1 ? parts[0] : "")
					+ ",\"music_url\":" + quote(url) + ",\"duration\":" + seconds
					+ ",\"lyrics\":" + quote(sidecar(base, name, ".lrc"))
					+ ",\"imageurl\":" + quote(sidecar(base, name, ".png"))
					+ ",\"weblink_url\":" + quote(seconds <= RINGTONE_SECONDS ? url : "") + "}");
		}
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		send(ex, 200, json(rows).getBytes("UTF-8"));
	}

	private String sidecar(String base, String name, String ext) throws IOException {
		return new File(folder, name + ext).exists()
				? base + URLEncoder.encode(name + ext, "UTF-8").replace("+", "%20") : "";
	}

	private void file(HttpExchange ex) throws IOException {
		String name = URLDecoder.decode(ex.getRequestURI().getRawPath().substring(7), "UTF-8");
		File file = new File(folder, name);
		if (name.contains("/") || !file.isFile()) {
			send(ex, 404, new byte[0]);
			return;
		}
		send(ex, 200, Files.readAllBytes(file.toPath()));
	}

	private void download(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
		List<String> fields = new ArrayList<String>();
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2)
				fields.add(quote(URLDecoder.decode(kv[0], "UTF-8")) + ":" + quote(URLDecoder.decode(kv[1], "UTF-8")));
		}
		synchronized (downloads) {
			downloads.add("{" + String.join(",", fields) + "}");
		}
		send(ex, 200, "ok".getBytes("UTF-8"));
	}
}

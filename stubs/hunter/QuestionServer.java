/*
 * Stand-in for findjob's question server (its "hunter" API), which is not to be had here. It keeps
 * questions, answers, their vote and answer counts and the uploaded images (in memory and in a
 * folder of its own), and computes every reply from what it holds. It listens on a loopback port;
 * the app reaches it through the JVM's proxy setting (http.proxyHost, http.proxyPort), whatever
 * host its URLs name.
 */
package hunter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionServer {

	/** An uploaded image over this many bytes is refused, and nothing of its post is stored. */
	public int maxImageBytes = 2 * 1024 * 1024;

	// question row: 0 id, 1 company, 2 position, 3 language, 4 interview date, 5 text, 6 image,
	// 7 upload time, 8 ding, 9 cai, 10 answer count
	private final List<String[]> questions = new ArrayList<String[]>();
	// answer row: 0 question id, 1 id, 2 text, 3 small image, 4 time, 5 ding, 6 image
	private final List<String[]> answers = new ArrayList<String[]>();
	private int nextId = 1;
	private final File imageDir;
	private final HttpServer server;

	/** Starts the server on port (0: any free one) of the loopback address. */
	public QuestionServer(int port) throws IOException {
		imageDir = Files.createTempDirectory("hunter").toFile();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/hunter/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Adds the questions of a data file, one a line: company, position, language, date, text, ding, cai, tab-separated. */
	public void load(File file) throws IOException {
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split("\t", -1);
			addQuestion(f[0], f[1], f[2], f[3], f[4], "", Integer.parseInt(f[5]), Integer.parseInt(f[6]));
		}
	}

	/** Adds a question as an upload does, with the given votes; its id. */
	public synchronized String addQuestion(String corpo, String position, String language, String date,
			String text, String image, int ding, int cai) {
		String id = String.valueOf(nextId++);
		questions.add(new String[] { id, corpo, position, language, date, text, image, now(), "" + ding, "" + cai, "0" });
		return id;
	}

	/** Adds an answer as an upload does; its id, or null when the question is not there. */
	public synchronized String addAnswer(String problemId, String text, String smallImage, String image) {
		String[] question = find(questions, 0, problemId);
		if (question == null)
			return null;
		String id = String.valueOf(nextId++);
		answers.add(new String[] { problemId, id, text, smallImage, now(), "0", image });
		add(question, 10, 1);
		return id;
	}

	/** A copy of the question's row, or null. */
	public synchronized String[] question(String id) {
		String[] row = find(questions, 0, id);
		return row == null ? null : row.clone();
	}

	/** A copy of the answer's row, or null. */
	public synchronized String[] answer(String id) {
		String[] row = find(answers, 1, id);
		return row == null ? null : row.clone();
	}

	/** Stores image under hunter/; its path there. */
	public String saveImage(String name, byte[] image) throws IOException {
		File file = new File(imageDir, "image/" + name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), image);
		return "image/" + name;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/hunter/".length());
		Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
		String reply;
		synchronized (this) {
			switch (name) {
			case "downloadproblem_recommend":
				List<String[]> rows = new ArrayList<String[]>(questions);
				rows.sort(newestFirst());
				if ("ding".equals(q.get("reco_type")))
					rows.sort(Comparator.comparingInt((String[] r) -> -Integer.parseInt(r[8])).thenComparing(newestFirst()));
				reply = "{\"data\":" + json(page(rows, q)) + "}";
				break;
			case "downloadproblem":
				String keyword = q.get("keyword");
				rows = new ArrayList<String[]>();
				for (String[] r : questions) {
					if (r[1].contains(keyword) || r[2].contains(keyword) || r[3].contains(keyword) || r[5].contains(keyword))
						rows.add(r);
				}
				rows.sort(newestFirst());
				reply = "{\"data\":" + json(page(rows, q)) + "}";
				break;
			case "downloadProblemWithID":
				String[] question = find(questions, 0, q.get("problem_id"));
				reply = question == null ? "{\"errMsg\":\"no such problem\"}" : "{\"data\":" + json(question) + "}";
				break;
			case "downloadsolution":
				rows = new ArrayList<String[]>();
				for (String[] r : answers) {
					if (r[0].equals(q.get("problem_id")))
						rows.add(r);
				}
				reply = "{\"data\":" + json(page(rows, q)) + "}";
				break;
			case "uploadproblem_hot":
				question = find(questions, 0, q.get("problem_id"));
				if (question != null) {
					add(question, 8, Integer.parseInt(q.get("ding")));
					add(question, 9, Integer.parseInt(q.get("cai")));
				}
				reply = question == null ? "{\"errMsg\":\"no such problem\"}" : "{\"errMsg\":\"\"}";
				break;
			case "uploadsolution_hot":
				String[] answer = find(answers, 1, q.get("solution_id"));
				if (answer != null)
					add(answer, 5, Integer.parseInt(q.get("ding")));
				reply = answer == null ? "{\"errMsg\":\"no such solution\"}" : "{\"errMsg\":\"\"}";
				break;
			case "uploadproblem":
			case "uploadsolution":
				reply = upload(name, parts(exchange));
				break;
			default:
				File file = new File(imageDir, name);
				byte[] image = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
				send(exchange, image == null ? 404 : 200, "image/jpeg", image == null ? new byte[0] : image);
				return;
			}
		}
		send(exchange, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
	}

	private String upload(String name, Map<String, byte[]> parts) throws IOException {
		boolean problem = name.equals("uploadproblem");
		String prefix = problem ? "problem" : "solution";
		byte[] image = parts.get(prefix + "_image");
		byte[] small = parts.get(prefix + "_image_small");
		if ((image != null && image.length > maxImageBytes) || (small != null && small.length > maxImageBytes))
			return "{\"errMsg\":\"图片太大\"}";
		String imageName = prefix + "/" + nextId + "_" + System.currentTimeMillis();
		String imagePath = image == null ? "" : saveImage(imageName + ".jpg", image);
		String smallPath = small == null ? "" : saveImage(imageName + "_small.jpg", small);
		if (problem) {
			String id = addQuestion(text(parts, "corpo"), text(parts, "position"), text(parts, "language"),
					text(parts, "problem_time"), text(parts, "problem_text"), imagePath, 0, 0);
			return "{\"errMsg\":\"\",\"data\":" + json(new String[] { id, imagePath }) + "}";
		}
		String id = addAnswer(text(parts, "problem_id"), text(parts, "solution_text"), smallPath, imagePath);
		return id == null ? "{\"errMsg\":\"no such problem\"}" : "{\"errMsg\":\"\"}";
	}

	/** The parts of a multipart/form-data body, by name. */
	private static Map<String, byte[]> parts(HttpExchange exchange) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] boundary = ("\r\n--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.UTF_8);
		// a leading CRLF lets the first boundary be found like the others
		byte[] body = concat("\r\n".getBytes(StandardCharsets.UTF_8), exchange.getRequestBody().readAllBytes());
		byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.UTF_8);
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		int start = indexOf(body, boundary, 0);
		while (start >= 0) {
			int next = indexOf(body, boundary, start + boundary.length);
			int contentStart = indexOf(body, headerEnd, start + boundary.length);
			if (next < 0 || contentStart < 0 || contentStart > next)
				break;
			String headers = new String(body, start, contentStart - start, StandardCharsets.UTF_8);
			int nameAt = headers.indexOf("name=\"") + 6;
			parts.put(headers.substring(nameAt, headers.indexOf('"', nameAt)),
					Arrays.copyOfRange(body, contentStart + headerEnd.length, next));
			start = next;
		}
		return parts;
	}

	private static String text(Map<String, byte[]> parts, String name) {
		byte[] value = parts.get(name);
		return value == null ? "" : new String(value, StandardCharsets.UTF_8);
	}

	private static Map<String, String> query(String rawQuery) {
		Map<String, String> q = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	/** Page page_num (from 1) of per_page rows. */
	private static List<String[]> page(List<String[]> rows, Map<String, String> q) {
		int perPage = Integer.parseInt(q.get("per_page"));
		int from = (Integer.parseInt(q.get("page_num")) - 1) * perPage;
		return from >= rows.size() ? new ArrayList<String[]>() : rows.subList(from, Math.min(from + perPage, rows.size()));
	}

	private static Comparator<String[]> newestFirst() {
		return Comparator.comparing((String[] r) -> r[7]).thenComparingInt(r -> Integer.parseInt(r[0])).reversed();
	}

	private static String[] find(List<String[]> rows, int column, String id) {
		for (String[] r : rows) {
			if (r[column].equals(id))
				return r;
		}
		return null;
	}

	private static void add(String[] row, int column, int n) {
		row[column] = String.valueOf(Integer.parseInt(row[column]) + n);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String json(List<String[]> rows) {
		StringBuilder sb = new StringBuilder("[");
		for (String[] r : rows)
			sb.append(sb.length() > 1 ? "," : "").append(json(r));
		return sb.append("]").toString();
	}

	private static String json(String[] row) {
		StringBuilder sb = new StringBuilder("[");
		for (String s : row) {
			sb.append(sb.length() > 1 ? ",\"" : "\"");
			for (char c : s.toCharArray())
				sb.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : "" + c);
			sb.append('"');
		}
		return sb.append("]").toString();
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] all = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j])
					continue outer;
			}
			return i;
		}
		return -1;
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}

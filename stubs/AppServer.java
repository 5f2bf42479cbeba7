import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN, not part of the SDK: plays the app's own server that the SDK's start-up talks to
 * (Constant.Ip), on 127.0.0.1 at a port chosen at start. It answers from its data folder
 * (server-data/): server.json (client versions, web packages), menu.json, web/&lt;package&gt;/...
 * - POST ClientVersionQry.do: UpdateUtil's check, flags computed from that data ("0" means yes);
 * - POST GetMenuData.do: the menu JSON;
 * - GET &lt;package&gt;-&lt;version&gt;.zip (zipped with its password at start) and the client APK files.
 */
public class AppServer {
	private final File data;
	private final JsonObject conf;
	private final Map<String, File> zips = new HashMap<>();
	private final Map<String, String> md5s = new HashMap<>();
	private HttpServer http;

	public AppServer(File data) throws Exception {
		this.data = data;
		conf = JsonParser.parseString(read("server.json")).getAsJsonObject();
		File dir = Files.createTempDirectory("appserver").toFile();
		dir.deleteOnExit();
		for (JsonElement e : conf.getAsJsonArray("packages")) {
			JsonObject p = e.getAsJsonObject();
			File zip = new File(dir, p.get("id").getAsString() + "-" + p.get("version").getAsString() + ".zip");
			ZipParameters zp = new ZipParameters();
			zp.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
			zp.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
			zp.setEncryptFiles(true);
			zp.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
			zp.setPassword(p.get("password").getAsString());
			new ZipFile(zip).addFolder(new File(data, "web/" + p.get("id").getAsString()), zp);
			zip.deleteOnExit();
			zips.put(p.get("id").getAsString(), zip);
			md5s.put(p.get("id").getAsString(), String.format("%032x",
					new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(zip.toPath())))));
		}
	}

	/** Starts listening; returns the base url, e.g. http://127.0.0.1:40123/ */
	public String start() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::handle);
		http.start();
		return url();
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1);
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		byte[] out = null;
		String type = "application/json;charset=UTF-8";
		boolean post = "POST".equals(ex.getRequestMethod());
		if (post && path.equals("ClientVersionQry.do")) {
			out = versionQry(JsonParser.parseString(body).getAsJsonObject()).toString().getBytes(StandardCharsets.UTF_8);
		} else if (post && path.equals("GetMenuData.do")) {
			out = read("menu.json").getBytes(StandardCharsets.UTF_8);
		} else if (!post) {
			File f = null;
			for (File z : zips.values())
				if (z.getName().equals(path)) f = z;
			for (JsonElement c : conf.getAsJsonArray("clients"))
				if (c.getAsJsonObject().get("apk").getAsString().equals(path)) f = new File(data, path);
			if (f != null) {
				out = Files.readAllBytes(f.toPath());
				type = "application/octet-stream";
			}
		}
		System.out.println("[server] " + ex.getRequestMethod() + " /" + path + (body.isEmpty() ? "" : " <- " + body)
				+ (out == null ? " -> 404" : type.startsWith("application/json") ? " -> " + new String(out, StandardCharsets.UTF_8).replaceAll("\\s+", " ") : " -> " + out.length + " bytes"));
		if (out == null) {
			ex.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(HttpURLConnection.HTTP_OK, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static String flag(boolean yes) {
		return yes ? "0" : "1";
	}

	private static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	private JsonObject versionQry(JsonObject q) {
		int current = Integer.parseInt(str(q, "ClientVersionId"));
		JsonObject newest = null, mine = null;
		boolean force = false;
		for (JsonElement e : conf.getAsJsonArray("clients")) {
			JsonObject c = e.getAsJsonObject();
			int id = c.get("id").getAsInt();
			if (newest == null || id > newest.get("id").getAsInt())
				newest = c;
			if (id == current)
				mine = c;
			force |= id > current && c.get("force").getAsBoolean();
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("_RejCode", "000000");
		answer.addProperty("ClientUpdate", flag(newest.get("id").getAsInt() > current));
		answer.addProperty("ForceUpdate", flag(force));
		answer.addProperty("ClientVersionName", str(newest, "name"));
		answer.addProperty("ClientVersionURL", url() + str(newest, "apk"));
		answer.addProperty("HintMessage", str(newest, "hint"));
		String signature = mine == null ? "" : str(mine, "signature");
		answer.addProperty("InterpolatedFlag", !signature.isEmpty() && !signature.equalsIgnoreCase(str(q, "ClientSignature")) ? "1" : "0");

		Map<String, JsonObject> local = new HashMap<>();
		if (q.has("LocalZipList"))
			for (JsonElement e : q.getAsJsonArray("LocalZipList"))
				local.put(str(e.getAsJsonObject(), "ZipId").replace(".zip", ""), e.getAsJsonObject());
		JsonArray list = new JsonArray();
		boolean forcedFetch = false;
		for (JsonElement e : conf.getAsJsonArray("packages")) {
			JsonObject p = e.getAsJsonObject();
			String id = str(p, "id");
			JsonObject held = local.get(id);
			boolean fetch = held == null || !str(p, "version").equals(str(held, "ZipVersionId"))
					|| !md5s.get(id).equalsIgnoreCase(str(held, "ZipSignature"));
			forcedFetch |= fetch && p.get("force").getAsBoolean();
			JsonObject z = new JsonObject();
			z.addProperty("ZipId", id);
			z.addProperty("ZipVersionId", str(p, "version"));
			z.addProperty("ZipVersionURL", url() + zips.get(id).getName());
			z.addProperty("ZipPassword", str(p, "password"));
			z.addProperty("ZipForceUpdate", flag(p.get("force").getAsBoolean()));
			z.addProperty("ZipUpdate", flag(fetch));
			list.add(z);
		}
		answer.add("ZipList", list);
		answer.addProperty("ZipDiaFlag", forcedFetch ? "00" : "01");
		answer.addProperty("ZipDescription", str(conf, "zipDescription"));
		return answer;
	}
}

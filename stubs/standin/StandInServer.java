// Stand-in for the servers the SDK talks to, which are not reachable here: the game's event server
// (settings, IAP gifts, promo codes, logs and errors), the words server, the social (leaderboard)
// server and the IP lookup that SimProvinceDetectTask calls. It answers from the small data files
// beside it. The code's URLs stay as they are: their host names reach this machine through the
// JVM's hosts file (-Djdk.net.hosts.file=stubs/hosts) and the https ports through a trust store.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer implements HttpHandler
{
	/** Every request received, as "METHOD host/path body". */
	public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

	private static boolean started = false;
	private static int nextStatus = 0;
	private static String nextBody = null;

	private final Path data = Paths.get("stubs/standin");
	private final Set<String> usedCodes = new HashSet<String>();

	/**
	 * Starts the server once per JVM: https on 443 (event server), 8000 (words) and 8002 (social),
	 * http on 80 (IP lookup).
	 */
	public static synchronized void start() throws Exception
	{
		if (started) return;
		StandInServer handler = new StandInServer();

		KeyStore ks = KeyStore.getInstance("JKS");
		char[] pass = "changeit".toCharArray();
		try (FileInputStream in = new FileInputStream(System.getProperty("server.keystore", "target/server.jks")))
		{
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		for (int port : new int[] { 443, 8000, 8002 })
		{
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.createContext("/", handler);
			https.start();
		}
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/", handler);
		http.start();
		started = true;
		System.out.println("[stand-in server] listening on 127.0.0.1:443, 8000, 8002 (https) and 80 (http)");
	}

	/** The next request gets this answer instead of the one from the data files. */
	public static synchronized void answerNext(int status, String body)
	{
		nextStatus = status;
		nextBody = body;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException
	{
		String path = ex.getRequestURI().getPath();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String line = ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + path + " " + body;
		received.add(line);
		System.out.println("[stand-in server] " + line);

		int status = 200;
		byte[] answer;
		synchronized (StandInServer.class)
		{
			if (nextBody != null)
			{
				status = nextStatus;
				answer = nextBody.getBytes(StandardCharsets.UTF_8);
				nextBody = null;
			}
			else
			{
				answer = answer(path, body).getBytes(StandardCharsets.UTF_8);
			}
		}
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
		try (OutputStream out = ex.getResponseBody())
		{
			out.write(answer);
		}
	}

	private String answer(String path, String body) throws IOException
	{
		if (path.endsWith("/event/settings")) return read("settings.json");
		if (path.endsWith("/event/iapgift")) return read("iapgift.json");
		if (path.endsWith("/event/promocode")) return promoCode(body);
		if (path.endsWith("/v1/checkword")) return checkWord(body);
		if (path.endsWith("/v1/getleaderboards")) return read("leaderboards.json");
		if (path.startsWith("/iplookup/")) return read("iplookup.txt");
		if (path.startsWith("/download/")) return "stand-in download of " + path;
		// Logs, errors, billing results, button presses: accepted.
		return "{}";
	}

	/** Answers a check from promocodes.tsv; an activation (activation_confirm true) marks the code used. */
	private String promoCode(String body) throws IOException
	{
		String code = field(body, "promo_code");
		String error = "invalid";
		String rewards = "";
		for (String row : Files.readAllLines(data.resolve("promocodes.tsv"), StandardCharsets.UTF_8))
		{
			String[] cols = row.split("\t");
			if (row.startsWith("#") || cols.length < 3 || !cols[0].equals(code)) continue;
			error = "-".equals(cols[1]) ? "" : cols[1];
			if (!"-".equals(cols[2]))
			{
				for (String reward : cols[2].split(","))
				{
					String[] r = reward.split(":");
					rewards += (rewards.isEmpty() ? "" : ",") + "{\"type\":\"" + r[0] + "\",\"amount\":\"" + r[1] + "\"}";
				}
			}
		}
		if (usedCodes.contains(code))
		{
			error = "used";
			rewards = "";
		}
		else if ("true".equals(field(body, "activation_confirm")) && error.isEmpty())
		{
			usedCodes.add(code);
		}
		return "{\"promo_code\":\"" + code + "\",\"error_message\":\"" + error + "\",\"rewards\":[" + rewards + "]}";
	}

	/** A word is valid when words.txt lists it. */
	private String checkWord(String body) throws IOException
	{
		String word = field(body, "word");
		boolean valid = Files.readAllLines(data.resolve("words.txt"), StandardCharsets.UTF_8).contains(word.toLowerCase());
		return "{\"word\":\"" + word + "\",\"valid\":" + valid + "}";
	}

	private String read(String name) throws IOException
	{
		return new String(Files.readAllBytes(data.resolve(name)), StandardCharsets.UTF_8);
	}

	private static String field(String json, String name)
	{
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
		return m.find() ? m.group(1) : "";
	}
}

// Stand-in for the agent app's server, which can't be had here. It serves on this machine over
// HTTP: login (a token per login), logout, the token's namecard and city data, the vote updates
// that customers post for an agent (each handed out once), and chats relayed to an agent's poll.
// Agents and cities come from stubs/server/data.json; tokens, votes and chats live in memory.
// Start: mvn -q test-compile exec:java [-Dexec.args=PORT] (port 8090 by default).
package agentserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class AgentServer {
	private final JsonObject data;
	private final Map<String, JsonObject> tokens = new HashMap<>();
	private final Map<String, ArrayDeque<JsonObject>> votes = new HashMap<>(), chats = new HashMap<>();
	private HttpServer http;

	private AgentServer(JsonObject data) {
		this.data = data;
	}

	public static void main(String[] args) throws IOException {
		System.out.println("agent server on port " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8090).port());
	}

	public static AgentServer start(int port) throws IOException {
		AgentServer s = new AgentServer(JsonParser.parseReader(new FileReader("stubs/server/data.json")).getAsJsonObject());
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.http.createContext("/", s::handle);
		s.http.setExecutor(Executors.newCachedThreadPool());
		s.http.start();
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private static class Refused extends Exception {
		final int status;

		Refused(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String body;
		try {
			InputStream in = ex.getRequestBody();
			String query = ex.getRequestURI().getRawQuery();
			body = answer(ex.getRequestURI().getPath(), params((query == null ? "" : query) + "&" + new String(in.readAllBytes(), StandardCharsets.UTF_8)));
		} catch (Refused e) {
			status = e.status;
			body = e.getMessage();
		} catch (Exception e) {
			status = 500;
			body = String.valueOf(e);
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	private static Map<String, String> params(String s) {
		Map<String, String> p = new HashMap<>();
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				p.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	private synchronized JsonObject agent(Map<String, String> p) throws Refused {
		JsonObject a = tokens.get(p.get("token"));
		if (a == null) {
			throw new Refused(401, "未登录或登录已过期");
		}
		return a;
	}

	private synchronized void push(Map<String, ArrayDeque<JsonObject>> queues, String userId, JsonObject item) {
		queues.computeIfAbsent(userId, k -> new ArrayDeque<>()).add(item);
		notifyAll();
	}

	private static JsonObject pick(Map<String, String> p, String... names) {
		JsonObject o = new JsonObject();
		for (String n : names) {
			o.addProperty(n, p.get(n));
		}
		return o;
	}

	private String answer(String path, Map<String, String> p) throws Exception {
		switch (path) {
		case "/login":
			for (JsonElement e : data.getAsJsonArray("agents")) {
				JsonObject a = e.getAsJsonObject();
				if (a.get("username").getAsString().equals(p.get("username")) && a.get("password").getAsString().equals(p.get("password"))) {
					String token = UUID.randomUUID().toString();
					synchronized (this) {
						tokens.put(token, a);
					}
					JsonObject agent = a.deepCopy();
					agent.remove("password");
					agent.remove("namecard");
					agent.addProperty("accessToken", token);
					return agent.toString();
				}
			}
			throw new Refused(401, "用户名或密码错误");
		case "/logout":
			agent(p);
			synchronized (this) {
				tokens.remove(p.get("token"));
			}
			return "null";
		case "/namecard":
			return agent(p).get("namecard").toString();
		case "/city": {
			JsonObject city = new JsonObject();
			city.add("cities", data.get("cities"));
			city.add("aaCities", data.get("aaCities"));
			city.add("info", data.getAsJsonObject("cityInfo").get(agent(p).get("cityId").getAsString()));
			return city.toString();
		}
		case "/vote/post":
			push(votes, p.get("agentId"), pick(p, "type", "substatus", "witId", "content"));
			return "null";
		case "/vote/attendUpdate": {
			String userId = agent(p).get("userId").getAsString();
			synchronized (this) {
				JsonObject vote = votes.containsKey(userId) ? votes.get(userId).poll() : null;
				return vote == null ? "null" : vote.toString();
			}
		}
		case "/chat/send":
			push(chats, p.get("to"), pick(p, "fromId", "fromName", "content"));
			return "null";
		case "/chat/poll": {
			String userId = agent(p).get("userId").getAsString();
			long end = System.currentTimeMillis() + 20000;
			synchronized (this) {
				while (!chats.containsKey(userId) && System.currentTimeMillis() < end) {
					wait(Math.max(1, end - System.currentTimeMillis()));
				}
				JsonArray recs = new JsonArray();
				if (chats.containsKey(userId)) {
					chats.remove(userId).forEach(recs::add);
				}
				return recs.toString();
			}
		}
		default:
			throw new Refused(404, "no such call: " + path);
		}
	}
}

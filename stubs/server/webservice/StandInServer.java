/*
 * Stand-in for the app's web service, and for C2DM, Google's push service; neither can be had
 * here. It answers the SOAP requests of com.albeto.bodyguard.Soap at any path, keeping its data in
 * memory, and keeps what it would push through C2DM per device id: GET /c2dm/<device_id> hands
 * those messages out as a JSON array of their data fields, and empties the queue.
 * Run from the project root, after mvn test-compile:
 *   java -cp target/test-classes webservice.StandInServer 8080
 */
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StandInServer implements HttpHandler {

	static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String SETTINGS = "stubs/server/settings.properties";
	static final String[] SETTING_KEYS = { "START_DELAY", "ALARM_DELAY", "FLASH_STATUS", "FACEBOOK_URL" };

	public static class User {
		public String name, email, phone, password, device = "";
		public final List<Guard> guards = new ArrayList<>();
		public Map<String, Object> settings;
	}

	public static class Guard {
		public final String email;
		public String status = "0";

		Guard(String email) {
			this.email = email;
		}
	}

	public final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, List<Map<String, Object>>> pushes = new HashMap<>();
	public final Properties settings = new Properties();
	final Random random = new SecureRandom();
	HttpServer http;

	/** Starts a server on this machine's loopback; port 0 takes a free one. */
	public static StandInServer start(int port) throws IOException {
		StandInServer server = new StandInServer();
		try (Reader in = new InputStreamReader(new FileInputStream(SETTINGS), StandardCharsets.UTF_8)) {
			server.settings.load(in);
		}
		server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.http.createContext("/", server);
		server.http.start();
		return server;
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		System.out.println("Stand-in web service at " + start(Integer.parseInt(args[0])).url());
	}

	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		int status = 200;
		String reply;
		try {
			if (path.startsWith("/c2dm/")) {
				List<Map<String, Object>> queue = pushes.remove(path.substring("/c2dm/".length()));
				reply = json(queue == null ? new ArrayList<>() : queue);
			} else {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				Element body = (Element) factory.newDocumentBuilder().parse(exchange.getRequestBody())
						.getElementsByTagNameNS(SOAP, "Body").item(0);
				Element method = firstElement(body.getFirstChild());
				Map<String, String> params = new HashMap<>();
				for (Element p = firstElement(method.getFirstChild()); p != null; p = firstElement(p.getNextSibling())) {
					params.put(p.getLocalName(), p.getTextContent());
				}
				String name = method.getLocalName();
				reply = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP + "\"><soap:Body>"
						+ "<" + name + "Response xmlns=\"" + method.getNamespaceURI() + "\"><" + name + "Result>"
						+ json(call(name, params)).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
						+ "</" + name + "Result></" + name + "Response></soap:Body></soap:Envelope>";
			}
		} catch (Exception e) {
			status = 500;
			reply = e.toString();
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	static Element firstElement(Node node) {
		while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
			node = node.getNextSibling();
		}
		return (Element) node;
	}

	Map<String, Object> call(String method, Map<String, String> p) {
		Map<String, Object> error = new LinkedHashMap<>();
		// The user a call is about: its user_email, else its email; the guard's own for apiIcoverList
		String key = method.equals("apiIcoverList") ? "guard_email" : p.containsKey("user_email") ? "user_email" : "email";
		User user = users.get(p.getOrDefault(key, ""));
		String email = p.getOrDefault("email", "");
		String userEmail = p.getOrDefault("user_email", "");
		String guardEmail = p.getOrDefault("guard_email", "");
		switch (method) {
		case "apiUserRegister": {
			if (p.getOrDefault("name", "").isEmpty())
				error.put("name", "Please enter your name");
			if (email.isEmpty())
				error.put("email", "Please enter your email");
			else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
				error.put("email", "Please enter a valid email");
			else if (user != null)
				error.put("email", email + " is already registered");
			if (p.getOrDefault("phone", "").isEmpty())
				error.put("phone", "Please enter your phone number");
			if (p.getOrDefault("password", "").isEmpty())
				error.put("password", "Please enter a password");
			if (!error.isEmpty())
				return map("error", error);
			user = new User();
			user.name = p.get("name");
			user.email = email;
			user.phone = p.get("phone");
			user.password = p.get("password");
			users.put(email, user);
			return message("You are registered, you can log in now");
		}
		case "apiUserLogin": {
			String password = p.getOrDefault("password", "");
			if (user == null)
				error.put("email", email.isEmpty() ? "Please enter your email" : email + " is not registered");
			if (password.isEmpty())
				error.put("password", "Please enter your password");
			else if (user != null && !user.password.equals(password))
				error.put("password", "Wrong password");
			if (!"0".equals(p.get("device")))
				error.put("device", "Unknown device");
			if (p.get("device_id") == null)
				error.put("device_id", "No device id");
			if (!error.isEmpty())
				return map("error", error);
			// Pushes for this user go to this device id; an empty one gets none
			user.device = p.get("device_id");
			return message("Welcome " + user.name);
		}
		case "apiUserLogout":
			if (user == null)
				return map("error", map("email", email + " is not registered"));
			user.device = "";
			return message("Logged out");
		case "apiUserForgotPassword": {
			if (user == null)
				return map("error", map("email", email.isEmpty() ? "Please enter your email" : email + " is not registered"));
			StringBuilder password = new StringBuilder();
			for (int i = 0; i < 8; i++) {
				password.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(random.nextInt(31)));
			}
			user.password = password.toString();
			System.out.println("Mail to " + email + ": your new password is " + user.password);
			return message("A new password has been mailed to " + email);
		}
		case "apiUserChangePassword": {
			String newPassword = p.getOrDefault("new_password", "");
			if (user == null)
				error.put("user_email", userEmail + " is not registered");
			else if (!user.password.equals(p.get("current_password")))
				error.put("current_password", "The current password is wrong");
			if (newPassword.isEmpty())
				error.put("new_password", "Please enter a new password");
			if (!newPassword.equals(p.get("confirm_password")))
				error.put("confirm_password", "The new passwords are not the same");
			if (!error.isEmpty())
				return map("error", error);
			user.password = newPassword;
			return message("Your password is changed");
		}
		case "apiGetSetting": {
			List<Object> list = new ArrayList<>();
			for (String setting : SETTING_KEYS) {
				list.add(map("key", setting, "value", settings.getProperty(setting, "")));
			}
			return map("success", list);
		}
		}

		if (user == null)
			return map("error", map(key, p.getOrDefault(key, "") + " is not registered"));
		switch (method) {
		case "apiGeneralSettingCreate":
			if (!p.getOrDefault("alarm_sec", "").matches("\\d+"))
				error.put("alarm_sec", "The alarm delay must be a whole number of seconds");
			if (!p.getOrDefault("delay_sec", "").matches("\\d+"))
				error.put("delay_sec", "The start delay must be a whole number of seconds");
			if (!error.isEmpty())
				return map("error", error);
			user.settings = map("alarm_sec", p.get("alarm_sec"), "delay_sec", p.get("delay_sec"),
					"flash_status", p.getOrDefault("flash_status", "0"));
			return message("Settings saved");
		case "apiGeneralSettingList":
			return map("success", user.settings == null ? List.of() : List.of(user.settings));
		case "apiUserGuard": {
			Set<String> emails = new LinkedHashSet<>();
			List<String> errors = new ArrayList<>();
			for (int i = 1; i <= 5; i++) {
				String guard = p.getOrDefault("guard_email" + i, "");
				if (guard.isEmpty())
					continue;
				if (!users.containsKey(guard))
					errors.add(guard + " is not registered");
				else if (guard.equals(userEmail))
					errors.add("You can't be your own guard");
				if (!emails.add(guard))
					errors.add(guard + " is given twice");
			}
			if (!errors.isEmpty())
				return map("error", map("guard_email", String.join("|", errors)));
			List<Guard> guards = new ArrayList<>();
			for (String guard : emails) {
				Guard kept = findGuard(user, guard);
				if (kept == null) {
					kept = new Guard(guard);
					push(guard, map("notification_type", "guard_request",
							"payload", user.name + " (" + userEmail + ") asks you to be a guard",
							"user_email", userEmail, "guard_email", guard));
				}
				guards.add(kept);
			}
			user.guards.clear();
			user.guards.addAll(guards);
			return message("Your guards are saved");
		}
		case "apiUserGuardList":
			return map("success", user.guards.stream().map(g -> map("email", g.email, "status", g.status))
					.collect(Collectors.toList()));
		case "apiGuardDelete":
			if (!user.guards.remove(findGuard(user, guardEmail)))
				return map("error", map("guard_email", guardEmail + " is not your guard"));
			return message(guardEmail + " is no longer your guard");
		case "apiIcoverList":
			return map("success", users.values().stream().filter(u -> findGuard(u, guardEmail) != null)
					.map(u -> map("email", u.email, "status", findGuard(u, guardEmail).status))
					.collect(Collectors.toList()));
		case "apiIcoverDelete":
			if (!user.guards.remove(findGuard(user, guardEmail)))
				return map("error", map("guard_email", "You are not a guard of " + userEmail));
			push(userEmail, map("notification_type", "guard_delete",
					"payload", guardEmail + " removed you from guard", "guard_email", guardEmail));
			return message("You no longer guard " + userEmail);
		case "apiGuardApprove": {
			Guard guard = findGuard(user, guardEmail);
			String status = p.getOrDefault("status", "");
			if (guard == null)
				error.put("guard_email", guardEmail + " is not a guard of " + userEmail);
			if (!status.equals("0") && !status.equals("1"))
				error.put("status", "The status must be 0 or 1");
			if (!error.isEmpty())
				return map("error", error);
			guard.status = status;
			return message(status.equals("1") ? "You guard " + userEmail : "You rejected " + userEmail);
		}
		case "apiInstantNotification": {
			int sent = 0;
			for (Guard guard : user.guards) {
				if (guard.status.equals("1")) {
					push(guard.email, map("notification_type", "alarm", "payload", user.name + " is in trouble",
							"latitude", p.get("latitude"), "longitude", p.get("longitude"),
							"user_name", user.name, "user_phone", user.phone));
					sent++;
				}
			}
			return message("The alarm was sent to " + sent + " guards");
		}
		}
		throw new IllegalArgumentException("Unknown method " + method);
	}

	static Guard findGuard(User user, String email) {
		for (Guard guard : user.guards) {
			if (guard.email.equals(email))
				return guard;
		}
		return null;
	}

	/** Queues a push for the device that the user last logged in on. */
	void push(String email, Map<String, Object> data) {
		User user = users.get(email);
		if (user != null && !user.device.isEmpty()) {
			// The queue takes data of any size and keeps it until GET /c2dm/<device_id> takes it,
			// whereas C2DM refuses a message whose data exceeds 1024 bytes.
			pushes.computeIfAbsent(user.device, d -> new ArrayList<>()).add(data);
		}
	}

	static Map<String, Object> message(String message) {
		return map("success", map("message", message));
	}

	static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	static String json(Object value) {
		if (value instanceof Map) {
			return ((Map<?, ?>) value).entrySet().stream().map(e -> json(e.getKey()) + ":" + json(e.getValue()))
					.collect(Collectors.joining(",", "{", "}"));
		}
		if (value instanceof List) {
			return ((List<?>) value).stream().map(StandInServer::json).collect(Collectors.joining(",", "[", "]"));
		}
		StringBuilder quoted = new StringBuilder("\"");
		for (char c : String.valueOf(value).toCharArray()) {
			if (c == '"' || c == '\\')
				quoted.append('\\').append(c);
			else if (c < ' ')
				quoted.append(String.format("\\u%04x", (int) c));
			else
				quoted.append(c);
		}
		return quoted.append('"').toString();
	}
}

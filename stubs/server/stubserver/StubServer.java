/*
 * Stand-in for the app maker's server and for the weather area search service, neither of which
 * can be had here. JDK only. It answers from stubs/server/data.txt and serves the downloads from
 * stubs/server/files/. Run from the project root: java stubs/server/stubserver/StubServer.java PORT
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike the live services it imitates, every reply comes from the data.txt lines read once in the
 * constructor or from files under files/, so nothing changes while it runs and each forecast is
 * built around today's date. It binds only the loopback address, so only this machine can reach
 * it. A request body is read only by its Content-Length, so a chunked body is never read.
 */
public class StubServer {
	static final Charset GB2312 = Charset.forName("GB2312");
	static final String[] WEEKDAYS = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日" };

	public String latestVersion;
	public String adFlag;
	final File dir;
	final Map<String, String> places = new HashMap<String, String>();
	final List<String[]> cities = new ArrayList<String[]>();
	final ServerSocket socket;

	public StubServer(File dir, int port) throws IOException {
		this.dir = dir;
		for (String line : Files.readAllLines(new File(dir, "data.txt").toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split(",");
			if (f[0].equals("version")) {
				latestVersion = f[1];
				adFlag = f[2];
			} else if (f[0].equals("place")) {
				places.put(f[1], f[2]);
			} else if (f[0].equals("city")) {
				cities.add(f);
			}
		}
		socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread() {
			public void run() {
				while (!socket.isClosed()) {
					try {
						final Socket client = socket.accept();
						new Thread() {
							public void run() {
								serve(client);
							}
						}.start();
					} catch (IOException e) {
						// closed
					}
				}
			}
		};
		accept.setDaemon(true);
		accept.start();
	}

	public int port() {
		return socket.getLocalPort();
	}

	public void stop() throws IOException {
		socket.close();
	}

	/** Answers requests on one connection, keeping it open after each reply as HTTP/1.1 does unless the client asks to close. */
	void serve(Socket client) {
		try {
			client.setSoTimeout(60000);
			InputStream in = client.getInputStream();
			boolean keepAlive = true;
			while (keepAlive) {
				String head = readHead(in);
				if (head.isEmpty()) {
					break;
				}
				String[] lines = head.split("\r\n");
				String target = lines[0].split(" ")[1];
				String host = "127.0.0.1:" + port();
				int length = 0;
				keepAlive = lines[0].endsWith("HTTP/1.1");
				for (String h : lines) {
					int colon = h.indexOf(':');
					String name = colon > 0 ? h.substring(0, colon) : "";
					if (name.equalsIgnoreCase("Host")) {
						host = h.substring(colon + 1).trim();
					} else if (name.equalsIgnoreCase("Content-Length")) {
						length = Integer.parseInt(h.substring(colon + 1).trim());
					} else if (name.equalsIgnoreCase("Connection")) {
						keepAlive = h.substring(colon + 1).trim().equalsIgnoreCase("keep-alive");
					}
				}
				String body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
				String path = target.split("\\?")[0];
				String query = target.indexOf('?') >= 0 ? target.substring(target.indexOf('?') + 1) : "";
				String caller = client.getInetAddress().getHostAddress();
				byte[] reply = answer(path, query + "&" + body, host, caller);
				OutputStream out = client.getOutputStream();
				String status = reply == null ? "404 Not Found" : "200 OK";
				if (reply == null) {
					reply = new byte[0];
				}
				out.write(("HTTP/1.1 " + status + "\r\nContent-Length: " + reply.length + "\r\nConnection: "
						+ (keepAlive ? "keep-alive" : "close") + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
				out.write(reply);
				out.flush();
			}
		} catch (Exception e) {
			System.err.println("stub server: " + e);
		} finally {
			try {
				client.close();
			} catch (IOException e) {
			}
		}
	}

	static String readHead(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0) {
			head.write(c);
			byte[] b = head.toByteArray();
			int n = b.length;
			if (n >= 4 && b[n - 4] == '\r' && b[n - 3] == '\n' && b[n - 2] == '\r' && b[n - 1] == '\n') {
				break;
			}
		}
		return head.toString("ISO-8859-1");
	}

	static String param(String params, String name) throws IOException {
		for (String p : params.split("&")) {
			if (p.startsWith(name + "=")) {
				return URLDecoder.decode(p.substring(name.length() + 1), "UTF-8");
			}
		}
		return null;
	}

	byte[] answer(String path, String params, String host, String caller) throws IOException {
		if (path.equals("/alarm/params/ver.jsp")) {
			String current = param(params, "versionName");
			boolean newer = current == null || Double.parseDouble(latestVersion) > Double.parseDouble(current);
			return ((newer ? "1," : "0,") + latestVersion + "\n" + adFlag + "\nhttp://" + host).getBytes(GB2312);
		}
		String place = places.get(caller);
		if (path.equals("/weather/getCity.jsp")) {
			return place == null ? null : place.getBytes(GB2312);
		}
		if (path.equals("/weather/getWeather.jsp")) {
			return forecast(city(2, param(params, "addrGet")));
		}
		if (path.equals("/weather/getWeatherNoCode.jsp")) {
			return forecast(city(1, place));
		}
		if (path.equals("/SearchBox/searchBox")) {
			String[] city = city(1, param(params, "keyword"));
			String found = city == null ? "" : "{\"n\":\"" + city[1] + "\",\"i\":\"" + city[2] + "\",\"t\":\"city\"}";
			return (param(params, "callback") + "({\"i\":[" + found + "]})").getBytes(StandardCharsets.UTF_8);
		}
		File file = new File(new File(dir, "files"), path);
		if (!path.contains("..") && file.isFile()) {
			return Files.readAllBytes(file.toPath());
		}
		return null;
	}

	/** The city whose field at index (1 the name, 2 the code, with or without ".shtml") is found in the given text. */
	String[] city(int index, String text) {
		for (String[] c : cities) {
			if (text != null && (index == 2 ? text.replace(".shtml", "").equals(c[2]) : text.contains(c[1]))) {
				return c;
			}
		}
		return null;
	}

	/** Seven days from today, in the layout the app's weather page reads. */
	byte[] forecast(String[] city) {
		if (city == null) {
			return null;
		}
		StringBuilder days = new StringBuilder();
		LocalDate date = LocalDate.now();
		for (int d = 0; d < 7; d++, date = date.plusDays(1)) {
			String[] w = city[5 + d].split(":");
			if (d > 0) {
				days.append("p\r\n");
			}
			days.append(String.join("~~", String.valueOf(d + 1), date.getDayOfMonth() + "日",
					WEEKDAYS[date.getDayOfWeek().getValue() - 1], w[0], w[1] + "℃", city[3], city[4], w[0],
					w[2] + "℃", city[3], city[4]));
		}
		return (days + "!\r\n" + city[2] + "!\r\n" + city[1] + "!\r\n").getBytes(GB2312);
	}

	public static void main(String[] args) throws Exception {
		StubServer server = new StubServer(new File("stubs/server"), Integer.parseInt(args[0]));
		System.out.println("stub server on http://127.0.0.1:" + server.port());
		Thread.currentThread().join();
	}
}

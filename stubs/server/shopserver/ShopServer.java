/*
 * Stand-in for the shop server, which lies outside this app: it serves the app's two calls on this
 * machine, at the address of the app's ip string, from shop.json beside it. getAddressList answers
 * a user's addresses (the first is the default, alone for def=1); submitOrder answers state 2 for
 * an unknown user or goods or an empty order, 3 over stock, else 1: it records the order and lowers
 * the stock.
 */
package shopserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopServer {

	public final List<Map<String, String>> orders = new CopyOnWriteArrayList<>();
	private final JSONObject data;
	private final HttpServer server;

	public ShopServer(String ip) throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/shop.json")), UTF_8));
		URI uri = URI.create(ip);
		server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(kv[0], URLDecoder.decode(kv[1], UTF_8));
		}
		String reply;
		try {
			reply = exchange.getRequestURI().getPath().equals("/getAddressList") ? addressList(form) : submitOrder(form);
		} catch (JSONException e) {
			reply = "{\"state\":\"2\"}";
		}
		byte[] body = reply.getBytes(UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private String addressList(Map<String, String> form) throws JSONException {
		JSONArray all = data.getJSONObject("addresses").getJSONArray(form.get("uid"));
		return "1".equals(form.get("def")) && all.length() > 0 ? new JSONArray().put(all.get(0)).toString() : all.toString();
	}

	private synchronized String submitOrder(Map<String, String> form) throws JSONException {
		JSONArray items = new JSONArray(form.get("orderInfo"));
		JSONObject goods = data.getJSONObject("goods");
		if (!data.getJSONObject("addresses").has(form.get("uid")) || items.length() == 0) {
			return "{\"state\":\"2\"}";
		}
		double total = 0;
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			JSONObject good = goods.getJSONObject(item.getString("gid")); // unknown goods: the catch in handle answers state 2
			if (item.getInt("number") > good.getInt("stock")) {
				return "{\"state\":\"3\"}";
			}
			total += good.getDouble("price") * item.getInt("number");
		}
		for (int i = 0; i < items.length(); i++) {
			JSONObject stock = goods.getJSONObject(items.getJSONObject(i).getString("gid"));
			stock.put("stock", stock.getInt("stock") - items.getJSONObject(i).getInt("number"));
		}
		orders.add(form);
		return new JSONObject().put("state", "1").put("orderNum", "NO" + orders.size())
				.put("totalPrice", String.valueOf(total)).toString();
	}
}

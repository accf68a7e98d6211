/*
 * Stand-in for the reader's news server, which can't be had here: an HTTP server on a free
 * loopback port that answers the app's requests under /read/index.php/Index/, computing each
 * answer from the data file stubs/news.json (held in `data`, which a caller may change), and
 * serves the article pages, images and update package that those answers name.
 */
package com.rendaza.reader.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

public class NewsServer implements HttpHandler {

	public final JSONObject data;
	private final HttpServer server;

	public NewsServer() throws IOException {
		data = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/news.json")),
				StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/read/", this);
		server.start();
	}

	/** What the app's IpUtil.path is to be. */
	public String path() {
		return base() + "index.php/Index/";
	}

	public void stop() {
		server.stop(0);
	}

	private String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/read/";
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/read/".length());
		String query = exchange.getRequestURI().getQuery();
		byte[] body;
		String type;
		if (name.startsWith("index.php/Index/")) {
			try {
				body = answer(name.substring("index.php/Index/".length()), query).toJSONString()
						.getBytes(StandardCharsets.UTF_8);
			} catch (RuntimeException e) {
				// the data file lacks what was asked for
				exchange.sendResponseHeaders(500, -1);
				exchange.close();
				return;
			}
			type = "application/json; charset=utf-8";
		} else if (name.startsWith("article/")) {
			String title = article(number(name)).getString("title");
			body = ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
					+ title + "</h1><p>" + title + "。</p></body></html>").getBytes(StandardCharsets.UTF_8);
			type = "text/html; charset=utf-8";
		} else if (name.startsWith("img/")) {
			body = image(number(name), name.startsWith("img/b") ? 320 : 80);
			type = "image/png";
		} else if (name.equals("update.apk")) {
			body = Files.readAllBytes(Paths.get("target/resources.ap_"));
			type = "application/vnd.android.package-archive";
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private JSONObject answer(String method, String query) {
		JSONObject answer = new JSONObject();
		JSONArray list = new JSONArray();
		if (method.equals("channellist")) {
			for (Object channel : data.getJSONArray("channels")) {
				list.add(new JSONObject().fluentPut("channel_name", channel));
			}
			answer.put("channellist", list);
		} else if (method.equals("articlelist")) {
			int channel = Integer.parseInt(query.substring("channelId=".length()));
			JSONArray articles = data.getJSONArray("articles");
			for (int i = 0; i < articles.size(); i++) {
				if (channel == 0 || articles.getJSONObject(i).getIntValue("channel") == channel) {
					list.add(new JSONObject().fluentPut("article_title", article(i).getString("title"))
							.fluentPut("article_simg", base() + "img/s" + i + ".png")
							.fluentPut("article_html", base() + "article/" + i + ".html"));
				}
			}
			answer.put("articlelist", list);
		} else if (method.equals("ad")) {
			JSONArray ads = data.getJSONArray("ads");
			for (int i = 0; i < ads.size() && i < 5; i++) {
				int index = ads.getIntValue(i);
				list.add(new JSONObject().fluentPut("article_title", article(index).getString("title"))
						.fluentPut("article_bimg", base() + "img/b" + index + ".png")
						.fluentPut("article_html", base() + "article/" + index + ".html"));
			}
			answer.put("ad", list);
		} else if (method.equals("versiona")) {
			answer.putAll(data.getJSONObject("version"));
			answer.put("version_address", base() + "update.apk");
		} else if (method.equals("androidpush")) {
			JSONObject push = data.getJSONObject("push");
			Integer article = push.getInteger("article");
			answer.put("push", new JSONObject().fluentPut("push_id", push.get("push_id"))
					.fluentPut("push_des", push.get("push_des"))
					.fluentPut("article_html", article == null ? "" : base() + "article/" + article + ".html"));
		}
		return answer;
	}

	private JSONObject article(int index) {
		return data.getJSONArray("articles").getJSONObject(index);
	}

	private static int number(String name) {
		return Integer.parseInt(name.replaceAll("\\D", ""));
	}

	/** One solid colour for each article, made on request. */
	private static byte[] image(int index, int width) throws IOException {
		BufferedImage image = new BufferedImage(width, width / 2, BufferedImage.TYPE_INT_RGB);
		Color color = Color.getHSBColor(index * 0.13f % 1, 0.6f, 0.85f);
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				image.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}

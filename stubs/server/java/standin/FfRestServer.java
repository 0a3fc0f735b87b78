/*
 * 替身服务器：代替应用的后台，不是真正的后台。
 * A stand-in for the app's backend, not the real one. It answers over TLS, with the build's
 * self-signed key for 127.0.0.1 (target/standin.p12, or -Dstandin.keystore), on 127.0.0.1:
 *   8080  /ff-rest/...            the REST calls (form fields in, {"ok":..,"objValue":..} out)
 *   19090 /<name>                 files by name (uploads first, then stubs/server/files)
 *   19091 /file/upload            multipart upload, part "file"
 *   6060  /gdimage/<name>, /ff-admin/...   sample images, a plain admin page (sign-in callback)
 *   8189  telecom sign-in stand-in (authorize.do, unifyWapLessLogin.do, mcm.do)
 * Data is seeded from stubs/server/data.json (or -Dstandin.data) and then lives in memory.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class FfRestServer {

	static final String HOST = "127.0.0.1";
	static final int REST = 8080, FILES = 19090, UPLOAD = 19091, ADMIN = 6060, OPEN189 = 8189;
	private static final Set<String> DATE_KEYS = Set.of("cDate", "interviewDate", "expirDate", "reportTime", "bDate",
			"createTime", "endDate");
	private static final Gson GSON = new Gson();
	private static final String[] STARS = { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座",
			"天蝎座", "射手座" };
	private static final int[] STAR_DAYS = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };

	private final JsonObject root;
	private final Map<String, List<JsonObject>> db = new HashMap<>();
	private final Path files, uploads;
	private final Set<String> codes = new HashSet<>();
	private final List<HttpServer> servers = new ArrayList<>();
	private final SSLContext tls;

	private FfRestServer(Path data) throws IOException {
		root = JsonParser.parseString(Files.readString(data)).getAsJsonObject();
		for (String table : root.keySet()) {
			if (!root.get(table).isJsonArray())
				continue;
			List<JsonObject> rows = new ArrayList<>();
			for (JsonElement e : root.getAsJsonArray(table)) {
				JsonObject row = e.getAsJsonObject();
				for (String k : DATE_KEYS)
					if (!s(row, k).isEmpty())
						row.addProperty(k, millis(s(row, k)));
				rows.add(row);
			}
			db.put(table, rows);
		}
		files = data.toAbsolutePath().getParent().resolve("files");
		uploads = Files.createTempDirectory("ff-uploads");
		tls = tls(Paths.get(System.getProperty("standin.keystore", "target/standin.p12")));
	}

	/** The build's self-signed key for 127.0.0.1 (pom.xml makes it, the tests trust it). */
	private static SSLContext tls(Path keystore) throws IOException {
		try (InputStream in = Files.newInputStream(keystore)) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(in, "standin".toCharArray());
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, "standin".toCharArray());
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			return ctx;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** Binds all ports; throws if one is taken (e.g. by a running instance). */
	public static FfRestServer start() {
		try {
			FfRestServer srv = new FfRestServer(Paths.get(System.getProperty("standin.data", "stubs/server/data.json")));
			try {
				srv.serve(REST, srv::rest);
				srv.serve(FILES, ex -> srv.sendFile(ex, ex.getRequestURI().getPath().substring(1)));
				srv.serve(UPLOAD, srv::upload);
				srv.serve(ADMIN, srv::admin);
				srv.serve(OPEN189, srv::open189);
			} catch (IOException e) {
				srv.stop();
				throw e;
			}
			return srv;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void stop() {
		for (HttpServer s : servers)
			s.stop(0);
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("FfRestServer (stand-in backend) on " + HOST + " ports " + REST + ", " + FILES + ", " + UPLOAD
				+ ", " + ADMIN + ", " + OPEN189);
		Thread.currentThread().join();
	}

	private void serve(int port, HttpHandler h) throws IOException {
		HttpsServer s = HttpsServer.create(new InetSocketAddress(HOST, port), 0);
		s.setHttpsConfigurator(new HttpsConfigurator(tls));
		s.createContext("/", ex -> {
			try {
				synchronized (this) {
					h.handle(ex);
				}
			} catch (Exception e) {
				e.printStackTrace();
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} finally {
				ex.close();
			}
		});
		s.start();
		servers.add(s);
	}

	// ---------------------------------------------------------------- ff-rest

	private void rest(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		JsonObject reply = path.startsWith("/ff-rest/") ? call(path.substring(9), params(ex)) : null;
		if (reply == null)
			send(ex, 404, "application/json;charset=UTF-8", fail("没有这个接口: " + path).toString().getBytes(StandardCharsets.UTF_8));
		else
			send(ex, 200, "application/json;charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private JsonObject call(String call, Map<String, String> p) {
		String uId = p.getOrDefault("uId", "");
		JsonObject user = one("users", "id", uId);
		switch (call) {
		case "account/selAccountByPhone": {
			JsonObject a = one("accounts", "cellPhone", p.get("phone"));
			return a == null ? fail("该手机号未注册") : ok(account(a));
		}
		case "account/refreshToken": {
			JsonObject a = one("accounts", "cellPhone", p.get("phone"));
			if (a == null)
				return fail("该手机号未注册");
			if (!codes.remove(p.getOrDefault("code", "")))
				return fail("授权码无效或已使用");
			a.addProperty("accesstoken", UUID.randomUUID().toString().replace("-", ""));
			return ok(a.get("accesstoken"));
		}
		case "account/updateUserInfo": {
			JsonObject a = p.containsKey("phone") ? one("accounts", "cellPhone", p.get("phone")) : one("accounts", "uId", p.get("uid"));
			JsonObject u = a == null ? null : one("users", "id", s(a, "uId"));
			if (u == null)
				return fail("账号不存在");
			String sex = p.getOrDefault("sex", "");
			if (!sex.isEmpty() && !sex.equals("0") && !sex.equals("1"))
				return fail("性别不对");
			setIfGiven(u, "nickname", p.get("nickname"));
			setIfGiven(u, "avatarSrc", p.get("avatarSrc"));
			setIfGiven(u, "sex", sex);
			setIfGiven(a, "password", p.get("password"));
			return ok(account(a));
		}
		case "UserInfoController/getUserInfoByUid":
			return user == null ? fail("用户不存在") : ok(user(user));
		case "QualificationController/addQualification": {
			if (user == null)
				return fail("用户不存在");
			setIfGiven(user, "name", p.get("name"));
			setIfGiven(user, "idCard", p.get("indentId"));
			if (!p.getOrDefault("birthday", "").isEmpty())
				user.addProperty("bDate", millis(p.get("birthday")));
			setIfGiven(user, "sfzSrc", p.get("sfzSrc"));
			setIfGiven(user, "sfzDesc", p.get("sfzDesc"));
			setIfGiven(user, "reportSrc", p.get("reportSrc"));
			setIfGiven(user, "reportDesc", p.get("reportDesc"));
			user.addProperty("sfzState", "2");
			return ok(user(user));
		}
		case "RightsController/addRights":
			if (p.getOrDefault("content", "").isEmpty())
				return fail("提交内容不可为空");
			return ok(add("rights", "uId", uId, "content", p.get("content"), "cDate", now()));
		case "UattendanceController/addUattendance": {
			if (user == null)
				return fail("用户不存在");
			String today = LocalDate.now().toString();
			if (rows("attendance").anyMatch(r -> s(r, "uId").equals(uId) && s(r, "day").equals(today)))
				return fail("今日已签到");
			add("attendance", "uId", uId, "day", today);
			JsonObject w = wallet(uId);
			w.addProperty("credits", num(w, "credits").add(root.get("signPoints").getAsBigDecimal()));
			return ok(root.get("signPoints"));
		}
		case "UserwalletController/getUserwallet": {
			if (user == null)
				return fail("用户不存在");
			JsonObject w = wallet(uId), o = new JsonObject();
			o.add("money", w.get("money"));
			o.add("credits", w.get("credits"));
			o.add("list", array(rows("walletrows").filter(r -> s(r, "uId").equals(uId))));
			return ok(o);
		}
		case "UserwalletController/exchange": {
			JsonObject r = rows("walletrows").filter(x -> s(x, "uId").equals(uId) && s(x, "id").equals(p.get("id"))).findFirst().orElse(null);
			if (r == null)
				return fail("兑换项不存在");
			if (r.get("state").getAsInt() != 0)
				return fail("该项已兑换");
			JsonObject w = wallet(uId);
			if (num(w, "credits").compareTo(num(r, "credits")) < 0)
				return fail("积分不足");
			r.addProperty("state", 1);
			w.addProperty("credits", num(w, "credits").subtract(num(r, "credits")));
			if ("0".equals(s(r, "type")))
				w.addProperty("money", num(w, "money").add(num(r, "money")));
			return ok(r);
		}
		case "UnotificationController/getNotificationByUid":
			return ok(page(rows("notifications").filter(n -> s(n, "uId").equals(uId)).sorted(newest("id")), p));
		case "UnotificationController/readNotification": {
			JsonObject n = rows("notifications").filter(x -> s(x, "uId").equals(uId) && s(x, "id").equals(p.get("id"))).findFirst().orElse(null);
			if (n == null)
				return fail("通知不存在");
			n.addProperty("isread", "1");
			return ok(n);
		}
		case "CityController/getAll":
			return ok(array(rows("cities")));
		case "HotCompanyController/getHotCompany":
			return ok(array(rows("companies").filter(c -> !s(c, "hottype").isEmpty()).map(c -> pick(c, "id", "name", "hotlogo", "hottype"))));
		case "CompanyController/getCompanyDescription": {
			JsonObject c = one("companies", "id", p.get("id"));
			return c == null ? fail("公司不存在") : ok(pick(c, "description"));
		}
		case "PositionController/selPositionByPage": {
			String city = p.getOrDefault("citycode", ""), salary = p.getOrDefault("salary", ""), shisu = p.getOrDefault("shisu", ""),
					title = p.getOrDefault("title", ""), cId = p.getOrDefault("cId", ""), pId = p.getOrDefault("pId", "");
			Stream<JsonObject> list = openPositions().map(x -> position(x, uId))
					.filter(x -> city.isEmpty() || s(x, "citycode").equals(city))
					.filter(x -> salary.isEmpty() || band(s(x, "salary")).equals(salary))
					.filter(x -> shisu.isEmpty() || s(x, "shisu").equals(shisu))
					.filter(x -> title.isEmpty() || s(x, "name").contains(title) || s(x, "companyName").contains(title))
					.filter(x -> cId.isEmpty() || s(x, "cId").equals(cId))
					.filter(x -> !s(x, "id").equals(pId));
			Comparator<JsonObject> byStar = Comparator.comparingInt(x -> x.get("star").getAsInt());
			return ok(page(list.sorted(("ASC".equals(p.get("commentorder")) ? byStar : byStar.reversed()).thenComparing(newest("cDate"))), p));
		}
		case "PositionController/getByCompanyId":
			return ok(page(openPositions().filter(x -> s(x, "cId").equals(p.get("cId")) && !s(x, "id").equals(p.get("pId")))
					.sorted(newest("cDate")).map(x -> position(x, uId)), p));
		case "ApplyHistoryController/addApplyHistory": {
			JsonObject pos = one("positions", "id", p.get("cPId"));
			if (user == null || pos == null)
				return fail("用户或职位不存在");
			if (apply(uId, s(pos, "id")) != null)
				return fail("您已申请过该职位");
			if (pos.get("state").getAsInt() != 1 || pos.get("expirDate").getAsLong() < now())
				return fail("该职位已停止招聘");
			BigDecimal consume = new BigDecimal(p.getOrDefault("consume", "0"));
			JsonObject w = wallet(uId);
			if (num(w, "money").compareTo(consume) < 0)
				return fail("余额不足，请先充值");
			w.addProperty("money", num(w, "money").subtract(consume));
			add("applies", "uId", uId, "cPId", s(pos, "id"), "status", 1, "cDate", now());
			return ok(position(pos, uId));
		}
		case "ApplyHistoryController/delapplyJob": {
			JsonObject a = apply(uId, p.get("cPId"));
			if (a == null)
				return fail("您还没有申请该职位");
			if (a.get("status").getAsInt() != 1)
				return fail("已录用，不能取消申请");
			db.get("applies").remove(a);
			return ok(position(one("positions", "id", s(a, "cPId")), uId));
		}
		case "ApplyHistoryController/getMyApplyHistory":
			return ok(page(rows("applies").filter(a -> s(a, "uId").equals(uId)).sorted(newest("cDate"))
					.map(a -> position(one("positions", "id", s(a, "cPId")), uId)), p));
		case "CcommentsController/getByCid": {
			JsonObject o = new JsonObject();
			o.addProperty("avg", star(p.get("cId")));
			o.add("comments", array(rows("ccomments").filter(c -> s(c, "cId").equals(p.get("cId"))).sorted(newest("cDate")).map(c -> {
				JsonObject r = pick(c, "id", "content", "star", "cDate");
				JsonObject u = one("users", "id", s(c, "uId"));
				r.addProperty("nickname", s(u, "nickname"));
				r.addProperty("avatarSrc", s(u, "avatarSrc"));
				return r;
			})));
			return ok(o);
		}
		case "CcommentsController/addCcomments": {
			String cId = p.getOrDefault("cId", ""), content = p.getOrDefault("content", "");
			int star = p.getOrDefault("star", "").matches("[1-5]") ? Integer.parseInt(p.get("star")) : 0;
			if (star == 0 || content.isEmpty())
				return fail("请填写评分和评论内容");
			if (rows("applies").noneMatch(a -> s(a, "uId").equals(uId) && a.get("status").getAsInt() == 2
					&& s(one("positions", "id", s(a, "cPId")), "cId").equals(cId)))
				return fail("未录用，不可评价");
			return ok(add("ccomments", "cId", cId, "uId", uId, "content", content, "star", star, "cDate", now()));
		}
		case "LegalController/getByTitle": {
			String[] words = p.getOrDefault("mSearch", "").trim().split("\\s+");
			return ok(array(rows("legal").filter(l -> Stream.of(words).allMatch(w -> s(l, "title").contains(w)))));
		}
		case "TopicController/getall":
			return ok(page(rows("topics").map(this::topic), p));
		case "TpostController/getall": {
			Comparator<JsonObject> order = "1".equals(p.get("orderType"))
					? Comparator.<JsonObject>comparingInt(x -> -x.get("numLike").getAsInt()).thenComparing(newest("cDate"))
					: newest("cDate");
			return ok(page(rows("tposts").filter(x -> s(x, "tId").equals(p.get("tId"))).map(x -> post(x, uId)).sorted(order), p));
		}
		case "TpostController/getMyTpost":
			return ok(page(rows("tposts").filter(x -> s(x, "uId").equals(p.get("touId"))).sorted(newest("cDate")).map(x -> post(x, uId)), p));
		case "TpostController/addTpost": {
			JsonObject t = one("topics", "id", p.get("tId"));
			String type = p.getOrDefault("type", "0"), img = p.getOrDefault("imgsrc", ""), video = p.getOrDefault("videosrc", "");
			if (t == null || user == null)
				return fail("话题或用户不存在");
			if (topic(t).get("isoverDate").getAsBoolean())
				return fail("活动已结束");
			if (img.isEmpty() || ("1".equals(type) && video.isEmpty()))
				return fail("1".equals(type) ? "请先上传视频" : "请先上传照片");
			return ok(post(add("tposts", "tId", s(t, "id"), "uId", uId, "name", p.getOrDefault("name", ""), "description",
					p.getOrDefault("description", ""), "type", type, "imgsrc", img, "content", video, "cDate", now()), uId));
		}
		case "TpostController/addnumLike": {
			JsonObject x = one("tposts", "id", p.get("tPid"));
			if (x == null || user == null)
				return fail("帖子或用户不存在");
			if (post(x, uId).get("isvoerDate").getAsBoolean())
				return fail("活动已结束");
			if (rows("likes").anyMatch(l -> s(l, "tPid").equals(s(x, "id")) && s(l, "uId").equals(uId)))
				return fail("您已赞过");
			add("likes", "tPid", s(x, "id"), "uId", uId);
			return ok(post(x, uId));
		}
		case "TcommentsController/getTcommentsById":
			return ok(page(rows("tcomments").filter(c -> s(c, "tPId").equals(p.get("tPid"))).sorted(newest("cDate")).map(c -> {
				JsonObject r = c.deepCopy(), u = one("users", "id", s(c, "uId"));
				r.addProperty("userName", s(u, "nickname"));
				r.addProperty("avatarSrc", s(u, "avatarSrc"));
				r.addProperty("toUserName", s(one("users", "id", s(c, "toUser")), "nickname"));
				return r;
			}), p));
		case "TcommentsController/addTcomments": {
			JsonObject x = one("tposts", "id", p.get("tPid"));
			if (x == null || user == null)
				return fail("帖子或用户不存在");
			if (p.getOrDefault("content", "").isEmpty())
				return fail("评论内容不能为空");
			String to = p.getOrDefault("touserId", "").isEmpty() ? s(x, "uId") : p.get("touserId");
			return ok(add("tcomments", "tPId", s(x, "id"), "uId", uId, "toUser", to, "content", p.get("content"), "cDate", now()));
		}
		case "HotChatController/getHotChat":
			return ok(page(rows("hotchats").sorted(newest("createTime")).map(this::hot), p));
		case "HotChatController/getMyHotChat":
			return ok(page(rows("hotchats").filter(h -> s(h, "uId").equals(uId)).sorted(newest("createTime")).map(this::hot), p));
		case "HotChatController/getMyInHotChat": {
			Set<String> mine = rows("hotreplies").filter(r -> s(r, "uId").equals(uId)).map(r -> s(r, "hotId")).collect(Collectors.toSet());
			return ok(page(rows("hotchats").filter(h -> mine.contains(s(h, "id"))).sorted(newest("createTime")).map(this::hot), p));
		}
		case "HotChatController/addHotChat":
			if (user == null)
				return fail("用户不存在");
			if (p.getOrDefault("title", "").isEmpty() || p.getOrDefault("mood", "").isEmpty() || p.getOrDefault("imgSrc", "").isEmpty())
				return fail("请填写主题、选择心情并上传照片");
			return ok(hot(add("hotchats", "uId", uId, "title", p.get("title"), "imgSrc", p.get("imgSrc"), "location",
					p.getOrDefault("location", ""), "lng", p.getOrDefault("lng", ""), "lat", p.getOrDefault("lat", ""), "mood", p.get("mood"),
					"createTime", now())));
		case "HotChatReplyController/getHotChatReply":
			return ok(page(rows("hotreplies").filter(r -> s(r, "hotId").equals(p.get("hotId"))).sorted(newest("createTime")).map(this::hot), p));
		case "HotChatReplyController/addHotChat": {
			JsonObject h = one("hotchats", "id", p.get("hotId"));
			String type = p.getOrDefault("type", "0");
			if (h == null || user == null)
				return fail("热聊或用户不存在");
			if (p.getOrDefault("content", "").isEmpty() || p.getOrDefault("mood", "").isEmpty())
				return fail("请填写内容并选择心情");
			if (("1".equals(type) && p.getOrDefault("imgSrc", "").isEmpty()) || ("2".equals(type) && p.getOrDefault("video", "").isEmpty()))
				return fail("上传失败，请重试");
			return ok(hot(add("hotreplies", "hotId", s(h, "id"), "uId", uId, "content", p.get("content"), "imgSrc",
					p.getOrDefault("imgSrc", ""), "location", p.getOrDefault("location", ""), "lng", p.getOrDefault("lng", ""), "lat",
					p.getOrDefault("lat", ""), "type", type, "mood", p.get("mood"), "video", p.getOrDefault("video", ""), "createTime", now())));
		}
		case "VessionController/getVession": {
			JsonObject v = rows("versions").max(Comparator.comparingInt(x -> x.get("version").getAsInt())).orElse(null);
			if (v == null)
				return fail("没有版本信息");
			JsonObject o = pick(v, "version", "forceUpdate", "newChanges");
			o.addProperty("downloadUrl", "https://" + HOST + ":" + FILES + "/" + s(v, "apk"));
			return ok(o);
		}
		case "AppDownloadController/addAppDownload":
			return ok(add("downloads", "rcode", p.getOrDefault("rcode", ""), "decive", p.getOrDefault("decive", ""), "cDate", now()));
		default:
			return null;
		}
	}

	// ---------------------------------------------------------------- rows as the app reads them

	private JsonObject account(JsonObject a) {
		JsonObject o = pick(a, "id", "uId", "cellPhone", "password", "accesstoken");
		o.addProperty("nickName", s(one("users", "id", s(a, "uId")), "nickname"));
		return o;
	}

	private JsonObject user(JsonObject u) {
		JsonObject o = u.deepCopy();
		o.addProperty("id", s(u, "id"));
		o.addProperty("bDate", s(u, "bDate"));
		return o;
	}

	private JsonObject wallet(String uId) {
		JsonObject w = one("wallets", "uId", uId);
		return w != null ? w : add("wallets", "uId", uId, "money", 0, "credits", 0);
	}

	private Stream<JsonObject> openPositions() {
		return rows("positions").filter(x -> x.get("state").getAsInt() == 1 && x.get("expirDate").getAsLong() >= now());
	}

	private JsonObject apply(String uId, String cPId) {
		return rows("applies").filter(a -> s(a, "uId").equals(uId) && s(a, "cPId").equals(cPId)).findFirst().orElse(null);
	}

	/** A position with its company, city, the company's star, and this user's status. */
	private JsonObject position(JsonObject x, String uId) {
		JsonObject o = x.deepCopy(), a = apply(uId, s(x, "id"));
		o.addProperty("id", s(x, "id"));
		o.addProperty("cId", s(x, "cId"));
		o.addProperty("companyName", s(one("companies", "id", s(x, "cId")), "name"));
		o.addProperty("cityname", s(one("cities", "citycode", s(x, "citycode")), "name"));
		o.addProperty("star", star(s(x, "cId")));
		int status = a == null ? 0 : a.get("status").getAsInt();
		o.addProperty("status", status == 1 && x.get("expirDate").getAsLong() < now() ? 4 : status);
		return o;
	}

	/** Rounded average of a company's comment stars, 0 without comments. */
	private int star(String cId) {
		return (int) Math.round(rows("ccomments").filter(c -> s(c, "cId").equals(cId)).mapToInt(c -> c.get("star").getAsInt()).average().orElse(0));
	}

	/** The salary label the app filters by, from the first number of the salary text. */
	private static String band(String salary) {
		Matcher m = Pattern.compile("\\d+").matcher(salary);
		if (!m.find())
			return "面议";
		int low = Integer.parseInt(m.group());
		return low < 2000 ? "2K以下" : low < 3000 ? "2K~3K" : low < 5000 ? "3K~5K" : "5K以上";
	}

	private JsonObject topic(JsonObject t) {
		JsonObject o = t.deepCopy();
		List<JsonObject> posts = rows("tposts").filter(x -> s(x, "tId").equals(s(t, "id"))).collect(Collectors.toList());
		o.addProperty("num", posts.stream().map(x -> s(x, "uId")).distinct().count());
		o.addProperty("tpostimg", posts.stream().filter(x -> "0".equals(s(x, "type"))).sorted(newest("cDate")).map(x -> s(x, "imgsrc"))
				.findFirst().orElse(""));
		o.addProperty("isoverDate", t.get("endDate").getAsLong() < now());
		return o;
	}

	private JsonObject post(JsonObject x, String uId) {
		JsonObject o = x.deepCopy(), u = one("users", "id", s(x, "uId")), t = one("topics", "id", s(x, "tId"));
		o.addProperty("islike", rows("likes").anyMatch(l -> s(l, "tPid").equals(s(x, "id")) && s(l, "uId").equals(uId)) ? "1" : "0");
		o.addProperty("numLike", rows("likes").filter(l -> s(l, "tPid").equals(s(x, "id"))).count());
		o.addProperty("numComments", rows("tcomments").filter(c -> s(c, "tPId").equals(s(x, "id"))).count());
		o.addProperty("avatarSrc", s(u, "avatarSrc"));
		o.addProperty("nickName", s(u, "nickname"));
		o.addProperty("topicName", s(t, "name"));
		o.addProperty("isvoerDate", topic(t).get("isoverDate").getAsBoolean());
		return o;
	}

	/** A hot chat or a reply, with the writer's sex and star sign and the city name. */
	private JsonObject hot(JsonObject h) {
		JsonObject o = h.deepCopy(), u = one("users", "id", s(h, "uId"));
		o.addProperty("id", s(h, "id"));
		o.addProperty("createTime", s(h, "createTime"));
		o.addProperty("sex", s(u, "sex"));
		o.addProperty("cityname", s(one("cities", "citycode", s(h, "location")), "name"));
		String bDate = s(u, "bDate");
		if (bDate.isEmpty())
			o.addProperty("star", "");
		else {
			LocalDate d = Instant.ofEpochMilli(Long.parseLong(bDate)).atZone(ZoneId.systemDefault()).toLocalDate();
			int m = d.getMonthValue() - 1;
			o.addProperty("star", STARS[d.getDayOfMonth() < STAR_DAYS[m] ? m : (m + 1) % 12]);
		}
		if (!h.has("hotId"))
			o.addProperty("num", rows("hotreplies").filter(r -> s(r, "hotId").equals(s(h, "id"))).count());
		return o;
	}

	// ---------------------------------------------------------------- table helpers

	private Stream<JsonObject> rows(String table) {
		return db.computeIfAbsent(table, k -> new ArrayList<>()).stream();
	}

	private JsonObject one(String table, String key, String value) {
		return rows(table).filter(r -> s(r, key).equals(value)).findFirst().orElse(null);
	}

	/** Adds a row with the next id and the given key/value pairs. */
	private JsonObject add(String table, Object... kv) {
		JsonObject r = new JsonObject();
		r.addProperty("id", rows(table).mapToInt(x -> x.has("id") ? x.get("id").getAsInt() : 0).max().orElse(0) + 1);
		for (int i = 0; i < kv.length; i += 2) {
			String k = (String) kv[i];
			Object v = kv[i + 1];
			// ids are stored as numbers, like the seeded rows
			if (v instanceof String id && id.matches("\\d{1,9}") && (k.toLowerCase().endsWith("id") || k.equals("toUser")))
				v = Integer.valueOf(id);
			r.add(k, GSON.toJsonTree(v));
		}
		db.get(table).add(r);
		return r;
	}

	private static String s(JsonObject o, String k) {
		return o == null || !o.has(k) || o.get(k).isJsonNull() ? "" : o.get(k).getAsString();
	}

	private static BigDecimal num(JsonObject o, String k) {
		return o.get(k).getAsBigDecimal();
	}

	private static void setIfGiven(JsonObject o, String k, String v) {
		if (v != null && !v.isEmpty())
			o.addProperty(k, v);
	}

	private static JsonObject pick(JsonObject o, String... keys) {
		JsonObject r = new JsonObject();
		for (String k : keys)
			r.add(k, o.get(k));
		return r;
	}

	private static JsonArray array(Stream<JsonObject> s) {
		JsonArray a = new JsonArray();
		s.forEach(a::add);
		return a;
	}

	private static JsonArray page(Stream<JsonObject> s, Map<String, String> p) {
		int page = Math.max(1, toInt(p.get("page"), 1)), size = Math.max(1, toInt(p.get("pagesize"), 20));
		return array(s.skip((long) (page - 1) * size).limit(size));
	}

	private static int toInt(String v, int def) {
		return v != null && v.matches("\\d+") ? Integer.parseInt(v) : def;
	}

	private static Comparator<JsonObject> newest(String key) {
		return Comparator.comparingLong((JsonObject o) -> o.get(key).getAsLong()).reversed();
	}

	private static long now() {
		return System.currentTimeMillis();
	}

	private static long millis(String date) {
		try {
			return new SimpleDateFormat(date.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd").parse(date).getTime();
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static JsonObject ok(JsonElement value) {
		JsonObject o = new JsonObject();
		o.addProperty("ok", true);
		o.add("objValue", value);
		return o;
	}

	/** List callers read errorReason, add/update callers read objValue: both carry the reason. */
	private static JsonObject fail(String reason) {
		JsonObject o = new JsonObject();
		o.addProperty("ok", false);
		o.addProperty("objValue", reason);
		o.addProperty("errorReason", reason);
		return o;
	}

	// ---------------------------------------------------------------- files, upload, admin, sign-in

	private void sendFile(HttpExchange ex, String name) throws IOException {
		Path f = null;
		for (String n : new String[] { name, name.replace("_m.", ".") })
			for (Path dir : new Path[] { uploads, files })
				if (f == null && !n.isEmpty() && !n.contains("..") && Files.isRegularFile(dir.resolve(n)))
					f = dir.resolve(n);
		if (f == null) {
			send(ex, 404, "text/plain", ("not found: " + name).getBytes(StandardCharsets.UTF_8));
			return;
		}
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		send(ex, 200, switch (ext) {
		case "png" -> "image/png";
		case "jpg", "jpeg" -> "image/jpeg";
		case "pdf" -> "application/pdf";
		case "mp4" -> "video/mp4";
		default -> "application/octet-stream";
		}, Files.readAllBytes(f));
	}

	/** multipart/form-data: stores the part named "file" under a new name that keeps the extension. */
	private void upload(HttpExchange ex) throws IOException {
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		JsonArray message = new JsonArray();
		if ("POST".equals(ex.getRequestMethod()) && ex.getRequestURI().getPath().equals("/file/upload") && type.contains("boundary=")) {
			String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			for (String part : body.split(Pattern.quote(boundary))) {
				int head = part.indexOf("\r\n\r\n");
				if (head < 0 || !Pattern.compile("\\bname=\"file\"").matcher(part.substring(0, head)).find())
					continue;
				Matcher fn = Pattern.compile("filename=\"[^\"]*?(\\.[A-Za-z0-9]+)?\"").matcher(part.substring(0, head));
				String uname = UUID.randomUUID().toString().replace("-", "") + (fn.find() && fn.group(1) != null ? fn.group(1).toLowerCase() : "");
				Files.write(uploads.resolve(uname), part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
				JsonObject m = new JsonObject();
				m.addProperty("uname", uname);
				message.add(m);
			}
		}
		JsonObject response = new JsonObject(), o = new JsonObject();
		response.addProperty("state", message.size() > 0 ? 200 : 400);
		response.add("message", message);
		o.add("response", response);
		send(ex, 200, "application/json;charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void admin(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.startsWith("/gdimage/"))
			sendFile(ex, path.substring(1));
		else if (path.startsWith("/ff-admin/"))
			html(ex, 200, "ff-admin", "后台管理（替身页面）。");
		else
			html(ex, 404, "404", "没有这个页面：" + path);
	}

	/** Telecom sign-in stand-in: authorize hands out single-use codes, the login page checks tokens. */
	private void open189(HttpExchange ex) throws IOException {
		Map<String, String> p = params(ex);
		switch (ex.getRequestURI().getPath()) {
		case "/api/oauth2/authorize.do" -> {
			String back = p.getOrDefault("redirectUri", "");
			if (back.isEmpty()) {
				html(ex, 400, "授权失败", "缺少 redirectUri");
				return;
			}
			// Hands out a code at once, with no sign-in or approval page, unlike an OAuth 2.0
			// authorization endpoint, which has the user sign in and approve before it redirects
			// back with a code. Any non-empty redirectUri is accepted, and every other parameter
			// except state is ignored.
			String code = UUID.randomUUID().toString().replace("-", "");
			codes.add(code);
			ex.getResponseHeaders().set("Location", back + (back.contains("?") ? "&" : "?") + "code=" + code + "&state="
					+ URLEncoder.encode(p.getOrDefault("state", ""), StandardCharsets.UTF_8));
			send(ex, 302, "text/plain", new byte[0]);
		}
		case "/api/oauth2/account/unifyWapLessLogin.do" -> {
			String token = p.getOrDefault("accessToken", "");
			JsonObject a = token.isEmpty() ? null : one("accounts", "accesstoken", token);
			if (a == null)
				html(ex, 200, "登录失败", "令牌无效，请重新授权登录。");
			else
				html(ex, 200, "已登录", "已登录：" + s(a, "cellPhone") + "（" + s(one("users", "id", s(a, "uId")), "nickname")
						+ "）<br><a href=\"" + p.getOrDefault("returnURL", "") + "\">进入商城</a>");
		}
		case "/wap/partner/stylehead/mcm.do" -> html(ex, 200, "商城", "天翼商城（替身页面）：话费充值、流量包。");
		default -> html(ex, 404, "404", "没有这个页面");
		}
	}

	// ---------------------------------------------------------------- http helpers

	/** Query parameters plus an urlencoded POST body; the text "null" counts as empty. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery(), type = ex.getRequestHeaders().getFirst("Content-Type");
		String all = (query == null ? "" : query) + "&"
				+ (type != null && type.startsWith("application/x-www-form-urlencoded") ? new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : "");
		Map<String, String> p = new HashMap<>();
		for (String kv : all.split("&")) {
			int eq = kv.indexOf('=');
			if (kv.isEmpty())
				continue;
			String v = eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8);
			p.put(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), StandardCharsets.UTF_8), "null".equals(v) ? "" : v);
		}
		return p;
	}

	private static void html(HttpExchange ex, int code, String title, String body) throws IOException {
		send(ex, code, "text/html;charset=UTF-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
				+ "</title></head><body><h3>" + title + "</h3><p>" + body + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}
}

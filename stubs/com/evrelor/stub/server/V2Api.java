/*
 * Stand-in for the Evrelor backend server: its v2 mobile API (public /ws/v2/mobile, secure
 * /ws/v2/secure/mobile, where the caller is told by the account uid and token headers) and the
 * avatar blobs. Every answer is computed from the State; JSON by Gson, dates as epoch ms.
 */
package com.evrelor.stub.server;

import com.evrelor.stub.server.EvrelorServer.Fail;
import com.evrelor.stub.server.State.Account;
import com.evrelor.stub.server.State.Alert;
import com.evrelor.stub.server.State.Chat;
import com.evrelor.stub.server.State.Device;
import com.evrelor.stub.server.State.Feedback;
import com.evrelor.stub.server.State.Message;
import com.evrelor.stub.server.State.Task;
import com.evrelor.stub.server.State.User;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

class V2Api {

	static final String PUBLIC = "/ws/v2/mobile", SECURE = "/ws/v2/secure/mobile";
	static final String H_ACCOUNT_UID = "X-Hdz-AppEngine-AccountUid", H_TOKEN = "X-Hdz-AppEngine-Token",
			H_DEVICE = "X-Hdz-AppEngine-DeviceInfoId-Key";
	private static final Gson GSON = new Gson();

	static void register(EvrelorServer server) {
		State state = server.getState();
		server.context(PUBLIC, ex -> new V2Api(state, ex).answer(PUBLIC));
		server.context(SECURE, ex -> new V2Api(state, ex).answer(SECURE));
		server.context("/blob/image", ex -> new V2Api(state, ex).image());
		server.context("/blob/addImage", ex -> new V2Api(state, ex).addImage());
	}

	private final State mState;
	private final HttpExchange mEx;
	private final Map<String, List<String>> mQuery;
	private Account mAccount;
	private User mMe;

	private V2Api(State state, HttpExchange ex) {
		mState = state;
		mEx = ex;
		mQuery = EvrelorServer.query(ex);
	}

	private void answer(String root) throws IOException {
		String call = mEx.getRequestMethod() + " " + mEx.getRequestURI().getPath().substring(root.length());
		Object result = root.equals(PUBLIC) ? open(call) : secure(call);
		if (result instanceof StringBuilder) {
			// the map search answers in the app's own text format
			EvrelorServer.send(mEx, 200, "text/plain", result.toString());
		} else {
			EvrelorServer.send(mEx, 200, "application/json", GSON.toJson(result));
		}
	}

	private Object open(String call) throws IOException {
		switch (call) {
			case "GET /version/check/android":
				return need(i("version")) >= mState.minVersionCode;
			case "GET /user/security/reinitEvrelorPwd":
				return reinitPassword(need(s("userMail")));
			case "POST /user/connect/isAvailable":
				return isAvailable(GSON.fromJson(EvrelorServer.body(mEx), String.class));
			case "POST /user/connect/hasAccount": {
				Account a = mState.accounts.get(GSON.fromJson(EvrelorServer.body(mEx), String.class));
				return a != null && a.userId != null;
			}
			case "GET /user/profile/read":
				return profile(user(l("userId")), false);
			case "GET /task/data/read":
				return taskData(task(l("taskId")));
			case "GET /moderation/flag/task":
				return task(l("taskId")).flaged = true;
			case "GET /moderation/flag/user":
				return user(l("userId")).flaged = true;
			case "GET /device/app/launch":
				return deviceLaunch();
			case "GET /task/home/list":
				return homeList(i("type"), s("country"), d("locLatitude"), d("locLongitude"));
			case "GET /map/task/search":
				return mapSearch(need(d("latS")), need(d("latN")), need(d("lonW")), need(d("lonE")));
			default:
				throw new Fail(404, call);
		}
	}

	private Object secure(String call) throws IOException {
		if (call.equals("GET /user/connect/getToken")) {
			return getToken();
		}
		// the password check and the token also take the first token or an expired issued one
		auth(call.equals("POST /user/security/checkEvrelorPwd"));
		switch (call) {
			case "POST /user/security/checkEvrelorPwd":
				return mAccount != null && mAccount.securityKey != null && mAccount.securityKey.equals(bodyString());
			case "POST /user/security/recordEvrelorPwd":
				if (mAccount.securityKey != null) {
					return false;
				}
				// fall through: a new account records its first key
			case "POST /user/security/changeEvrelorPwd":
				mAccount.securityKey = need(bodyString());
				return true;
			case "GET /user/logout":
				return mAccount.tokens.remove(mEx.getRequestHeaders().getFirst(H_TOKEN)) != null;
			case "POST /user/data/create":
				return createUser(GSON.fromJson(EvrelorServer.body(mEx), User.class));
			default:
		}
		User me = me();
		switch (call) {
			case "POST /user/profile/read":
				return profile(me, true);
			case "POST /user/data/read":
				return me;
			case "GET /user/data/update":
				me.firstName = s("firstName", me.firstName);
				me.lastName = s("lastName", me.lastName);
				me.aboutMe = s("aboutMe", me.aboutMe);
				return true;
			case "GET /blocked/user/list":
				return me.blocked;
			case "GET /alert/inbox/list": {
				Long since = l("flushTimeInMs");
				List<Alert> list = new ArrayList<>();
				for (Alert a : mState.alerts) {
					if (a.userId.equals(me.id) && (since == null || a.creationDate > since)) {
						list.add(0, a);
					}
				}
				return list;
			}
			case "GET /alert/inbox/unreadCount":
				return mState.alerts.stream().filter(a -> a.userId.equals(me.id) && !a.markAsRead).count();
			case "GET /alert/message/flush":
				return mState.alerts.removeIf(a -> a.userId.equals(me.id)) || true;
			case "GET /alert/message/markAsRead": {
				Long id = need(l("messageId"));
				for (Alert a : mState.alerts) {
					if (a.id.equals(id) && a.userId.equals(me.id)) {
						return a.markAsRead = true;
					}
				}
				return false;
			}
			case "GET /user/helper/config/record": {
				State.HelperConfig h = me.helper;
				h.active = b("active", h.active);
				me.helperActive = h.active;
				me.aboutMe = s("aboutMe", me.aboutMe);
				h.alertNotifEnabled = b("alertNotifEnabled", h.alertNotifEnabled);
				h.alertDistanceKm = i("distanceKm") != null ? i("distanceKm") : h.alertDistanceKm;
				if (mQuery.containsKey("categoryIds")) {
					h.categoryIds = new ArrayList<>();
					for (String id : mQuery.get("categoryIds")) {
						h.categoryIds.add(Integer.valueOf(id));
					}
				}
				return true;
			}
			case "GET /user/helper/localization/update":
				me.helper.locCountryCode = s("countryCode", me.helper.locCountryCode);
				me.helper.locLatitude = need(d("locLatitude"));
				me.helper.locLongitude = need(d("locLongitude"));
				return true;
			case "GET /task/owner/list": {
				List<Task> list = new ArrayList<>();
				for (Task t : mState.tasks.values()) {
					if (me.id.equals(t.ownerUserId)) {
						list.add(0, t);
					}
				}
				return list;
			}
			case "GET /task/helper/list": {
				List<Chat> mine = new ArrayList<>();
				for (Chat c : mState.chats.values()) {
					if (me.id.equals(c.contacterUserId)) {
						mine.add(c);
					}
				}
				mine.sort(Comparator.comparing((Chat c) -> c.lastUpdateDate).reversed());
				List<Task> list = new ArrayList<>();
				for (Chat c : mine) {
					list.add(mState.tasks.get(c.taskId));
				}
				return list;
			}
			case "GET /task/data/read":
				return taskData(task(l("taskId")));
			case "POST /task/data/create":
				return createTask(GSON.fromJson(EvrelorServer.body(mEx), Task.class));
			case "GET /task/active/update": {
				Task t = task(l("taskId"));
				if (!me.id.equals(t.ownerUserId)) {
					throw new Fail(403, "not the owner");
				}
				t.publicVisible = need(b("active", null));
				if (t.publicVisible && l("expireDateMs") != null) {
					t.limitExecDate = l("expireDateMs");
				}
				return true;
			}
			case "GET /task/feedback/enabled":
				return mState.feedbackTarget(task(l("taskId")), me) != null;
			case "GET /user/feedback/post":
				return postFeedback(task(l("taskId")), l("feedbackId"), s("comment"), need(i("note")));
			case "GET /task/chat/data": {
				Chat c = chat(false);
				Task t = mState.tasks.get(c.taskId);
				return obj("task", t, "chat", c, "messages", c.messages, "helper", helper(mState.users.get(c.contacterUserId)),
						"isFeedbackOnHelperIsDone", mState.feedbackDone(t.id, t.ownerUserId, c.contacterUserId));
			}
			case "GET /task/chat/markAsRead": {
				Chat c = chat(false);
				if (me.id.equals(c.ownerUserId)) {
					c.ownerMarkAsRead = true;
				} else {
					c.contacterMarkAsRead = true;
				}
				return true;
			}
			case "GET /task/chat/addMessage": {
				Chat c = l("chatId") != null ? chat(false) : openChat(task(l("taskId")), l("helperId"));
				post(c, "TextMessage", need(s("message")), null);
				return c.id;
			}
			case "GET /task/chat/makePurpose": {
				Chat c = l("chatId") == null || l("chatId") == -1 ? openChat(task(l("taskId")), null) : chat(false);
				if (me.id.equals(c.ownerUserId) || c.currentPurposeAccepted) {
					throw new Fail(409, "only the helper makes an offer, before one is accepted");
				}
				Message offer = post(c, "MakePurpose", null, f("purposePrice"));
				for (Message m : c.messages) {
					m.isLastPurpose = m == offer;
				}
				c.currentPurposePrice = offer.purposePrice;
				return c.id;
			}
			case "GET /task/chat/askForPurpose":
				return event(chat(true), "AskForPurpose", null);
			case "GET /task/chat/acceptPurpose": {
				Chat c = chat(true);
				Task t = mState.tasks.get(c.taskId);
				if (t.selectedUserId != null && !t.selectedUserId.equals(c.contacterUserId)) {
					throw new Fail(409, "another helper is selected");
				}
				event(c, "AcceptPurpose", c.currentPurposePrice);
				c.currentPurposeAccepted = true;
				t.selectedUserId = c.contacterUserId;
				t.selectedShortName = c.contacterUserShortName;
				t.priceValidate = c.currentPurposePrice != null ? c.currentPurposePrice : 0f;
				return c.id;
			}
			case "GET /task/chat/cancelPurpose": {
				Chat c = chat(false);
				Task t = mState.tasks.get(c.taskId);
				event(c, "CancelCurrentPurpose", null);
				c.currentPurposeAccepted = false;
				if (c.contacterUserId.equals(t.selectedUserId)) {
					t.selectedUserId = null;
					t.selectedShortName = null;
					t.priceValidate = 0f;
				}
				return c.id;
			}
			case "GET /task/chat/askForFeedbackAboutHelper": {
				Chat c = chat(false);
				if (me.id.equals(c.ownerUserId)) {
					throw new Fail(403, "the helper asks for feedback");
				}
				return event(c, "AskForFeedbackAboutHelper", null);
			}
			case "GET /task/chat/block/user": {
				Chat c = chat(false);
				return me.blocked.add(me.id.equals(c.ownerUserId) ? c.contacterUserId : c.ownerUserId) || true;
			}
			default:
				throw new Fail(404, call);
		}
	}

	// ---- identity

	/** A new token for a first token (a new uid is a sign-up) or an issued one; succeed=false otherwise. */
	private Object getToken() {
		String uid = mEx.getRequestHeaders().getFirst(H_ACCOUNT_UID);
		try {
			auth(true);
		} catch (Fail f) {
			return obj("succeed", false);
		}
		Account a = mAccount != null ? mAccount : mState.account(uid);
		if (a.userId != null && !mState.users.get(a.userId).actived) {
			return obj("succeed", false);
		}
		String token = mState.issueToken(a);
		return obj("succeed", true, "token", token, "expireDate", a.tokens.get(token), "userId", a.userId);
	}

	/** Checks the headers. Loose: the first token, or an issued token even expired, is enough. */
	private void auth(boolean loose) {
		String uid = mEx.getRequestHeaders().getFirst(H_ACCOUNT_UID), token = mEx.getRequestHeaders().getFirst(H_TOKEN);
		long now = System.currentTimeMillis();
		mAccount = mState.accounts.get(uid);
		Long expiry = mAccount == null ? null : mAccount.tokens.get(token);
		boolean first = loose && uid != null && State.isFirstToken(uid, token, now);
		if (!first && (expiry == null || !loose && expiry < now)) {
			throw new Fail(401, "unknown account or token");
		}
		mMe = mAccount == null || mAccount.userId == null ? null : mState.users.get(mAccount.userId);
		String deviceId = mEx.getRequestHeaders().getFirst(H_DEVICE);
		if (deviceId != null) {
			Device device = mState.devices.get(Long.valueOf(deviceId));
			if (device == null) {
				throw new Fail(401, "unknown device");
			}
			device.userId = mMe != null ? mMe.id : device.userId;
		}
		if (mMe != null) {
			mMe.helper.lastConnectTimeMs = now;
		}
	}

	private User me() {
		if (mMe == null) {
			throw new Fail(403, "account has no user");
		}
		return mMe;
	}

	private User createUser(User user) {
		if (mAccount.userId != null) {
			throw new Fail(409, "account has a user");
		}
		user.id = null;
		return mState.addUser(mAccount.accountUid, null, user);
	}

	private String isAvailable(String mail) {
		for (User u : mState.users.values()) {
			if (mail != null && (mail.equalsIgnoreCase(u.mail) || u.accountUid.toLowerCase().endsWith("." + mail.toLowerCase()))) {
				return "ALREADY_" + u.accountUid.substring(0, u.accountUid.indexOf('.')).toUpperCase();
			}
		}
		return "AVAILABLE";
	}

	/** Gives an Evrelor account a new password, "mailed" on the server's output. */
	private String reinitPassword(String login) {
		Account a = mState.accounts.get("evrelor." + login);
		if (a != null && a.userId != null) {
			String password = UUID.randomUUID().toString().substring(0, 8);
			a.securityKey = State.securityKey(login, password);
			System.out.println("Password of evrelor." + login + " reinitialised: " + password);
			return "PWD_REINIT_OK";
		}
		String other = isAvailable(login);
		return other.equals("AVAILABLE") || other.equals("ALREADY_EVRELOR") ? "ERROR_NOT_FOUND" : other.replace("ALREADY_", "ERROR_");
	}

	private Long deviceLaunch() {
		Device device = l("deviceId") == null ? null : mState.devices.get(l("deviceId"));
		if (device == null) {
			device = new Device();
			device.id = mState.nextId();
			mState.devices.put(device.id, device);
		}
		device.googleGcmKey = s("googleGcmKey", device.googleGcmKey);
		device.countryCode = s("countryCode", device.countryCode);
		device.locLatitude = d("locLatitude") != null ? d("locLatitude") : device.locLatitude;
		device.locLongitude = d("locLongitude") != null ? d("locLongitude") : device.locLongitude;
		device.lastLaunchMs = System.currentTimeMillis();
		return device.id;
	}

	// ---- views

	/** The user as others see it (no mail). */
	private JsonObject pub(User user) {
		JsonObject json = GSON.toJsonTree(user).getAsJsonObject();
		json.remove("mail");
		return json;
	}

	private Object profile(User user, boolean own) {
		mState.count(user);
		List<Feedback> about = new ArrayList<>();
		for (Feedback f : mState.feedbacks) {
			if (f.targetUserId.equals(user.id)) {
				about.add(0, f);
			}
		}
		return obj("user", own ? user : pub(user), "helperConfig", user.helper, "feedbacks", about);
	}

	private Map<String, Object> helper(User u) {
		mState.count(u);
		return obj("userId", u.id, "userShortName", u.shortName(), "userDescription", u.aboutMe, "lastConnectTimeMs", u.helper.lastConnectTimeMs,
				"feedbackCount", u.feedbackCount, "feedbackAvgNote", u.feedbackAvgNote, "taskDoneCount", u.helper.taskDoneCount,
				"taskContactCount", u.helper.taskContactCount, "countryCode", u.helper.locCountryCode, "categoryIds", u.helper.categoryIds);
	}

	private List<Object> helpers(List<User> users) {
		List<Object> list = new ArrayList<>();
		for (User u : users) {
			list.add(helper(u));
		}
		return list;
	}

	/** The task for anyone; signed in, also the caller's part: chats, matching helpers, feedback. */
	private Object taskData(Task t) {
		Map<String, Object> result = obj("task", t, "ownerUser", pub(mState.users.get(t.ownerUserId)));
		if (mMe != null) {
			boolean owner = mMe.id.equals(t.ownerUserId);
			List<Chat> chats = new ArrayList<>();
			for (Chat c : mState.chats.values()) {
				if (c.taskId.equals(t.id) && (owner || mMe.id.equals(c.contacterUserId))) {
					chats.add(c);
				}
			}
			result.putAll(obj("owner", owner, "contacter", !owner && !chats.isEmpty(), "chats", chats,
					"helpers", owner ? helpers(mState.match(t)) : new ArrayList<>(),
					"feedbackButtonVisible", owner && mState.feedbackTarget(t, mMe) != null));
		}
		return result;
	}

	private List<Task> homeList(Integer type, String country, Double lat, Double lon) {
		long now = System.currentTimeMillis();
		List<Task> list = new ArrayList<>();
		for (Task t : mState.tasks.values()) {
			if ((type == null || type.equals(t.type)) && t.actived && t.publicVisible && !t.flaged && t.limitExecDate != null && t.limitExecDate > now
					&& (country == null || country.isEmpty() || country.equalsIgnoreCase(t.locCountry))) {
				list.add(t);
			}
		}
		list.sort(lat != null && lon != null ? Comparator.comparingDouble(t -> State.km(lat, lon, t.locLatitude, t.locLongitude))
				: Comparator.comparing((Task t) -> t.creationDate).reversed());
		return list.size() > 50 ? new ArrayList<>(list.subList(0, 50)) : list;
	}

	/** [id|lat|lon|title|description|type|categoryId|price|currencyCode|ownerUserId|ownerShortName]... */
	private StringBuilder mapSearch(double latS, double latN, double lonW, double lonE) {
		StringBuilder text = new StringBuilder();
		long now = System.currentTimeMillis();
		for (Task t : mState.tasks.values()) {
			if (t.actived && t.publicVisible && !t.flaged && t.limitExecDate != null && t.limitExecDate > now && t.locLatitude != null
					&& t.locLatitude >= latS && t.locLatitude <= latN
					&& (lonW <= lonE ? t.locLongitude >= lonW && t.locLongitude <= lonE : t.locLongitude >= lonW || t.locLongitude <= lonE)) {
				text.append('[').append(t.id).append('|').append(t.locLatitude).append('|').append(t.locLongitude).append('|').append(field(t.title))
						.append('|').append(field(t.description)).append('|').append(t.type).append('|').append(t.categoryId).append('|')
						.append(t.priceRangeMax).append('|').append(t.currencyCode).append('|').append(t.ownerUserId).append('|')
						.append(field(t.ownerShortName)).append(']');
			}
		}
		return text;
	}

	private static String field(String text) {
		String clean = text == null ? "" : text.replaceAll("[|\\[\\]\r\n]", " ").trim();
		return clean.isEmpty() ? " " : clean;
	}

	// ---- tasks, chats, feedback

	private Object createTask(Task task) {
		if (task.title == null || task.title.isBlank() || task.categoryId == null || task.locLatitude == null || task.locLongitude == null
				|| task.limitExecDate == null) {
			return obj("succeed", false);
		}
		task.selectedUserId = null;
		task.selectedShortName = null;
		task.actived = task.publicVisible = true;
		task.flaged = false;
		task.premium = task.premium != null && task.premium;
		mState.addTask(task, mMe);
		return obj("succeed", true, "task", task, "helpers", helpers(mState.match(task)));
	}

	/** The caller's chat of the param chatId; ownerOnly: only the task's owner may act. */
	private Chat chat(boolean ownerOnly) {
		Chat c = mState.chats.get(need(l("chatId")));
		if (c == null) {
			throw new Fail(404, "no chat");
		}
		if (!mMe.id.equals(c.ownerUserId) && (ownerOnly || !mMe.id.equals(c.contacterUserId))) {
			throw new Fail(403, "not in this chat");
		}
		return c;
	}

	/** Adds an event to the chat, unless one party blocked the other. */
	private Message post(Chat c, String type, String text, Float price) {
		if (mState.blocks(c.ownerUserId, c.contacterUserId)) {
			throw new Fail(403, "blocked");
		}
		return mState.post(c, mMe, type, text, price);
	}

	/** A new chat on an open task: by a helper with the owner, or by the owner with a matched helper. */
	private Chat openChat(Task t, Long helperId) {
		boolean owner = mMe.id.equals(t.ownerUserId);
		if (owner != (helperId != null) || !t.actived || !t.publicVisible || t.flaged) {
			throw new Fail(403, "cannot open a chat");
		}
		User contacter = owner ? user(helperId) : mMe;
		if (mState.blocks(contacter.id, t.ownerUserId)) {
			throw new Fail(403, "blocked");
		}
		return mState.openChat(t, contacter, mMe.id);
	}

	private Long event(Chat c, String type, Float price) {
		post(c, type, null, price);
		return c.id;
	}

	/** Feedback about the other party of the task, or an answer to a feedback the caller got; null when refused. */
	private Feedback postFeedback(Task t, Long answeredId, String comment, int note) {
		Long target = mState.feedbackTarget(t, mMe);
		Feedback answered = null;
		if (answeredId != null) {
			answered = mState.feedbacks.stream().filter(f -> f.id.equals(answeredId)).findFirst().orElse(null);
			target = answered != null && answered.answerEnabled && mMe.id.equals(answered.targetUserId) && t.id.equals(answered.taskId)
					? answered.authorUserId : null;
		}
		if (target == null || note < 0 || note > 5) {
			return null;
		}
		if (answered != null) {
			answered.answerEnabled = false;
		}
		return mState.feedback(t, mMe, target, comment, note, answeredId == null);
	}

	// ---- blobs

	private void image() throws IOException {
		String key = need(s("key"));
		byte[] png = key.startsWith("user") ? mState.avatars.get(Long.valueOf(key.substring(4))) : null;
		if (png == null) {
			throw new Fail(404, "no image " + key);
		}
		if ("small".equals(s("size"))) {
			png = png(ImageIO.read(new ByteArrayInputStream(png)), 100);
		}
		EvrelorServer.send(mEx, 200, "image/png", png);
	}

	/** Multipart: file part user<id>, text parts id, accountUid, token (a valid token of the user's account). */
	private void addImage() throws IOException {
		Map<String, byte[]> parts = multipart();
		Long id = Long.valueOf(text(parts.get("id")));
		mAccount = mState.accounts.get(text(parts.get("accountUid")));
		Long expiry = mAccount == null ? null : mAccount.tokens.get(text(parts.get("token")));
		if (expiry == null && (mAccount = mState.accounts.get("evrelor." + text(parts.get("accountUid")))) != null
				&& V1Api.key(text(parts.get("accountUid")), text(parts.get("token"))).equals(mAccount.securityKey)) {
			expiry = Long.MAX_VALUE; // the older generation signs with its login and security key
		}
		if (expiry == null || expiry < System.currentTimeMillis() || !id.equals(mAccount.userId)) {
			throw new Fail(401, "unknown account or token");
		}
		BufferedImage picture = parts.get("user" + id) == null ? null : ImageIO.read(new ByteArrayInputStream(parts.get("user" + id)));
		if (picture == null) {
			throw new Fail(400, "no picture");
		}
		mState.avatars.put(id, png(picture, 0));
		EvrelorServer.send(mEx, 200, "text/plain", "user" + id);
	}

	/** The picture as PNG, scaled down to fit maxSize when it is not 0. */
	private static byte[] png(BufferedImage picture, int maxSize) throws IOException {
		double scale = maxSize == 0 ? 1 : Math.min(1, (double) maxSize / Math.max(picture.getWidth(), picture.getHeight()));
		BufferedImage out = new BufferedImage((int) Math.max(1, picture.getWidth() * scale), (int) Math.max(1, picture.getHeight() * scale),
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = out.createGraphics();
		g.drawImage(picture, 0, 0, out.getWidth(), out.getHeight(), null);
		g.dispose();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(out, "png", bytes);
		return bytes.toByteArray();
	}

	private Map<String, byte[]> multipart() throws IOException {
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(mEx.getRequestHeaders().getFirst("Content-Type")));
		if (!boundary.find()) {
			throw new Fail(400, "not multipart");
		}
		Map<String, byte[]> parts = new HashMap<>();
		String body = new String(mEx.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		for (String part : body.split(Pattern.quote("--" + boundary.group(1)))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (head > 0 && name.find() && name.start() < head) {
				String content = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
				parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
			}
		}
		return parts;
	}

	private static String text(byte[] bytes) {
		return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
	}

	// ---- params

	private Task task(Long id) {
		Task t = mState.tasks.get(need(id));
		if (t == null) {
			throw new Fail(404, "no task " + id);
		}
		return t;
	}

	private User user(Long id) {
		User u = mState.users.get(need(id));
		if (u == null) {
			throw new Fail(404, "no user " + id);
		}
		return u;
	}

	private static <T> T need(T value) {
		if (value == null) {
			throw new Fail(400, "missing parameter");
		}
		return value;
	}

	private String bodyString() throws IOException {
		return GSON.fromJson(EvrelorServer.body(mEx), String.class);
	}

	private String s(String name) {
		List<String> values = mQuery.get(name);
		return values == null ? null : values.get(0);
	}

	private String s(String name, String otherwise) {
		return s(name) != null ? s(name) : otherwise;
	}

	private Long l(String name) {
		return s(name) == null ? null : Long.valueOf(s(name));
	}

	private Integer i(String name) {
		return s(name) == null ? null : Integer.valueOf(s(name));
	}

	private Double d(String name) {
		return s(name) == null ? null : Double.valueOf(s(name));
	}

	private Float f(String name) {
		return s(name) == null ? null : Float.valueOf(s(name));
	}

	private Boolean b(String name, Boolean otherwise) {
		return s(name) == null ? otherwise : Boolean.valueOf(s(name));
	}

	private static Map<String, Object> obj(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int k = 0; k < keysAndValues.length; k += 2) {
			map.put((String) keysAndValues[k], keysAndValues[k + 1]);
		}
		return map;
	}
}

/*
 * Stand-in for the Evrelor backend server: its v1 API, one resource per Restlet interface of the
 * app's older screens (com.evrelor.client.reslet.controller), at /ws/v1/<interface name without
 * its "I">, with the verb of the interface's annotation; the body and the answer are Jackson 1
 * JSON, dates as epoch ms. It works on the same State as the v2 API: users, accounts, tasks,
 * proposals (v2 chats), feedback; the v1-only task data, chats, notifications and phone codes are
 * kept here beside it.
 */
package com.evrelor.stub.server;

import com.evrelor.stub.server.EvrelorServer.Fail;
import com.evrelor.stub.server.State.Account;
import com.evrelor.stub.server.State.Chat;
import com.evrelor.stub.server.State.Feedback;
import com.evrelor.stub.server.State.Task;
import com.evrelor.stub.server.State.User;
import com.sun.net.httpserver.HttpExchange;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class V1Api {

	static final String ROOT = "/ws/v1/";
	/** Category codes of ids 1 to 8, which are also the task types. */
	static final List<String> CATEGORIES = Arrays.asList("OTHERGUY", "DELIVERY", "SHOPPING", "HOUSEGARDEN", "SKILLS",
			"SHORTRENT", "FOODKITCHEN", "MISCELL");
	static final double AROUND_KM = 50;
	private static final ObjectMapper JSON = new ObjectMapper();

	/** What a v1 task holds beyond the shared task. */
	static class TaskV1 {
		Integer minutes;
		boolean asap, done;
		Long execDate, updateDate;
		String address;
		StringBuilder log = new StringBuilder();
		Set<Long> hiddenFor = new HashSet<>();
		List<Long> chatUsers = new ArrayList<>();
		StringBuilder chat = new StringBuilder();
	}

	/** What a v1 proposal holds beyond its chat. */
	static class PropV1 {
		String comment, cancelComment;
		boolean cancel;
		Long creationDate, updateDate;
	}

	private final State mState;
	private final Map<Long, TaskV1> mTasks = new HashMap<>();
	private final Map<Long, PropV1> mProps = new HashMap<>();
	private final List<Map<String, Object>> mNotifications = new ArrayList<>();
	private final Map<String, Long> mPhoneCodes = new HashMap<>();
	private final Random mRandom = new Random();

	private V1Api(State state) {
		mState = state;
	}

	/** Serves the v1 API on the server, once. */
	public static void register(EvrelorServer server) {
		V1Api api = new V1Api(server.getState());
		server.context(ROOT, api::answer);
	}

	private void answer(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring(ROOT.length());
		Map<String, List<String>> query = EvrelorServer.query(ex);
		if (name.equals("NotificationCheck")) {
			Long userId = Long.valueOf(query.get("userId").get(0));
			EvrelorServer.send(ex, 200, "text/plain", mNotifications.stream().anyMatch(n -> userId.equals(n.get("userId"))) + "\n");
			return;
		}
		String body = EvrelorServer.body(ex);
		Object in = body.isEmpty() ? null : JSON.readValue(body, Object.class);
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		String[] basic = auth == null || !auth.startsWith("Basic ") ? null
				: new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2);
		Object out = call(ex.getRequestMethod() + " " + name, in, query, basic);
		EvrelorServer.send(ex, 200, "application/json", out == null ? "" : JSON.writeValueAsString(out));
	}

	/** basic: the login and secret of the HTTP Basic credentials, when the call has them. */
	@SuppressWarnings("unchecked")
	private Object call(String call, Object in, Map<String, List<String>> query, String[] basic) {
		Map<String, Object> m = in instanceof Map ? (Map<String, Object>) in : new HashMap<>();
		switch (call) {
			case "PUT SecurityLogin": {
				Account a = mState.accounts.get("evrelor." + m.get("login"));
				return a != null && a.userId != null && key((String) m.get("login"), (String) m.get("securityKey")).equals(a.securityKey)
						? a.userId : null;
			}
			case "PUT SecurityCheck":
				return !mState.accounts.containsKey("evrelor." + in) && mState.users.values().stream().noneMatch(u -> ((String) in).equalsIgnoreCase(u.mail));
			case "PUT SecurityAddUser": {
				String login = (String) m.get("login");
				if (mState.accounts.containsKey("evrelor." + login)) {
					throw new Fail(409, "login taken");
				}
				User u = mState.addUser("evrelor." + login, key(login, (String) m.get("securityKey")), null, null, login, null);
				return map("id", u.id, "login", login, "securityKey", m.get("securityKey"));
			}
			case "PUT SecurityChangePassword": {
				if (basic == null) {
					return false;
				}
				String login = basic[0];
				Account a = mState.accounts.get("evrelor." + login);
				if (a == null || !key(login, basic[1]).equals(a.securityKey)) {
					return false;
				}
				a.securityKey = key(login, (String) in);
				return true;
			}
			case "PUT SecurityReinitPassword": {
				Account a = mState.accounts.get("evrelor." + in);
				if (a == null || a.userId == null) {
					return false;
				}
				String password = Long.toString(mRandom.nextLong() & 0xffffffffL, 36);
				a.securityKey = State.securityKey((String) in, password);
				System.out.println("Password of evrelor." + in + " reinitialised: " + password);
				return true;
			}
			case "PUT EvrelorUser":
				return user(user(id(in)));
			case "PUT EvrelorUserCreate":
			case "PUT EvrelorUserUpdate": {
				User u = user(id(m.get("id")));
				for (String f : Arrays.asList("firstName", "lastName", "country", "zipCode", "aboutMe", "phoneNumber", "currencyCode", "mailCheck", "phoneCheck")) {
					if (m.get(f) != null) {
						set(u, f, m.get(f));
					}
				}
				u.helper.locCountryCode = u.country;
				return call.endsWith("Create") ? user(u) : (Object) true;
			}
			case "PUT EvrelorUserMail":
				return user(id(in)).mail;
			case "PUT EvrelorUserNeedFeedback":
				return mState.tasks.values().stream().anyMatch(t -> id(in).equals(t.ownerUserId) && v1(t).done && feedbackOf(t) == null);
			case "PUT EvrelorUserStatus":
				return status(user(id(in)));
			case "PUT EvrelorUserNotifConfig": {
				User u = user(id(in));
				List<String> codes = new ArrayList<>();
				u.helper.categoryIds.forEach(c -> codes.add(CATEGORIES.get(c - 1)));
				// A user who never saved a place gets the position kept for him, else 0, 0 as an unset record would.
				return map("userId", u.id, "active", u.helper.active, "latitude", u.helper.locLatitude == null ? 0.0 : u.helper.locLatitude,
						"longitude", u.helper.locLongitude == null ? 0.0 : u.helper.locLongitude,
						"distance", u.helper.alertDistanceKm * 1000, "allCategories", codes.size() == CATEGORIES.size(), "categCodes", codes);
			}
			case "PUT EvrelorUserNotifConfigUpdate": {
				User u = user(id(m.get("userId")));
				u.helper.active = Boolean.TRUE.equals(m.get("active"));
				u.helper.locLatitude = dbl(m.get("latitude"));
				u.helper.locLongitude = dbl(m.get("longitude"));
				u.helper.alertDistanceKm = m.get("distance") == null ? State.DEFAULT_DISTANCE_KM : ((Number) m.get("distance")).intValue() / 1000;
				u.helper.categoryIds.clear();
				for (int i = 0; i < CATEGORIES.size(); i++) {
					if (Boolean.TRUE.equals(m.get("allCategories")) || m.get("categCodes") != null && ((List<?>) m.get("categCodes")).contains(CATEGORIES.get(i))) {
						u.helper.categoryIds.add(i + 1);
					}
				}
				return true;
			}
			case "GET EvrelorCategory": {
				List<Object> list = new ArrayList<>();
				for (int i = 0; i < CATEGORIES.size(); i++) {
					list.add(map("id", i + 1, "parentId", null, "typeId", i + 1, "code", CATEGORIES.get(i), "actived", true));
				}
				return container(list);
			}
			case "PUT EvrelorTask":
				return taskDto(task(id(in)));
			case "PUT EvrelorTaskCreate":
				return createTask(m);
			case "PUT EvrelorTaskPublish":
				task(id(in)).publicVisible = true;
				return null;
			case "PUT EvrelorTaskDone": {
				Task t = task(id(in));
				if (t.selectedUserId == null) {
					throw new Fail(409, "no accepted proposal");
				}
				v1(t).done = true;
				log(t, "DONE", user(t.selectedUserId));
				notify(t.selectedUserId, "NOT_04", label(t), t.id);
				return taskFields(t);
			}
			case "PUT EvrelorTaskCancel": {
				Task t = task(id(in));
				t.actived = false;
				log(t, "CANCELED", user(t.ownerUserId));
				for (Chat c : chats(t)) {
					notify(c.contacterUserId, "NOT_01", label(t), t.id);
				}
				return true;
			}
			case "PUT EvrelorTaskExtend": {
				Task t = task(id(m.get("evrelorTaskId")));
				int days = ((Number) m.get("nbrDay")).intValue();
				t.limitExecDate = Math.max(t.limitExecDate == null ? 0 : t.limitExecDate, System.currentTimeMillis()) + days * 86400000L;
				t.publicVisible = true;
				v1(t).log.append(System.currentTimeMillis()).append("|EXTENDED|").append(days).append('\n');
				return null;
			}
			case "POST EvrelorTaskSearch":
				return container(search(m));
			case "PUT EvrelorTaskHistory": {
				Task t = task(id(in));
				if (query.containsKey("userId")) {
					v1(t).hiddenFor.add(Long.valueOf(query.get("userId").get(0)));
				} else {
					v1(t).hiddenFor.addAll(Arrays.asList(t.ownerUserId, t.selectedUserId));
				}
				return true;
			}
			case "PUT EvrelorTaskChat": {
				TaskV1 x = v1(task(id(in)));
				return map("taskId", id(in), "userIds", x.chatUsers, "content", x.chat.toString());
			}
			case "PUT EvrelorTaskChatAdd": {
				Task t = task(id(m.get("taskId")));
				Long author = id(m.get("userId"));
				TaskV1 x = v1(t);
				x.chat.append(m.get("content")).append('\n');
				if (!x.chatUsers.contains(author)) {
					x.chatUsers.add(author);
				}
				for (Long u : x.chatUsers) {
					if (!u.equals(author)) {
						notify(u, "NOT_05", label(t), t.id);
					}
				}
				if (!author.equals(t.ownerUserId) && !x.chatUsers.contains(t.ownerUserId)) {
					notify(t.ownerUserId, "NOT_05", label(t), t.id);
				}
				return true;
			}
			case "PUT EvrelorTaskFeedbackCreate": {
				Task t = task(id(m.get("taskId")));
				if (!v1(t).done || feedbackOf(t) != null) {
					throw new Fail(409, "feedback only once, on a done task");
				}
				Feedback f = mState.feedback(t, user(t.ownerUserId), t.selectedUserId, (String) m.get("comment"), ((Number) m.get("note")).intValue(), false);
				log(t, "FEEDBACK", user(t.ownerUserId));
				notify(t.selectedUserId, "NOT_09", t.id, t.id);
				return feedback(f, t);
			}
			case "PUT EvrelorTaskFeedbackUser": {
				List<Object> list = new ArrayList<>();
				for (Feedback f : mState.feedbacks) {
					if (f.targetUserId.equals(id(m.get("userId")))) {
						User a = user(f.authorUserId);
						list.add(map("id", f.id, "userOwnerId", a.id, "authorFirstName", a.firstName, "authorLastName", a.lastName,
								"note", f.note, "comment", f.comment, "creationDate", f.creationDate));
					}
				}
				Collections.reverse(list);
				return container(page(list, m.get("offset"), m.get("limit")));
			}
			case "PUT EvrelorTaskProp": {
				Chat c = mState.chats.get(id(in));
				return c == null || !mProps.containsKey(c.id) ? null : prop(c, false);
			}
			case "POST EvrelorTaskPropSearch": {
				List<Object> list = new ArrayList<>();
				chats(task(id(in))).forEach(c -> list.add(prop(c, true)));
				return container(list);
			}
			case "PUT EvrelorTaskPropCreate": {
				Task t = task(id(m.get("taskId")));
				User handler = user(id(m.get("userHandlerId")));
				if (status(t) != 1 || handler.id.equals(t.ownerUserId)) {
					throw new Fail(409, "proposals go to another user's available task");
				}
				Chat c = mState.openChat(t, handler, handler.id);
				Float price = ((Number) m.get("price")).floatValue();
				mState.post(c, handler, "MakePurpose", null, price);
				c.currentPurposePrice = price;
				PropV1 p = new PropV1();
				p.comment = (String) m.get("comment");
				p.creationDate = System.currentTimeMillis();
				mProps.put(c.id, p);
				log(t, "PROPOSAL", handler);
				notify(t.ownerUserId, "NOT_02", label(t), t.id);
				return prop(c, false);
			}
			case "PUT EvrelorTaskPropAccept": {
				Chat c = chat(id(m.get("evrelorTaskPropId")));
				Task t = task(c.taskId);
				if (status(t) != 1 || mProps.get(c.id).cancel) {
					return false;
				}
				c.currentPurposeAccepted = true;
				t.selectedUserId = c.contacterUserId;
				t.selectedShortName = c.contacterUserShortName;
				t.priceValidate = c.currentPurposePrice;
				log(t, "ACCEPTED", user(c.contacterUserId));
				notify(c.contacterUserId, "NOT_03", label(t), t.id);
				if (!Boolean.TRUE.equals(m.get("keepOtherHandler"))) {
					for (Chat other : chats(t)) {
						if (other != c) {
							mProps.get(other.id).cancel = true;
						}
					}
				}
				return true;
			}
			case "PUT EvrelorTaskPropCancel": {
				Chat c = chat(id(m.get("evrelorTaskPropId")));
				Task t = task(c.taskId);
				PropV1 p = mProps.get(c.id);
				p.cancel = true;
				p.cancelComment = (String) m.get("message");
				p.updateDate = System.currentTimeMillis();
				c.currentPurposeAccepted = false;
				if (c.contacterUserId.equals(t.selectedUserId)) {
					t.selectedUserId = null;
					t.selectedShortName = null;
					t.priceValidate = 0f;
				}
				log(t, "PROP_CANCELED", user(c.contacterUserId));
				notify(t.ownerUserId, "NOT_07", label(t), c.id);
				notify(c.contacterUserId, "NOT_07", label(t), c.id);
				return null;
			}
			case "PUT ReportContent": {
				Long id = id(m.get("contentId"));
				if (((Number) m.get("reportType")).intValue() == 2) {
					task(id).flaged = true;
				} else {
					user(id).flaged = true;
				}
				return null;
			}
			case "PUT EvrelorSendSms": {
				User u = mState.users.values().stream().filter(x -> in.equals(x.phoneNumber)).findFirst().orElseThrow(() -> new Fail(404, "no such phone"));
				String code = String.format("%04d", mRandom.nextInt(10000));
				mPhoneCodes.put(code, u.id);
				System.out.println("SMS to " + in + ": " + code);
				return true;
			}
			case "PUT EvrelorSendMail": {
				User u = mState.users.values().stream().filter(x -> ((String) in).equalsIgnoreCase(x.mail)).findFirst().orElse(null);
				if (u != null) {
					u.mailCheck = true;
					System.out.println("Mail check sent to " + in);
				}
				return u != null;
			}
			case "PUT EvrelorCheckPhoneCode": {
				Long userId = mPhoneCodes.remove(((String) in).trim());
				if (userId != null) {
					user(userId).phoneCheck = true;
				}
				return userId != null;
			}
			case "POST NotificationPull": {
				Long userId = query.containsKey("userId") ? Long.valueOf(query.get("userId").get(0)) : id(in);
				List<Object> list = new ArrayList<>();
				for (Map<String, Object> n : new ArrayList<>(mNotifications)) {
					if (userId.equals(n.get("userId"))) {
						list.add(n);
						mNotifications.remove(n);
					}
				}
				return container(list);
			}
			default:
				throw new Fail(404, call);
		}
	}

	// ---- tasks

	private Map<String, Object> createTask(Map<String, Object> m) {
		User owner = user(id(m.get("userOwnerId")));
		Task t = new Task();
		t.categoryId = ((Number) m.get("categoryId")).intValue();
		t.type = ((Number) m.get("typeId")).intValue();
		t.description = (String) m.get("description");
		t.title = t.description == null || t.description.length() <= 40 ? t.description : t.description.substring(0, 40);
		t.currencyCode = m.get("currencyCode") == null ? owner.currencyCode : (String) m.get("currencyCode");
		t.priceRangeMin = flt(m.get("priceRangeMin"));
		t.priceRangeMax = flt(m.get("priceRangeMax"));
		t.locLatitude = dbl(m.get("locLatitude"));
		t.locLongitude = dbl(m.get("locLongitude"));
		t.locCountry = (String) m.get("locCountryCode");
		TaskV1 x = new TaskV1();
		x.asap = Boolean.TRUE.equals(m.get("timeExecAsap"));
		x.execDate = x.asap ? null : id(m.get("timeExecDate"));
		x.minutes = m.get("lenghtExecMinute") == null ? null : ((Number) m.get("lenghtExecMinute")).intValue();
		x.address = (String) m.get("locAddress");
		t.limitExecDate = (x.execDate == null ? System.currentTimeMillis() : x.execDate) + 7 * 86400000L;
		mState.addTask(t, owner);
		mTasks.put(t.id, x);
		log(t, "CREATED", owner);
		return taskFields(t);
	}

	private TaskV1 v1(Task t) {
		return mTasks.computeIfAbsent(t.id, id -> new TaskV1());
	}

	/** 1 available, 2 in progress, 3 done, 4 deleted (cancelled or expired). */
	private int status(Task t) {
		boolean expired = t.limitExecDate != null && t.limitExecDate < System.currentTimeMillis() && t.selectedUserId == null;
		return !t.actived || expired ? 4 : v1(t).done ? 3 : t.selectedUserId != null ? 2 : 1;
	}

	private void log(Task t, String code, User user) {
		TaskV1 x = v1(t);
		x.updateDate = System.currentTimeMillis();
		x.log.append(x.updateDate).append('|').append(code).append('|').append(user.shortName()).append('\n');
	}

	private List<Object> search(Map<String, Object> f) {
		Long owner = id(f.get("userOwnerId")), handler = id(f.get("userHandlerId"));
		Double lat = dbl(f.get("nearbyPosLatitude")), lon = dbl(f.get("nearbyPosLongitude"));
		String mode = (String) f.get("nearbyMode");
		List<Task> found = new ArrayList<>();
		for (Task t : mState.tasks.values()) {
			int st = status(t);
			boolean mine = owner != null ? owner.equals(t.ownerUserId)
					: handler != null ? handler.equals(t.selectedUserId) || mState.chat(t.id, handler) != null
					: t.publicVisible;
			boolean near = !"AROUND".equals(mode) || State.km(lat, lon, t.locLatitude, t.locLongitude) <= AROUND_KM;
			boolean country = !"COUNTRY".equals(mode) || t.locCountry != null && t.locCountry.equalsIgnoreCase((String) f.get("nearbyCountryCode"));
			if (mine && near && country && !v1(t).hiddenFor.contains(owner != null ? owner : handler)
					&& (!Boolean.TRUE.equals(f.get("onlyAvailable")) || st == 1) && (!Boolean.TRUE.equals(f.get("noDeleted")) || st != 4)) {
				found.add(t);
			}
		}
		found.sort(Boolean.TRUE.equals(f.get("orderByDistance"))
				? Comparator.comparingDouble(t -> State.km(lat, lon, t.locLatitude, t.locLongitude))
				: Comparator.comparingLong((Task t) -> t.creationDate).reversed());
		List<Object> list = new ArrayList<>();
		for (Task t : page(found, f.get("offset"), f.get("limit"))) {
			int st = status(t);
			Feedback fb = feedbackOf(t);
			Map<String, Object> item = map("id", t.id, "statusId", st, "categoryId", t.categoryId, "userOwnerId", t.ownerUserId,
					"userOwnerShortName", t.ownerShortName, "typeId", typeOf(t), "currencyCode", t.currencyCode,
					"priceValidate", (double) t.priceValidate, "priceDisplay", priceDisplay(t), "lenghtExecMinute", v1(t).minutes == null ? 0 : v1(t).minutes,
					"timeExecAsap", v1(t).asap, "timeExecDate", v1(t).execDate != null ? v1(t).execDate : t.creationDate,
					"locLatitude", t.locLatitude, "locLongitude", t.locLongitude,
					"extraData", st == 1 ? String.valueOf(chats(t).stream().filter(c -> !mProps.get(c.id).cancel).count())
							: st == 3 ? t.selectedShortName + "|" + (fb == null ? "none" : fb.note) : "");
			list.add(item);
		}
		return list;
	}

	private static <T> List<T> page(List<T> list, Object offset, Object limit) {
		int from = Math.min(list.size(), offset == null ? 0 : ((Number) offset).intValue());
		int n = limit == null || ((Number) limit).intValue() <= 0 ? list.size() : ((Number) limit).intValue();
		return list.subList(from, Math.min(list.size(), from + n));
	}

	private int typeOf(Task t) {
		return t.type != null && t.type >= 1 && t.type <= 8 ? t.type : 8;
	}

	private String priceDisplay(Task t) {
		String symbol = Currency.getInstance(t.currencyCode).getSymbol();
		return status(t) == 1 ? t.priceRangeMin.intValue() + symbol + " - " + t.priceRangeMax.intValue() + symbol
				: t.priceValidate.intValue() + symbol;
	}

	private Map<String, Object> taskFields(Task t) {
		TaskV1 x = v1(t);
		return map("id", t.id, "statusId", status(t), "categoryId", t.categoryId, "userOwnerId", t.ownerUserId,
				"userOwnerShortName", t.ownerShortName, "userHandlerId", t.selectedUserId, "creationDate", t.creationDate,
				"updateDate", x.updateDate, "typeId", typeOf(t), "description", t.description, "lenghtExecMinute", x.minutes,
				"timeExecAsap", x.asap, "timeExecDate", x.execDate != null ? x.execDate : t.creationDate, "currencyCode", t.currencyCode, "priceDisplay", priceDisplay(t),
				"priceValidate", t.priceValidate, "priceRangeMin", t.priceRangeMin, "priceRangeMax", t.priceRangeMax,
				"locCountryCode", t.locCountry, "locAddress", x.address, "locLatitude", t.locLatitude, "locLongitude", t.locLongitude,
				"historyOwner", !x.hiddenFor.contains(t.ownerUserId), "historyHandler", t.selectedUserId == null || !x.hiddenFor.contains(t.selectedUserId),
				"actived", t.actived, "flaged", t.flaged, "deleted", status(t) == 4, "historyLog", x.log.toString(), "extraData", "");
	}

	private Map<String, Object> taskDto(Task t) {
		Map<String, Object> dto = taskFields(t);
		List<Object> props = new ArrayList<>();
		chats(t).forEach(c -> props.add(prop(c, true)));
		Feedback f = feedbackOf(t);
		dto.put("userOwner", user(user(t.ownerUserId)));
		dto.put("userHandler", t.selectedUserId == null ? null : user(user(t.selectedUserId)));
		dto.put("taskPropositions", props);
		dto.put("taskFeedback", f == null ? null : feedback(f, t));
		return dto;
	}

	/** The proposals of the task: the chats where a v1 proposal was made. */
	private List<Chat> chats(Task t) {
		List<Chat> list = new ArrayList<>();
		for (Chat c : mState.chats.values()) {
			if (c.taskId.equals(t.id) && mProps.containsKey(c.id)) {
				list.add(c);
			}
		}
		return list;
	}

	private Map<String, Object> prop(Chat c, boolean withUser) {
		PropV1 p = mProps.get(c.id);
		Map<String, Object> prop = map("id", c.id, "taskId", c.taskId, "userHandlerId", c.contacterUserId, "price", c.currentPurposePrice,
				"comment", p.comment, "accepted", c.currentPurposeAccepted, "cancel", p.cancel, "cancelComment", p.cancelComment,
				"creationDate", p.creationDate, "updateDate", p.updateDate);
		if (withUser) {
			User u = user(c.contacterUserId);
			prop.putAll(map("userFirstName", u.firstName, "userLastName", u.lastName, "userFeedbackAvgNote", u.feedbackAvgNote,
					"userFeedbackCount", u.feedbackCount));
		}
		return prop;
	}

	private Feedback feedbackOf(Task t) {
		for (Feedback f : mState.feedbacks) {
			if (f.taskId.equals(t.id) && f.authorUserId.equals(t.ownerUserId)) {
				return f;
			}
		}
		return null;
	}

	private Map<String, Object> feedback(Feedback f, Task t) {
		return map("id", f.id, "taskId", t.id, "userHandlerId", f.targetUserId, "userOwnerId", f.authorUserId, "note", f.note,
				"comment", f.comment, "creationDate", f.creationDate, "actived", true);
	}

	// ---- users

	private Map<String, Object> user(User u) {
		return map("id", u.id, "firstName", u.firstName, "lastName", u.lastName, "country", u.country, "zipCode", u.zipCode,
				"aboutMe", u.aboutMe, "phoneNumber", u.phoneNumber, "mail", u.mail, "mailCheck", u.mailCheck, "phoneCheck", u.phoneCheck,
				"currencyCode", u.currencyCode, "feedbackCount", u.feedbackCount, "feedbackAvgNote", u.feedbackAvgNote,
				"needDoFeedback", mState.tasks.values().stream().anyMatch(t -> u.id.equals(t.ownerUserId) && v1(t).done && feedbackOf(t) == null),
				"actived", u.actived, "flaged", u.flaged, "helperActive", u.helperActive);
	}

	/** Badges for tasks done as helper: bronze at 1, silver at 5, gold at 10; a level per 20 points. */
	private Map<String, Object> status(User u) {
		long done = mState.tasks.values().stream().filter(t -> u.id.equals(t.selectedUserId) && v1(t).done).count();
		long posted = mState.tasks.values().stream().filter(t -> u.id.equals(t.ownerUserId)).count();
		long points = done * 10 + posted * 5 + u.feedbackCount * 2;
		List<String> badges = new ArrayList<>(), currents = new ArrayList<>();
		String[] names = { "BRONZE", "SILVER", "GOLD" };
		int[] needs = { 1, 5, 10 };
		for (int i = 0; i < names.length; i++) {
			(done >= needs[i] ? badges : currents).add(done >= needs[i] ? names[i] : names[i] + "|" + done + "|" + needs[i] + "|" + needs[i] * 10);
		}
		return map("userId", u.id, "level", (int) Math.min(9, points / 20), "points", (int) points, "badges", badges, "currents", currents);
	}

	private void notify(Long userId, String code, Object label, Long id) {
		mNotifications.add(map("id", mState.nextId(), "userId", userId, "creationDate", System.currentTimeMillis(), "code", code,
				"params", Arrays.asList(String.valueOf(label), id)));
	}

	private String label(Task t) {
		return t.title;
	}

	// ---- helpers

	/** The stored key of an Evrelor login, from the v1 key (MD5 of the password). */
	static String key(String login, String v1Key) {
		return State.md5(login.toLowerCase() + "YOUR_SECURITY_KEY_SALT" + v1Key);
	}

	private User user(Long id) {
		User u = id == null ? null : mState.users.get(id);
		if (u == null) {
			throw new Fail(404, "no user " + id);
		}
		return u;
	}

	private Task task(Long id) {
		Task t = id == null ? null : mState.tasks.get(id);
		if (t == null) {
			throw new Fail(404, "no task " + id);
		}
		return t;
	}

	private Chat chat(Long id) {
		Chat c = id == null ? null : mState.chats.get(id);
		if (c == null || !mProps.containsKey(id)) {
			throw new Fail(404, "no proposal " + id);
		}
		return c;
	}

	private static void set(User u, String field, Object value) {
		try {
			User.class.getField(field).set(u, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Long id(Object o) {
		return o == null ? null : o instanceof Number ? ((Number) o).longValue() : Long.valueOf(o.toString().trim());
	}

	private static Double dbl(Object o) {
		return o == null ? null : ((Number) o).doubleValue();
	}

	private static Float flt(Object o) {
		return o == null ? 0f : ((Number) o).floatValue();
	}

	private static Map<String, Object> container(List<Object> list) {
		return map("list", list);
	}

	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return m;
	}
}

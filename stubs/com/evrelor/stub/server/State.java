/*
 * Stand-in for the Evrelor backend server: its in-memory state (accounts, tokens, users, helper
 * configs, devices, tasks, chats, feedback, alerts, block lists) and the rules that change it.
 * Dates are epoch milliseconds. Field names are the JSON names the app reads.
 */
package com.evrelor.stub.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class State {

	public static final long TOKEN_LIFE_MS = 24L * 3600 * 1000;
	public static final int DEFAULT_DISTANCE_KM = 20;

	public static class Account {
		public String accountUid;
		public String securityKey;
		public Long userId;
		/** Issued tokens and their expiry. */
		public final Map<String, Long> tokens = new HashMap<>();
	}

	public static class User {
		public Long id;
		public String firstName, lastName, mail, country, zipCode, aboutMe, phoneNumber, currencyCode = "EUR";
		public Boolean helperActive = false, actived = true, flaged = false, mailCheck = false, phoneCheck = false, needDoFeedback = false;
		public Integer feedbackCount = 0;
		public Float feedbackAvgNote = 0f;
		public transient String accountUid;
		public transient HelperConfig helper = new HelperConfig();
		public transient Set<Long> blocked = new HashSet<>();

		public String shortName() {
			String last = lastName == null || lastName.isEmpty() ? "" : " " + lastName.toUpperCase().charAt(0) + ".";
			return (firstName == null ? "" : firstName) + last;
		}
	}

	public static class HelperConfig {
		public Long userId;
		public boolean active, alertNotifEnabled = true;
		public long lastConnectTimeMs;
		public float averageNote;
		public int taskDoneCount, taskContactCount;
		public List<Integer> categoryIds = new ArrayList<>();
		public Integer alertDistanceKm = DEFAULT_DISTANCE_KM;
		public Double locLatitude, locLongitude;
		public String locCountryCode;
	}

	public static class Device {
		public Long id, userId, lastLaunchMs;
		public String googleGcmKey, countryCode;
		public Double locLatitude, locLongitude;
	}

	public static class Task {
		public Long id, limitExecDate, creationDate, ownerUserId, selectedUserId;
		public Integer type = 0, categoryId;
		public String title, description, currencyCode = "EUR", locZipCode, locCountry, ownerShortName, selectedShortName;
		public Float priceValidate = 0f, priceRangeMin = 0f, priceRangeMax = 0f;
		public Double locLatitude, locLongitude;
		public Boolean actived = true, flaged = false, premium = false, publicVisible = true;
	}

	public static class Chat {
		public Long id, taskId, createByUserId, ownerUserId, contacterUserId, currentPurposeDate, lastUpdateDate;
		public Integer taskType;
		public String contacterLastMessage, currencyCode, langCode, contacterUserShortName;
		public Float currentPurposePrice;
		public Boolean currentPurposeAccepted = false, ownerMarkAsRead = true, contacterMarkAsRead = true;
		public transient List<Message> messages = new ArrayList<>();
	}

	public static class Message {
		public String type, authorShortName, message;
		public Long authorId, postDate, purposeDate;
		public Float purposePrice;
		public Boolean isLastPurpose = false;
	}

	public static class Feedback {
		public Long id, taskId, authorUserId, creationDate;
		public String authorShortName, comment;
		public Integer note;
		public Boolean answerEnabled;
		public transient Long targetUserId;
	}

	public static class Alert {
		public Long id, creationDate;
		public String title, message, iconData, linkData;
		public Boolean markAsRead = false;
		public transient Long userId;
	}

	/** Lowest app version code that may run; older ones are asked to update. */
	public int minVersionCode = 0;
	public final Map<String, Account> accounts = new HashMap<>();
	public final Map<Long, User> users = new LinkedHashMap<>();
	public final Map<Long, Device> devices = new HashMap<>();
	public final Map<Long, Task> tasks = new LinkedHashMap<>();
	public final Map<Long, Chat> chats = new LinkedHashMap<>();
	public final List<Feedback> feedbacks = new ArrayList<>();
	public final List<Alert> alerts = new ArrayList<>();
	/** Avatar pictures (PNG) by user id. */
	public final Map<Long, byte[]> avatars = new HashMap<>();
	private long mNextId = 1;

	public synchronized long nextId() {
		return mNextId++;
	}

	// ---- security, as the app computes it

	public static String md5(String s) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The key an Evrelor login stores for its password. */
	public static String securityKey(String login, String password) {
		return md5(login.toLowerCase() + "YOUR_SECURITY_KEY_SALT" + md5(password));
	}

	/** The token the app makes for an account before it holds one, valid around its minute. */
	public static boolean isFirstToken(String accountUid, String token, long nowMs) {
		for (long minute = nowMs / 60000 - 1; minute <= nowMs / 60000 + 1; minute++) {
			if (md5("YOUR_FIRST_TOKEN_SALT" + minute + accountUid).equals(token)) {
				return true;
			}
		}
		return false;
	}

	public synchronized Account account(String accountUid) {
		return accounts.computeIfAbsent(accountUid, uid -> {
			Account a = new Account();
			a.accountUid = uid;
			return a;
		});
	}

	public synchronized String issueToken(Account account) {
		String token = UUID.randomUUID().toString().replace("-", "");
		account.tokens.put(token, System.currentTimeMillis() + TOKEN_LIFE_MS);
		return token;
	}

	// ---- users

	/** Makes the account (securityKey may be null for social ones) and its user. */
	public synchronized User addUser(String accountUid, String securityKey, User user) {
		Account account = account(accountUid);
		if (securityKey != null) {
			account.securityKey = securityKey;
		}
		user.id = nextId();
		user.accountUid = accountUid;
		user.helper.userId = user.id;
		user.helper.locCountryCode = user.country;
		account.userId = user.id;
		users.put(user.id, user);
		return user;
	}

	public synchronized User addUser(String accountUid, String securityKey, String firstName, String lastName, String mail, String country) {
		User user = new User();
		user.firstName = firstName;
		user.lastName = lastName;
		user.mail = mail;
		user.country = country;
		return addUser(accountUid, securityKey, user);
	}

	public boolean blocks(Long a, Long b) {
		User ua = users.get(a), ub = users.get(b);
		return ua != null && ua.blocked.contains(b) || ub != null && ub.blocked.contains(a);
	}

	/** Fills the helper counts of the user from the tasks and chats. */
	public void count(User user) {
		user.helper.taskDoneCount = (int) tasks.values().stream().filter(t -> user.id.equals(t.selectedUserId)).count();
		user.helper.taskContactCount = (int) chats.values().stream().filter(c -> user.id.equals(c.contacterUserId)).count();
		user.helper.averageNote = user.feedbackAvgNote;
	}

	// ---- tasks

	public synchronized Task addTask(Task task, User owner) {
		task.id = nextId();
		task.creationDate = System.currentTimeMillis();
		task.ownerUserId = owner.id;
		task.ownerShortName = owner.shortName();
		if (task.locCountry == null) {
			task.locCountry = owner.country;
		}
		tasks.put(task.id, task);
		for (User helper : match(task)) {
			if (helper.helper.alertNotifEnabled) {
				alert(helper.id, task.title, task.description, "user:" + owner.id, "task:" + task.id);
			}
		}
		return task;
	}

	public synchronized Task addTask(User owner, String title, String description, int categoryId, double lat, double lon, float priceMax) {
		Task task = new Task();
		task.title = title;
		task.description = description;
		task.categoryId = categoryId;
		task.locLatitude = lat;
		task.locLongitude = lon;
		task.priceRangeMax = priceMax;
		task.limitExecDate = System.currentTimeMillis() + 7 * 24 * 3600 * 1000L;
		return addTask(task, owner);
	}

	/** Active helpers of the task's category within their distance (or country), not yet contacted. */
	public List<User> match(Task task) {
		List<User> result = new ArrayList<>();
		for (User u : users.values()) {
			HelperConfig h = u.helper;
			boolean near = h.locLatitude != null && task.locLatitude != null
					? km(h.locLatitude, h.locLongitude, task.locLatitude, task.locLongitude) <= (h.alertDistanceKm == null ? DEFAULT_DISTANCE_KM : h.alertDistanceKm)
					: task.locCountry != null && task.locCountry.equalsIgnoreCase(h.locCountryCode != null ? h.locCountryCode : u.country);
			if (h.active && u.actived && near && !u.id.equals(task.ownerUserId) && h.categoryIds.contains(task.categoryId)
					&& !blocks(u.id, task.ownerUserId) && chat(task.id, u.id) == null) {
				result.add(u);
			}
		}
		result.sort((a, b) -> Float.compare(b.feedbackAvgNote, a.feedbackAvgNote));
		return result;
	}

	public static double km(Double lat1, Double lon1, Double lat2, Double lon2) {
		if (lat1 == null || lon1 == null || lat2 == null || lon2 == null) {
			return Double.MAX_VALUE;
		}
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	// ---- chats

	public Chat chat(Long taskId, Long contacterId) {
		for (Chat c : chats.values()) {
			if (c.taskId.equals(taskId) && c.contacterUserId.equals(contacterId)) {
				return c;
			}
		}
		return null;
	}

	/** The chat between the task's owner and this contacter, made if new. */
	public synchronized Chat openChat(Task task, User contacter, Long createdBy) {
		Chat c = chat(task.id, contacter.id);
		if (c == null) {
			c = new Chat();
			c.id = nextId();
			c.taskId = task.id;
			c.taskType = task.type;
			c.ownerUserId = task.ownerUserId;
			c.contacterUserId = contacter.id;
			c.contacterUserShortName = contacter.shortName();
			c.createByUserId = createdBy;
			c.currencyCode = task.currencyCode;
			c.lastUpdateDate = System.currentTimeMillis();
			chats.put(c.id, c);
		}
		return c;
	}

	/** Adds an event to the chat, marks it unread for the other party and alerts them. */
	public synchronized Message post(Chat chat, User author, String type, String text, Float price) {
		Message m = new Message();
		m.type = type;
		m.authorId = author.id;
		m.authorShortName = author.shortName();
		m.message = text;
		m.purposePrice = price;
		m.postDate = chat.lastUpdateDate = System.currentTimeMillis();
		chat.messages.add(m);
		boolean byOwner = author.id.equals(chat.ownerUserId);
		chat.ownerMarkAsRead = byOwner;
		chat.contacterMarkAsRead = !byOwner;
		if (text != null) {
			chat.contacterLastMessage = text;
		}
		alert(byOwner ? chat.contacterUserId : chat.ownerUserId, author.shortName(),
				text != null ? text : type + (price != null ? " " + price + " " + chat.currencyCode : ""),
				"user:" + author.id, "task_chat:" + chat.taskId + ":" + chat.id);
		return m;
	}

	// ---- feedback and alerts

	public boolean feedbackDone(Long taskId, Long authorId, Long targetId) {
		return feedbacks.stream().anyMatch(f -> f.taskId.equals(taskId) && f.authorUserId.equals(authorId) && f.targetUserId.equals(targetId));
	}

	/** Whom the user may leave feedback about on the task (owner and selected helper), if not done yet. */
	public Long feedbackTarget(Task task, User user) {
		Long target = user.id.equals(task.ownerUserId) ? task.selectedUserId : user.id.equals(task.selectedUserId) ? task.ownerUserId : null;
		return target == null || feedbackDone(task.id, user.id, target) ? null : target;
	}

	/** Records the feedback and updates the target's count and average note. */
	public synchronized Feedback feedback(Task task, User author, Long targetId, String comment, int note, boolean answerEnabled) {
		Feedback f = new Feedback();
		f.id = nextId();
		f.taskId = task.id;
		f.authorUserId = author.id;
		f.authorShortName = author.shortName();
		f.comment = comment;
		f.note = note;
		f.creationDate = System.currentTimeMillis();
		f.answerEnabled = answerEnabled;
		f.targetUserId = targetId;
		feedbacks.add(f);
		User target = users.get(targetId);
		target.feedbackCount = (int) feedbacks.stream().filter(x -> x.targetUserId.equals(targetId)).count();
		target.feedbackAvgNote = (float) feedbacks.stream().filter(x -> x.targetUserId.equals(targetId)).mapToInt(x -> x.note).average().orElse(0);
		alert(targetId, author.shortName(), comment, "user:" + author.id, "profile:" + targetId);
		return f;
	}

	public synchronized Alert alert(Long userId, String title, String message, String iconData, String linkData) {
		Alert a = new Alert();
		a.id = nextId();
		a.userId = userId;
		a.title = title;
		a.message = message;
		a.iconData = iconData;
		a.linkData = linkData;
		a.creationDate = System.currentTimeMillis();
		alerts.add(a);
		return a;
	}
}

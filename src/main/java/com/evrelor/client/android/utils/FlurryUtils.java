/*
 * Sends analytics events and errors to FlurryAgent, and adds to each event key/value fields chosen
 * by the Params listed on its Event constant. The record methods keep per-account data in shared
 * preferences. One store holds the current account uid. A second store, named from that uid, holds
 * the account type and the task create and contact counters, which getAccountData reads back as
 * User fields. Task fields computed from a V2EvrelorTask are cached by task id, so a later event
 * can pass only the Long id. logEvent, endTimedEvent, onError and the record and flush methods
 * catch their own exceptions and log a warning instead of throwing.
 */
package com.evrelor.client.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.flurry.android.FlurryAgent;
import com.evrelor.client.android.preferences.Preferences;
import com.evrelor.client.android.utils.logger.Log;
import com.evrelor.client.connect.ConnectType;
import com.evrelor.client.connect.account.EvrelorAccount;
import com.evrelor.client.connect.utils.ConnectUtils;
import com.evrelor.client.webservice.model.V2EvrelorTask;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Utilities class to log analytics data to Flurry.
 */
public class FlurryUtils {

	private static final String LOG_TAG = FlurryUtils.class.getSimpleName();

	/**
	 * Name of the store that holds only the current account uid; flushAccountData clears this
	 * store alone.
	 */
	private static final String PREFS_ACCOUNT_NAME = "com.evrelor.client.prefs.flurry.account";
	private static final String PREFS_ACCOUNT_UID = "com.evrelor.client.prefs.flurry.account.uid";
	/**
	 * Prefix of the per-account store name; the account uid is appended, so each uid gets its own
	 * store of type and counters.
	 */
	private static final String PREFS_ACCOUNT_BY_UID_NAME = "com.evrelor.client.prefs.flurry.by.uid.";
	private static final String PREFS_ACCOUNT_BY_UID_TYPE = "com.evrelor.client.prefs.flurry.by.uid.type";
	private static final String PREFS_ACCOUNT_BY_UID_TASK_CREATE = "com.evrelor.client.prefs.flurry.by.uid.task.create";
	private static final String PREFS_ACCOUNT_BY_UID_TASK_CREATE_NEED = "com.evrelor.client.prefs.flurry.by.uid.task.create.need";
	private static final String PREFS_ACCOUNT_BY_UID_TASK_CREATE_PURPOSE = "com.evrelor.client.prefs.flurry.by.uid.task.create.purpose";
	private static final String PREFS_ACCOUNT_BY_UID_TASK_CONTACT = "com.evrelor.client.prefs.flurry.by.uid.task.contact";
	private static final String PREFS_ACCOUNT_BY_UID_TASK_CONTACT_NEED = "com.evrelor.client.prefs.flurry.by.uid.task.contact.need";
	private static final String PREFS_ACCOUNT_BY_UID_TASK_CONTACT_PURPOSE = "com.evrelor.client.prefs.flurry.by.uid.task.contact.purpose";

	/**
	 * Task fields cached by task id, filled by getTaskParams and read when logEvent receives a
	 * Long. Keys are held weakly, so an entry can be dropped once its Long key object is no longer
	 * referenced elsewhere. Lookups match by value, so any Long with the same id finds the entry
	 * while it is present.
	 */
	private static WeakHashMap<Long, Map<String, String>> sCashTaskParams = new WeakHashMap<>();

	/**
	 * Returns true if flurry tracking is enabled.
	 */
	public static boolean isEnabled(Context context) {
		return Preferences.getFlurryEnabled(context);
	}

	/**
	 * Logs an analytics event.
	 * 
	 * @param event Event to log.
	 * @param params Event params.
	 */
	public static void logEvent(Context context, Event event, Object... params) {
		// Delegates with isSubEvent set to false; the varargs are passed through unchanged.
		logEvent(context, event, false, params);
	}

	/**
	 * Logs an analytics event.
	 * 
	 * @param params Event params.
	 */
	public static void logEvent(Context context, Event event, boolean isSubEvent, Object... params) {
		// Any exception below, including the IllegalArgumentExceptions thrown on purpose, ends in
		// the catch: a warning is logged and nothing reaches FlurryAgent.
		try {
			// check params
			if (context == null) {
				throw new IllegalArgumentException("Context cannot be null.");
			}
			// The enabled check runs before the event null check, so a null event while tracking
			// is off only produces the verbose log and returns.
			if (!isEnabled(context)) {
				Log.v(LOG_TAG, "Flurry tracking is disabled, event will be not logged: " + event);
				return;
			}
			if (event == null) {
				throw new IllegalArgumentException("Event cannot be null.");
			}

			// create params
			Map<String, String> eventParams = new HashMap<>();
			// Each Params value adds its own fields to one map, so a key set by a later param
			// overwrites an earlier one. An Event declared with no Params has an empty array here,
			// and it is sent with an empty map.
			if (event.params != null) {
				for (Params param : event.params) {
					switch (param) {
						case User:
							// The full account data adds the per-type create/contact counters;
							// UserShort adds only the login flag, account type and the two totals.
							eventParams.putAll(getAccountData(context, false));
							break;
						case UserShort:
							eventParams.putAll(getAccountData(context, true));
							break;
						case Task:
							// Example: params (5L, 9L, task) merges the cached fields of ids 5 and
							// 9, then the task's fresh fields. A Long id with no cache entry adds
							// nothing.
							if (params != null) {
								// Long ids found before the first task each merge their cached
								// fields. The first V2EvrelorTask ends the scan, and its fresh
								// fields are also cached under its id.
								for (Object o : params) {
									if (o instanceof V2EvrelorTask) {
										// get task params
										eventParams.putAll(getTaskParams((V2EvrelorTask) o));
										break;
									} else if (o instanceof Long) {
										// get cashed params
										if (sCashTaskParams.containsKey((Long) o)) {
											eventParams.putAll(sCashTaskParams.get((Long) o));
										}
									}
								}
							}
							break;
						// Tuto, List and Category each scan from the start and take the first
						// Integer in params. An event carrying more than one of these params
						// therefore reads the same Integer for each.
						case Tuto:
							if (params != null) {
								for (Object o : params) {
									if (o instanceof Integer) {
										eventParams.put("Tuto_PageIndex", o.toString());
										break;
									}
								}
							}
							break;
						case List:
							if (params != null) {
								for (Object o : params) {
									if (o instanceof Integer) {
										eventParams.put("List_Index", o.toString());
										break;
									}
								}
							}
							break;
						case Category:
							if (params != null) {
								for (Object o : params) {
									if (o instanceof Integer) {
										eventParams.put("Category", o.toString());
										// The label comes from getCategoryLabel, so an id outside
										// 0..13 is sent as "Unknow".
										eventParams.put("Category_Label", getCategoryLabel((Integer) o));
										break;
									}
								}
							}
							break;
						case Message:
							if (params != null) {
								for (Object o : params) {
									if (o instanceof String) {
										// The message text itself is not sent; the presence of any
										// String only sets the fixed value "None".
										eventParams.put("Message_Contains", "None");
										break;
									}
								}
							}
							break;
						case Screen:
							if (params != null) {
								for (Object o : params) {
									if (o instanceof ScreenKey) {
										eventParams.put("Screen", ((ScreenKey) o).name());
										break;
									}
								}
							}
							break;
						case ConnectType:
							if (params != null) {
								for (Object o : params) {
									if (o instanceof ConnectType) {
										eventParams.put("ConnectType", ((ConnectType) o).name());
										break;
									}
								}
							}
							break;
						default:
							break;
					}
				}
			}

			// log event
			Log.v(LOG_TAG, "Log event: " + event + " - params: " + eventParams);
			// The Event constant's name is the Flurry event name, so renaming a constant changes
			// the reported event.
			FlurryAgent.logEvent(event.name(), eventParams);

		} catch (Exception e) {
			Log.w(LOG_TAG, "Error when logging Flurry event : " + event, e);
		}
	}

	/**
	 * Creates some params from a task and stores them in a cache.<br/>
	 * So the task params can be retrieved later only by the task id.
	 */
	private static Map<String, String> getTaskParams(V2EvrelorTask task) {
		// An empty map is returned for a null task, and nothing is cached in that case.
		Map<String, String> taskParams = new HashMap<>();

		if (null != task) {
			// type
			taskParams.put("Task_Type", task.getType().intValue() == 0 ? "Need" : "Purpose");

			// duration
			if (task.getLimitExecDate() != null) {
				// With no creation date the current time is used, so the duration is measured from
				// now. Example: a limit 10 days after creation gives 864,000,000 ms, which is not
				// below 604,800,000 (7 days) but is below 2,678,400,000 (31 days), so the duration
				// is "Medium".
				long creationDate = task.getCreationDate() != null ? task.getCreationDate().getTime() : System.currentTimeMillis();
				long duration =  task.getLimitExecDate().getTime() - creationDate; // in ms
				if (duration < 604800000) { // < 1w
					taskParams.put("Task_Duration", "Short");
				} else if (duration < 2678400000L) { // < 31d
					taskParams.put("Task_Duration", "Medium");
				} else {
					taskParams.put("Task_Duration", "Long");
				}
			}

			// price
			Float price = null;
			// The validated price is used only once a user is selected; otherwise the top of the
			// price range is used, and both may be absent.
			if (task.getSelectedUserId() != null && task.getPriceValidate() != null) {
				price = task.getPriceValidate();
			} else if (task.getPriceRangeMax() != null) {
				price = task.getPriceRangeMax();
			}
			// Price fields are added only for type 0, the type labelled "Need" above. Examples:
			// price 25 gives "Medium" and value "25"; price 0 gives "Free" and value "0"; no price
			// gives "Free" with no value.
			if (task.getType().intValue() == 0) {
				// price type
				if (price != null && price != 0) {
					if (price <= 10) { // <= 10
						taskParams.put("Task_PriceType", "Small");
					} else if (price <= 50) { // <= 50
						taskParams.put("Task_PriceType", "Medium");
					} else {
						taskParams.put("Task_PriceType", "Large");
					}
				} else {
					taskParams.put("Task_PriceType", "Free");
				}

				// price value
				if (price != null) {
					// intValue truncates, so 9.99 is sent as "9" while its type stays "Small".
					taskParams.put("Task_PriceValue", price.intValue() + "");
				}
			}

			// category
			if (task.getCategoryId() != null) {
				taskParams.put("Task_Category", getCategoryLabel(task.getCategoryId()));
			}

			// save
			sCashTaskParams.put(task.getId(), taskParams);
		}

		// The returned map is the same instance that is stored in the cache, so the caller's
		// putAll copies it and leaves the cached entry as it is.
		return taskParams;
	}

	/**
	 * Marks the time between event start and event end (Use to study timed actions)
	 * 
	 * @param event Event to log.
	 */
	public static void endTimedEvent(Context context, Event event) {
		// Only the event name reaches FlurryAgent, so it must match the name used when the timed
		// event was logged.
		try {
			// check params
			if (context == null) {
				throw new IllegalArgumentException("Context cannot be null.");
			}
			if (event == null) {
				throw new IllegalArgumentException("Event cannot be null.");
			}

			// end timed event
			FlurryAgent.endTimedEvent(event.name());

		} catch (Exception e) {
			Log.w(LOG_TAG, "Error when logging Flurry endTimedEvent : " + event, e);
		}
	}

	/**
	 * Logs any errors encountered by the running application
	 * 
	 * @param error Error
	 * @param message Error message
	 * @param throwable Exception
	 */
	public static void onError(Error error, String message, Throwable throwable) {
		// message and throwable are passed through unchecked; only a null error is rejected, and
		// that is caught and logged as a warning.
		try {
			// check params
			if (error == null) {
				throw new IllegalArgumentException("Error cannot be null.");
			}

			// Log error
			FlurryAgent.onError(error.name(), message, throwable);

		} catch (Exception e) {
			Log.w(LOG_TAG, "Error when logging Flurry error : " + error, e);
		}
	}

	/**
	 * Stores the account uid as current and writes the account type, derived from the uid by
	 * ConnectUtils, into that uid's own store. Existing counters in the per-uid store are kept. A
	 * null account or a uid that cannot be parsed throws, and the exception is caught and logged.
	 */
	public static void recordAccountData(Context context, EvrelorAccount evrelorAccount) {
		try {
			// prefs of account uid
			SharedPreferences prefs = Preferences.getSharedPreferences(context, PREFS_ACCOUNT_NAME);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(PREFS_ACCOUNT_UID, evrelorAccount.accountUid);
			editor.commit();

			// prefs of account uid data
			prefs = Preferences.getSharedPreferences(context, PREFS_ACCOUNT_BY_UID_NAME + evrelorAccount.accountUid);
			editor = prefs.edit();
			editor.putString(PREFS_ACCOUNT_BY_UID_TYPE, ConnectUtils.extractTypeFromAccountUid(evrelorAccount.accountUid).name());
			editor.commit();
		} catch (Exception e) {
			Log.w(LOG_TAG, "Error when recording account data.", e);
		}
	}

	/**
	 * Only the current uid is cleared, which makes getAccountData report a logged-out user.
	 * Per-uid stores and their counters remain, so recording the same uid again resumes its
	 * counts.
	 */
	public static void flushAccountData(Context context) {
		try {
			// prefs account
			SharedPreferences prefs = Preferences.getSharedPreferences(context, PREFS_ACCOUNT_NAME);
			SharedPreferences.Editor editor = prefs.edit();
			editor.clear();
			editor.commit();
		} catch (Exception e) {
			Log.w(LOG_TAG, "Error when flushing account data.", e);
		}
	}

	/**
	 * Adds one to the create total and, for type 0 or 1, to the matching per-type counter. Other
	 * types raise only the total, and nothing is written when no account uid is stored. Missing
	 * counters start from 0, so the first call stores 1.
	 */
	public static void recordTaskCreation(Context context, int taskType) {
		try {
			// prefs account
			SharedPreferences prefs = Preferences.getSharedPreferences(context, PREFS_ACCOUNT_NAME);
			if (prefs.contains(PREFS_ACCOUNT_UID)) {
				// prefs account uid data
				prefs = Preferences.getSharedPreferences(context,
						PREFS_ACCOUNT_BY_UID_NAME + prefs.getString(PREFS_ACCOUNT_UID, ""));
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt(PREFS_ACCOUNT_BY_UID_TASK_CREATE, prefs.getInt(PREFS_ACCOUNT_BY_UID_TASK_CREATE, 0) + 1);
				switch (taskType) {
					case 0: // NEED
						editor.putInt(PREFS_ACCOUNT_BY_UID_TASK_CREATE_NEED, prefs.getInt(PREFS_ACCOUNT_BY_UID_TASK_CREATE_NEED, 0) + 1);
						break;
					case 1: // PURPOSE
						editor.putInt(PREFS_ACCOUNT_BY_UID_TASK_CREATE_PURPOSE, prefs.getInt(PREFS_ACCOUNT_BY_UID_TASK_CREATE_PURPOSE, 0) + 1);
						break;
					default:
						break;
				}
				editor.commit();
			}
		} catch (Exception e) {
			Log.w(LOG_TAG, "Error when recording task creation.", e);
		}
	}

	/**
	 * Does the same for contacts as recordTaskCreation does for creations: the total rises for any
	 * type, the per-type counter only for 0 or 1, and nothing happens without a stored uid.
	 */
	public static void recordTaskContact(Context context, int taskType) {
		try {
			// prefs account
			SharedPreferences prefs = Preferences.getSharedPreferences(context, PREFS_ACCOUNT_NAME);
			if (prefs.contains(PREFS_ACCOUNT_UID)) {
				// prefs account uid data
				prefs = Preferences.getSharedPreferences(context,
						PREFS_ACCOUNT_BY_UID_NAME + prefs.getString(PREFS_ACCOUNT_UID, ""));
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt(PREFS_ACCOUNT_BY_UID_TASK_CONTACT, prefs.getInt(PREFS_ACCOUNT_BY_UID_TASK_CONTACT, 0) + 1);
				switch (taskType) {
					case 0: // NEED
						editor.putInt(PREFS_ACCOUNT_BY_UID_TASK_CONTACT_NEED, prefs.getInt(PREFS_ACCOUNT_BY_UID_TASK_CONTACT_NEED, 0) + 1);
						break;
					case 1: // PURPOSE
						editor.putInt(PREFS_ACCOUNT_BY_UID_TASK_CONTACT_PURPOSE, prefs.getInt(PREFS_ACCOUNT_BY_UID_TASK_CONTACT_PURPOSE, 0) + 1);
						break;
					default:
						break;
				}
				editor.commit();
			}
		} catch (Exception e) {
			Log.w(LOG_TAG, "Error when recording task contact.", e);
		}
	}

	/**
	 * Maps a category id to the label sent to Flurry, with a two-digit prefix matching the id; ids
	 * without a case give "Unknow".
	 */
	private static String getCategoryLabel(int category) {
		String label;
		switch (category) {
			case 0:
				label = "00:A Mr Flex";
				break;
			case 1:
				label = "01:A handy Manny";
				break;
			case 2:
				label = "02:A cleaning lady";
				break;
			case 3:
				label = "03:A baby-sitter";
				break;
			case 4:
				label = "04:Skills(deprecated)";
				break;
			case 5:
				label = "05:Rent(deprecated)";
				break;
			case 6:
				label = "06:Other(deprecated)";
				break;
			case 7:
				label = "07:A transporter";
				break;
			case 8:
				label = "08:A plumber";
				break;
			case 9:
				label = "09:An electrician";
				break;
			case 10:
				label = "10:A mechanic";
				break;
			case 11:
				label = "11:A geek";
				break;
			case 12:
				label = "12:A pet-sitter";
				break;
			case 13:
				label = "13:A delivery man";
				break;
			default:
				label = "Unknow";
				break;
		}
		return label;
	}

	/**
	 * Reads both stores. "User_IsLogged" depends only on whether a current uid is stored. Values
	 * missing from the per-uid store are sent as "" for the type and "0" for counters.
	 */
	private static Map<String, String> getAccountData(Context context, boolean shortVersion) {
		// prefs account
		SharedPreferences prefs = Preferences.getSharedPreferences(context, PREFS_ACCOUNT_NAME);
		Map<String, String> accountParams = new HashMap<>();
		if (prefs.contains(PREFS_ACCOUNT_UID)) {
			// is logged
			accountParams.put("User_IsLogged", "true");

			// prefs account uid data
			prefs = Preferences.getSharedPreferences(context,
					PREFS_ACCOUNT_BY_UID_NAME + prefs.getString(PREFS_ACCOUNT_UID, ""));

			// account type
			accountParams.put("User_AccountType", prefs.getString(PREFS_ACCOUNT_BY_UID_TYPE, ""));

			// task create
			accountParams.put("User_TaskCreate", prefs.getInt(PREFS_ACCOUNT_BY_UID_TASK_CREATE, 0) + "");

			// task contact
			accountParams.put("User_TaskContact", prefs.getInt(PREFS_ACCOUNT_BY_UID_TASK_CONTACT, 0) + "");

			// The per-type counters are added only in the full version, which the User param
			// selects.
			if (!shortVersion) {
				// task create
				accountParams.put("User_TaskCreateNeed", prefs.getInt(PREFS_ACCOUNT_BY_UID_TASK_CREATE_NEED, 0) + "");
				accountParams.put("User_TaskCreatePurpose", prefs.getInt(PREFS_ACCOUNT_BY_UID_TASK_CREATE_PURPOSE, 0) + "");

				// task contact
				accountParams.put("User_TaskContactNeed", prefs.getInt(PREFS_ACCOUNT_BY_UID_TASK_CONTACT_NEED, 0) + "");
				accountParams.put("User_TaskContactPurpose", prefs.getInt(PREFS_ACCOUNT_BY_UID_TASK_CONTACT_PURPOSE, 0) + "");
			}
		} else {
			// is NOT logged
			accountParams.put("User_IsLogged", "false");
		}

		return accountParams;
	}

	/**
	 * Enum of all event param names.
	 */
	private enum Params {
		/**
		 * Each value selects a case in logEvent's switch; a value with no case there adds no
		 * fields.
		 */
		User, UserShort, Task, Screen, Tuto, List, Message, Category, ConnectType
	}

	/**
	 * Enum of all event names.
	 */
	public static enum Event {
		// MENU
		Menu_Open(Params.User, Params.Screen),
		Menu_Home(Params.User, Params.Screen),
		Menu_PreHome(Params.User, Params.Screen),
		Menu_LoginSignup(Params.User, Params.Screen),
		Menu_CreateTask(Params.User, Params.Screen),
		Menu_Map(Params.User, Params.Screen),
		Menu_Help(Params.User, Params.Screen),
		Menu_LoveHelpy(Params.User, Params.Screen),
		Menu_MyTask(Params.User, Params.Screen),
		Menu_MyConversation(Params.User, Params.Screen),
		Menu_AlertList(Params.User, Params.Screen),
		Menu_Logout(Params.User, Params.Screen),
		Menu_TaskNewNeed(Params.User, Params.Screen),
		Menu_TaskNewPurpose(Params.User, Params.Screen),

		// MAP
		Map_Open(Params.User, Params.Screen),
		Map_Display(Params.User),

		// TASKS
		Task_New(Params.User, Params.Screen),
		Task_Open(Params.User, Params.Screen, Params.List),
		Task_Read(Params.UserShort, Params.Task),

		// TASK CREATION
		Task_NewNeed(Params.User),
		Task_NewPurpose(Params.User),
		Task_NewForm(Params.User),
		Task_NewValidate(Params.UserShort, Params.Task),
		Task_NewPublished(Params.UserShort, Params.Task),
		Task_NewPublishedNeed(Params.UserShort, Params.Task),
		Task_NewPublishedPurpose(Params.UserShort, Params.Task),
		Task_NewPublishedTw(Params.UserShort, Params.Task),
		Task_NewPublishedFb(Params.UserShort, Params.Task),
		Task_NewShare(Params.UserShort, Params.Task),
		Task_NewShareFacebook(Params.UserShort, Params.Task),
		Task_NewShareTwitter(Params.UserShort, Params.Task),
		Task_NewSucceedNoHelperClose(Params.UserShort, Params.Task),
		Task_NewSucceedWithHelperClose(Params.UserShort, Params.Task),
		Task_NewSucceedWithHelperClick(Params.UserShort, Params.Task),
		Task_Contact(Params.UserShort, Params.Task),
		Task_Desactivate(Params.UserShort, Params.Task),
		Task_Reactivate(Params.UserShort, Params.Task),
		Task_Flag(Params.UserShort, Params.Task),

		// CHAT
		Chat_MessageSend(Params.UserShort, Params.Task, Params.Message),
		Chat_ProposalSend(Params.UserShort, Params.Task),
		Chat_ProposalAccept(Params.UserShort, Params.Task),
		Chat_ProposalCancel(Params.UserShort, Params.Task),
		Chat_ClickAcceptWithPurpose(Params.UserShort, Params.Task),
		Chat_ClickAcceptWithoutPurpose(Params.UserShort, Params.Task),
		Chat_LeaveFeedback(Params.UserShort, Params.Task),
		Chat_AskForFeedback(Params.UserShort, Params.Task),
		Chat_NotAuthorizedSendMailOrPhone(Params.UserShort),

		// TUTO
		Tuto_Ignore(Params.User, Params.Tuto),

		// USER
		User_Signup(Params.ConnectType),
		User_SignupSucceed(Params.User),
		User_Login(Params.ConnectType),
		User_LoginRedirectToSignup(Params.ConnectType),
		User_LoginSucceed(Params.User),
		User_Block(Params.User),

		User_FlowSplitChooseHelper,
		User_FlowSplitChooseNeeder,
		User_FlowBecomeHelperView,
		User_FlowBecomeHelperValidate,
		User_FlowBecomeHelperAbandon,
		User_FlowBecomeHelperAbandonConfirm,
		User_FlowBecomeHelperSucceed,

		// CONNECT
		Connect_Open(Params.User, Params.Screen),

		// HOME LIST
		Home_ListSelectTypeNeed(Params.User, Params.Screen),
		Home_ListSelectTypePurpose(Params.User, Params.Screen),

		// PREHOME
		Prehome_NewPurpose(Params.User),
		Prehome_NewNeed(Params.User, Params.Category),
		Prehome_OpenTaskList(Params.User),
		Prehome_IBecomeHelperNotConnected(Params.User),
		Prehome_IWantHelpConnected(Params.User),
		Prehome_IBecomeHelpNotConnected(Params.User),
		Prehome_IBecomeHelperConnected(Params.User),

		// FEEDBACK
		Feedback_Open(Params.UserShort, Params.Task, Params.Screen),
		Feedback_Send(Params.UserShort, Params.Task),

		// HELP
		Help_SeeTutorial(Params.User),
		Help_LinkFaq(Params.User),
		Help_Contact(Params.User),

		// LOVE
		Love_LinkStore(Params.User),
		Love_MailFriends(Params.User),
		Love_Share(Params.User),
		Love_ShareFacebook(Params.User),
		Love_ShareTwitter(Params.User),
		Love_Contact(Params.User),

		// PROFILE
		Profile_HelperCheckOn(Params.User),
		Profile_HelperCheckOff(Params.User),
		Profile_HelperCheckOnButLocalizedFailed(Params.User);

		/**
		 * The Params whose fields logEvent attaches to this event, scanned in this order.
		 */
		public final Params[] params;

		private Event(Params... params) {
			this.params = params;
		}
	}

	/**
	 * Enum of all screen key.
	 */
	public static enum ScreenKey {
		/**
		 * logEvent sends the constant's name() as the "Screen" field, so renaming a value changes
		 * the reported screen.
		 */
		Splash,
		PreHome,
		Home,
		Profile,
		ProfileEdit,
		TaskDetails,
		TaskChat,
		TaskCreateSelectType,
		TaskCreateInput,
		TaskCreateSubmit,
		AlertList,
		AlertSettings,
		MyTask,
		MyConversation,
		LoveHelpy,
		Help,
		PasswordChange,
		PasswordForgot,
		Map,
		Login,
		Signup,
		SystemAlerts, DeepLink
	}

	/**
	 * Enum of all error names.
	 */
	public static enum Error {
		/**
		 * onError sends the constant's name() as the Flurry error id.
		 */
		Error_UserAutoLogin,
		Error_UserLogin,
		Error_UserSignup,
		Error_TaskCreate
	}
}

package com.evrelor.client.webservice.service;

import android.content.Context;

import com.evrelor.client.android.preferences.Preferences;
import com.evrelor.client.android.utils.DeviceUtils;
import com.evrelor.client.connect.account.EvrelorAccount;
import com.evrelor.client.connect.account.EvrelorAccountManager;
import com.evrelor.client.reslet.object.EvrelorUser;
import com.evrelor.client.webservice.model.TaskChatResult;
import com.evrelor.client.webservice.model.TaskCreateResult;
import com.evrelor.client.webservice.model.TaskDataResult;
import com.evrelor.client.webservice.model.UserProfileResult;
import com.evrelor.client.webservice.model.V2AlertMessage;
import com.evrelor.client.webservice.model.V2EvrelorTask;
import com.evrelor.client.webservice.model.V2UserConnectToken;
import com.evrelor.client.webservice.model.V2UserFeedback;
import com.evrelor.client.webservice.utils.RetrofitUtils;

import java.util.Date;
import java.util.List;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.android.AndroidLog;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Query;

public class EvrelorGae {

  private static final String LOG_TAG = EvrelorGae.class.getSimpleName();

  /*******************************************************************************************/
  /* C O N S T A N T S */

  private static final RestAdapter.LogLevel LOG_LEVEL = RestAdapter.LogLevel.NONE;

  /** Header for "User-Agent" field. */
  private static final String HEADER_KEY_USER_AGENT = "User-Agent";

  /** Header for "Account Uid" field. */
  private static final String HEADER_KEY_ACCOUNT_UID = "X-Hdz-AppEngine-AccountUid";

  /** Header for "Token" field. */
  private static final String HEADER_KEY_TOKEN = "X-Hdz-AppEngine-Token";

  /** Header for "device info id" key. */
  private static final String HEADER_KEY_DEVICE_INFO_ID_KEY = "X-Hdz-AppEngine-DeviceInfoId-Key";

  // C O N S T A N T S /
  /*******************************************************************************************/

  /** The connection timeout when connecting to Ws (in ms). */
  private static final int CONNECTION_TIMEOUT = 50000;

  /** The connection timeout to read the data (in ms). */
  private static final int SO_TIMEOUT = 50000;

  /**
   * Builds a client to access to the Gae service.
   * 
   * @param context
   *          The application context.
   * @return The Gae service.
   */
  public static EvrelorGae build(Context context) {
    return new EvrelorGae(context);
  }

  private final Context mContext;

  /** User-Agent header for the requests */
  private String mUserAgent;

  private String mAccountUid;

  private String mToken;

  private GaeServer mServer;

  private GaeSecureServer mSecureServer;

  /** Device info id, if exists. Stored here to be added as a header. */
  private final Long mDeviceInfoId;

  private final RequestInterceptor mRequestInterceptor = new RequestInterceptor() {
    @Override
    public void intercept(RequestFacade request) {
      request.addHeader(HEADER_KEY_USER_AGENT, mUserAgent);
    }
  };

  private final RequestInterceptor mSecureRequestInterceptor = new RequestInterceptor() {
    @Override
    public void intercept(RequestFacade request) {
      request.addHeader(HEADER_KEY_USER_AGENT, mUserAgent);
      request.addHeader(HEADER_KEY_ACCOUNT_UID, mAccountUid);
      request.addHeader(HEADER_KEY_TOKEN, mToken);

      // Add device info id if exists.
      if (mDeviceInfoId != null) {
        request.addHeader(HEADER_KEY_DEVICE_INFO_ID_KEY, mDeviceInfoId.toString());
      }
    }
  };

  /** Interface exposing the public Ws required by Evrelor. */
  public interface GaeServer {
    static final String ROOT_PATH = "/ws/v2/mobile";

    @GET("/version/check/android")
    Response versionCheckAndroid(@Query("version") Integer version);

    @GET("/user/security/reinitEvrelorPwd")
    String userSecurityReinitEvrelorPwd(@Query("userMail") String userMail);

    @POST("/user/connect/isAvailable")
    String userConnectIsAvailable(@Body String userMail);

    @POST("/user/connect/hasAccount")
    boolean userConnectHasAccount(@Body String userMail);

    @GET("/user/profile/read")
    UserProfileResult userProfileRead(@Query("userId") Long userId);

    @GET("/task/data/read")
    TaskDataResult taskDataRead(@Query("taskId") Long taskId);

    @GET("/moderation/flag/task")
    boolean moderationFlagTask(@Query("taskId") Long taskId);

    @GET("/moderation/flag/user")
    boolean moderationFlagUser(@Query("userId") Long userId);

    @GET("/device/app/launch")
    Long deviceAppLaunch(@Query("deviceId") Long deviceId, @Query("googleGcmKey") String googleGcmKey,
        @Query("countryCode") String countryCode, @Query("locLatitude") Double locLatitude,
        @Query("locLongitude") Double locLongitude);

    @GET("/task/home/list")
    List<V2EvrelorTask> getTaskHomeList(@Query("type") Integer taskOrHelper, @Query("country") String country,
        @Query("locLatitude") Double locLatitude, @Query("locLongitude") Double locLongitude);

    @GET("/map/task/search")
    Response mapTaskSearch(@Query("latS") Double navLatS, @Query("latN") Double navLatN, @Query("lonW") Double navLonW,
        @Query("lonE") Double navLonE);

  }

  /** Interface exposing the secured Ws required by Evrelor. */
  public interface GaeSecureServer {
    static final String ROOT_PATH = "/ws/v2/secure/mobile";

    @GET("/user/connect/getToken")
    V2UserConnectToken userConnectGetToken();

    @GET("/task/data/read")
    TaskDataResult taskDataRead(@Query("taskId") Long taskId);

    @GET("/user/connect/getToken")
    V2UserConnectToken userConnectGetToken(@Query("clientDate") Date clientDate);

    @GET("/user/logout")
    Boolean userLogout();

    @Headers("Content-Length: 0")
    @POST("/user/profile/read")
    UserProfileResult userProfileRead();

    @GET("/user/data/update")
    Boolean userDataUpdate(@Query("firstName") String firstName, @Query("lastName") String lastName,
        @Query("aboutMe") String aboutMe);

    @POST("/user/data/create")
    EvrelorUser userDataCreate(@Body EvrelorUser addAccountData);

    @Headers("Content-Length: 0")
    @POST("/user/data/read")
    EvrelorUser userDataRead();

    @GET("/blocked/user/list")
    List<Long> getBlockedUserList();

    @GET("/alert/inbox/list")
    List<V2AlertMessage> getAlertInboxList(@Query("flushTimeInMs") Long flushAlertTimeInMs);

    @GET("/alert/inbox/unreadCount")
    Integer getAlertInboxUnreadCount();

    @GET("/alert/message/flush")
    Boolean alertMessageFlush();

    @GET("/alert/message/markAsRead")
    Boolean alertMessageMarkAsRead(@Query("messageId") Long messageId);

    @GET("/user/helper/config/record")
    Boolean userHelperConfigRecord(@Query("active") Boolean recordUserHelperModeEnabled,
        @Query("aboutMe") String recordUserHelperDescription,
        @Query("alertNotifEnabled") Boolean recordUserHelperAlertNotificationEnabled,
        @Query("distanceKm") Integer recordUserHelperAlertDistanceKm,
        @Query("categoryIds") List<Integer> recordUserHelperCategoryIds);

    @GET("/user/helper/localization/update")
    Boolean userHelperLocalizationUpdate(@Query("countryCode") String localizationCountryCode,
        @Query("locLatitude") Double localizationLat, @Query("locLongitude") Double localizationLng);

    /* ********************************************************************************** */
    // T A S K S

    @GET("/task/owner/list")
    List<V2EvrelorTask> getTaskOwnerList();

    @GET("/task/helper/list")
    List<V2EvrelorTask> getTaskHelperList();

    @GET("/task/chat/markAsRead")
    Boolean taskChatMarkAsRead(@Query("chatId") Long chatId);

    @GET("/task/chat/data")
    TaskChatResult taskChatData(@Query("chatId") Long chatId);

    @GET("/task/chat/addMessage")
    Long taskChatAddMessage(@Query("chatId") Long chatId, @Query("message") String message);

    @GET("/task/chat/makePurpose")
    Long taskChatMakePurpose(@Query("taskId") Long taskId, @Query("chatId") Long chatId,
        @Query("purposePrice") Float purposePrice, @Query("purposeDate") String purposeDate);

    @GET("/task/chat/askForPurpose")
    Long taskChatAskForPurpose(@Query("chatId") Long chatId);

    @GET("/task/chat/acceptPurpose")
    Long taskChatAcceptPurpose(@Query("chatId") Long chatId);

    @GET("/task/chat/cancelPurpose")
    Long taskChatCancelPurpose(@Query("chatId") Long chatId);

    @GET("/task/active/update")
    boolean taskActiveUpdate(@Query("taskId") Long taskId, @Query("active") Boolean taskActive, @Query(
        "expireDateMs") Long expireDateMs);

    @GET("/task/chat/askForFeedbackAboutHelper")
    Long taskChatAskForFeedbackAboutHelper(@Query("chatId") Long chatId);

    @GET("/task/feedback/enabled")
    boolean taskFeedbackEnabled(@Query("taskId") Long taskId);

    @GET("/user/feedback/post")
    V2UserFeedback userFeedbackPost(@Query("taskId") Long taskId, @Query("feedbackId") Long feedbackId,
        @Query("comment") String comment, @Query("note") Integer note);

    @GET("/task/chat/block/user")
    boolean taskChatBlockUser(@Query("chatId") Long chatId);

    @POST("/task/data/create")
    TaskCreateResult taskDataCreate(@Body V2EvrelorTask task);

    @GET("/task/chat/addMessage")
    Long taskChatNewMessageToNeeder(@Query("taskId") Long taskId, @Query("message") String pMessage);

    @GET("/task/chat/addMessage")
    Long taskChatNewMessageToHelper(@Query("taskId") Long taskId, @Query("helperId") Long helperId,
        @Query("message") String pMessage);

    // T A S K S
    /***********************************************************************************/

    @POST("/user/security/changeEvrelorPwd")
    boolean userSecurityChangeEvrelorPwd(@Body String userSecurityChangeEvrelorPwdData);

    @POST("/user/security/recordEvrelorPwd")
    boolean userSecurityRecordEvrelorPwd(@Body String userSecurityChangeEvrelorPwdData);

    @POST("/user/security/checkEvrelorPwd")
    boolean userSecurityCheckEvrelorPwd(@Body String userSecurityChangeEvrelorPwdData);
  }

  /**
   * Returns the user avatar picture url associated to the user id.
   * 
   * @param userId
   *          User id.
   * @return Url.
   */
  public static String obtainGetUserAvatarUrl(long userId) {
    return System.getProperty("evrelor.server.url", "http://api-beta.example") + "/blob/image?key=user" + userId;
  }

  /**
   * Returns the user small avatar picture url associated to the user id.
   * 
   * @param userId
   *          User id.
   * @return Url.
   */
  public static String obtainGetUserAvatarSmallUrl(long userId) {
    return System.getProperty("evrelor.server.url", "http://api-beta.example") + "/blob/image?size=small&key=user" + userId;
  }

  /**
   * Returns the URL to add a user avatar to cloud store.
   * 
   * @return URL.
   */
  public static String obtainAddUserAvatarUrl() {
    return System.getProperty("evrelor.server.url", "http://api-beta.example") + "/blob/addImage";
  }

  /**
   * Returns final URL of oAuth callback for security stuff.
   * 
   * @return oAuth security callback URL.
   */
  public static String obtainSecurityOAuthCallback() {
    return System.getProperty("evrelor.server.url", "http://api-beta.example") + "/ws/v2/mobile/user/connect/oauth/callback";
  }

  private EvrelorGae(Context context) {
    mContext = context;
    mUserAgent = DeviceUtils.getUserAgent();
    mDeviceInfoId = Preferences.getDeviceInfoId(mContext);

    syncAccountDataFromAccountManager();
  }

  /**
   * Synchronize current account data from Account Manager data.
   */
  public void syncAccountDataFromAccountManager() {
    EvrelorAccount evrelorAccount = EvrelorAccountManager.get(mContext).getAccount();

    // If no evrelor account available, put default values.
    String accountUid = evrelorAccount != null ? evrelorAccount.accountUid : "null";
    String token = evrelorAccount != null ? evrelorAccount.token : "null";

    forceAccountData(accountUid, token);
  }

  /**
   * Force current account data to these one.
   * 
   * @param accountUid
   *          Account uid.
   * @param token
   *          Token.
   */
  public void forceAccountData(String accountUid, String token) {
    mAccountUid = accountUid;
    mToken = token;
  }

  /**
   * Access to Gae interface.
   * 
   * @return The public server.
   */
  public GaeServer getServer() {
    if (mServer == null) {
      mServer = getRestAdapter(false).create(GaeServer.class);
    }

    return mServer;
  }

  /**
   * Access to Gae secured interface.
   * 
   * @return The secured server.
   */
  public GaeSecureServer getSecureServer() {
    if (mSecureServer == null) {
      mSecureServer = getRestAdapter(true).create(GaeSecureServer.class);
    }

    return mSecureServer;
  }

  /**
   * Build a Rest Adapter Integrating our custom Retrofit client.
   * 
   * @param secure
   *          If true : use endpoint for secured access to WS
   * 
   * @return a Rest Adapter Integrating a custom retroFit client
   */
  private RestAdapter getRestAdapter(boolean secure) {
    RestAdapter.Builder builder = new RestAdapter.Builder().setLogLevel(LOG_LEVEL).setLog(new AndroidLog(LOG_TAG))
        .setEndpoint(getServerEndPoint(secure)).setConverter(RetrofitUtils.getConverter()).setClient(
            RetrofitUtils.getTimeoutedClient(mContext, CONNECTION_TIMEOUT, SO_TIMEOUT)).setRequestInterceptor(
            mRequestInterceptor);

    if (secure) {
      builder.setRequestInterceptor(mSecureRequestInterceptor);
    }

    return builder.build();
  }

  /**
   * Returns the server endpoint.
   * 
   * @param secure
   *          If true : use endpoint for secured access to WS
   * 
   * @return The endpoint for webServices.
   */
  private String getServerEndPoint(boolean secure) {
    return System.getProperty("evrelor.server.url", "https://api-beta.example") + (secure ? "/ws/v2/secure/mobile" : "/ws/v2/mobile");
  }
}

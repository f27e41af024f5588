package com.evrelor.client.activity.task;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.evrelor.client.model.session.UserSession;
import com.evrelor.client.reslet.controller.evrelor.task.IEvrelorTaskCreate;
import com.evrelor.client.reslet.controller.evrelor.user.IEvrelorUserCreate;
import com.evrelor.client.reslet.controller.security.ISecurityAddUser;
import com.evrelor.client.reslet.object.EvrelorTask;
import com.evrelor.client.reslet.object.EvrelorUser;
import com.evrelor.client.reslet.url.UrlBuilder;
import com.evrelor.client.service.provider.CurrentUserProvider;
import com.evrelor.client.service.security.PasswordHasher;
import com.evrelor.client.service.session.SessionManager;
import com.priretec.fwk.server.security.model.model.LoginPwd;

import org.restlet.resource.ClientResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Users and tasks of the older generation's tests, made through the app's own v1 calls. */
public class V1Users {

	public static <T> T api(Class<T> resource) {
		return new ClientResource(UrlBuilder.build(resource)).wrap(resource);
	}

	/** Signs a user up with the password "secret"; the mail counts as checked. */
	public static Long signUp(com.evrelor.stub.server.EvrelorServer server, String mail, String first, String last) {
		Context context = RuntimeEnvironment.getApplication();
		Long id = api(ISecurityAddUser.class).addNewUserLoginPwd(new LoginPwd(mail, PasswordHasher.hash(context, "secret"))).getId();
		EvrelorUser user = new EvrelorUser(id);
		user.setFirstName(first);
		user.setLastName(last);
		user.setCurrencyCode("EUR");
		user.setCountry("FR");
		user.setZipCode("75001");
		user.setPhoneNumber("0102030405");
		api(IEvrelorUserCreate.class).create(user);
		server.getState().users.get(id).mailCheck = true;
		return id;
	}

	/** Stores the session of the user as the log-in screen does. */
	public static void signIn(Long id, String mail) {
		Context context = RuntimeEnvironment.getApplication();
		SessionManager.getInstance(context).saveSession(new UserSession(id, mail, PasswordHasher.hash(context, "secret"), true));
		CurrentUserProvider.reset();
	}

	/** An available task of the owner, as soon as possible, 10 to 20 EUR. */
	public static Long task(Long owner, String description) {
		EvrelorTask task = new EvrelorTask();
		task.setUserOwnerId(owner);
		task.setCategoryId(2L);
		task.setTypeId(2);
		task.setDescription(description);
		task.setTimeExecAsap(true);
		task.setLenghtExecMinute(60);
		task.setCurrencyCode("EUR");
		task.setLocLatitude(48.85);
		task.setLocLongitude(2.35);
		task.setLocAddress("1 rue de Rivoli, Paris");
		task.setPriceRangeMin(10f);
		task.setPriceRangeMax(20f);
		return api(IEvrelorTaskCreate.class).create(task).getId();
	}

	/** Clicks the first button of the dialog shown last. */
	public static void confirm() {
		answer(DialogInterface.BUTTON_POSITIVE);
	}

	/** Clicks a button of the dialog shown last. */
	public static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The message of the dialog shown last, null before any. */
	public static String dialogText() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}
}

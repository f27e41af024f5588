/*
 * Runs the REST client interfaces against an in-process server started anew for each test. A user
 * is signed up through the security and profile resources, then logged in and loaded through the
 * session manager. A task is taken through proposal, acceptance, completion and feedback, and the
 * test checks the status, the notifications each side receives, the list display and the history
 * log.
 */
package com.evrelor.client.reslet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evrelor.client.model.session.UserSession;
import com.evrelor.client.reslet.controller.evrelor.task.IEvrelorTask;
import com.evrelor.client.reslet.controller.evrelor.task.IEvrelorTaskCreate;
import com.evrelor.client.reslet.controller.evrelor.task.IEvrelorTaskDone;
import com.evrelor.client.reslet.controller.evrelor.task.IEvrelorTaskSearch;
import com.evrelor.client.reslet.controller.evrelor.taskFeedback.IEvrelorTaskFeedbackCreate;
import com.evrelor.client.reslet.controller.evrelor.taskProp.IEvrelorTaskPropAccept;
import com.evrelor.client.reslet.controller.evrelor.taskProp.IEvrelorTaskPropCreate;
import com.evrelor.client.reslet.controller.evrelor.user.IEvrelorUserCreate;
import com.evrelor.client.reslet.controller.security.ISecurityAddUser;
import com.evrelor.client.reslet.controller.security.ISecurityLogin;
import com.evrelor.client.reslet.dto.EvrelorTaskAcceptPropDTO;
import com.evrelor.client.reslet.dto.EvrelorTaskDTO;
import com.evrelor.client.reslet.dto.EvrelorTaskFilterDTO;
import com.evrelor.client.reslet.object.EvrelorTask;
import com.evrelor.client.reslet.object.EvrelorTaskFeedback;
import com.evrelor.client.reslet.object.EvrelorTaskProp;
import com.evrelor.client.reslet.object.EvrelorUser;
import com.evrelor.client.reslet.object.Notification;
import com.evrelor.client.reslet.url.UrlBuilder;
import com.evrelor.client.service.data.NotificationFetcher;
import com.evrelor.client.service.provider.CurrentUserProvider;
import com.evrelor.client.service.security.PasswordHasher;
import com.evrelor.client.service.session.SessionManager;
import com.evrelor.client.util.HistoryLogFormatter;
import com.evrelor.stub.server.EvrelorServer;
import com.priretec.fwk.server.security.model.model.LoginPwd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.restlet.resource.ClientResource;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * The base Application is used, so only the client and network code is exercised.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class V1ApiTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Replaced before every test and stopped after it.
     */
    private EvrelorServer server;

    @Before
    public void startServer() {
        // Started on port 0, and the URL actually bound is read back with getUrl.
        server = EvrelorServer.start(0);
        // The client code under test is given the server address through this property.
        System.setProperty("evrelor.server.url", server.getUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("evrelor.server.url");
        // Clears the cached current user so the next test starts without one.
        CurrentUserProvider.reset();
    }

    private static <T> T api(Class<T> resource) {
        // Restlet builds a proxy for the annotated interface at the URL built for it.
        return new ClientResource(UrlBuilder.build(resource)).wrap(resource);
    }

    private Long signUp(String mail, String first, String last) {
        // The security account is created with the hashed password, and its id is then reused for
        // the profile.
        Long id = api(ISecurityAddUser.class).addNewUserLoginPwd(new LoginPwd(mail, PasswordHasher.hash(context, "secret"))).getId();
        EvrelorUser user = new EvrelorUser(id);
        user.setFirstName(first);
        user.setLastName(last);
        // The profile needs the names and a currency before it is created.
        user.setCurrencyCode("EUR");
        api(IEvrelorUserCreate.class).create(user);
        return id;
    }

    @Test
    public void loginAndSessionRoundTripGiveTheCurrentUser() {
        Long id = signUp("ann@example.org", "Ann", "Smith");
        assertEquals(id, api(ISecurityLogin.class).login(new LoginPwd("ann@example.org", PasswordHasher.hash(context, "secret"))));
        // A wrong password yields null instead of an id.
        assertNull(api(ISecurityLogin.class).login(new LoginPwd("ann@example.org", PasswordHasher.hash(context, "wrong"))));

        SessionManager.getInstance(context).saveSession(new UserSession(id, "ann@example.org", PasswordHasher.hash(context, "secret"), true));
        // Refreshing runs against the server with the saved credentials.
        SessionManager.getInstance(context).refreshSession();
        UserSession session = SessionManager.getInstance(context).getSession();
        assertEquals(id, session.getUserId());
        assertEquals("ann@example.org", session.getEmail());
        assertTrue(session.isLoggedIn());
        // The current user is loaded from the server's profile for this session.
        assertEquals("Smith", CurrentUserProvider.getInstance(context).getCurrentUser().getLastName());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void proposalAcceptanceDoneAndFeedbackMoveTheTaskAndNotifyTheOtherParty() {
        Long owner = signUp("ann@example.org", "Ann", "Smith");
        Long helper = signUp("bob@example.org", "Bob", "Jones");
        EvrelorTask task = new EvrelorTask();
        task.setUserOwnerId(owner);
        task.setCategoryId(2L);
        task.setTypeId(2);
        task.setDescription("Bring a parcel");
        task.setTimeExecAsap(true);
        task.setLenghtExecMinute(60);
        task.setPriceRangeMin(10f);
        task.setPriceRangeMax(20f);
        // The create call returns the stored task carrying its new id.
        Long taskId = api(IEvrelorTaskCreate.class).create(task).getId();

        EvrelorTaskProp prop = new EvrelorTaskProp();
        prop.setTaskId(taskId);
        prop.setUserHandlerId(helper);
        prop.setPrice(15f);
        prop.setComment("I can");
        // The proposal comes back with its id, which the acceptance needs.
        prop = api(IEvrelorTaskPropCreate.class).create(prop);
        // The owner receives code NOT_02 for the new proposal.
        List<Notification> ownerNotifs = NotificationFetcher.fetchNotifications(context, owner);
        assertEquals("NOT_02", ownerNotifs.get(0).getCode());
        // The second fetch is empty, so fetching consumes the notifications.
        assertTrue(NotificationFetcher.fetchNotifications(context, owner).isEmpty());

        EvrelorTaskAcceptPropDTO accept = new EvrelorTaskAcceptPropDTO();
        accept.setEvrelorTaskPropId(prop.getId());
        // Acceptance without keeping other handlers.
        accept.setKeepOtherHandler(false);
        assertTrue(api(IEvrelorTaskPropAccept.class).accept(accept));
        EvrelorTaskDTO dto = api(IEvrelorTask.class).getById(taskId);
        // Acceptance moves the task to in progress with the proposer as handler at the offered
        // price.
        assertEquals(Integer.valueOf(EvrelorTask.INPR_ST), dto.getStatusId());
        assertEquals(helper, dto.getUserHandlerId());
        assertEquals(15f, dto.getPriceValidate(), 0f);
        // The helper is told of the acceptance with NOT_03.
        assertEquals("NOT_03", NotificationFetcher.fetchNotifications(context, helper).get(0).getCode());

        // Marking done returns the task in the done status.
        assertEquals(Integer.valueOf(EvrelorTask.DONE_ST), api(IEvrelorTaskDone.class).done(taskId).getStatusId());
        EvrelorTaskFeedback feedback = new EvrelorTaskFeedback();
        feedback.setTaskId(taskId);
        feedback.setUserOwnerId(owner);
        feedback.setUserHandlerId(helper);
        feedback.setNote(4);
        feedback.setComment("Fast");
        api(IEvrelorTaskFeedbackCreate.class).create(feedback);

        EvrelorTaskFilterDTO filter = new EvrelorTaskFilterDTO();
        filter.setUserOwnerId(owner);
        filter.setShowHistory(true);
        // Search entries arrive as untyped JSON maps and are converted for the list, hence the
        // unchecked cast.
        EvrelorTask listed = EvrelorTask.getEvrelorTaskForListDisplay(
                (LinkedHashMap<String, Object>) api(IEvrelorTaskSearch.class).getSearchResult(filter).getList().get(0));
        // Extra data joins the handler's short name and the feedback note with a bar.
        assertEquals("Bob J.|4", listed.getExtraData());

        List<String[]> history = HistoryLogFormatter.format(context, api(IEvrelorTask.class).getById(taskId).getHistoryLog());
        // Five history entries, with the event text held at index 1 of each.
        assertEquals(5, history.size());
        assertEquals("Task posted by Ann S.", history.get(0)[1]);
        assertEquals("Proposal of Bob J. accepted", history.get(2)[1]);
        assertEquals("Feedback left by Ann S.", history.get(4)[1]);
    }
}

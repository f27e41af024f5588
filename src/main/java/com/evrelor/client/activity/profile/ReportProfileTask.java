/*
 * Reads the user id and the flag state from ProfileActivity's static user when the task is built,
 * on the caller's thread. run() starts a worker thread for the request and returns at once. A
 * failed request hops back to the UI thread, where the static user and the report button are
 * restored to the value read at construction.
 */
package com.evrelor.client.activity.profile;

import com.evrelor.client.R;
import com.evrelor.client.reslet.controller.report.IReportContent;
import com.evrelor.client.reslet.dto.ReportContentDTO;
import com.evrelor.client.reslet.error.ResletClientErrorDisplay;
import com.evrelor.client.reslet.url.UrlBuilder;

import org.restlet.resource.ClientResource;

/**
 * Reports the shown profile to the moderators; the call runs on its own thread.
 */
public class ReportProfileTask implements Runnable {

    private final ProfileActivity activity;
    private final long userId;
    /**
     * Flag state read at construction, so a rollback restores this value rather than whatever the
     * user holds when the request fails.
     */
    private final Boolean wasFlaged;

    public ReportProfileTask(ProfileActivity activity) {
        this.activity = activity;
        userId = ProfileActivity.user.getId();
        wasFlaged = ProfileActivity.user.getFlaged();
    }

    @Override
    public void run() {
        // Android refuses network calls on the main thread, so the request goes to a new thread;
        // nothing is done on success.
        new Thread() {
            @Override
            public void run() {
                // Only RuntimeException is caught, so any other Throwable ends the worker thread
                // without a rollback or an error dialog.
                try {
                    new ClientResource(UrlBuilder.build(IReportContent.class)).wrap(IReportContent.class)
                            .report(new ReportContentDTO(ReportContentDTO.REPORT_TYPE_PROFILE_CONTENT, userId));
                } catch (final RuntimeException e) {
                    // The report did not reach the moderators: the profile shows its earlier state again,
                    // and the error.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Views and the shared user are touched only here, inside
                            // runOnUiThread, never from the worker thread.
                            ProfileActivity.user.setFlaged(wasFlaged);
                            activity.findViewById(R.id.account_report_button).setSelected(wasFlaged);
                            ResletClientErrorDisplay.displayErrorDialog(activity, e);
                        }
                    });
                }
            }
        }.start();
    }
}

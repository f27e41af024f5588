/*
 * Shows the choice offered after a successful connect between the needer and the helper user flow.
 * Clicking either of two layouts passes the matching ConnectActivity.UserFlow to the host's
 * onUserFlowSplitSelected and then logs the matching analytics event. onCreateView wires both
 * layouts to one shared listener and sets the action bar title. The host activity is cast to
 * ConnectActivity and to ActionBarActivity without checks, so it must be both.
 */
package com.evrelor.client.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrelor.client.R;
import com.evrelor.client.android.activity.ConnectActivity;
import com.evrelor.client.android.utils.FlurryUtils;

public class ConnectSucceedUserFlowSplitFragment extends Fragment {

    private static final String LOG_TAG = ConnectSucceedUserFlowSplitFragment.class.getSimpleName();

    /**
     * One listener serves both layouts and branches on the clicked view's id, so a view with any
     * other id does nothing.
     */
    private final View.OnClickListener mConnectOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.connect_succeed_new_user_flow_split_needer_layout:
                    ((ConnectActivity) getActivity()).onUserFlowSplitSelected(ConnectActivity.UserFlow.AsNeeder);
                    // The analytics event is logged only after the host activity has been told of
                    // the choice, through the application context.
                    FlurryUtils.logEvent(ConnectSucceedUserFlowSplitFragment.this.getActivity().getApplicationContext(), FlurryUtils.Event.User_FlowSplitChooseNeeder);
                    break;

                case R.id.connect_succeed_new_user_flow_split_helper_layout:
                    ((ConnectActivity) getActivity()).onUserFlowSplitSelected(ConnectActivity.UserFlow.AsHelper);
                    FlurryUtils.logEvent(ConnectSucceedUserFlowSplitFragment.this.getActivity().getApplicationContext(), FlurryUtils.Event.User_FlowSplitChooseHelper);
                    break;
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; the container only supplies layout parameters.
        View v = inflater.inflate(R.layout.fragment_connect_succeed_user_flow_split, container, false);

        v.findViewById(R.id.connect_succeed_new_user_flow_split_helper_layout).setOnClickListener(mConnectOnClickListener);
        v.findViewById(R.id.connect_succeed_new_user_flow_split_needer_layout).setOnClickListener(mConnectOnClickListener);

        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.connect_succeed_new_user_flow_split_title);

        return v;
    }
}

/*
 * Help screen whose three buttons are all handled by the fragment as their click listener. The
 * tutorial button opens TutorialActivity, the FAQ button views the FAQ URL from resources, and the
 * contact button opens a mail chooser addressed to the app's contact address. Each click logs its
 * analytics event before launching. onCreateView also shows the title in the action bar's custom
 * text view and formats the contact address into the footer text.
 */
package com.evrelor.client.android.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrelor.client.R;
import com.evrelor.client.android.activity.TutorialActivity;
import com.evrelor.client.android.utils.FlurryUtils;

public class HelpFragment extends Fragment implements View.OnClickListener {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this flag, onPrepareOptionsMenu would not be called for this fragment.
		setHasOptionsMenu(true);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_help, container, false);

        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        // There is no fallback to the standard title here, so the action bar must have a custom
        // view when this screen is created.
        actionBar.getCustomView().findViewById(R.id.action_bar_custom_app_name_logo).setVisibility(View.GONE);
        actionBar.getCustomView().findViewById(R.id.action_bar_custom_textview).setVisibility(View.VISIBLE);
        ((TextView) actionBar.getCustomView().findViewById(R.id.action_bar_custom_textview)).setText(R.string.sliding_menu_help);

        v.findViewById(R.id.help_tutorial_button).setOnClickListener(this);
        v.findViewById(R.id.help_faq_button).setOnClickListener(this);
        // All three buttons share this fragment as their listener, and onClick tells them apart by
        // view id.
        v.findViewById(R.id.help_contact_button).setOnClickListener(this);

        ((TextView) v.findViewById(R.id.help_bottom_textview)).setText(getString(R.string.help_bottom_text_label, getString(R.string.application_mail_contact)));

        return v;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (menu.hasVisibleItems()) {
            // These lookups are not null-checked, so whenever the menu has visible items it must
            // contain all three ids.
            menu.findItem(R.id.action_open_map).setVisible(false);
            menu.findItem(R.id.action_search).setVisible(false);
            menu.findItem(R.id.action_clear_alerts).setVisible(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.help_tutorial_button:
                FlurryUtils.logEvent(HelpFragment.this.getActivity().getApplicationContext(), FlurryUtils.Event.Help_SeeTutorial);

                TutorialActivity.startActivity(getActivity());
                break;

            case R.id.help_faq_button:
                FlurryUtils.logEvent(HelpFragment.this.getActivity().getApplicationContext(), FlurryUtils.Event.Help_LinkFaq);

                // ACTION_VIEW on the parsed URL lets the system pick the app that opens it.
                Intent faqIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.help_faq_url)));
                startActivity(faqIntent);
                break;

            case R.id.help_contact_button:
                FlurryUtils.logEvent(HelpFragment.this.getActivity().getApplicationContext(), FlurryUtils.Event.Help_Contact);

                // ACTION_SENDTO with a mailto URI matches only apps that handle that scheme; the
                // address is the scheme-specific part and there is no fragment.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.application_mail_contact), null));
                startActivity(Intent.createChooser(intent, getString(R.string.common_send_mail_label)));
                break;
        }
    }
}

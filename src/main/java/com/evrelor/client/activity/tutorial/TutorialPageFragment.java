package com.evrelor.client.activity.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evrelor.client.R;

/**
 * One tutorial page: an optional header band above the page's HTML body. The values are kept in
 * fields until the view is created.
 */
public class TutorialPageFragment extends Fragment {

    private String htmlContent = "";
    private boolean headerVisible = false;

    public TutorialPageFragment() {
    }

    public void setHtmlContent(String html) {
        htmlContent = html;
    }

    public void setHeaderVisible(boolean visible) {
        headerVisible = visible;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            htmlContent = savedInstanceState.getString("htmlContent", "");
            headerVisible = savedInstanceState.getBoolean("headerVisible", false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("htmlContent", htmlContent);
        outState.putBoolean("headerVisible", headerVisible);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout page = new LinearLayout(getActivity());
        page.setOrientation(LinearLayout.VERTICAL);
        View header = new View(getActivity());
        header.setBackgroundColor(getResources().getColor(R.color.evrelor_theme_start_color));
        header.setVisibility(headerVisible ? View.VISIBLE : View.GONE);
        page.addView(header, ViewGroup.LayoutParams.MATCH_PARENT, (int) (8 * getResources().getDisplayMetrics().density));
        TextView body = new TextView(getActivity());
        body.setText(Html.fromHtml(htmlContent));
        ScrollView scroll = new ScrollView(getActivity());
        scroll.addView(body);
        page.addView(scroll);
        return page;
    }
}

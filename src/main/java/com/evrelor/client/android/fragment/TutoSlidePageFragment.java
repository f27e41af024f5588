/*
 * Fills one page of a tutorial pager. The "page" argument (0 to 3) selects the title, subtitle and
 * image shown in a shared layout.
 */
package com.evrelor.client.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrelor.client.R;

public class TutoSlidePageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_tuto_slide_page, container, false);

        // Bundle.getInt returns 0 when the key is missing, so a page built without this argument
        // shows the first page.
        int currentResid = this.getArguments().getInt("page");
        // Fill the page content by its position.
        switch (currentResid) {
            // Each case sets the same three views, changing only the resources used.
            case 0:
                ((TextView) rootView.findViewById(R.id.tuto_page_title_textview)).setText(R.string.tuto_new_page_one_title_label);
                ((TextView) rootView.findViewById(R.id.tuto_page_subtitle_textview)).setText(R.string.tuto_new_page_one_subtitle_label);
                ((ImageView) rootView.findViewById(R.id.tuto_page_first_imageview)).setImageResource(R.drawable.img_tuto_page_one_first);
                break;
            case 1:
                ((TextView) rootView.findViewById(R.id.tuto_page_title_textview)).setText(R.string.tuto_new_page_two_title_label);
                ((TextView) rootView.findViewById(R.id.tuto_page_subtitle_textview)).setText(R.string.tuto_new_page_two_subtitle_label);
                ((ImageView) rootView.findViewById(R.id.tuto_page_first_imageview)).setImageResource(R.drawable.img_tuto_page_two_first);
                break;
            case 2:
                ((TextView) rootView.findViewById(R.id.tuto_page_title_textview)).setText(R.string.tuto_new_page_three_title_label);
                ((TextView) rootView.findViewById(R.id.tuto_page_subtitle_textview)).setText(R.string.tuto_new_page_three_subtitle_label);
                ((ImageView) rootView.findViewById(R.id.tuto_page_first_imageview)).setImageResource(R.drawable.img_tuto_page_three_first);
                break;
            case 3:
                ((TextView) rootView.findViewById(R.id.tuto_page_title_textview)).setText(R.string.tuto_new_page_four_title_label);
                ((TextView) rootView.findViewById(R.id.tuto_page_subtitle_textview)).setText(R.string.tuto_new_page_four_subtitle_label);
                ((ImageView) rootView.findViewById(R.id.tuto_page_first_imageview)).setImageResource(R.drawable.img_tuto_page_four_first);
                // Values outside 0 to 3 match no case and leave the layout's own text and image.
                break;
        }

        return rootView;
    }
}

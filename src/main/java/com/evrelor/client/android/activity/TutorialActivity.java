package com.evrelor.client.android.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evrelor.client.R;
import com.evrelor.client.android.fragment.TutoSlidePageFragment;
import com.evrelor.client.android.preferences.Preferences;
import com.evrelor.client.android.utils.DeviceUtils;
import com.evrelor.client.android.utils.FlurryUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to introduce the Evrelor application concept.
 */
public class TutorialActivity extends FragmentActivity {

    // -----------------------------------------------------------------------------------------
    // Constants
    // -----------------------------------------------------------------------------------------

    /** Log tag used for debug purpose */
    private static final String LOG_TAG = TutorialActivity.class.getSimpleName();

    /**
     * Number of tutorial pages. It sizes both the adapter and mBackgroundColor, but onCreate fills
     * exactly four background slots and onPageSelected treats index 3 as the last page, so
     * changing it means updating those places too.
     */
    private static final int NUM_PAGES = 4;

    /**
     * What code of the delayed message, posted once from onCreate, that swaps the logo page for
     * the tutorial content.
     */
    private static final int MESS_HIDE_LOGO_PAGE = 1;

    /**
     * Callers compare this against the request code in onActivityResult to recognise the tutorial
     * returning.
     */
    public static final int REQUEST_CODE = 565;

    // -----------------------------------------------------------------------------------------
    // Fields
    // -----------------------------------------------------------------------------------------

    /** Viewpager and related objects */
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    /**
     * One background view per page, indexed by page position; filled in onCreate in page order.
     */
    private final View[] mBackgroundColor = new View[NUM_PAGES];

    /** Activity handler */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        // The handler is bound to the main looper, so this runs on the UI thread and may touch
        // views directly.
        @Override
        @SuppressLint("NewApi")
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case MESS_HIDE_LOGO_PAGE: {
                    final View pageLogoView = findViewById(R.id.logo_page_layout);
                    final View tutoContentView = findViewById(R.id.tuto_content_layout);

                    // Animation
                    if (DeviceUtils.hasHoneyCombMR1()) {
                        // The content is made transparent before it becomes visible, so on devices
                        // that fade it in it does not flash at full opacity first.
                        tutoContentView.setAlpha(0F);
                    }
                    tutoContentView.setVisibility(View.VISIBLE);
                    // The fade uses view property animation, guarded by the MR1 check. Both views
                    // cross-fade over 1000 ms.
                    if (DeviceUtils.hasHoneyCombMR1()) {
                        // Passing null clears any listener left on this view's animator.
                        tutoContentView.animate().alpha(1F).setDuration(1000L).setListener(null);
                        pageLogoView.animate().alpha(0F).setDuration(1000L).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(final Animator animation) {
                                // The logo view is removed from layout only once its fade has
                                // finished, so it stays drawn during the cross-fade.
                                pageLogoView.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        // Without animation support the logo page is removed at once.
                        pageLogoView.setVisibility(View.GONE);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /** Click listeners */
    private final View.OnClickListener mFinishOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Only the skip button is tracked; it logs the page the user left from as 1-based,
            // e.g. item 0 is logged as 1. The OK button finishes without logging.
            if (v.getId() == R.id.tuto_ignore_textview) {
                // Flurry tracking
                FlurryUtils.logEvent(getApplicationContext(), FlurryUtils.Event.Tuto_Ignore, new Object[] {mPager.getCurrentItem() + 1});
            }

            finish();
        }
    };
    private final View.OnClickListener mNextOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Advances one page. This button is hidden on the last page by onPageSelected.
            mPager.setCurrentItem(mPager.getCurrentItem() + 1);
        }
    };

    // -----------------------------------------------------------------------------------------
    // Public methods
    // -----------------------------------------------------------------------------------------

    public static void startActivity(final Activity activity) {
        final Intent intent = new Intent(activity, TutorialActivity.class);

        // Launch activity with result flag in order to trigger onActivityResult on the calling activity
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    // -----------------------------------------------------------------------------------------
    // Life Cycle
    // -----------------------------------------------------------------------------------------

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        // Instantiate a ViewPager and a PagerAdapter.
        mPager = (ViewPager) findViewById(R.id.tuto_viewpager);
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        // Parallax Effect between viewpager and an inner view
        final ParallaxPageTransformer parallaxTransformer = new ParallaxPageTransformer().addViewToParallax(new ParallaxTransformInformation(R.id.tuto_page_first_imageview,
                -0.45f, -0.45f));
        // true draws pages in reverse order. The transformer applies the -0.45 factor on both
        // entering and exiting pages to the first page's image.
        mPager.setPageTransformer(true, parallaxTransformer);

        // Add onPageChangeListener to manage backgrounds
        mPager.setOnPageChangeListener(mOnPageChangeListener);

        // Hide the logo page after one second
        mHandler.sendEmptyMessageDelayed(MESS_HIDE_LOGO_PAGE, 1000);

        // Index order must match page order, since onPageScrolled uses the page position as the
        // index.
        mBackgroundColor[0] = findViewById(R.id.tuto_page_one_bg);
        mBackgroundColor[1] = findViewById(R.id.tuto_page_two_bg);
        mBackgroundColor[2] = findViewById(R.id.tuto_page_three_bg);
        mBackgroundColor[3] = findViewById(R.id.tuto_page_four_bg);

        findViewById(R.id.tuto_ignore_textview).setOnClickListener(mFinishOnClickListener);
        findViewById(R.id.tuto_ok_textview).setOnClickListener(mFinishOnClickListener);
        findViewById(R.id.tuto_next_textview).setOnClickListener(mNextOnClickListener);
    }

    @Override
    public void onBackPressed() {
        // Back walks the pages backwards and only leaves the tutorial from the first page.
        if (mPager.getCurrentItem() == 0) {
            // If the user is currently looking at the first step, allow the system to handle the
            // Back button. This calls finish() on this activity and pops the back stack.
            super.onBackPressed();
        } else {
            // Otherwise, select the previous step.
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        }
    }

    @Override
    public void finish() {
        // Every exit path, including Back from page one, skip and OK, goes through here. All of
        // them mark the tutorial as seen.
        super.finish();

        // This is the first application launch
        Preferences.recordTutoLaunchHasAlreadyBeSeen(this);
    }

    // -----------------------------------------------------------------------------------------
    // Private classes
    // -----------------------------------------------------------------------------------------

    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide fragments representing each object in a collection. We use a {@link android.support.v4.app.FragmentStatePagerAdapter}
     * derivative, which will destroy and re-create fragments as needed, saving and restoring their state in the process. This is important to conserve memory and is a best practice when allowing
     * navigation between objects in a potentially large collection.
     */
    private static class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Constructor
         */
        public ScreenSlidePagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            // A new fragment is built for each request, and the 0-based position is passed under
            // the "page" argument.
            final Fragment fragment = new TutoSlidePageFragment();
            fragment.setArguments(new Bundle());
            fragment.getArguments().putInt("page", position);
            return fragment;
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }

    /**
     * Object managing pages parallax transitions
     */
    private static class ParallaxPageTransformer implements ViewPager.PageTransformer {

        /**
         * Assigned once in the constructor and final, so the null checks below always pass.
         */
        private final List<ParallaxTransformInformation> mViewsToParallax;

        /**
         * Constructor
         */
        public ParallaxPageTransformer() {
            mViewsToParallax = new ArrayList<ParallaxTransformInformation>();
        }

        /**
         * Add an element to parallax.<br/>
         * Element must be uniquely identifiable by ID
         *
         * @param information Parallax transition information
         * @return Current transformer
         */
        public ParallaxPageTransformer addViewToParallax(final ParallaxTransformInformation information) {
            if (mViewsToParallax != null) {
                mViewsToParallax.add(information);
            }

            return this;
        }

        @Override
        @SuppressLint("NewApi")
        public void transformPage(final View view, final float position) {
            final int pageWidth = view.getWidth();

            // Pages fully off screen get their alpha reset to 1. The parallax translation is left
            // as last set.
            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                if (DeviceUtils.hasHoneyComb()) {
                    view.setAlpha(1);
                }
            } else if (position <= 1) { // [-1,1]
                if (mViewsToParallax != null) {
                    for (final ParallaxTransformInformation toParallax : mViewsToParallax) {
                        // A positive position means the page lies to the right and is coming in.
                        // Position 0 uses the exit factor, which gives a translation of 0 either
                        // way.
                        applyParallaxEffect(view, position, pageWidth, toParallax, position > 0);
                    }
                }
            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                if (DeviceUtils.hasHoneyComb()) {
                    view.setAlpha(1);
                }
            }
        }

        /**
         * Translation is -position * pageWidth * factor. For example, with a 1000 px page at
         * position 0.5 and factor -0.45, that is -0.5 * 1000 * -0.45 = +225 px. Pages that do not
         * contain the view are left untouched.
         */
        private void applyParallaxEffect(final View view, final float position, final int pageWidth, final ParallaxTransformInformation toParallax, final boolean enter) {
            // If current view uses another page element, it has to be moved to give the parallax impression
            if (view.findViewById(toParallax.resource) != null) {
                // If page is on screen entering
                if (enter) {
                    view.findViewById(toParallax.resource).setTranslationX(-position * pageWidth * toParallax.parallaxEnterEffect);
                } else {
                    view.findViewById(toParallax.resource).setTranslationX(-position * pageWidth * toParallax.parallaxExitEffect);
                }
            }
        }
    }

    /**
     * Object containing parallax effect information
     * - View which is parallax
     * - Enter factor between -1 and 1
     * - Exit factor between -1 and 1
     */
    private static class ParallaxTransformInformation {
        /**
         * These defaults are always overwritten, since the only constructor sets all three fields.
         */
        int resource = -1;
        float parallaxEnterEffect = 1;
        float parallaxExitEffect = 1;

        public ParallaxTransformInformation(final int resource, final float parallaxEnterEffect, final float parallaxExitEffect) {
            super();
            this.resource = resource;
            this.parallaxEnterEffect = parallaxEnterEffect;
            this.parallaxExitEffect = parallaxExitEffect;
        }
    }

    // -----------------------------------------------------------------------------------------
    // Misc methods
    // -----------------------------------------------------------------------------------------

    /**
     * Listener updating page indicators, buttons and background colors
     */
    private final ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            // The page position is used as a background index, so it is bounded by the array
            // length.
            if (position < mBackgroundColor.length) {
                if (DeviceUtils.hasHoneyComb()) {
                    // The current page's background fades out as the drag progresses. For example,
                    // an offset of 0.25 gives alpha 0.75. Returning toward offset 0 restores alpha
                    // to 1.
                    mBackgroundColor[position].setAlpha(1 - positionOffset);
                } else if (positionOffset == 0) {
                    // Without alpha support, show only the current page background
                    mBackgroundColor[0].setVisibility(View.INVISIBLE);
                    mBackgroundColor[1].setVisibility(View.INVISIBLE);
                    mBackgroundColor[2].setVisibility(View.INVISIBLE);
                    mBackgroundColor[3].setVisibility(View.INVISIBLE);
                    mBackgroundColor[position].setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onPageSelected(final int position) {
            // Update buttons and page indicators
            if (position == 3) {
                findViewById(R.id.tuto_ignore_textview).setVisibility(View.GONE);
                findViewById(R.id.tuto_next_textview).setVisibility(View.GONE);
                findViewById(R.id.tuto_ok_textview).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.tuto_ignore_textview).setVisibility(View.VISIBLE);
                findViewById(R.id.tuto_next_textview).setVisibility(View.VISIBLE);
                findViewById(R.id.tuto_ok_textview).setVisibility(View.GONE);
            }
            // Exactly one indicator shows the "on" drawable, the one matching the selected page.
            findViewById(R.id.tuto_page_indicator_one).setBackgroundResource(
                    (position == 0) ? R.drawable.ic_tuto_page_indicator_on : R.drawable.ic_tuto_page_indicator_off);
            findViewById(R.id.tuto_page_indicator_two).setBackgroundResource(
                    (position == 1) ? R.drawable.ic_tuto_page_indicator_on : R.drawable.ic_tuto_page_indicator_off);
            findViewById(R.id.tuto_page_indicator_three).setBackgroundResource(
                    (position == 2) ? R.drawable.ic_tuto_page_indicator_on : R.drawable.ic_tuto_page_indicator_off);
            findViewById(R.id.tuto_page_indicator_four).setBackgroundResource(
                    (position == 3) ? R.drawable.ic_tuto_page_indicator_on : R.drawable.ic_tuto_page_indicator_off);
        }

        @Override
        public void onPageScrollStateChanged(final int state) {
        }
    };
}

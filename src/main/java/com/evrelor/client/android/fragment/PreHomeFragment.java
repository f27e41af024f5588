/*
 * Shows the pre-home screen: a list of categories whose rows alternate image-left and image-right,
 * plus one of two bottom buttons chosen by account and helper status. Tapping a category opens
 * TaskNewActivity, first through a subcategory dialog when the category has more than one
 * subcategory. The bottom buttons either switch MainActivity to the home task list or send the
 * user to their details or to the connect flow. While the fragment is resumed, a local broadcast
 * receiver re-checks which bottom button is visible whenever a login, signup, logout or
 * helper-status event arrives.
 */
package com.evrelor.client.android.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.evrelor.client.R;
import com.evrelor.client.android.activity.ConnectActivity;
import com.evrelor.client.android.activity.MainActivity;
import com.evrelor.client.android.activity.TaskNewActivity;
import com.evrelor.client.android.activity.UserDetailsActivity;
import com.evrelor.client.android.preferences.Preferences;
import com.evrelor.client.android.utils.FlurryUtils;
import com.evrelor.client.android.utils.logger.Log;
import com.evrelor.client.connect.account.EvrelorAccount;
import com.evrelor.client.connect.account.EvrelorAccountManager;
import com.evrelor.client.data.category.CategoryDatastore;
import com.evrelor.client.data.category.model.Category;

import java.util.List;
import java.util.Locale;

public class PreHomeFragment extends Fragment {

  private static final String LOG_TAG = PreHomeFragment.class.getSimpleName();

  private RecyclerView mRecyclerView;

  /**
   * Built once in onCreate and reused by the registration in every onResume, so it must exist
   * before the first resume.
   */
  private IntentFilter mIntentFilter;

  /**
   * Attaches an empty arguments bundle; the fragment reads no arguments itself.
   */
  public static PreHomeFragment newInstance() {
    PreHomeFragment fragment = new PreHomeFragment();
    fragment.setArguments(new Bundle());
    return fragment;
  }

  public PreHomeFragment() {
    super();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);

    // Broadcast.
    mIntentFilter = new IntentFilter();
    // Each of these four actions can change whether an account exists or whether helper status is
    // active, which are the two inputs of updateBottomButtonVisibility.
    mIntentFilter.addAction("com.evrelor.client.android.broadcast.ACTION_LOGIN_SUCCEED");
    mIntentFilter.addAction("com.evrelor.client.android.broadcast.ACTION_SIGNUP_SUCCEED");
    mIntentFilter.addAction("com.evrelor.client.android.broadcast.ACTION_LOG_OUT");
    mIntentFilter.addAction("com.evrelor.client.android.broadcast.ACTION_USER_PROFILE_HELPER_STATUS_UPDATED");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_pre_home, container, false);

    // Update action bar.
    ((ActionBarActivity) getActivity()).getSupportActionBar().getCustomView()
        .findViewById(R.id.action_bar_custom_app_name_logo).setVisibility(View.VISIBLE);
    ((ActionBarActivity) getActivity()).getSupportActionBar().getCustomView()
        .findViewById(R.id.action_bar_custom_textview).setVisibility(View.GONE);

    // Update Flurry analytics.
    if (FlurryUtils.isEnabled(getActivity().getApplicationContext())) {
      // A page view is recorded only when FlurryUtils reports analytics as enabled for the
      // application context.
      FlurryAgent.onPageView();
    }

    // Set-up RecyclerView.
    mRecyclerView = (RecyclerView) rootView.findViewById(R.id.pre_home_recyclerview);
    mRecyclerView.setLayoutManager(
        new LinearLayoutManager(getActivity().getApplicationContext()));
    // The adapter loads all categories from CategoryDatastore when it is constructed here;
    // category taps come back through mCategoryOnClickListener.
    mRecyclerView.setAdapter(
        new CategoryAdapter(getActivity().getApplicationContext(), mCategoryOnClickListener));

    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();

    // Set button listeners.
    getView().findViewById(R.id.pre_home_they_need_button).setOnClickListener(mTheyNeedButtonOnClickListener);
    // Button listeners and visibility are set again on each resume, once onCreateView has made
    // getView() non-null.
    getView().findViewById(R.id.pre_home_become_helper_button).setOnClickListener(mBecomeHelperButtonOnClickListener);

    // Update the bottom button visibility.
    updateBottomButtonVisibility();

    // Broadcast.
    try {
      // The receiver is registered only between onResume and onPause, so broadcasts sent while
      // paused are not seen; the updateBottomButtonVisibility call just above covers any change
      // made in the meantime. A registration failure is logged, and the screen then works without
      // live updates.
      LocalBroadcastManager.getInstance(getActivity().getApplicationContext())
          .registerReceiver(mBroadcastReceiver, mIntentFilter);
    } catch(Exception exception) {
      Log.w(LOG_TAG, "Error when register broadcastreceiver.", exception);
    }
  }

  @Override
  public void onPause() {
    // Broadcast.
    try {
      // Undoes the onResume registration before super.onPause; a failure is logged rather than
      // thrown from the pause.
      LocalBroadcastManager.getInstance(getActivity().getApplicationContext())
          .unregisterReceiver(mBroadcastReceiver);
    } catch(Exception exception) {
      Log.w(LOG_TAG, "Error when unregister broadcastreceiver.", exception);
    }

    super.onPause();
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    try {
      // The map item follows MainActivity.isMapAccessEnable, while search and clear-alerts are
      // always hidden here. Nothing changes when the menu has no visible items, and any exception,
      // such as a failed cast of the activity to MainActivity, is logged instead of thrown.
      if (menu.hasVisibleItems()) {
        // Show menu items related to map and hide others.
        menu.findItem(R.id.action_open_map).setVisible(((MainActivity) getActivity()).isMapAccessEnable());
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_clear_alerts).setVisible(false);
      }
    } catch (Exception exception) {
      Log.w(LOG_TAG, "Error onPrepareOptionsMenu", exception);
    }
  }

  /**
   * Show 'they need' button or 'become helper' button depend the current user status.
   * Show 'they need' button if user is an helper and this helper status is activated.
   * Show 'become helper' button in other case.
   */
  private void updateBottomButtonVisibility() {
    // The 'they need' button needs both conditions, so with no account the 'become helper' button
    // shows even when the helper preference is set.
    final EvrelorAccount evrelorAccount = EvrelorAccountManager
        .get(getActivity().getApplicationContext()).getAccount();
    if (evrelorAccount != null && Preferences.isUserHelperActive(getActivity().getApplicationContext())) {
      getView().findViewById(R.id.pre_home_they_need_button).setVisibility(View.VISIBLE);
      // INVISIBLE rather than GONE keeps the hidden button's space, so swapping the buttons does
      // not shift the layout.
      getView().findViewById(R.id.pre_home_become_helper_button).setVisibility(View.INVISIBLE);
    } else {
      getView().findViewById(R.id.pre_home_they_need_button).setVisibility(View.INVISIBLE);
      getView().findViewById(R.id.pre_home_become_helper_button).setVisibility(View.VISIBLE);
    }
  }

  /** Listener to 'they need' button. */
  private final View.OnClickListener mTheyNeedButtonOnClickListener = new View.OnClickListener() {

    // Depends on the host being MainActivity; the page is switched before the analytics event is
    // logged.
    @Override
    public void onClick(View view) {
      // Change fragment screen.
      ((MainActivity)getActivity()).loadPage(MainActivity.MainFragmentPage.HOME_TASK_LIST);
      // Flurry event.
      FlurryUtils.logEvent(getActivity().getApplicationContext(), FlurryUtils.Event.Prehome_OpenTaskList);
    }

  };

  /** Listener to 'become helper' button. */
  private final View.OnClickListener mBecomeHelperButtonOnClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View view) {
      // The account is read at click time rather than cached, so a login made after the screen was
      // shown is taken into account.
      final EvrelorAccount evrelorAccount = EvrelorAccountManager.get(getActivity()
          .getApplicationContext()).getAccount();

      // If user is already connected, start UserDetailsActivity, otherwise start ConnectActivity.
      if (evrelorAccount != null) {
        // Flurry event.
        FlurryUtils.logEvent(getActivity().getApplicationContext(), FlurryUtils.Event.Prehome_IBecomeHelperConnected);
        UserDetailsActivity.startActivity(getActivity(), evrelorAccount.userId, evrelorAccount.userName);
      } else {
        // The not-connected path logs two events: one for this button, and one recording that the
        // connect screen was opened from the pre-home screen.
        ConnectActivity.startActivity(getActivity(), ConnectActivity.UserFlow.AsHelper);

        // Flurry event.
        FlurryUtils.logEvent(getActivity().getApplicationContext(), FlurryUtils.Event.Prehome_IBecomeHelperNotConnected);
        FlurryUtils.logEvent(getActivity().getApplicationContext(), FlurryUtils.Event.Connect_Open, FlurryUtils.ScreenKey.PreHome);
      }
    }

  };

  private final CategoryAdapter.OnItemClickListener mCategoryOnClickListener
      = new CategoryAdapter.OnItemClickListener() {

    @Override
    public void onClick(final int categoryId) {
      // Looks the category up again by id in CategoryDatastore instead of using the adapter's row
      // object.
      final Category category = CategoryDatastore.with(getActivity().getApplicationContext()).getById(categoryId);
      // The dialog is shown only for two or more subcategories; with none or exactly one, the task
      // screen opens directly with subcategory id 0.
      if (category.getSubCategories() != null && category.getSubCategories().size() > 1) {
        // Labels keep the order of the subcategory list, so the index the dialog returns maps
        // straight back to getSubCategories(). For example, choosing the second of three labels
        // gives i = 1 and the id of the subcategory at index 1.
        final CharSequence[] items = new CharSequence[category.getSubCategories().size()];
        for (int i = 0; i < items.length; i++) {
          items[i] = category.getSubCategories().get(i).getLabel();
        }

        new AlertDialog.Builder(getActivity())
            .setItems(items, new DialogInterface.OnClickListener() {

              // Both paths start TaskNewActivity and then log the same two events, keyed by the
              // parent categoryId.
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                // Start TaskNewActivity.
                TaskNewActivity.startActivity(getActivity(), category.getId(), category.getSubCategories().get(i).getId());

                // Flurry event.
                FlurryUtils.logEvent(getActivity().getApplicationContext(), FlurryUtils.Event.Prehome_NewNeed, categoryId);
                FlurryUtils.logEvent(getActivity().getApplicationContext(), FlurryUtils.Event.Task_NewNeed);
              }

            }).create().show();
      } else {
        // Start TaskNewActivity.
        TaskNewActivity.startActivity(getActivity(), categoryId, 0);

        // Flurry event.
        FlurryUtils.logEvent(getActivity().getApplicationContext(), FlurryUtils.Event.Prehome_NewNeed, categoryId);
        FlurryUtils.logEvent(getActivity().getApplicationContext(), FlurryUtils.Event.Task_NewNeed);
      }
    }

  };

  private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

    // The intent's action is ignored: every filtered broadcast simply re-runs the visibility
    // check.
    @Override
    public void onReceive(Context context, Intent intent) {
      // Update visibility of the bottom buttons.
      updateBottomButtonVisibility();
    }

  };

  /**
   * Binds the category list to rows whose image side alternates by position; each row reports taps
   * with its category id through OnItemClickListener.
   */
  private static class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_IMAGE_LEFT = 0;
    private static final int TYPE_IMAGE_RIGHT = 1;

    private final Context mContext;

    private final List<Category> mItemsData;

    private final OnItemClickListener mListener;

    public CategoryAdapter(Context context, OnItemClickListener onItemClackListener) {
      super();

      mContext = context;
      // Fetched once here; getItemCount and onBindViewHolder both read this same list.
      mItemsData = CategoryDatastore.with(context).getAll();
      mListener = onItemClackListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
      final RecyclerView.ViewHolder holder;

      switch (viewType) {
        case TYPE_IMAGE_LEFT:
          holder = new CategoryViewHolder(LayoutInflater.from(viewGroup.getContext())
              .inflate(R.layout.list_item_category_image_left, viewGroup, false), mListener);
          break;

        case TYPE_IMAGE_RIGHT:
          holder = new CategoryViewHolder(LayoutInflater.from(viewGroup.getContext())
              .inflate(R.layout.list_item_category_image_right, viewGroup, false), mListener);
          break;

        // getItemViewType only returns the two types above, so this branch is not reached from
        // this adapter; any other value fails at once.
        default:
          throw new RuntimeException("there is no type that matches the type "
              + viewType + " + make sure your using types correctly");
      }

      return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
      ((CategoryViewHolder) viewHolder).onBindViewHolder(mItemsData.get(i));
    }

    @Override
    public int getItemCount() {
      return mItemsData.size();
    }

    @Override
    public int getItemViewType(int position) {
      // Even positions put the image on the left and odd positions on the right, so positions 0, 1
      // and 2 give left, right, left.
      return position % 2 == 0 ? TYPE_IMAGE_LEFT : TYPE_IMAGE_RIGHT;
    }

    interface OnItemClickListener {
      void onClick(int categoryId);
    }

    private static class CategoryViewHolder extends RecyclerView.ViewHolder {

      public final OnItemClickListener listener;

      private final View layout;

      public final TextView labelTextView;

      public final TextView sublabelTextView;

      public final ImageView imageView;

      public CategoryViewHolder(View view, OnItemClickListener onItemClackListener) {
        super(view);

        listener = onItemClackListener;

        layout = view.findViewById(R.id.category_layout);
        labelTextView = (TextView) view.findViewById(R.id.category_label_textview);
        sublabelTextView = (TextView) view.findViewById(R.id.category_sublabel_textview);
        imageView = (ImageView) view.findViewById(R.id.category_imageview);
      }

      /**
       * The click listener is replaced on every bind because holders are recycled; the closure
       * captures the category bound now, so a reused row reports its new category's id.
       */
      public void onBindViewHolder(final Category category) {
        layout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            listener.onClick(category.getId());
          }
        });
        layout.setBackgroundColor(category.getColor());
        // Uppercasing with the French locale makes the label's case mapping independent of the
        // device's default locale.
        labelTextView.setText(category.getLabel().toUpperCase(Locale.FRENCH));
        sublabelTextView.setText(category.getSublabel());
        imageView.setImageResource(category.getImageResId());
      }

    }

  }

}

package com.priretec.fwk.ui.list;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.evrelor.client.reslet.error.ResletClientErrorDisplay;
import com.priretec.fwk.ui.dialog.DialogHost;

import java.util.ArrayList;
import java.util.List;

/**
 * A list, shown in a container, that loads its items page by page off the main thread: {@link #load()} the next
 * page, {@link #reload()} from the first one; with infinite scroll, reaching the end loads the next page. A page
 * shorter than the page size is the last one. A failed load ends the list and is shown through
 * {@link ResletClientErrorDisplay} when the activity is a {@link DialogHost}.
 */
public class InfiniteList<T> {

    public interface Provider<T> {
        /** Runs off the main thread: at most limit items from offset. */
        List<T> loadItems(int limit, int offset) throws Exception;

        /** The row of item. */
        View getItemView(T item, View convertView, ViewGroup parent);
    }

    public interface UpdateListener {
        /** A load or reload has ended and its items are shown. */
        void onListUpdated();
    }

    private final Activity activity;
    private final Provider<T> provider;
    private final List<T> items = new ArrayList<T>();
    private final ListView listView;
    private final ImageView spinner;
    private final Handler main = new Handler(Looper.getMainLooper());
    private UpdateListener updateListener;
    private boolean infiniteScroll;
    private int pageSize = 20;
    private boolean loading;
    private boolean ended;
    private int generation;

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return provider.getItemView(items.get(position), convertView, parent);
        }
    };

    public InfiniteList(Activity activity, ViewGroup container, Provider<T> provider) {
        this.activity = activity;
        this.provider = provider;
        listView = new ListView(activity);
        spinner = new ImageView(activity);
        spinner.setVisibility(View.GONE);
        listView.addFooterView(spinner, null, false);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
                if (infiniteScroll && !loading && !ended && items.size() > 0 && firstVisible + visibleCount >= totalCount) {
                    load();
                }
            }
        });
        container.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setUpdateListener(UpdateListener listener) {
        updateListener = listener;
    }

    public void setInfiniteScroll(boolean on) {
        infiniteScroll = on;
    }

    /** The drawable shown below the items while a page loads. */
    public void setSpinner(int drawableRes) {
        spinner.setImageResource(drawableRes);
    }

    public void setPageSize(int size) {
        pageSize = size;
    }

    public void setDivider(Drawable divider) {
        listView.setDivider(divider);
    }

    /** VISIBLE shows a one-pixel line between the rows, GONE none. */
    public void setSeparatorVisibility(int visibility) {
        listView.setDividerHeight(visibility == View.VISIBLE ? 1 : 0);
    }

    /** The space between the rows, in dp. */
    public void setSpacing(int dp) {
        listView.setDividerHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, activity.getResources().getDisplayMetrics()));
    }

    /** Loads the next page, unless one is loading or the last one was loaded. */
    public void load() {
        if (loading || ended) {
            return;
        }
        loading = true;
        spinner.setVisibility(View.VISIBLE);
        final int run = generation;
        final int offset = items.size();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<T> page = null;
                Exception error = null;
                try {
                    page = provider.loadItems(pageSize, offset);
                } catch (Exception e) {
                    error = e;
                }
                final List<T> loaded = page;
                final Exception failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (run == generation) {
                            loaded(loaded, failure);
                        }
                    }
                });
            }
        }).start();
    }

    /** Drops the items and loads the first page again. */
    public void reload() {
        generation++;
        items.clear();
        adapter.notifyDataSetChanged();
        loading = false;
        ended = false;
        load();
    }

    private void loaded(List<T> page, Exception failure) {
        loading = false;
        spinner.setVisibility(View.GONE);
        if (failure != null) {
            ended = true;
            if (activity instanceof DialogHost) {
                ResletClientErrorDisplay.displayErrorDialog((DialogHost) activity, failure);
            }
        } else {
            items.addAll(page);
            ended = page.size() < pageSize;
        }
        adapter.notifyDataSetChanged();
        if (updateListener != null) {
            updateListener.onListUpdated();
        }
    }
}

package com.gmail.royvandervegt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gmail.royvandervegt.R;
import com.gmail.royvandervegt.model.ItemData;

import app.ui.adapter.SummaryAdapter;
import app.util.AppPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of ItemData, with a ViewStub that appears when the list is empty.
 */
public class SummaryListView extends FrameLayout {

    public final ViewStub viewStub;
    public final RecyclerView recyclerView;
    public SummaryAdapter adapter;

    public SummaryListView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public SummaryListView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);

        LayoutInflater.from(context).inflate(R.layout.summary_listview, this, true);

        viewStub = findViewById(R.id.empty);
        recyclerView = findViewById(R.id.recyclerView);

        // In the layout editor the constructor stops after the view lookups, so adapter stays null
        // there.
        if(isInEditMode()) {
            return;
        }

        adapter = new SummaryAdapter(context, new ArrayList<>());
        recyclerView.setAdapter(adapter);
        adapter.recyclerView = recyclerView;

        initializeRecyclerView(recyclerView);

        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                // The stub shows when count minus itemCount is zero. For example, a count of 3
                // with an itemCount of 3 makes the stub visible.
                int count = getAdapter().getItemCount();

                // Show viewStub if the dataset is empty
                viewStub.setVisibility(
                        (count - itemCount) == 0 ? View.VISIBLE : View.GONE);
            }
        };

        adapter.registerAdapterDataObserver(observer);

    }

    private void initializeRecyclerView(RecyclerView recyclerView) {
        recyclerView.setHasFixedSize(true);
        // switch it on, it performs better if items don't change size

        // define a layout
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        // create an Object for Animator
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        // set Animator
        recyclerView.setItemAnimator(itemAnimator);
    }

    /**
     *
     * Reloads the list
     */
    public void updateList(List<ItemData> dataList) {
        // The list is assigned as given rather than copied. dataList must not be null, because
        // size() is called on it below.
        adapter.entries = dataList;
        adapter.notifyDataSetChanged();
        viewStub.setVisibility(dataList.size() == 0 ? View.VISIBLE : View.GONE);
    }

    public SummaryAdapter getAdapter() {
        return adapter;
    }

    /**
     * Returns the earliest date string for the current sort order, or null when the list is empty.
     * With "ASC" that is the first item's start; otherwise it is the last item's start.
     */
    public String getFirstItemDataDate() {
        String date = null;

        // The sort order must equal "ASC" exactly. Any other value, including "asc", takes the
        // descending branch.
        if (AppPreferences.getInstance(getContext()).getSortOrder().equals("ASC")) {
            if (adapter.getItemCount() > 0) {
                date = adapter.getItem(0).getStartTime();
            }
        } else {
            if (adapter.getItemCount() > 0) {
                date = adapter.getItem(adapter.getItemCount() - 1).getStartTime();
            }
        }

        return date;
    }

    /**
     * Mirror of getFirstItemDataDate: with "ASC" it returns the last item's end, otherwise the
     * first item's end, and null when the list is empty.
     */
    public String getLastItemDataDate() {
        String result = null;

        if (AppPreferences.getInstance(getContext()).getSortOrder().equals("ASC")) {
            if (adapter.getItemCount() > 0) {
                result = adapter.getItem(adapter.getItemCount() - 1).getEndTime();
            }
        } else {
            if (adapter.getItemCount() > 0) {
                result = adapter.getItem(0).getEndTime();
            }
        }

        return result;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }
}

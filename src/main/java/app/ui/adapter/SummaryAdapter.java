/*
 * Shows stored ItemData entries in a RecyclerView, each row with a day and date badge coloured by
 * weekday, the time range, break, description and total. Tapping a row opens RegistrationActivity
 * to edit that entry, while tapping its flippable view or long-pressing the row toggles selection.
 * Selected rows are kept as ascending adapter positions in selectedPositions. The first selection
 * starts a contextual action mode whose delete action removes those entries from the list and the
 * database, and ending the mode returns selected rows to their first face. The recyclerView field
 * is dereferenced on every click but not assigned here, so it has to be set before rows can be
 * clicked.
 */
package app.ui.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;

import com.gmail.royvandervegt.R;
import com.gmail.royvandervegt.RegistrationActivity;
import com.gmail.royvandervegt.model.ItemData;
import com.gmail.royvandervegt.view.FlippableView;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import app.db.DatabaseHelper;
import app.util.AppPreferences;
import app.util.UiUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

public class SummaryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener{
    /**
     * Looks up each row's child views once so binding doesn't search the layout again.
     */
    public static class SummaryViewHolder extends RecyclerView.ViewHolder {
        public final View itemView, dayAndDateLayout;
        public final TextView breakView, infoView, descriptionView, dayView, dateView, hoursView;
        public final FlippableView flippableView;

        public SummaryViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.breakView = itemView.findViewById(R.id.textViewListItemBreak);
            this.infoView = itemView.findViewById(R.id.textViewInfo);
            this.descriptionView = itemView.findViewById(R.id.textViewDescription);
            this.dayView = itemView.findViewById(R.id.textViewDay);
            this.dateView = itemView.findViewById(R.id.textViewDate);
            this.hoursView = itemView.findViewById(R.id.textViewListItemHours);
            this.flippableView = itemView.findViewById(R.id.flippableView);
            this.dayAndDateLayout = itemView.findViewById(R.id.linearLayoutDayAndDate);
        }
    }

    /**
     * Set when toggleSelection selects the first row, and finished and set to null when a toggle
     * empties the selection.
     */
    public ActionMode actionMode;

    /**
     * Kept in ascending order by the binary-search insert in toggleSelection; the delete action
     * depends on that order to remove from the highest position down.
     */
    public final List<Integer> selectedPositions = new ArrayList<>();
    public final Context context;
    /**
     * Indexed by weekday minus one, so an entry's weekday must be 1 to 7.
     */
    public final PaintDrawable[] dayColors;
    public RecyclerView recyclerView;
    public List<ItemData> entries;
    public final RuntimeExceptionDao<ItemData, Integer> itemDao;

    public final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean  onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.summary_context_listitem, menu);
            return true;
        }

        @Override
        public boolean  onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu wasn't changed.
            return false;
        }

        @Override
        public boolean  onActionItemClicked(final ActionMode mode, MenuItem item) {
            switch(item.getItemId()) {
                case R.id.item_delete:
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(context.getString(R.string.delete_confirmation));
                    builder.setPositiveButton(context.getString(R.string.delete_confirmation_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            // Use ListIterator to iterate the list in reverse order
                            for (ListIterator<Integer> iterator = selectedPositions.listIterator(selectedPositions.size()); iterator.hasPrevious(); ) {
                                // Going from the highest position down keeps lower positions
                                // valid: with [1, 3], removing 3 first leaves the entry at 1 in
                                // place, whereas removing 1 first would shift the other entry to
                                // 2.
                                int position = iterator.previous();
                                notifyItemRemoved(position);
                                // The entry is deleted from the database before it leaves the
                                // list, since get needs it still there.
                                itemDao.delete(entries.get(position));
                                // position is an int here, so this removes by index rather than by
                                // value.
                                entries.remove(position);
                            }
                            // Clearing first means onDestroyActionMode, run when the mode
                            // finishes, has no removed rows to flip back.
                            selectedPositions.clear();
                            mode.finish();
                        }
                    });

                    builder.setNegativeButton(context.getString(R.string.delete_confirmation_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            // Finishing the mode lets onDestroyActionMode return the selected rows
                            // to their first face and clear the selection.
                            mode.finish();
                        }
                    });

                    builder.show();
                    break;
            }
            // true is returned for every item, also ones this switch doesn't handle.
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Only rows that have a bound holder can be flipped back directly. Other positions are
            // handed to notifyItemChanged instead.
            for (int position: selectedPositions) {
                SummaryViewHolder holder = (SummaryViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                if (holder != null) {
                    holder.flippableView.flip();
                    holder.itemView.setSelected(false);
                } else {
                    notifyItemChanged(position);
                }
            }
            selectedPositions.clear();
        }
    };

    public SummaryAdapter(Context context, List<ItemData> entries) {
        this.context = context;
        this.entries = entries;

        // Order follows weekday numbers: 1 is red through to 7, amber.
        dayColors = new PaintDrawable[] {
                new PaintDrawable(ContextCompat.getColor(context, R.color.red)),
                new PaintDrawable(ContextCompat.getColor(context, R.color.blue)),
                new PaintDrawable(ContextCompat.getColor(context, R.color.cyan)),
                new PaintDrawable(ContextCompat.getColor(context, R.color.purple)),
                new PaintDrawable(ContextCompat.getColor(context, R.color.deeporange)),
                new PaintDrawable(ContextCompat.getColor(context, R.color.lightgreen)),
                new PaintDrawable(ContextCompat.getColor(context, R.color.amber))
        };

        for (PaintDrawable drawable : dayColors) {
            drawable.setCornerRadius(12);
        }

        DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        itemDao = helper.getItemDao();
    }

    // Creates the view holder for a summary row
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_summary_data, parent, false);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        // The row and its flippable view share this adapter as click listener; onClick tells them
        // apart by id.
        view.findViewById(R.id.flippableView).setOnClickListener(this);
        return new SummaryViewHolder(view);
    }

    // Binds the entry at the given position to its row
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SummaryViewHolder h = (SummaryViewHolder) holder;
        ItemData entry = entries.get(position);

        // A break of 0 or less hides the line.
        if (entry.getBreakDuration() > 0)  {
            h.breakView.setVisibility(View.VISIBLE);
            h.breakView.setText(context.getString(R.string.summary_break, entry.getBreakDuration()));
        } else {
            h.breakView.setVisibility(View.GONE);
        }

        // A null or whitespace-only description hides the view; the text is set either way.
        if (entry.getDescription() != null && !entry.getDescription().trim().isEmpty()) {
            h.descriptionView.setVisibility(View.VISIBLE);
        } else {
            h.descriptionView.setVisibility(View.GONE);
        }
        h.descriptionView.setText(entry.getDescription());

        h.infoView.setText(DateUtils.formatDateRange(context, entry.getStartMillis(), entry.getEndMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL));
        h.dayView.setText(entry.getFormattedDay());
        h.dateView.setText(entry.getFormattedDate());

        // The setting picks a formatted minute total or a decimal hour figure; with at most two
        // fraction digits and at least one integer digit, 0.5 shows as "0.5" and 7.333 as "7.33".
        if (AppPreferences.getInstance(context).isRealHours()) {
            h.hoursView.setText(context.getString(R.string.summary_info_total, UiUtils.formatDuration(entry.getTotalMinutes())));
        } else {
            // Shared format for totals, created on first use
            if (UiUtils.decimalFormat == null) {
                UiUtils.decimalFormat = new DecimalFormat();
                UiUtils.decimalFormat.setMaximumFractionDigits(2);
                UiUtils.decimalFormat.setMinimumIntegerDigits(1);
            }
            h.hoursView.setText(context.getString(R.string.summary_info_total, UiUtils.decimalFormat.format(entry.getTotal())));
        }

        // Selection is restored from selectedPositions on every bind, so a recycled row shows the
        // face and state that match its new position.
        boolean selected = selectedPositions.contains(position);
        h.itemView.setSelected(selected);
        h.flippableView.setShowing(selected ? FlippableView.VIEW_SECOND : FlippableView.VIEW_FIRST);

        // For example weekday 7 picks index 6, the amber badge.
        PaintDrawable drawable = dayColors[entry.getWeekday() - 1];

        h.dayAndDateLayout.setBackground(drawable);
    }

    // Number of entries
    @Override
    public int getItemCount() {
        return entries.size();
    }

    public ItemData getItem(int position) {
        return entries.get(position);
    }

    @Override
    public void onClick(View view) {
        // A tap on the flippable view toggles selection; any other tap is on the row and opens the
        // editor with the entry and an edit flag.
        if (view.getId() == R.id.flippableView) {
            toggleSelection(view);
        } else {
            int position = recyclerView.getChildAdapterPosition(view);
            ItemData data = entries.get(position);
            Intent intent = new Intent(context, RegistrationActivity.class);

            intent.putExtra("itemdata", data);
            intent.putExtra("Edit", true);

            ((Activity) context).startActivityForResult(intent, 1);

        }
    }

    /**
     * view is the row's flippable view, and its parent is taken as the row itself.
     */
    public final void toggleSelection(View view) {
        boolean startActionMode = false;
        // An empty list before this toggle means this is the first selection.
        if (selectedPositions.isEmpty()) {
            startActionMode = true;
        }

        // The action mode starts when the first row is selected, which requires the context to be
        // an AppCompatActivity.
        if (startActionMode) {
            AppCompatActivity activity = (AppCompatActivity) context;
            actionMode = activity.startSupportActionMode(actionModeCallback);
        }

        View listItemView = (View) view.getParent();
        // getChildAdapterPosition needs a direct child of the RecyclerView, hence the row rather
        // than the flippable view.
        int position = recyclerView.getChildAdapterPosition(listItemView);

        // A miss returns minus the insertion point minus one: with [2, 5] and position 4 the
        // result is -2, so 4 goes in at index 1, giving [2, 4, 5].
        int index = Collections.binarySearch(selectedPositions, position);
        if (index < 0) {
            selectedPositions.add(-(index + 1), position);
            listItemView.setSelected(true);
        } else {
            selectedPositions.remove(index);
            listItemView.setSelected(false);
        }

        FlippableView flippableView = view.findViewById(R.id.flippableView);
        // The flip runs for both selecting and unselecting.
        flippableView.flip();

        // When this toggle emptied the list, the mode ends with nothing left for
        // onDestroyActionMode to flip back.
        if (selectedPositions.isEmpty()) {
            actionMode.finish();
            actionMode = null;
        }
    }

    /**
     * A long press usually arrives on the row, so its flippable child is found first; returning
     * true consumes the event so no click follows.
     */
    @Override
    public boolean  onLongClick(View v) {
        int longClickedId = v.getId();
        View view;
        if (longClickedId != R.id.flippableView) {
            view = v.findViewById(R.id.flippableView);
        } else {
            view = v;
        }
        toggleSelection(view);
        return true;
    }
}

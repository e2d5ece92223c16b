/*
 * Base for Robolectric tests that drive the real app through its screens. A test calls start() to
 * set up SummaryActivity. follow() then builds the activity that the summary launched, and
 * returnResult() hands that activity's result back. drawer() picks navigation items, and addItem()
 * writes rows straight to the database. The summary field is shared by nearly every helper, so
 * start() must run first. idle() drains the main looper so that posted work has finished before a
 * test asserts.
 */
package com.gmail.royvandervegt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.gmail.royvandervegt.model.ItemData;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.db.DatabaseHelper;
import app.util.AppPreferences;

/** Starts the app from its launcher and follows the screens it opens, as Android joins them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Both fields stay null until start() runs.
     */
    public ActivityController<SummaryActivity> summaryController;
    public SummaryActivity summary;

    @Before
    public void resetStatics() {
        // Each test has a new app; the app's static singletons would still hold the last one's.
        Locale.setDefault(Locale.US);
        AppPreferences.instance = null;
        // Clearing the helper makes the next getHelper build a helper against the new test
        // application.
        OpenHelperManager.setHelper(null);
        // So do libraries: FileProvider caches its roots, and a snackbar left over would block the queue.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClass().getClassLoader(),
                "com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
    }

    public SummaryActivity start() {
        // setup() takes the activity through create, start and resume, so its views and list are
        // ready.
        summaryController = Robolectric.buildActivity(SummaryActivity.class).setup();
        summary = summaryController.get();
        return summary;
    }

    public DatabaseHelper helper() {
        return OpenHelperManager.getHelper(summary, DatabaseHelper.class);
    }

    /** Creates the activity that the last call started, from its intent sent through a parcel. */
    public <T extends Activity> T follow(Class<T> type) {
        // peek leaves the pending request in place, so returnResult can still take it and reuse
        // its request code. Without either kind of launch the intent is null and this throws.
        ShadowActivity.IntentForResult started = shadowOf(summary).peekNextStartedActivityForResult();
        Intent intent = started != null ? started.intent : shadowOf(summary).peekNextStartedActivity();
        Parcel parcel = Parcel.obtain();
        // Writing and reading the intent through a Parcel makes its extras go through real
        // marshalling, as between processes. An extra that cannot be parcelled fails here.
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // The test class loader lets the app's own Parcelable extras be read back from the copy.
        copy.setExtrasClassLoader(getClass().getClassLoader());
        return Robolectric.buildActivity(type, copy).setup().get();
    }

    /** Hands the finished activity's result back to the summary, under the code it was started with. */
    public void returnResult(Activity finished) {
        ShadowActivity shadow = shadowOf(finished);
        // This consumes the pending for-result request, so each returned result matches one
        // launch.
        shadowOf(summary).receiveResult(shadowOf(summary).getNextStartedActivityForResult().intent,
                shadow.getResultCode(), shadow.getResultIntent());
        idle();
    }

    /** A drawer item, chosen as a person does: the drawer opens and the item is tapped. */
    public void drawer(int id) {
        ((DrawerLayout) summary.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // Performing the menu action calls the navigation selection listener as a tap would.
        // Idling then runs whatever that listener posted.
        summary.navigationView.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public List<ItemData> listed() {
        // These are the adapter's backing items, not the views on screen.
        return summary.summaryListView.getAdapter().entries;
    }

    public ItemData addItem(String start, String end, int breakMinutes, String description, String filter) {
        ItemData item = new ItemData();
        item.setStartTime(start);
        item.setEndTime(end);
        item.setBreakDuration(breakMinutes);
        item.setDescription(description);
        // The item goes through the same save path the app uses, but the summary list is not
        // refreshed. An empty filter string stores no filter value.
        common.work.items.helper.DurationCalculator.saveItem(
                helper().getItemDao(), helper().getFilterValueDao(), item, filter);
        return item;
    }

    /** The texts of the visible TextViews under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Any view that is not VISIBLE is skipped along with its whole subtree. Buttons and
        // EditTexts count because they are TextViews.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }

    public static List<String> shown(Activity activity) {
        // Idling first lets pending layout and dialogs settle before their text is read.
        idle();
        return texts(activity.getWindow().getDecorView());
    }
}

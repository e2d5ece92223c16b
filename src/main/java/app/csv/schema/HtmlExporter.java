/*
 * Builds an HTML work-time report from a list of items and saves it in the app's external files
 * directory, then offers to send or open it. The constructor fixes the date format from the system
 * setting; export then reads a CSS raw resource into the page head, writes a summary table, one
 * row per item and the totals, and writes the file. Layout choices come from AppPreferences: hours
 * versus decimal totals, an optional name row, comment column and earnings line. Finishing hands
 * the file path to a dialog fragment whose buttons build a FileProvider URI and launch a chooser.
 */
package app.csv.schema;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import app.text.StringAppender;

import app.util.AppPreferences;
import app.util.UiUtils;

import androidx.appcompat.app.AlertDialog;

import com.gmail.royvandervegt.R;
import com.gmail.royvandervegt.model.ItemData;

import common.work.items.helper.DurationCalculator;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class HtmlExporter implements Exporter {

	/**
	 * Reassigned on every export call, so it only holds the directory of the latest export.
	 */
	public File outputDir;
	/**
	 * Used only for the two summary dates; item rows use the item's own formatting.
	 */
	public final DateFormat dateFormat;
	public final Context context;
	public final AppPreferences preferences;

	public HtmlExporter(Context context) {
		this.context = context;
		preferences = AppPreferences.getInstance(context.getApplicationContext());
		String dateFormatPattern = Settings.System.getString(context.getContentResolver(),
				Settings.System.DATE_FORMAT);
		// A null or empty system date pattern falls back to the locale's medium date format.
		if (TextUtils.isEmpty(dateFormatPattern)) {
			dateFormat = android.text.format.DateFormat.getMediumDateFormat(context);
		} else {
			dateFormat = new SimpleDateFormat(dateFormatPattern, Locale.getDefault());
		}
	}

	@Override
	public boolean export(List<ItemData> items, GregorianCalendar startDate, GregorianCalendar endDate) {
		// Null when external storage is unavailable; the export then fails before any file is
		// touched.
		outputDir = context.getExternalFilesDir(null);
		if (outputDir == null) {
			return false;
		}
		// Missing bounds default to the current moment, so the name becomes yyyy-MM-dd_yyyy-MM-dd
		// with today's date in one or both halves.
		if (startDate == null) {
			startDate = new GregorianCalendar();
		}
		if (endDate == null) {
			endDate = new GregorianCalendar();
		}
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		String dates =
				formatter.format(startDate.getTime())
						+ "_"
						+ formatter.format(endDate.getTime());

		// if items are filtered, prepend filter name.
		if (items.size() > 0 && items.get(0).getFilterValue() != null) {
			dates = items.get(0).getFilterValue().getFilterValue() + " " + dates;
		}

		// A slash in the filter name would make a folder of it, so it becomes an underscore.
		String fileName = dates.replace('/', '_') + ".html";
		File file = new File(outputDir, fileName);
		PrintWriter printWriter;
		try {
			// An existing file with the same name is reused, and opening the PrintWriter truncates
			// it.
			if (!file.exists() && !file.createNewFile()) {
				Log.e("HtmlExporter", "Could not create file");
				return false;
			}
			printWriter = new PrintWriter(file);
		} catch (IOException e) {
			Log.e("HtmlExporter", "export: ", e);
			return false;
		}

		StringBuilder builder = new StringBuilder();
		final InputStream inputStream = context.getResources().openRawResource(R.raw.export);
		final InputStreamReader inputreader = new InputStreamReader(inputStream);
		final BufferedReader bufferedReader = new BufferedReader(inputreader);
		// Lines are joined without line breaks; a read error is logged and the page keeps whatever
		// CSS was read so far.
		try {
            String line;
			while ((line = bufferedReader.readLine()) != null) {
				builder.append(line);
			}
		} catch (IOException e) {
		    Log.e("HtmlExporter", "readCSS: ", e);
		} finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
		String css = builder.toString();
		//noinspection StringBufferReplaceableByString
		builder = new StringBuilder();
		String appName = context.getString(R.string.app_name);
		builder.append("<!DOCTYPE html><HEAD><meta charset=\"UTF-8\"><TITLE>").append(appName).append("</TITLE><STYLE>")
				.append(css).append("</STYLE></HEAD><BODY>");
		// Each markup argument holds the tags that close the label cell and open the next cell or
		// row.
		StringAppender.appendResourceString(context, R.string.export_summary_of_work_times, builder, "<BR><TABLE><TR><TD>");
		// The name row appears only when the preference is non-blank after trimming, and the name
		// is HTML-encoded.
		if (!AppPreferences.preferences.getString("pref_key_export_name", "").trim().equals("")) {
			StringAppender.appendResourceString(context, R.string.export_name, builder, "</TD><TD>");
			builder.append(TextUtils.htmlEncode(AppPreferences.preferences.getString("pref_key_export_name", "")));
			builder.append("</TD></TR><TR><TD>");
		}
		StringAppender.appendResourceString(context, R.string.export_from_top, builder, "</TD><TD class=\"date\">");
		builder.append(dateFormat.format(startDate.getTimeInMillis()));
		builder.append("</TD></TR><TR><TD>");
		StringAppender.appendResourceString(context, R.string.export_to_top, builder, "</TD><TD class=\"date\" >");
		builder.append(dateFormat.format(endDate.getTimeInMillis()));
		builder.append("</TD></TR></TABLE>");
		builder.append("<TABLE id=\"content\"><tr><th>");
		StringAppender.appendResourceString(context, R.string.export_date, builder, "</th><th>");
		StringAppender.appendResourceString(context, R.string.export_from, builder, "</th><th>");
		StringAppender.appendResourceString(context, R.string.export_to, builder, "</th><th>");
		// The break header wording follows the same hours setting that picks the break cell format
		// below.
		StringAppender.appendResourceString(context, preferences.isRealHours() ? R.string.export_break_duration_hours : R.string.export_break_duration, builder, "</th><th>");
		builder.append(context.getString(R.string.export_total));
		// The comment column is added only when this preference is on; each row checks the same
		// preference so the cell count matches the header.
		if (AppPreferences.preferences.getBoolean("pref_key_export_comments", false)) {
			builder.append("</th><th>");
			builder.append(context.getString(R.string.export_comment));
		}
		builder.append("</th></tr>");


		// Two running totals are kept because the footer shows minutes as a duration in hours mode
		// and the summed decimal totals otherwise.
		float total = 0;
		long totalMinutes = 0;
		for (ItemData item : items) {
			builder.append("<TR><TD class=\"date\">");
			builder.append(item.getFormattedDate());
			builder.append("</TD><TD class=\"time\">");
			builder.append(item.getFormattedStartTime());
			builder.append("</TD><TD class=\"time\">");
			builder.append(item.getFormattedEndTime());
			builder.append("</TD><TD class=\"num\">");
			// A zero break is shown as a dash instead of a number.
			if (item.getBreakDuration() == 0) {
				builder.append("-");
			} else {
				builder.append(preferences.isRealHours() ? item.getFormattedBreakDurationString() : item.getBreakDuration());
			}
			builder.append("</TD><TD class=\"num\">");
			builder.append(preferences.isRealHours() ? item.getFormattedTotalString() : UiUtils.formatTwoDecimals(item.getTotal()));
			if (AppPreferences.preferences.getBoolean("pref_key_export_comments", false)) {
				builder.append("</TD><TD class=\"num\">");
				// Descriptions are HTML-encoded; a null description leaves the cell empty.
				if (item.getDescription() != null) {
					builder.append(TextUtils.htmlEncode(item.getDescription()));
				}
			}
			builder.append("</TD></TR>");
			total += item.getTotal();
			totalMinutes += item.getTotalMinutes();
		}
		builder.append("</TABLE>");
		builder.append(context.getString(R.string.export_total_text))
				.append(preferences.isRealHours() ? UiUtils.formatDuration(totalMinutes) : UiUtils.formatTwoDecimals(total));

		if (AppPreferences.preferences.getBoolean("pref_key_export_estimated_earnings", false)) {
			builder.append("<BR>").append(context.getString(R.string.export_estimated_earnings));
			long duration = DurationCalculator.calculateTotalMillis(items);
			// Whole minutes are taken before converting to hours, so seconds are dropped; 90
			// minutes gives 1.5 hours, and with a wage of 20 the amount is 30.00.
			float minutes = TimeUnit.MILLISECONDS.toMinutes(duration);
			float amount = minutes / TimeUnit.HOURS.toMinutes(1);
			DecimalFormat decimalFormat = new DecimalFormat("\u00A40.00");
			builder.append(decimalFormat.format(amount * preferences.getWage()));
		}

		builder.append("</BODY></HTML>");

		printWriter.write(builder.toString());
		printWriter.flush();
		printWriter.close();

		// Only the path string is passed, under key "efp", so the fragment can rebuild the File
		// from its arguments. The cast requires the context given to the constructor to be an
		// Activity.
		DialogFragment dialogFragment = new ExportDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString("efp", file.getAbsolutePath());
		dialogFragment.setArguments(bundle);
		dialogFragment.show(((Activity) context).getFragmentManager(), "sd");


		return true;
	}

	/**
	 * Confirms the export and lets the user send the file or open it in another app.
	 */
	public static class ExportDialogFragment extends DialogFragment {
		public File exportFile;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			ShareChoiceListener clickListener = new ShareChoiceListener();
			// Reads the path stored under the same "efp" key that export writes.
			exportFile = new File(getArguments().getString("efp"));
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.export_successful);
			builder.setMessage(getString(R.string.export_successful_message));
			builder.setPositiveButton(R.string.export_send_file, clickListener);
			builder.setNeutralButton(R.string.export_open_file, clickListener);
			return builder.create();
		}

		/**
		 * Handles both buttons; any other button returns without starting an activity.
		 */
		public class ShareChoiceListener implements DialogInterface.OnClickListener {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent fileIntent = new Intent();
				switch (which) {
					case Dialog.BUTTON_POSITIVE:
						fileIntent.setAction(Intent.ACTION_SEND);
						fileIntent.setType("text/plain");
						// getUriForFile throws if this authority is not a FileProvider configured
						// for the app or the file lies outside its paths.
						fileIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getActivity(), "com.example.worktracker.FileProvider", exportFile));
						break;
					case Dialog.BUTTON_NEUTRAL:
						fileIntent.setAction(Intent.ACTION_VIEW);
						fileIntent.setDataAndType(FileProvider.getUriForFile(getActivity(), "com.example.worktracker.FileProvider", exportFile), "text/html");
						// The read grant lets the viewing app open the content URI.
						fileIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						break;
					default:
						return;
				}
				// Always wraps the intent in a chooser so the user picks the target app.
				getActivity().startActivity(Intent.createChooser(fileIntent, getString(R.string.export_choose_an_application)));
			}
		}
	}


}

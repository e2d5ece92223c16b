package app.csv.schema;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.gmail.royvandervegt.R;
import com.gmail.royvandervegt.model.ItemData;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class CsvExporter implements Exporter {

	public static final String[] CSV_HEADERS = {
			"from",
			"from tz",
			"to",
			"to tz",
			"break",
			"total",
			"description",
			"filters"
	};

	public File outputDir;
	public final Context context;

	public CsvExporter(Context context) {
		this.context = context;
	}

	@Override
	public boolean export(List<ItemData> items, GregorianCalendar startDate, GregorianCalendar endDate) {
		outputDir = context.getExternalFilesDir(null);
		if (outputDir == null) {
			return false;
		}
		if (startDate == null) {
			startDate = new GregorianCalendar();
		}
		if (endDate == null) {
			endDate = new GregorianCalendar();
		}
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		String fileName = formatter.format(startDate.getTime()) + "_" + formatter.format(endDate.getTime()) + ".csv";
		File file = new File(outputDir, fileName);
		PrintWriter printWriter;
		try {
			if (!file.exists() && !file.createNewFile()) {
				Log.e("CsvExporter", "Could not create file");
				return false;
			}
			printWriter = new PrintWriter(file);
		} catch (IOException e) {
			Log.e("CsvExporter", "export: ", e);
			return false;
		}

		StringBuilder builder = new StringBuilder();
		for (int i = 0, len = CSV_HEADERS.length; i < len; i++) {
			builder.append(CSV_HEADERS[i]);
			if (i < len - 1) {
				builder.append(",");
			}
		}
		builder.append("\n");

		for (ItemData item : items) {
			builder.append("\"").append(item.getFormattedStartDatetimeIso8601()).append("\",");
			builder.append("\"").append(item.getFormattedTzStartTimeIso8601()).append("\",");
			builder.append("\"").append(item.getFormattedEndDatetimeIso8601()).append("\",");
			builder.append("\"").append(item.getFormattedTzEndTimeIso8601()).append("\",");
			builder.append(item.getBreakDuration()).append(",");
			builder.append(item.getTotalMinutes()).append(",");
			String description = item.getDescription();
			builder.append("\"");
			if (description != null) {
				// quotes are doubled, line breaks replaced so each record stays on one line
				builder.append(description.replaceAll("\"", "\"\"").replaceAll("\n", "\u0002"));
			}
			builder.append("\",");
			builder.append("\"");

			String filterValue;
			if (item.getFilterValue() == null) {
				filterValue = "";
			} else {
				filterValue = item.getFilterValue().getFilterValue().replaceAll("\"", "\"\"").replaceAll("\n", "\u0002");
			}
			builder.append(filterValue).append("\"\n");
		}
		builder.append("\n");
		printWriter.write(builder.toString());
		if (printWriter.checkError()) {
			printWriter.close();
			return false;
		}
		printWriter.close();
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("text/csv");
		Uri uri = FileProvider.getUriForFile(context,
				"com.example.worktracker.FileProvider",
				file);
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

		Intent chooserIntent = Intent.createChooser(shareIntent, context.getString(R.string.export_choose_an_application));

		for (ResolveInfo resolveInfo : context.getPackageManager().queryIntentActivities(chooserIntent, PackageManager.MATCH_DEFAULT_ONLY)) {
			String packageName = resolveInfo.activityInfo.packageName;
			context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		context.startActivity(shareIntent);
		return true;
	}


}

package com.gmail.royvandervegt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.gmail.royvandervegt.model.ItemData;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.OffsetDateTime;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import app.csv.read.CsvImporter;
import app.csv.read.CsvParseException;
import app.util.AppPreferences;

/** J11 HTML export, J12 CSV export and J13 CSV import, run from the drawer. */
public class ExportImportTest extends AppTest {

    private static final int SNACKBAR_TEXT = com.google.android.material.R.id.snackbar_text;
    private static final String HEADER = "from,from tz,to,to tz,break,total,description,filters";

    @Test
    public void htmlExportWritesStyledTableAndOffersSendAndOpen() throws Exception {
        start();
        AppPreferences.preferences.edit().putString("pref_key_export_name", "Jane <Doe>")
                .putBoolean("pref_key_export_comments", true)
                .putBoolean("pref_key_export_estimated_earnings", true)
                .putString("pref_key_earnings_wage", "20").apply();
        addItem("20240304T080000", "20240304T163000", 30, "Fix & test", "client");
        addItem("20240305T090000", "20240305T120000", 0, "Review", "client");
        addItem("20240312T090000", "20240312T120000", 0, "Later", "client");
        drawer(R.id.nav_filter_custom); // the filter screen returns 4 to 5 March
        shadowOf(summary).receiveResult(shadowOf(summary).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("filter_start", "20240304T000000").putExtra("filter_end", "20240305T235959")
                        .putExtra("filter_keyword", ""));
        assertEquals(2, listed().size());

        drawer(R.id.nav_export);
        answerPermission(4, true);
        String file = "client 2024-03-04_2024-03-05.html", html = read(file);
        for (String part : new String[]{"<STYLE>body { font-family: sans-serif; }#content {",
                "Name</TD><TD>Jane &lt;Doe&gt;</TD>", "From</TD><TD class=\"date\">Mar 4, 2024</TD>",
                "<th>Total</th><th>Comment</th></tr>",
                ">30</TD><TD class=\"num\">8.00</TD><TD class=\"num\">Fix &amp; test</TD></TR>",
                ">-</TD><TD class=\"num\">3.00</TD><TD class=\"num\">Review</TD></TR>",
                "</TABLE>Total: 11.00<BR>Estimated earnings: $220.00</BODY>"}) {
            assertTrue(html, html.contains(part));
        }
        assertEquals(2, html.split("<TR><TD class=\"date\">").length - 1);
        assertEquals("Exported work times", takeSnackbar());

        Intent send = clickExportDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(fileUri(file), send.getParcelableExtra(Intent.EXTRA_STREAM));

        drawer(R.id.nav_export);
        answerPermission(4, true);
        Intent view = clickExportDialog(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(fileUri(file), view.getData());
    }

    @Test
    public void exportWithoutPermissionShowsSnackbarAndWritesNothing() {
        start();
        addItem("20240304T080000", "20240304T163000", 30, "Fix", "client");
        drawer(R.id.nav_filter_show_all);
        for (int item : new int[]{R.id.nav_export, R.id.nav_export_csv}) {
            drawer(item);
            answerPermission(item == R.id.nav_export ? 4 : 5, false);
            assertEquals(summary.getString(R.string.error_permission_external_storage), takeSnackbar());
        }
        assertEquals(0, summary.getExternalFilesDir(null).list().length);
    }

    @Test
    public void csvExportWritesEscapedLinesSharesAndImportsBack() throws Exception {
        start();
        addItem("20240304T080000", "20240304T163000", 30, "Said \"hi\"\nthen left", "client \"A\"");
        addItem("20240305T090000", "20240305T120000", 0, "Review", "");
        drawer(R.id.nav_filter_show_all);
        List<ItemData> before = List.copyOf(listed());
        List<String> rows = rows(before);

        drawer(R.id.nav_export_csv);
        answerPermission(5, true);
        String file = "2024-03-04_2024-03-05.csv";
        assertEquals(HEADER + "\n"
                + at("2024-03-04 08:00") + "," + at("2024-03-04 16:30") + ",30,480,"
                + "\"Said \"\"hi\"\"\u0002then left\",\"client \"\"A\"\"\"\n"
                + at("2024-03-05 09:00") + "," + at("2024-03-05 12:00") + ",0,180,\"Review\",\"\"\n\n", read(file));
        Intent share = shadowOf(summary).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(fileUri(file), share.getParcelableExtra(Intent.EXTRA_STREAM));

        helper().getItemDao().delete(before);
        drawer(R.id.nav_import_csv);
        chooseFile(Uri.fromFile(new File(summary.getExternalFilesDir(null), file)));
        assertEquals(rows, rows(listed()));
    }

    @Test
    public void csvImportFromChooserAddsRowsWithFilterValues() throws Exception {
        start();
        drawer(R.id.nav_import_csv);
        chooseFile(csv("exported by hand\n" + HEADER,
                "\"2024-03-04 08:00\",\"+0100\",\"2024-03-04 16:30\",\"+0100\",30,480,"
                        + "\"Said \"\"hi\"\"\u0002then left\",\"client\"",
                "",
                "\"2024-03-05 09:00\",\"+0000\",\"2024-03-05 12:00\",\"+0000\",0,180,\"Review\",\"other\"",
                "\"2024-03-06 09:00\",\"-0500\",\"2024-03-06 10:00\",\"-0500\",15,45,\"\",\"client\""));
        assertEquals(List.of(
                millis("2024-03-04T08:00+01:00", "16:30") + " 30 Said \"hi\"\nthen left|client",
                millis("2024-03-05T09:00Z", "12:00") + " 0 Review|other",
                millis("2024-03-06T09:00-05:00", "10:00") + " 15 |client"), rows(listed()));
        assertEquals(listed().get(0).getFilterValue().getId(), listed().get(2).getFilterValue().getId());
        assertEquals(2, helper().getFilterValueDao().countOf());
        assertTrue(shown(summary).containsAll(List.of("Said \"hi\"\nthen left", "Review")));
    }

    @Test
    public void csvImportOfInvalidFileShowsReasonAndAddsNothing() throws Exception {
        start();
        String row = "\"2024-03-04 08:00\",\"+0000\",\"2024-03-04 09:00\",\"+0000\",%s,60,\"x\",\"client\"";
        String[][] cases = {
                {"from,to\n" + String.format(row, "0"), "Header not found"},
                {HEADER + "\n" + String.format(row, "0").replace("09:00", "9h"),
                        "Invalid data in csv, unable to parse end time at line 2."},
                {HEADER + "\n" + String.format(row, "0") + "\n" + String.format(row, "60"),
                        "Invalid data for column `break' at line 3. Break took longer than work time."},
        };
        for (String[] c : cases) {
            drawer(R.id.nav_import_csv);
            chooseFile(csv(c[0]));
            assertEquals("CSV invalid: " + c[1], takeSnackbar());
            assertEquals(0, listed().size());
        }
        assertEquals(0, helper().getFilterValueDao().countOf());
    }

    /** The missing header and a bad end time are checked through the drawer above. */
    @Test
    public void csvImporterReportsEachInvalidPart() throws Exception {
        start();
        String ok = "\"2024-03-04 08:00\",\"+0000\",\"2024-03-04 09:00\",\"+0000\",0,60,\"x\",\"\"";
        String[][] cases = {
                {ok.substring(0, ok.lastIndexOf(',')), "Missing data for column `filters' at line 2"},
                {ok.replace(",0,", ",-5,"), "Invalid data for column `break' at line 2. Expected a positive integer."},
                {ok.replace(",0,", ",ten,"), "Invalid data for column `break' at line 2. Expected a positive integer."},
                {ok.replace("08:00", "8am"), "Invalid data in csv, unable to parse start time at line 2."},
        };
        for (String[] c : cases) {
            try {
                new CsvImporter(summary).readItems(csv(HEADER, c[0]));
                fail(c[1]);
            } catch (CsvParseException e) {
                assertEquals(c[1], e.getMessage());
            }
        }
    }

    /** Checks the storage request the app made, then answers it as the person does. */
    private void answerPermission(int code, boolean granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(summary).getLastRequestedPermission();
        assertEquals(code, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        summary.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        idle();
    }

    /** The snackbar's text; then OK is tapped or its time runs out, as a queued bar is held only weakly. */
    private String takeSnackbar() {
        idle();
        String text = ((TextView) summary.findViewById(SNACKBAR_TEXT)).getText().toString();
        View ok = summary.findViewById(com.google.android.material.R.id.snackbar_action);
        if (ok.getVisibility() == View.VISIBLE) {
            ok.performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(summary.findViewById(SNACKBAR_TEXT));
        return text;
    }

    /** Clicks a button of the export dialog and returns the intent the chooser wraps. */
    private Intent clickExportDialog(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        idle();
        Intent chooser = shadowOf(summary).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Answers the file chooser the import started (request code 6) with the file. */
    private void chooseFile(Uri file) {
        ShadowActivity.IntentForResult chooser = shadowOf(summary).getNextStartedActivityForResult();
        assertEquals(6, chooser.requestCode);
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(summary).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        idle();
    }

    private Uri csv(String... lines) throws Exception {
        File file = File.createTempFile("import", ".csv", summary.getCacheDir());
        Files.write(file.toPath(), (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        return Uri.fromFile(file);
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(summary.getExternalFilesDir(null), name).toPath()),
                StandardCharsets.UTF_8);
    }

    private Uri fileUri(String name) {
        return Uri.parse("content://com.example.worktracker.FileProvider/exports/" + Uri.encode(name));
    }

    /** Start and end in epoch millis, break, description and filter value. */
    private static List<String> rows(List<ItemData> items) {
        return items.stream().map(i -> i.getStartMillis() + " " + i.getEndMillis() + " " + i.getBreakDuration()
                + " " + i.getDescription() + "|" + (i.getFilterValue() == null ? "" : i.getFilterValue().filterValue))
                .collect(Collectors.toList());
    }

    /** The local time and this machine's offset at it (the export's ZZZZZ pattern), quoted. */
    private static String at(String local) throws Exception {
        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(local);
        return "\"" + local + "\",\"" + new SimpleDateFormat("ZZZZZ", Locale.US).format(date) + "\"";
    }

    /** The instant of an ISO start with offset, and of the end time on that day and offset. */
    private static String millis(String start, String endTime) {
        OffsetDateTime from = OffsetDateTime.parse(start);
        return from.toInstant().toEpochMilli() + " "
                + from.with(java.time.LocalTime.parse(endTime)).toInstant().toEpochMilli();
    }
}

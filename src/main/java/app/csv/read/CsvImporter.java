package app.csv.read;

import android.content.Context;
import android.net.Uri;

import app.csv.schema.CsvExporter;

import com.gmail.royvandervegt.model.FilterValue;
import com.gmail.royvandervegt.model.ItemData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Import CSV module
 */
public class CsvImporter {

    public Context context;

    public CsvImporter(Context context) {
        this.context = context;
    }

    /**
     * Reads the items from the CSV file at the given uri.
     * Lines before the header line are skipped.
     * @param uri The uri of the data file
     * @return The list of items found
     * @throws CsvParseException The header is missing or a line holds invalid data
     * @throws IOException Failed to read the file
     */
    public ArrayList<ItemData> readItems(Uri uri) throws CsvParseException, IOException {
        InputStream inputStream = context.getContentResolver().openInputStream(uri);
        // Closing the reader closes the stream too, whether the read ends or throws.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {

            int lineNumber = 0;

            String line;
            boolean foundHeader = false;
            while (!foundHeader) {
                lineNumber++;
                line = reader.readLine();
                if (line == null) {
                    throw new CsvParseException("Header not found", lineNumber, 0);
                }
                line = line.trim();

                String[] headers = line.split(",");
                foundHeader = Arrays.equals(headers, CsvExporter.CSV_HEADERS);
            }

            ArrayList<ItemData> items = new ArrayList<>();
            while ((line = reader.readLine()) != null) {
                lineNumber++;
                line = line.trim();

                // skip empty lines
                if (line.length() == 0) continue;


                /// Boiler-plate code to deal with escaped quotes and encoded enters inside fields
                ArrayList<String> words = new ArrayList<>();
                String stringBeforeSeparator = "";
                int fieldStart = 0; // index where the current field starts
                while (stringBeforeSeparator != null && fieldStart < line.length()) {
                    if (fieldStart < line.length()) {
                        // determine if current string is quoted
                        if (line.charAt(fieldStart) == ',') {
                            // value is empty
                            stringBeforeSeparator = "";
                        } else if (line.charAt(fieldStart) == '"') {
                            // quote not closed, take all remaining stuff.
                            stringBeforeSeparator = line.substring(fieldStart);
                            for (int stringEnd = fieldStart + 1; stringEnd < line.length() - 1; stringEnd++) {
                                if (line.charAt(stringEnd) == '"') {
                                    stringEnd += 1;
                                    char c = line.charAt(stringEnd);
                                    if (c == '"') {
                                        // found an escaped quote, continue searching

                                    } else if (c == ',') {
                                        // closing quote followed by the separator
                                        stringBeforeSeparator = line.substring(fieldStart, stringEnd);
                                        break;

                                    } else {// file is probably malformed
                                        stringBeforeSeparator = null;
                                        break;
                                    }
                                }
                            }
                        } else {
                            // value is not empty and not quoted
                            stringBeforeSeparator = line.substring(fieldStart); // or expect parse exception
                            for (int i = fieldStart; i < line.length(); i++) {
                                char c = line.charAt(i);
                                if (c == ',') {
                                    // the end of the current field
                                    stringBeforeSeparator = line.substring(fieldStart, i);
                                    break;
                                } else if (c == '"') {
                                    stringBeforeSeparator = null;
                                    break;
                                }
                            }
                        }
                    }
                    if (stringBeforeSeparator != null) {
                        // strip the surrounding quotes, unescape quotes and restore enters
                        words.add(unquote(stringBeforeSeparator)
                                .replaceAll("\"\"", "\"")
                                .replaceAll("\u0002", "\n"));
                        fieldStart += stringBeforeSeparator.length() + 1;

                        if (fieldStart == line.length()) {
                            if (line.charAt(fieldStart - 1) == ',') {
                                // last field is empty
                                words.add("");
                            }
                        }
                    }

                }

                //// End of boiler-plate code

                // fewer fields than header columns: report the first missing column
                if (words.size() < CsvExporter.CSV_HEADERS.length) {
                    String message = "Missing data for column `" + CsvExporter.CSV_HEADERS[words.size()] + "' at line " + lineNumber;
                    throw new CsvParseException(message, lineNumber, words.size()-1);
                }

                // get times and parse them
                ItemData item = new ItemData();

                String breakTimeString = words.get(4);
                int breakTime = -1;

                try {
                    breakTimeString = breakTimeString.replaceAll("\"\"", "\"");
                    breakTime = Integer.parseInt(breakTimeString);
                } catch (NumberFormatException e) {

                }
                if (breakTime < 0) {
                    String message = "Invalid data for column `" + CsvExporter.CSV_HEADERS[4] +
                            "' at line " + lineNumber +
                            ". Expected a positive integer.";
                    throw new CsvParseException(message, lineNumber, 4);
                }

                GregorianCalendar startTime = parseDateTime(
                        words.get(0),
                        words.get(1));
                if (startTime == null) {
                    throw new CsvParseException("Invalid data in csv, unable to parse start time at line " +
                            lineNumber + ".", lineNumber, 0);
                }

                GregorianCalendar endTime = parseDateTime(
                        words.get(2),
                        words.get(3));
                if (endTime == null) {
                    throw new CsvParseException("Invalid data in csv, unable to parse end time at line " +
                            lineNumber + ".", lineNumber, 0);
                }

                if (!ItemData.isValidBreakLength(startTime, endTime, breakTime)) {
                    String message = "Invalid data for column `" + CsvExporter.CSV_HEADERS[4] +
                            "' at line " + lineNumber +
                            ". Break took longer than work time.";
                    throw new CsvParseException(message, lineNumber, 4);
                }

                item.setStartTimeObject(startTime);
                item.setEndTimeObject(endTime);
                item.setBreakDuration(breakTime);
                item.setDescription(words.get(6));
                item.setFilterValue(new FilterValue(words.get(7)));

                items.add(item);

            }
            return items;
        }
    }

    /**
     * Remove the prefix and suffix quote from a string.
     */
    public static String unquote(String segment) {
        if (segment.length() > 1 && segment.charAt(0) == '"' && segment.charAt(segment.length() - 1) == '"') {
            return segment.substring(1, segment.length() - 1);
        }
        return segment;
    }

    /**
     * Parse a date and a time field into a calendar, or null if they can't be parsed.
     */
    public final GregorianCalendar parseDateTime(String date, String time) {
        try {
            Date gregorianDate = ItemData.IMPORT_DATETIME_CSV.parse(unquote(date) + " " + unquote(time));

            GregorianCalendar gregorianCalendar = new GregorianCalendar();
            gregorianCalendar.setTime(gregorianDate);

            return gregorianCalendar;
        } catch (ParseException e) {
            return null;
        }
    }

}

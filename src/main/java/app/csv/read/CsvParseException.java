/*
 * Checked exception whose getMessage returns the message field, set from the constructor's first
 * argument.
 */
package app.csv.read;

public class CsvParseException extends Exception {

    public String message;

    public CsvParseException(String message, int line, int column) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return this.message;
    }
}

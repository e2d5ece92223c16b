package app.spinner;

import android.content.DialogInterface;

/**
 * Cancelling puts the spinner back on index 0, the same as confirming an empty entry.
 */
public class CancelListener implements DialogInterface.OnCancelListener {

  public final SpinnerController owner;

  public CancelListener(SpinnerController owner) {
    this.owner = owner;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    // resets the selected option if the dialog was cancelled
    owner.spinner.setSelectedIndex(0);
  }
}

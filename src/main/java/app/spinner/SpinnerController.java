/*
 * Binds a MaterialSpinner to a BreakDurationAdapter and watches its selections. Choosing the
 * option whose minutes is -1 opens a numeric input dialog. Its OK and cancel listeners read this
 * controller's public context, adapter and spinner fields, either to add an option or to reset the
 * selection to index 0.
 */
package app.spinner;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.gmail.royvandervegt.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jaredrummler.materialspinner.MaterialSpinner;

import app.ui.adapter.BreakDurationAdapter;

public class SpinnerController implements MaterialSpinner.OnItemSelectedListener<BreakDurationAdapter.BreakOption> {

  public final Context context;

  public final BreakDurationAdapter adapter;

  public final MaterialSpinner spinner;

  /**
   * Constructing the controller does all the wiring: it builds the adapter from the spinner's own
   * context and registers itself as the selection listener.
   */
  public SpinnerController(MaterialSpinner spinner) {
    this.spinner = spinner;
    context = spinner.getContext();
    adapter = new BreakDurationAdapter(context);
    spinner.setAdapter(adapter);
    spinner.setOnItemSelectedListener(this);
  }

  /**
   * The custom option (minutes -1) asks for the number of minutes: OK adds the option, cancelling
   * goes back to the first one. Other options need nothing.
   */
  @Override
  public void onItemSelected(MaterialSpinner view, int position, long id, BreakDurationAdapter.BreakOption item) {
    if (item.minutes == -1) {
      // AddItemListener later reads the typed text from this layout, so the layout, not the edit
      // text, goes to that listener and becomes the dialog view.
      TextInputLayout inputLayout = new TextInputLayout(context);
      EditText input = new TextInputEditText(inputLayout.getContext());
      // The number input type limits the keyboard to digits, but the OK listener still has to
      // catch values too large for an int.
      input.setInputType(InputType.TYPE_CLASS_NUMBER);
      inputLayout.addView(input);
      new AlertDialog.Builder(context)
          .setTitle(R.string.registration_break_custom)
          .setView(inputLayout)
          .setPositiveButton(android.R.string.ok, new AddItemListener(this, inputLayout))
          .setOnCancelListener(new CancelListener(this))
          .show();
    }
  }
}

package app.spinner;

import android.content.DialogInterface;

import com.google.android.material.textfield.TextInputLayout;

import app.ui.adapter.BreakDurationAdapter;

/**
 * Creates a new {@link BreakDurationAdapter.BreakOption} with the input value entered by the user, adds it to
 * the adapter and updates the options UI.
 */
public class AddItemListener implements DialogInterface.OnClickListener {

  public final SpinnerController owner;
  public final TextInputLayout inputLayout;

  public AddItemListener(SpinnerController owner, TextInputLayout inputLayout) {
    this.owner = owner;
    this.inputLayout = inputLayout;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Only the positive button acts; other buttons leave the spinner untouched.
    if (which == DialogInterface.BUTTON_POSITIVE) {
      final String text = inputLayout.getEditText().getText().toString();
      int selectIndex = 0;
      if (!text.isEmpty()) {
        // Inserting before the last item keeps that item last; with 4 items the new option goes to
        // index 3.
        int index = owner.adapter.getCount() - 1;
        BreakDurationAdapter adapter = owner.adapter;
        try {
          adapter.items.add(index, new BreakDurationAdapter.BreakOption(owner.context, Integer.parseInt(text)));
          adapter.notifyDataSetChanged();
          selectIndex = index;
        } catch (NumberFormatException e) {
          // Text that is no int, such as a number too long for one, adds nothing.
        }
      }
      // An empty or rejected entry falls back to selecting index 0.
      owner.spinner.setSelectedIndex(selectIndex);
    }
  }
}

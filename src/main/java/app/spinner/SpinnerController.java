package app.spinner;

import android.content.Context;

import com.jaredrummler.materialspinner.MaterialSpinner;

import app.ui.adapter.BreakDurationAdapter;

public class SpinnerController implements MaterialSpinner.d_2<BreakDurationAdapter.BreakOption> {

  public final Context context;

  public final BreakDurationAdapter adapter;

  public final MaterialSpinner spinner;

  /**
   * The dialog listeners edit this adapter, and it is built from the spinner's own context.
   */
  public SpinnerController(MaterialSpinner spinner) {
    this.spinner = spinner;
    context = spinner.getContext();
    adapter = new BreakDurationAdapter(context);
    spinner.setAdapter(adapter);
    spinner.setOnItemSelectedListener(this);
  }
}

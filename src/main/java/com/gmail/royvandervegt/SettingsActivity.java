/*
 * Shows the app's preference screen from R.xml.preferences, with a toolbar set up through the
 * delegate. onCreate looks up the earnings checkbox and the wage preference and calls
 * updateWageSummary. That method replaces an empty stored wage, shows the wage as currency and
 * enables the wage only while earnings is checked. The activity listens for preference changes
 * only between onResume and onPause, and any changed key reruns updateWageSummary.
 */
package com.gmail.royvandervegt;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.spinner.DelegatingPreferenceActivity;
import app.util.AppPreferences;

import java.text.DecimalFormat;

public class SettingsActivity extends DelegatingPreferenceActivity
  implements SharedPreferences.OnSharedPreferenceChangeListener
{
  public CheckBoxPreference earningsCheckBox;
  public AppPreferences appPreferences;
  public EditTextPreference wagePreference;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_settings);
    this.appPreferences = AppPreferences.getInstance(this);
    addPreferencesFromResource(R.xml.preferences);
    this.earningsCheckBox = ((CheckBoxPreference)getPreferenceScreen().findPreference("pref_key_earnings"));
    this.wagePreference = ((EditTextPreference)getPreferenceScreen().findPreference("pref_key_earnings_wage"));
    updateWageSummary();
    Toolbar tool = findViewById(R.id.toolbar);
    getDelegate().setSupportActionBar(tool);
    tool.setNavigationIcon(R.drawable.ic_arrow_back_24dp);
  }

  public void updateWageSummary()
  {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

    // With "0" as the default, a missing key is not rewritten; only an empty stored string becomes
    // "0" before AppPreferences reads the wage. If this write fires another change callback, the
    // value is then "0" and nothing more is written.
    if (prefs.getString("pref_key_earnings_wage", "0").equals(""))
      prefs.edit().putString("pref_key_earnings_wage", "0").apply();

    // The pattern puts the locale's currency symbol before at least one integer digit and exactly
    // two decimals, so a wage of 12.5 shows as the symbol followed by 12.50.
    this.wagePreference.setSummary(new DecimalFormat("\u00a40.00").format(this.appPreferences.getWage()));
    this.wagePreference.setEnabled(this.earningsCheckBox.isChecked());
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    if (item.getItemId() == android.R.id.home)
    {
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause()
  {
    super.onPause();
    // Pairs with the registration in onResume, so changes are not handled while the screen is
    // paused.
    getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
  }

  @Override
  public void onResume()
  {
    super.onResume();
    getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
  {
    // Runs for any changed key, not only the wage or the checkbox.
    updateWageSummary();
  }
}

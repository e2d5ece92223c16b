/*
 * An abstract base that lets a platform preference screen use an AppCompat delegate. Content-view,
 * menu-inflater and options-menu calls go only to the delegate, while lifecycle callbacks reach
 * both the platform superclass and the delegate. The delegate is built on first use by
 * getDelegate, so every override shares one instance. In onCreate the delegate is set up before
 * the superclass runs; in the other lifecycle callbacks the superclass runs first.
 */
package app.spinner;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDelegate;

// Preference activity that routes its content, menu and lifecycle calls through a lazily created delegate.
public abstract class DelegatingPreferenceActivity extends PreferenceActivity {

    /**
     * Null until the first getDelegate call, so read it through getDelegate rather than directly.
     */
    public AppCompatDelegate delegate;

    public final AppCompatDelegate getDelegate() {
        if (delegate == null) {
            // No callback is given; the delegate is bound to this activity and its window.
            delegate = AppCompatDelegate.create(this, getWindow(), null);
        }
        return delegate;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().addContentView(view, params);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppCompatDelegate delegate = getDelegate();
        // The view factory has to be installed before the superclass onCreate so that views
        // inflated from then on are created through the delegate.
        delegate.installViewFactory();
        delegate.onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    public void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Only the title is forwarded; the color argument is not passed to the delegate.
        getDelegate().setTitle(title);
    }

    @Override
    public void setContentView(int layoutResId) {
        // The superclass setContentView is never called here, so all content is placed by the
        // delegate.
        getDelegate().setContentView(layoutResId);
    }

    @Override
    public void setContentView(View someView) {
        getDelegate().setContentView(someView);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }
}

package app.spinner;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import c.a.k.a;
import c.a.k.m;
import c.a.k.n;

// Preference activity that routes its content, menu and lifecycle calls through a lazily created delegate.
public abstract class DelegatingPreferenceActivity extends PreferenceActivity {

    public m delegate;

    /**
     * The first call creates the delegate and later calls reuse it.
     */
    public final m getDelegate() {
        if (delegate == null) {
            Window window = getWindow();
            delegate = new n(this, window, null);
        }
        return delegate;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The cast holds while the delegate is the n instance that getDelegate creates.
        n delegate = (n) getDelegate();
        delegate.i();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        n delegate = (n) getDelegate();
        delegate.l();
        a actionBar = delegate.g_3;
        // The delegate may have no action bar, so c(true) runs only when one exists.
        if (actionBar != null) {
            actionBar.c(true);
        }
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        // Content calls skip super, so views reach the window only through the delegate.
        getDelegate().a(view, params);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().b();
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().d();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().a(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Delegate setup runs before super.onCreate so it precedes the framework's own creation
        // work.
        m delegate = getDelegate();
        delegate.c();
        delegate.a(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Framework teardown runs first, then the delegate is released.
        super.onDestroy();
        getDelegate().e();
    }

    @Override
    public void onStop() {
        super.onStop();
        getDelegate().f();
    }

    @Override
    public void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        getDelegate().a(title);
    }

    @Override
    public void setContentView(int layoutResId) {
        getDelegate().b(layoutResId);
    }

    @Override
    public void setContentView(View someView) {
        getDelegate().a(someView);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().b(view, params);
    }
}

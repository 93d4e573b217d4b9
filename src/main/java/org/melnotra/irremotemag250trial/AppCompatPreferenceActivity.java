/*
 * Gives a framework PreferenceActivity the AppCompat look by routing its content views, menu
 * inflater, title and options-menu invalidation through a support-library AppCompatDelegate, and
 * by forwarding each lifecycle callback to that delegate. The delegate is made lazily on first use
 * and then kept for the activity's life. In onCreate the delegate is set up before the framework's
 * own creation runs, so the view factory is in place before any view is inflated.
 */
package org.melnotra.irremotemag250trial;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class AppCompatPreferenceActivity extends PreferenceActivity {

	private android.support.v7.app.AppCompatDelegate delegate;

	/**
	 * Creates the delegate on the first call, with a null callback, so every override below shares
	 * one instance no matter which is called first.
	 */
	private android.support.v7.app.AppCompatDelegate getDelegate() {
		if (delegate == null) {
			delegate = android.support.v7.app.AppCompatDelegate.create(this, null);
		}
		return delegate;
	}

	/**
	 * @return The {@link MenuInflater} for this Activity.
	 */
	@Override
	public MenuInflater getMenuInflater() {
		return getDelegate().getMenuInflater();
	}

	@Override
	public void setContentView(int layoutResID) {
		getDelegate().setContentView(layoutResID);
	}

	@Override
	public void setContentView(View view) {
		getDelegate().setContentView(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		getDelegate().setContentView(view, params);
	}

	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		getDelegate().addContentView(view, params);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		getDelegate().onPostCreate(savedInstanceState);
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		getDelegate().setTitle(title);
	}

	@Override
	public void onConfigurationChanged (Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		getDelegate().onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		getDelegate().onPostResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// installViewFactory has to run before super.onCreate inflates anything, or AppCompat
		// cannot swap in its widget versions; keep these three lines in this order.
		getDelegate().installViewFactory();
		getDelegate().onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStop() {
		super.onStop();
		getDelegate().onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getDelegate().onDestroy();
	}

	@Override
	public void invalidateOptionsMenu() {
		getDelegate().invalidateOptionsMenu();
	}

}

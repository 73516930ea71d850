/*
 * Hosts one settings page, named by its class in the intent, in a single container below a
 * settings back header; start() builds that intent.
 */
package com.braranex.android.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.BHTV.R;
import com.braranex.android.ui.base.LoggedInFragmentActivity;
import com.braranex.android.util.AppLog;

/**
 * Phone screen that shows one settings page on its own, below a back header.
 */
public class ContentsActivity extends LoggedInFragmentActivity {
	private static final String TAG = ContentsActivity.class.getSimpleName();

	private static final String EXTRA_FRAGMENT = "fragment";

	public static void start(Context context, Class<?> fragmentClass) {
		Intent intent = new Intent(context, ContentsActivity.class);
		intent.putExtra(EXTRA_FRAGMENT, fragmentClass.getName());
		context.startActivity(intent);
	}

	@Override
	protected void onCreateHook(Bundle savedInstanceState) {
		setContentView(R.layout.contents_activity);
		setHeaderBackButton(getString(R.string.settingsTitle));

		// Only an empty container gets a new page. After recreation the fragment manager already
		// holds the restored page, and adding again would stack a second copy.
		if (getSupportFragmentManager().findFragmentById(R.id.contentsContainer) == null) {
			try {
				// The class must be a support Fragment with a public no-argument constructor. A
				// missing or unknown name, a wrong type or a failing constructor is logged, and
				// the screen closes.
				Fragment fragment = (Fragment) Class.forName(getIntent().getStringExtra(EXTRA_FRAGMENT)).newInstance();
				getSupportFragmentManager().beginTransaction().add(R.id.contentsContainer, fragment).commit();
			} catch (Exception e) {
				AppLog.logException(TAG, "onCreateHook() no page", e);
				finish();
			}
		}
	}

	/**
	 * Public, so the hosted page can show and hide the activity's progress dialog.
	 */
	public void showProgress(String message) {
		showProgressDialog(message);
	}

	public void hideProgress() {
		dismissProgressDialogs();
	}
}

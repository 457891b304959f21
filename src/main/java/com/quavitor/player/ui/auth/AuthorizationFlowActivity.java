/*
 * Hosts the authorization fragments and keeps the toolbar in step with them. On first creation it
 * places a SplashFragment in the full-screen container; later screens are added to the content
 * container as back-stack entries through replaceFullScreenFragmentWith or the helper methods. The
 * toolbar's visibility is recomputed after every layout pass of the content container and on every
 * back-stack change. Back presses, whether from the hardware key, the btnBack view or the home
 * item, are offered first to the fragment in the content container. The activity also serves as
 * the LoadingView that covers its whole root view.
 */
package com.quavitor.player.ui.auth;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quavitor.player.R;
import com.quavitor.player.utils.PermissionsRequester;
import com.quavitor.player.utils.ui.FragmentSwitchHelper;
import com.quavitor.player.utils.ui.LoadingIndicator;

public class AuthorizationFlowActivity extends AppCompatActivity implements LoadingView {

	private View rootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.auth_flow_host_activity);
		rootView = findViewById(R.id.root_view);

		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		setSupportActionBar(getToolBar());
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		// Runs after every layout pass, so the toolbar follows loading indicators that fragments
		// start or stop without telling the activity; the loop stops at the first fragment whose
		// indicator is started.
		findViewById(R.id.contentContainer).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				boolean inLoading = false;
				for (Fragment fragment : getSupportFragmentManager().getFragments()) {
					if (fragment.getView() == null) {
						// ignore fragments being processed
						continue;
					}
					inLoading = LoadingIndicator.isStarted(fragment);
					if (inLoading) {
						break;
					}
				}
				updateStatusBarVisibility(inLoading);
			}
		});

		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				// Passes false without scanning fragments; a later layout pass of the content
				// container re-evaluates the loading state.
				updateStatusBarVisibility(false);
			}
		});

		// On recreation the fragment manager restores the existing fragments, so adding the splash
		// again would stack a second copy.
		if (savedInstanceState == null) {
			FragmentSwitchHelper.addChild(this, new SplashFragment(), R.id.fullScreenContainer);
		}
	}

	private Toolbar getToolBar() {
		return (Toolbar) findViewById(R.id.toolbar);
	}

	/**
	 * With an empty back stack the toolbar is GONE; otherwise it is INVISIBLE while loading, which
	 * keeps its space, and VISIBLE when idle. Example: two entries and a started indicator give
	 * INVISIBLE.
	 */
	private void updateStatusBarVisibility(boolean inLoading) {
		int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();

		Toolbar toolbar = getToolBar();
		if (backStackEntryCount == 0) {
			toolbar.setVisibility(View.GONE);
		} else {
			toolbar.setVisibility(inLoading ? View.INVISIBLE : View.VISIBLE);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// The fragment in the content container may be null; the default handling runs only when
		// handleBack returns false.
		if (!FragmentSwitchHelper.handleBack(getSupportFragmentManager().findFragmentById(R.id.contentContainer))) {
			super.onBackPressed();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Results reach the fragment manager through super and are also passed to
		// PermissionsRequester with this activity.
		PermissionsRequester.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	@Override
	public void showLoading() {
		LoadingIndicator.start(rootView);
	}

	@Override
	public void hideLoading() {
		LoadingIndicator.stop(rootView);
	}

	/**
	 * Swaps the full-screen fragment for a screen in the content container in one transaction. The
	 * entry is stored under the new fragment's tag, so popping it removes the new fragment and
	 * puts the previous full-screen fragment back.
	 */
	void replaceFullScreenFragmentWith(Fragment newFragment) {
		String newFragmentTag = FragmentSwitchHelper.getFragmentTag(newFragment);

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		Fragment previousFragment = fragmentManager.findFragmentById(R.id.fullScreenContainer);
		transaction.remove(previousFragment);

		transaction.add(R.id.contentContainer, newFragment, newFragmentTag);
		transaction.addToBackStack(newFragmentTag);
		transaction.commit();
	}
}

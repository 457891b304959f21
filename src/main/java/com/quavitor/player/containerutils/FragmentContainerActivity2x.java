/*
 * Hosts one fragment, chosen by class name and given arguments through intent extras, inside a
 * layout with a custom toolbar. onCreate installs the toolbar, adds the fragment into
 * root_container on first creation only, then turns on a back arrow if the intent asks for it. The
 * title and a single left-hand button are drawn by the activity's own views rather than by the
 * action bar: setTitle writes to activityTitle, and onPrepareOptionsMenu mirrors a menu item with
 * id leftActionButton into a TextView whose click runs that menu item.
 */
package com.quavitor.player.containerutils;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.quavitor.player.R;
import com.quavitor.player.utils.ui.FragmentSwitchHelper;

public class FragmentContainerActivity2x extends AppCompatActivity {


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_fragment_container_activity2x);
    setupActionBar();
    // On recreation the fragment manager restores the fragment it already holds, so adding it
    // again here would stack a second copy.
    if (savedInstanceState == null) {
      setInsideFragment();
    }
    tryToSetBackButton();
  }

  private void setupActionBar() {
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();

    if (actionBar != null) {
      actionBar.setHomeButtonEnabled(true);
      actionBar.setDisplayShowTitleEnabled(false);
      actionBar.setDisplayShowHomeEnabled(true);
      // The up arrow starts off, and setUpBackButton turns it on only when the launching intent
      // asks for it; the transparent icon keeps the home slot empty.
      actionBar.setDisplayHomeAsUpEnabled(false);
      actionBar.setDisplayShowCustomEnabled(true);
      actionBar.setDisplayUseLogoEnabled(false);
      actionBar.setIcon(android.R.color.transparent);
    }
  }

  private void setInsideFragment() {
    Bundle fragmentArgs = getIntent().getBundleExtra(FragmentContainerActivityKey.KEY_FRAGMENT_ARGUMENTS.getKey());
    String fragmentName = getIntent().getStringExtra(FragmentContainerActivityKey.KEY_FRAGMENT_NAME.getKey());
    // The class name and arguments come from the extras written by
    // FragmentContainerActivityBuilder2x; the arguments bundle is null when that extra is absent.
    Fragment insideFragment = Fragment.instantiate(getBaseContext(), fragmentName, fragmentArgs);
    FragmentSwitchHelper.addChild(this, insideFragment, R.id.root_container);
  }

  private void tryToSetBackButton() {
    boolean withBackButton = getIntent().getBooleanExtra(FragmentContainerActivityKey.KEY_WITH_BACK_BUTTON.getKey(), false);
    if (withBackButton) {
      setUpBackButton();
    }
  }

  private void setUpBackButton() {
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    com.quavitor.player.utils.PermissionsRequester.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    boolean returnVal = super.onPrepareOptionsMenu(menu);

    // This runs on every menu preparation, so the button is reset first and reappears only if the
    // current menu still holds the matching item; only the first match is used.
    hideLeftActionButton();

    MenuItem item;
    for (int i = 0; i < menu.size(); i++) {
      item = menu.getItem(i);
      if (item.getItemId() == R.id.leftActionButton) {
        showLeftActionButton(menu, item);
        break;
      }
    }
    return returnVal;
  }

  private boolean leftActionButtonVisible = false;

  private void hideLeftActionButton() {
    getLeftActionButtonView().setVisibility(View.GONE);
    getLeftActionButtonView().setOnClickListener(null);
    leftActionButtonVisible = false;
  }

  private void showLeftActionButton(final Menu menu, final MenuItem item) {
    leftActionButtonVisible = true;
    TextView btnView = getLeftActionButtonView();
    btnView.setVisibility(View.VISIBLE);

    // set icon or title
    Drawable icon = item.getIcon();
    if (icon != null) {
      final float scale = getResources().getDisplayMetrics().density;
      // Caps the icon at 32dp; at density 2.0 this is (int)(64 + 0.5) = 64 pixels.
      int pixels = (int) (32 * scale + 0.5f);

      int width = icon.getIntrinsicWidth();
      int height = icon.getIntrinsicHeight();
      // Both sides scale by the same ratio, so a 128x96 icon with a 64 pixel cap gets width 64 and
      // height 96 * 0.5 = 48.
      if (width > pixels) {
        width = pixels;
        float rat = (float) width / icon.getIntrinsicWidth();
        height = (int) (icon.getIntrinsicHeight() * rat);
      }
      // This runs after the width cap, so a tall 48x128 icon becomes 64 high and 48 * 0.5 = 24
      // wide; setBounds is needed because setCompoundDrawables draws with the bounds as given.
      if (height > pixels) {
        float rat = (float) pixels / height;
        height = pixels;
        width = (int) (width * rat);
      }
      icon.setBounds(0, 0, width, height);
    }
    btnView.setCompoundDrawables(icon, null, null, null);
    CharSequence title = icon == null ? item.getTitle() : null;
    btnView.setText(title);
    // call original onOptionsItemSelected() when button clicked.
    btnView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Sends the click through the menu, so the item reaches onOptionsItemSelected just as a
        // normal menu selection would.
        menu.performIdentifierAction(R.id.leftActionButton, 0);
      }
    });
  }

  private TextView getLeftActionButtonView() {
    return findViewById(R.id.leftActionButton);
  }



  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    switch (item.getItemId()) {
      // The back arrow from setUpBackButton sends the home id, and it closes the activity.
      case android.R.id.home:
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }


  @Override
  public void setTitle(CharSequence title) {
    // The action bar title is hidden in setupActionBar, so both setTitle overloads write to the
    // layout's activityTitle view.
    getTitleView().setText(title);

  }

  @Override
  public void setTitle(int titleId) {
    getTitleView().setText(titleId);
  }

  private TextView getTitleView(){
    return (TextView)findViewById(R.id.activityTitle);
  }
}

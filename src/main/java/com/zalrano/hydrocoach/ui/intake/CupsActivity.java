/*
 * Hosts the cup theme pager with its tabs, plus a bottom panel that slides in when the selected
 * theme is not unlocked. onCreate finds the views, builds the adapter and listeners, and calls
 * onSyncReady. onAccessChecked later attaches the adapter and listeners and picks the first theme.
 * shouldRecreate records whether a child screen changed data, and leaving through back, or through
 * up when startCupActivity is false, turns it into an OK result with a recreate extra.
 * panelVisible and the two lazily built animators keep the panel's slide in step with updatePanel.
 */
package com.zalrano.hydrocoach.ui.intake;

import weather.WeatherChooserDialog;

import app.elteren.pages.ClickHandler;

import listeners.CupsCallback;
import app.intake.listeners.CupsPagerAdapter;
import app.intake.listeners.PageSelectListener;

import app.reminder.AnalyticsLogger;

import app.sync.WeightSyncHub;
import app.sync.CupThemes;

import androidx.core.app.NavUtils;

import com.bumptech.glide.UserAndUiHelpers;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.BaseActivity;
import base.CoreActivity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.common.util.concurrent.ThemeHelpers;
import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;

public class CupsActivity extends BaseActivity implements CupsCallback {

  /**
   * This code is returned when nothing changed during the visit.
   */
  public static final int defaultCode = android.app.Activity.RESULT_CANCELED;

  public ViewPager viewPager;
  public TabLayout tabLayout;
  public CupsPagerAdapter pagerAdapter;
  public PageSelectListener pageChangeListener;
  public WeatherChooserDialog tabSelectedListener;
  public boolean shouldRecreate = false;
  public Button doneButton;
  public boolean startCupActivity;
  public ObjectAnimator showAnimator = null;
  public ObjectAnimator hideAnimator = null;

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Result 1009 counts only when the child asked for a recreate. It marks the result, re-checks
    // the panel, clears the adapter's stale flag and then notifies.
    if (requestCode == 1009
        && resultCode == android.app.Activity.RESULT_OK
        && data != null
        && data.getBooleanExtra("com.zalrano.hydrocoach.result.recreate", false)) {
      shouldRecreate = true;
      updatePanel();
      CupsPagerAdapter adapter = pagerAdapter;
      adapter.dataStale = false;
      // notify the pager and the observers about the changed data set
      adapter.notifyDataSetChanged();
    } else if (resultCode == android.app.Activity.RESULT_OK
        && requestCode == 1049
        && data != null) {
      shouldRecreate = true;
      pagerAdapter.refresh();
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  public CupThemes selectedCup;
  public boolean panelVisible;
  public FrameLayout slidingPanel;

  public CupsActivity() {
    super("CupsActivity");
    this.panelVisible = false;
  }

  @Override
  public final void onDestroy() {
    // Both pairs are checked for null so teardown does not fail when a field was never assigned.
    if (viewPager != null && pageChangeListener != null) {
      viewPager.removeOnPageChangeListener(pageChangeListener);
    }

    if (tabLayout != null && tabSelectedListener != null) {
      tabLayout.removeOnTabSelectedListener(tabSelectedListener);
    }

    super.onDestroy();
  }

  @Override
  public final void onBackPressed() {
    // The caller learns whether anything changed during this visit only through this extra.
    if (shouldRecreate) {
      Intent data = new Intent();
      data.putExtra("hydrocoach.cups.recreate", true);
      setResult(android.app.Activity.RESULT_OK, data);
    } else {
      setResult(defaultCode);
    }

    finish();
  }

  @Override
  public final void onResume() {
    super.onResume();

    onIntroReady();
  }

  @Override
  public final void onAccessChecked() {
    // The shared hub's changed flag is cleared on each access check.
    WeightSyncHub.getSharedInstance().changed = false;

    // The first theme becomes the selection, so the theme list must hold at least one entry.
    this.selectedCup = (CupThemes) WeightSyncHub.getSharedInstance().getThemes().get(0);
    updatePanel();

    this.doneButton.setOnClickListener(new ClickHandler(this, 2));
    this.viewPager.setAdapter(pagerAdapter);
    viewPager.addOnPageChangeListener(pageChangeListener);
    // With autoRefresh false, the tabs are not rebuilt automatically when the adapter's data
    // changes.
    this.tabLayout.setupWithViewPager(viewPager, false);

    // Removing first keeps repeated calls from registering the tab listener twice.
    this.tabLayout.removeOnTabSelectedListener(tabSelectedListener);
    this.tabLayout.addOnTabSelectedListener(tabSelectedListener);
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(2131623977);
    CoreActivity.applyInsets((ViewGroup) findViewById(R.id.root), false, (AppBarLayout) findViewById(R.id.app_bar), null);

    // Saved state that holds the flag takes precedence over intent extras. With neither,
    // startCupActivity defaults to true.
    Bundle b = savedInstanceState != null
            && savedInstanceState.containsKey("hydrocoach.cups.startcupactivity")
        ? savedInstanceState : getIntent().getExtras();
    // Example: with no saved state and no extras, b is null and the flag is true. Saved state that
    // holds the key wins even when it is false.
    this.startCupActivity = b == null ||
            b.getBoolean("hydrocoach.cups.startcupactivity", true);

    final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      ThemeHelpers.tintToolbarIcons(this, toolbar);
    }

    setTitle(2131951848);
    this.slidingPanel = (FrameLayout) findViewById(R.id.sliding_panel);
    this.panelVisible = false;

    this.doneButton = (Button) findViewById(R.id.done);
    this.viewPager = (ViewPager) findViewById(R.id.container);

    this.pagerAdapter = new CupsPagerAdapter(getSupportFragmentManager());

    this.pageChangeListener = new PageSelectListener(this, 0);
    this.tabLayout = (TabLayout) findViewById(R.id.tabs);
    this.tabSelectedListener = new WeatherChooserDialog(this, 1);

    // With one theme or none there is nothing to switch between, so the panel and tabs stay
    // hidden.
    if (WeightSyncHub.getSharedInstance().getThemes().size() <= 1) {
      this.slidingPanel.setVisibility(View.GONE);
      this.tabLayout.setVisibility(View.GONE);
    }

    onSyncReady();
  }

  public final void updatePanel() {
    // Only a change of state animates: a visible panel for an unlocked theme hides, and a hidden
    // panel for a locked theme shows. Every other call does nothing, so repeated calls never
    // restart an animation.
    if (panelVisible && UserAndUiHelpers.isCupThemeUnlocked(AnalyticsLogger.getState().data, this.selectedCup)) {
      hidePanel();
    } else if (!panelVisible && !UserAndUiHelpers.isCupThemeUnlocked(AnalyticsLogger.getState().data, this.selectedCup)) {
      showPanel();
    }

  }

  public final void hidePanel() {
    if (this.hideAnimator == null) {
      // Each animator is built once and reused. Hide slides the panel from 0 down by offset, and
      // show runs the same path in reverse.
      float offset = getResources().getDimensionPixelSize(2131165888);
      this.hideAnimator = ObjectAnimator.ofFloat(this.slidingPanel, "translationY", 0, offset);
      // Both directions use the same cubic Bezier easing and a duration of 150 ms.
      this.hideAnimator.setInterpolator(new PathInterpolator(0.4f, 0f, 0.2f, 1));
      this.hideAnimator.setDuration(150);
    }

    // The flag flips before the animation runs, so a quick second updatePanel already sees the new
    // state.
    this.panelVisible = false;
    this.hideAnimator.start();
  }

  public final void showPanel() {
    if (this.showAnimator == null) {
      float offset = getResources().getDimensionPixelSize(2131165888);
      this.showAnimator = ObjectAnimator.ofFloat(this.slidingPanel, "translationY", offset, 0);
      this.showAnimator.setInterpolator(new PathInterpolator(0.4f, 0f, 0.2f, 1));
      this.showAnimator.setDuration(150);
    }

    this.panelVisible = true;
    this.showAnimator.start();
  }


  @Override
  public final void handleEvent(DataSnapshot snapshot) {
    // A purchase that unlocks the selected theme hides the buy panel.
    updatePanel();
  }

  @Override
  public final void onAccessGranted() {

  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == android.R.id.home) {
      // When this screen was opened as part of the cup flow, up goes to the parent declared in the
      // manifest. Otherwise it finishes with the same result rules as back.
      if (this.startCupActivity) {
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        if (upIntent != null) {
          navigateUpTo(upIntent);
        } else {
          // Without a parent activity declared in the manifest, pressing up fails with this
          // exception.
          throw new IllegalArgumentException(
              "Activity " +
                  this.getClass().getSimpleName() +
                  " does not have a parent activity name specified." +
                  " (Did you forget to add the "
                  + "android.support.PARENT_ACTIVITY" +
                  " <meta-data>  element in your manifest?)");
        }
      } else {
        if (shouldRecreate) {
          Intent data = new Intent();
          data.putExtra("hydrocoach.cups.recreate", true);
          setResult(android.app.Activity.RESULT_OK, data);
        } else {
          setResult(defaultCode);
        }

        this.finish();
      }

      return true;
    }

    return super.onOptionsItemSelected(item);
  }
}

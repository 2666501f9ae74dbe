/*
 * Shows partner recommendations loaded from a language-specific JSON file through the shared blog
 * request queue. It falls back to English, then to the local cache, and finally to a built-in list
 * of three entries. onCreate sets up an empty adapter and starts the load. onResponse and
 * onErrorResponse feed showRecommendations, which swaps the progress view for the list. isActive,
 * set in onStart and cleared in onStop, keeps a response that arrives after the stop from updating
 * the cache or the list.
 */
package com.zalrano.hydrocoach.partners.ui;

import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.View;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.blog.network.BlogRequestManager;
import com.zalrano.hydrocoach.partners.adapter.RecommendationsAdapter;
import com.zalrano.hydrocoach.partners.data.PartnerDataCache;
import com.zalrano.hydrocoach.partners.data.PartnerPreferences;
import com.zalrano.hydrocoach.partners.data.PartnerRequest;
import com.zalrano.hydrocoach.partners.data.PartnerUrls;
import com.zalrano.hydrocoach.partners.model.PartnerItem;
import com.zalrano.hydrocoach.partners.model.PartnerList;
import com.zalrano.hydrocoach.share.utils.Logger;
import com.zalrano.hydrocoach.util.ItemSpacingDecoration;
import com.zalrano.hydrocoach.util.NetworkUtils;
import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;
import java.util.Locale;

public class RecommendationActivity extends AppCompatActivity implements Response.ErrorListener, Response.Listener {
  private PartnerDataCache<PartnerList> recommendationsCache;

  private View progressView;
  private RecyclerView recyclerView;
  private RecommendationsAdapter recommendationsAdapter;

  public final String requestTag = "request.recommendations";
  private PartnerRequest recommendationsRequest = null;
  private RequestQueue requestQueue = null;
  /**
   * Starts true and is also set in onStart; onStop clears it so onResponse skips work after the
   * activity stops.
   */
  private boolean isActive = true;
  /**
   * Language of the last load; onErrorResponse reads it to choose between the English retry and
   * the cache.
   */
  private String languageCode = null;



  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_recommendations);

    recommendationsCache = new PartnerDataCache<>(RecommendationActivity.this, "recommendations", PartnerList.class);

    setSupportActionBar((Toolbar) findViewById(R.id.my_toolbar));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    progressView = (View) findViewById(R.id.progress);
    recyclerView = (RecyclerView) findViewById(R.id.recycler);
    recyclerView.setHasFixedSize(true);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    recommendationsAdapter = new RecommendationsAdapter(new ArrayList<PartnerItem>(), this);
    recyclerView.setAdapter(recommendationsAdapter);
    recyclerView.addItemDecoration(new ItemSpacingDecoration(this));

    loadRecommendations(Locale.getDefault().getLanguage());
  }

  private void loadRecommendations(String language) {
    // Cancels the tagged request still pending, so an English retry replaces the earlier request
    // rather than running beside it.
    cancelRequests();
    languageCode = language;

    // With no network the cache is shown at once, and no callback will follow.
    if (NetworkUtils.isNetworkAvailable(this)) {
      requestQueue = BlogRequestManager.getInstance(this).getRequestQueue();

      recommendationsRequest = new PartnerRequest<>(
          PartnerUrls.getUrl("https://storage.example/partners/recommendations/%s/recommendations.json", language),
          PartnerList.class,
          this,
          this);
      recommendationsRequest.setTag(requestTag);
      BlogRequestManager.getInstance(this).enqueue(recommendationsRequest);
    } else {
      // show cache
      showRecommendations(recommendationsCache.read());
    }
  }

  private void cancelRequests() {
    if (requestQueue != null) {
      BlogRequestManager.getInstance(this).getRequestQueue().cancelAll(requestTag);
    }
  }


  @Override
  public final void onResponse(Object o) {
    PartnerList response = (PartnerList) o;
    try {
      if (isActive) {
        // The stored version is read with -1 as the default, so a response is treated as new when
        // no version has been saved.
        int currentVersion = PreferenceManager.getDefaultSharedPreferences(this)
            .getInt("Recommencation.CurrentVersion", -1);

        if (currentVersion != response.version) {
          PartnerPreferences.setCurrentVersion(RecommendationActivity.this, response.version);
          recommendationsCache.write(response);
        }

        // The update time is stamped on every active response, whether or not the version changed.
        PartnerPreferences.setLastUpdateTime(RecommendationActivity.this, System.currentTimeMillis());

        showRecommendations(response);
      }
    } catch (Exception e) {
      Logger.e("RecommendationActivity", "onResponse", e);
      FirebaseCrash.report(e);
      // Show cache
      showRecommendations(recommendationsCache.read());
    }
  }

  @Override
  public final void onErrorResponse(VolleyError error) {
    // One English retry for other languages; when English itself fails, the cache is shown.
    if (!languageCode.equals("en")) {
      loadRecommendations("en");
    } else {
      // Show cache
      showRecommendations(recommendationsCache.read());
    }
  }

  private void showRecommendations(PartnerList response) {
    // Skips all work if the views or adapter are not set up yet.
    if (recommendationsAdapter != null && progressView != null && recyclerView != null) {

      // A null response, a null array or an empty array all fall through to the built-in default
      // list, so the screen is never left empty.
      if (response != null && response.partners != null && response.partners.length > 0) {
        recommendationsAdapter.setItems(response.partners);
      } else {
        // Three fixed partner entries built in code, with an empty description and a bundled image
        // name each.
        PartnerList defaultData = new PartnerList();
        defaultData.partners = new PartnerItem[3];
        PartnerItem googleFit = new PartnerItem();
        googleFit.id = "googlefit";
        googleFit.name = "Google Fit";
        googleFit.description = "";
        googleFit.imageName = "googlefit.png";
        googleFit.url = "https://play.google.com/store/apps/details?id=com.google.android.apps.fitness";
        googleFit.startDate = "01-01-2016";
        googleFit.endDate = "01-01-2020";

        PartnerItem shealth = new PartnerItem();
        shealth.id = "shealth";
        shealth.name = "S Health";
        shealth.description = "";
        shealth.imageName = "shealth.png";
        shealth.url = "https://play.google.com/store/apps/details?id=com.sec.android.app.shealth";
        shealth.startDate = "01-01-2016";
        shealth.endDate = "01-01-2020";

        PartnerItem fitbit = new PartnerItem();
        fitbit.id = "fitbit";
        fitbit.name = "Fitbit";
        fitbit.description = "";
        fitbit.imageName = "fitbit.png";
        fitbit.url = "https://play.google.com/store/apps/details?id=com.fitbit.FitbitMobile";
        fitbit.startDate = "01-01-2016";
        fitbit.endDate = "01-01-2020";

        defaultData.partners[0] = googleFit;
        defaultData.partners[1] = shealth;
        defaultData.partners[2] = fitbit;

        recommendationsAdapter.setItems(defaultData.partners);
      }
      // Both views are switched whichever branch filled the adapter, ending the loading state.
      progressView.setVisibility(View.GONE);
      recyclerView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    isActive = true;
  }

  @Override
  protected void onStop() {
    super.onStop();
    isActive = false;
    cancelRequests();
  }
}

/*
 * Shows the user's shareable profile link and lets them copy it or send it through a share intent.
 * Views are looked up in onCreate, where the link actions start disabled behind a progress view.
 * Loading starts from applyTheme, which reads the profile once from the Firebase reference, then
 * fills in the link text and enables the actions. When AppConfig asks for it, a one-second timer
 * shows an error and fills in whatever link is available if the read is slow. The listener and
 * timer are kept in shared fields so onStop can detach and cancel them.
 */
package com.zalrano.hydrocoach.ui.team;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.analytics.AnalyticsTracker;
import com.zalrano.hydrocoach.data.FirebaseRefs;
import com.zalrano.hydrocoach.data.config.AppConfig;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Challenge;
import com.zalrano.hydrocoach.ui.BaseSecurityActivity;
import com.zalrano.hydrocoach.ui.uicomponents.ProgressView;
import com.zalrano.hydrocoach.util.ThemeUtils;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.Timer;
import java.util.TimerTask;

public class ShareProfileActivity extends BaseSecurityActivity implements View.OnClickListener {

    private ViewGroup rootView;
    private ProgressView progressView;
    /**
     * voteClicked hides the snackbar's vote action once it has been used, and comingSoonLogged
     * limits the coming-soon analytics event to once per activity instance; both start false for
     * each new instance.
     */
    private boolean voteClicked, comingSoonLogged;

    /**
     * Null until the read completes; after a timeout, openV4Migration and the share actions may
     * run with it still null.
     */
    private Challenge profile = null;
    /**
     * Kept as fields rather than locals so onStop can remove the listener if the read never
     * completes.
     */
    DatabaseReference profileRef = null;
    ValueEventListener profileListener = null;
    /**
     * Created only when AppConfig.needsLoadTimeout() is true, so it may stay null; each use checks
     * for null.
     */
    private Timer timer;
    private TextView shareLinkText;
    private View copyLinkView, shareLinkView;

    public static Intent createIntent(Context context) {
        return new Intent(context, ShareProfileActivity.class);
    }

    public ShareProfileActivity() {
        super("ShareProfileActivity");
    }

    @Override
    protected int getThemeResource() {
        return R.style.AppThemeDark;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.team_share_activity);

        rootView = (ViewGroup) findViewById(R.id.root);

        progressView = (ProgressView) findViewById(R.id.progress);
        shareLinkText = (TextView) findViewById(R.id.share_link_text);
        copyLinkView = findViewById(R.id.action_copy_link_text);
        shareLinkView = findViewById(R.id.action_share_link_text);

        // Runs before the toolbar setup and before loading, so the link controls cannot be used
        // before a link exists.
        advanceFlow();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.action_add_friend);
        }

        openStartGate();
    }

    @Override
    protected void onResume() {
        super.onResume();

        openResumeGate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Detaching the listener keeps a read that arrives after the activity stops from touching
        // views; cancelling the timer drops a pending timeout post.
        if (profileRef != null && profileListener != null)
            profileRef.removeEventListener(profileListener);
        if (timer != null) timer.cancel();
    }

    @Override
    protected void applyTheme() {
        // Loading is started here rather than in onCreate, and each call restarts the read from
        // scratch.
        openQuickGoal();
    }

    @Override
    protected void onFlowComplete() {

    }

    private void openQuickGoal() {

        advanceFlow();
        // Cleared so a restarted load cannot show the link from an earlier read.
        profile = null;
        profileRef = FirebaseRefs.getShareProfileRef();
        profileListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The first snapshot wins: the timeout is cancelled and the listener removes
                // itself, making this a one-time read although it is registered as a continuous
                // listener.
                if (timer != null) timer.cancel();
                profileRef.removeEventListener(this);

                // getValue maps the snapshot to a Challenge, or gives null when nothing is stored
                // at the reference.
                profile = dataSnapshot.getValue(Challenge.class);
                openV4Migration();
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // Only shows the error; the link controls stay disabled and the progress view
                // stays up unless the timeout later fills in the link.
                showLoadError();
            }
        };

        if (AppConfig.needsLoadTimeout()) {
            if (timer != null) timer.cancel();
            // A new Timer is needed each time because a cancelled Timer cannot schedule further
            // tasks.
            timer = new Timer();
            // show the error and whatever link is available if loading takes too long
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The TimerTask runs on the Timer's own background thread, so the UI work is
                    // posted to the main looper, where views may be changed.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            showLoadError();
                            // The read listener stays attached after the timeout, so a snapshot
                            // that arrives later still replaces the link shown here.
                            openV4Migration();
                        }
                    });
                }
            }, 1000);
        }

        profileRef.addValueEventListener(profileListener);
    }

    private void openV4Migration() {
        // A null link shows the literal text "error", but the actions are enabled either way.
        Uri link = Challenge.getDynamicLinkOrNull(profile);
        if (link == null)
            shareLinkText.setText("error");
        else
            shareLinkText.setText(link.toString());

        // listen for actions
        shareLinkText.setOnClickListener(this);
        // Listeners are set on every call, which is harmless because setOnClickListener replaces
        // the previous one.
        copyLinkView.setOnClickListener(this);
        shareLinkView.setOnClickListener(this);

        applyTaskDescription();
    }

    @Override
    public void onClick(View v) {
        // The link text and the share button both open the share sheet; only the copy button
        // copies.
        final int id = v.getId();
        if (id == R.id.name_container) {
            // Starts PublicNameActivity with request code 1091, expecting a result back.
            startActivityForResult(new Intent(ShareProfileActivity.this, PublicNameActivity.class), 1091);
        } else if (id == R.id.image) {
            // Logged at most once per activity instance, however often the image is tapped.
            if (! comingSoonLogged) {
                comingSoonLogged = true;
                AnalyticsTracker.getInstance(v.getContext()).logComingSoonShown();
            }

            Snackbar snackbar = ThemeUtils.makeSnackbar(rootView, R.string.feature_coming_soon, Snackbar.LENGTH_LONG);
            // The vote action is offered until it has been tapped once; later snackbars show only
            // the message.
            if (! voteClicked) {
                snackbar = snackbar.setAction(R.string.feature_coming_soon_vote_action, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        voteClicked = true;
                        AnalyticsTracker.getInstance(v.getContext()).logComingSoonVote();

                        Toast.makeText(v.getContext(), R.string.dialog_purchase_title, Toast.LENGTH_LONG).show();
                    }
                });
            }
            snackbar.show();
        } else if (id == R.id.share_link_text)
            openInitialSync();
        else if (id == R.id.action_copy_link_text)
            openBetaPerfOpti();
        else if (id == R.id.action_share_link_text)
            openInitialSync();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up navigation finishes with RESULT_CANCELED; other items return false so default
            // handling continues.
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return false;
    }

    private void openInitialSync() {
        AnalyticsTracker.getInstance(ShareProfileActivity.this).logShareLink(ShareProfileActivity.this);
        // Passes the current profile, which may still be null if sharing runs after a timeout.
        startActivity(ShareLinkHelper.createShareIntent(ShareProfileActivity.this, profile));
    }

    private void openBetaPerfOpti() {
        AnalyticsTracker.getInstance(ShareProfileActivity.this).logCopyLink(ShareProfileActivity.this);
        Uri link = Challenge.getDynamicLinkOrNull(profile);
        // copyLinkToClipboard reports success as a boolean, and a false result shows the failure
        // toast instead.
        if (ShareLinkHelper.copyLinkToClipboard(ShareProfileActivity.this, link))
            Toast.makeText(ShareProfileActivity.this, getString(R.string.copied_to_clipboard_info), Toast.LENGTH_LONG).show();
        else
            Toast.makeText(ShareProfileActivity.this, getString(R.string.intro_start_now_failed), Toast.LENGTH_LONG).show();
    }

    private void advanceFlow() {

        // Paired with applyTaskDescription: this shows progress and disables the three link
        // controls, while that one hides progress and re-enables them.
        progressView.showDefault();

        // disable link actions while loading
        shareLinkText.setEnabled(false);
        copyLinkView.setEnabled(false);
        shareLinkView.setEnabled(false);
    }


    private void applyTaskDescription() {
        // enable link actions
        shareLinkText.setEnabled(true);
        copyLinkView.setEnabled(true);
        shareLinkView.setEnabled(true);

        progressView.hide();
    }

    private void showLoadError() {
        // Only reports the failure and leaves the controls and the progress view as they are.
        ThemeUtils.makeSnackbar(rootView, R.string.intro_start_now_failed, Snackbar.LENGTH_LONG).show();
    }
}

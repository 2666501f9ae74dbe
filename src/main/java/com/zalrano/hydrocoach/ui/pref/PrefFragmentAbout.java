/*
 * Shows the About screen by inflating the about layout. It fills in the app version label with a
 * "v" prefix and writes a support line made of build variant, Android release, installer name and
 * signed-in user id. As a BasePrefFragment it pushes its title to the host on creation, and it
 * names PrefFragmentHelp as its parent screen.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.util.AppInfo;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class PrefFragmentAbout extends BasePrefFragment
{
    public static Fragment newInstance()
    {
        Fragment fragment = new PrefFragmentAbout();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_about, container, false);

        TextView versionLabel = (TextView) view.findViewById(R.id.app_version);
        versionLabel.setText(AppInfo.getVersionLabel(getActivity(), "v"));

        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();

        // Each part falls back to "?" when missing or empty, so the line always has four
        // comma-separated fields. With no installer and no signed-in user, it ends in ",?,?".
        String uid = currentUser != null && !TextUtils.isEmpty(currentUser.getUid()) ? currentUser.getUid() : "?";
        String installer = TextUtils.isEmpty(AppInfo.getInstallerName(getActivity())) ? "?" : AppInfo.getInstallerName(getActivity());
        String variant = TextUtils.isEmpty(AppInfo.getBuildVariant()) ? "?" : AppInfo.getBuildVariant();
        String os = TextUtils.isEmpty(Build.VERSION.RELEASE) ? "?" : Build.VERSION.RELEASE;

        TextView info = (TextView) view.findViewById(R.id.support_info);
        // The order is variant, OS release, installer, uid, which differs from the order of the
        // declarations above.
        info.setText(String.format("copy for support:\n%s,%s,%s,%s", variant, os, installer, uid));

        return view;
    }

    @Override
    public String getTitle()
    {
        return getString(R.string.preference_root_about_title);
    }

    /**
     * Incoming intents are ignored on this screen.
     */
    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public String getFragmentName()
    {
        return "PrefFragmentAbout";
    }

    @Override
    public String getParentFragmentName() {
        return "PrefFragmentHelp";
    }

}

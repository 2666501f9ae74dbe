/*
 * Builds the About screen from an inflated layout, showing the app version and a comma-separated
 * support line made of the device id, Android release, version name and signed-in user id, each
 * replaced by "?" when empty. Two views open external pages through LinkClickListener. The screen
 * sits under the help section key and ignores new intents.
 */
package app.prefs;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.HydroCoachUtils;
import com.google.firebase.auth.FirebaseAuth;

import com.google.firebase.auth.FirebaseUser;
import util.ValueUtils;
import g6.EnumMappers;

public class AboutPrefFragment extends BaseFragment {
    @Override // app.prefs.BaseFragment
    public final String getParentKey() {
        return "PrefFragmentHelp";
    }

    @Override // app.prefs.BaseFragment
    public final String getKey() {
        return "PrefFragmentAbout";
    }

    @Override // app.prefs.BaseFragment
    public final String getTitle() {
        return getString(2131952829);
    }

    @Override // app.prefs.BaseFragment
    public final void onNewIntent(Intent intent) {
    }

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with attachToRoot false so the fragment framework, not the inflater, attaches
        // the view to the container.
        View root = inflater.inflate(2131624037, container, false);
        ((TextView) root.findViewById(2131427432)).setText(HydroCoachUtils.versionName("v"));
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        String deviceId = "?";
        // A user counts only when signed in with a non-empty uid; a signed-out user or an empty
        // uid both show "?".
        boolean usingAuthId = firebaseUser != null && !TextUtils.isEmpty(firebaseUser.getUid());
        String authId = usingAuthId ? firebaseUser.getUid() : "?";
        String userAgent = TextUtils.isEmpty(HydroCoachUtils.versionName(null)) ? "?" : HydroCoachUtils.versionName(null);
        if (!TextUtils.isEmpty(ValueUtils.getDeviceId())) {
            deviceId = ValueUtils.getDeviceId();
        }
        // An empty release string is replaced with "?" so the support line always keeps its field
        // positions for reading.
        String sdkName = Build.VERSION.RELEASE;
        if (TextUtils.isEmpty(sdkName)) {
            sdkName = "?";
        }
        ((TextView) root.findViewById(2131428392)).setText(EnumMappers.newStringBuilder("copy for support:\n", deviceId, ",", sdkName, ",").append(userAgent).append(",").append(authId).toString());
        // Kind 0 and kind 1 choose which of the two fixed pages a click on each view opens.
        root.findViewById(2131428432).setOnClickListener(new LinkClickListener(0));
        root.findViewById(2131428208).setOnClickListener(new LinkClickListener(1));
        return root;
    }
}

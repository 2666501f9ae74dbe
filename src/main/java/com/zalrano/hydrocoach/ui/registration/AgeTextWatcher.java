/*
 * Watches the text of the age field; only afterTextChanged does any work, and the other two
 * callbacks are empty.
 */
package com.zalrano.hydrocoach.ui.registration;

import android.text.Editable;
import android.text.TextWatcher;

import com.zalrano.hydrocoach.R;

/**
 * Shows the filled-in icon once the typed value is valid.
 */
class AgeTextWatcher implements TextWatcher {

    final RegisterProfileFragment fragment;

    AgeTextWatcher(RegisterProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // ProfileModel.isAgeValid judges the text as a plain string. An invalid value leaves the
        // icon as it is, so a filled icon shown earlier is not taken back.
        if (ProfileModel.isAgeValid(String.valueOf(s))) {
            fragment.ageIcon.setImageResource(R.drawable.profile_age);
        }
    }
}

/*
 * Watches the weight input and acts only after each change, when it may switch the weight icon to
 * the filled-in drawable.
 */
package com.zalrano.hydrocoach.ui.registration;

import android.text.Editable;
import android.text.TextWatcher;

import com.zalrano.hydrocoach.R;

/**
 * Shows the filled-in icon once the typed value is valid.
 */
class WeightTextWatcher implements TextWatcher {

    final RegisterProfileFragment fragment;

    WeightTextWatcher(RegisterProfileFragment fragment) {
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
        // String.valueOf turns the Editable into plain text for the check. An invalid value sets
        // nothing, so an icon that was already switched stays as it is.
        if (ProfileModel.isHeightValid(String.valueOf(s))) {
            fragment.weightIcon.setImageResource(R.drawable.profile_weight);
        }
    }
}

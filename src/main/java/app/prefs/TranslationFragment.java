/*
 * Settings page that lists translators: onCreateView inflates a list layout, adds a header row
 * above the list and fills it from a TranslatorsAdapter. Its parent key is the support page's key,
 * so it opens from there.
 */
package app.prefs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.dispatch.TranslatorsAdapter;

import com.zalrano.hydrocoach.R;

public class TranslationFragment extends BaseFragment {
    @Override
    public final String getParentKey() {
        return "PrefFragmentTranslation";
    }

    @Override
    public final String getKey() {
        return "PrefFragmentThanksToTranslator";
    }

    @Override
    public final String getTitle() {
        return getString(R.string.settings_thanks_to_translations);
    }

    @Override
    public final void onNewIntent(Intent intent) {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view the superclass returns is discarded; the inflated list layout is returned
        // instead.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.pref_listview, container, false);
        ListView list = (ListView) view.findViewById(R.id.layout_list);
        View header = inflater.inflate(R.layout.pref_header, list, false);
        // The header row is not selectable, and it is added before setAdapter is called.
        list.addHeaderView(header, null, false);
        TranslatorsAdapter adapter = new TranslatorsAdapter(getActivity());
        list.setAdapter(adapter);
        return view;
    }

}

/*
 * Turns the platform click callback into a call to the subclass's onViewClick with the same view.
 */
package app.clicks;

import android.view.View;

/**
 * A click listener whose subclasses handle the click in onViewClick.
 */
public abstract class BaseClickListener implements View.OnClickListener {

    public abstract void onViewClick(View v);

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }
}

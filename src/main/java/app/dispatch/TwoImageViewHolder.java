/*
 * A RecyclerView holder that looks up image_view and image_view_aux once and holds them only
 * weakly. get() may return null, either because the view was collected or because the layout lacks
 * that id.
 */
package app.dispatch;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrano.hydrocoach.R;

import java.lang.ref.WeakReference;

public final class TwoImageViewHolder extends RecyclerView.ViewHolder {
    public final WeakReference<ImageView> primaryImageRef;
    public final WeakReference<ImageView> secondaryImageRef;

    public TwoImageViewHolder(View view) {
        super(view);
        this.primaryImageRef = new WeakReference<>((ImageView) view.findViewById(R.id.image_view));
        this.secondaryImageRef = new WeakReference<>((ImageView) view.findViewById(R.id.image_view_aux));
    }
}

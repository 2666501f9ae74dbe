package app.diary;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Scroll listener of the diary's drink list (kind 0, target a DiaryDayDrinkLogsFragment). The
 * other kind, a library internal merged in here, stands in ScrollListenerLibraryKinds.
 */
public final class ScrollListener extends RecyclerView.OnScrollListener {

    public final int kind;

    public final Object target;

    public ScrollListener(Object object, int i) {
        super();
        this.kind = i;
        this.target = object;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        switch (this.kind) {
            case 0:
                super.onScrolled(recyclerView, dx, dy);
                DiaryDayDrinkLogsFragment fragment = (DiaryDayDrinkLogsFragment) this.target;
                DiaryPage page = fragment.host;
                LinearLayoutManager layoutManager = fragment.layoutManager;
                int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
                // Loading is set false only when the first view found is at adapter position 0. If
                // no view is found the position is -1, so loading is set true.
                page.setLoading(firstVisible != 0);
                break;
            default:
                // Kind 1 was the fast scroller's own listener of the recycler library
                // (ScrollListenerLibraryKinds); nothing in the app creates it.
                break;
        }
    }
}

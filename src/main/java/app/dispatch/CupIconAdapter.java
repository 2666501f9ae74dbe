/*
 * Supplies one list row per entry in the shared hub's base cup types, showing an icon for each
 * and, in some cases, a second image. getItemCount and onBindViewHolder both read WeightSyncHub's
 * shared baseTypes array, so each row position is an index into it. The bind step maps the cup's
 * id to a drawable resource through a switch chosen by the mode field. It then sets the secondary
 * image's visibility from mode, hideForPartner and that id. Every row comes from the same layout,
 * inflated with the inflater built in the constructor.
 */
package app.dispatch;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.sync.AmountCalculator;
import app.sync.WeightSyncHub;

public final class CupIconAdapter extends RecyclerView.Adapter {
    /**
     * Selects the icon set used in onBindViewHolder. Only 10, 20, 30 and 40 have sets, so any
     * other value leaves every row on the fallback icon. Any value other than 10 also hides the
     * secondary image.
     */
    public final int mode;
    /**
     * When true, the secondary image is hidden on every row, whatever the mode or cup type.
     */
    public final boolean hideForPartner;

    /**
     * Built once from the activity passed to the constructor and reused for every row created.
     */
    public final LayoutInflater inflater;
    /**
     * Layout inflated for each row; never -1 after construction, because the constructor swaps -1
     * for a default.
     */
    public final int layoutRes;

    /**
     * cupActivity is used only as the context the inflater is built from.
     */
    public CupIconAdapter(FragmentActivity cupActivity, int mode, int layoutRes, boolean hideForPartner) {
        this.hideForPartner = hideForPartner;
        this.mode = mode;
        // -1 asks for the default row layout; any other value is kept as given, with no check that
        // it names a layout.
        if (layoutRes == -1) {
            layoutRes = 2131624002;
        }
        this.layoutRes = layoutRes;
        this.inflater = LayoutInflater.from(cupActivity);
    }

    @Override
    public int getItemCount() {
        // Read from the shared hub on each call rather than stored, so the row count and the array
        // indexed during binding are the same one. An empty array gives zero rows and no binds.
        return WeightSyncHub.getSharedInstance().baseTypes.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder is the only place holders for this adapter are
        // made, and it always makes this type.
        TwoImageViewHolder holder = (TwoImageViewHolder)viewHolder;
        // position must stay within the shared array, so that array must be no shorter than when
        // getItemCount last ran.
        AmountCalculator cup = WeightSyncHub.getSharedInstance().baseTypes[position];
        // Read once here and used by both the icon step and the visibility step below.
        int cupTypeId = cup.id;
        // The holder's reference can give null; the icon step is then skipped, and only the
        // secondary image is handled.
        ImageView primary = holder.primaryImageRef.get();
        if (primary != null) {
            // Each mode has its own icon set; unknown modes and cup types get the fallback icon
            int iconRes = 2131231479;
            int mode = this.mode;

            // Modes are matched exactly. A mode with no case leaves the fallback icon set above.
            switch (mode) {

                case 10:

                    // Mode 10 matches only plain ids such as 1010 or 2060. It has no case for
                    // 3050, so a 3050 cup keeps the fallback icon here; the same id also hides the
                    // secondary image below.
                    switch (cupTypeId) {

                        case 1010:
                            iconRes = 2131231468;
                            break;
                        case 1020:
                            iconRes = 2131231469;
                            break;
                        case 2010:
                            iconRes = 2131231470;
                            break;
                        case 2020:
                            iconRes = 2131231471;
                            break;
                        case 2030:
                            iconRes = 2131231472;
                            break;
                        case 2040:
                            iconRes = 2131231473;
                            break;
                        case 2050:
                            iconRes = 2131231474;
                            break;
                        case 2060:
                            iconRes = 2131231475;
                            break;
                        case 3010:
                            iconRes = 2131231476;
                            break;
                        case 3030:
                            iconRes = 2131231477;
                            break;
                        case 3040:
                            iconRes = 2131231478;
                            break;
                        case 3060:
                            iconRes = 2131231480;
                            break;
                        case 4010:
                            iconRes = 2131231481;
                            break;
                        case 4020:
                            iconRes = 2131231482;
                            break;
                        case 6010:
                            iconRes = 2131231483;
                            break;
                        case 6020:
                            iconRes = 2131231484;
                            break;
                        case 6030:
                            iconRes = 2131231485;
                            break;
                        case 7010:
                            iconRes = 2131231486;
                            break;
                        case 8010:
                            iconRes = 2131231487;
                            break;
                        case 8020:
                            iconRes = 2131231488;
                            break;
                    }
                    break;

                case 20:
                    // Modes 20, 30 and 40 map two ids to each icon: the plain id, and the same id
                    // plus mode times 10000. In mode 20, both 2010 and 202010 (200000 + 2010) give
                    // the same resource.
                    switch (cupTypeId) {
                        case 1010:
                        case 201010:
                            iconRes = 2131231489;
                            break;
                        case 1020:
                        case 201020:
                            iconRes = 2131231490;
                            break;
                        case 2010:
                        case 202010:
                            iconRes = 2131231491;
                            break;
                        case 2020:
                        case 202020:
                            iconRes = 2131231492;
                            break;
                        case 2030:
                        case 202030:
                            iconRes = 2131231493;
                            break;
                        case 2040:
                        case 202040:
                            iconRes = 2131231494;
                            break;
                        case 2050:
                        case 202050:
                            iconRes = 2131231495;
                            break;
                        case 2060:
                        case 202060:
                            iconRes = 2131231496;
                            break;
                        case 3010:
                        case 203010:
                            iconRes = 2131231497;
                            break;
                        case 3030:
                        case 203030:
                            iconRes = 2131231498;
                            break;
                        case 3040:
                        case 203040:
                            iconRes = 2131231499;
                            break;
                        case 3050:
                        case 203050:
                            iconRes = 2131231500;
                            break;
                        case 3060:
                        case 203060:
                            iconRes = 2131231501;
                            break;
                        case 4010:
                        case 204010:
                            iconRes = 2131231502;
                            break;
                        case 4020:
                        case 204020:
                            iconRes = 2131231503;
                            break;
                        case 6010:
                        case 206010:
                            iconRes = 2131231504;
                            break;
                        case 6020:
                        case 206020:
                            iconRes = 2131231505;
                            break;
                        case 6030:
                        case 206030:
                            iconRes = 2131231506;
                            break;
                        case 7010:
                        case 207010:
                            iconRes = 2131231507;
                            break;
                        case 8010:
                        case 208010:
                            iconRes = 2131231508;
                            break;
                        case 8020:
                        case 208020:
                            iconRes = 2131231509;
                            break;
                    }
                    break;

                case 30:

                    // Same pairing as mode 20 with a 300000 offset; for example, 3050 and 303050
                    // share one icon.
                    switch (cupTypeId) {
                        case 1010:
                        case 301010:
                            iconRes = 2131231510;
                            break;
                        case 1020:
                        case 301020:
                            iconRes = 2131231511;
                            break;
                        case 2010:
                        case 302010:
                            iconRes = 2131231512;
                            break;
                        case 2020:
                        case 302020:
                            iconRes = 2131231513;
                            break;
                        case 2030:
                        case 302030:
                            iconRes = 2131231514;
                            break;
                        case 2040:
                        case 302040:
                            iconRes = 2131231515;
                            break;
                        case 2050:
                        case 302050:
                            iconRes = 2131231516;
                            break;
                        case 2060:
                        case 302060:
                            iconRes = 2131231517;
                            break;
                        case 3010:
                        case 303010:
                            iconRes = 2131231518;
                            break;
                        case 3030:
                        case 303030:
                            iconRes = 2131231519;
                            break;
                        case 3040:
                        case 303040:
                            iconRes = 2131231520;
                            break;
                        case 3050:
                        case 303050:
                            iconRes = 2131231521;
                            break;
                        case 3060:
                        case 303060:
                            iconRes = 2131231522;
                            break;
                        case 4010:
                        case 304010:
                            iconRes = 2131231523;
                            break;
                        case 4020:
                        case 304020:
                            iconRes = 2131231524;
                            break;
                        case 6010:
                        case 306010:
                            iconRes = 2131231525;
                            break;
                        case 6020:
                        case 306020:
                            iconRes = 2131231526;
                            break;
                        case 6030:
                        case 306030:
                            iconRes = 2131231527;
                            break;
                        case 7010:
                        case 307010:
                            iconRes = 2131231528;
                            break;
                        case 8010:
                        case 308010:
                            iconRes = 2131231529;
                            break;
                        case 8020:
                        case 308020:
                            iconRes = 2131231530;
                            break;
                    }
                    break;

                case 40:
                    // Same pairing with a 400000 offset. A prefixed id from another mode, such as
                    // 202010, matches nothing here and keeps the fallback.
                    switch (cupTypeId) {
                        case 1010:
                        case 401010:
                            iconRes = 2131231531;
                            break;
                        case 1020:
                        case 401020:
                            iconRes = 2131231532;
                            break;
                        case 2010:
                        case 402010:
                            iconRes = 2131231533;
                            break;
                        case 2020:
                        case 402020:
                            iconRes = 2131231534;
                            break;
                        case 2030:
                        case 402030:
                            iconRes = 2131231535;
                            break;
                        case 2040:
                        case 402040:
                            iconRes = 2131231536;
                            break;
                        case 2050:
                        case 402050:
                            iconRes = 2131231537;
                            break;
                        case 2060:
                        case 402060:
                            iconRes = 2131231538;
                            break;
                        case 3010:
                        case 403010:
                            iconRes = 2131231539;
                            break;
                        case 3030:
                        case 403030:
                            iconRes = 2131231540;
                            break;
                        case 3040:
                        case 403040:
                            iconRes = 2131231541;
                            break;
                        case 3050:
                        case 403050:
                            iconRes = 2131231542;
                            break;
                        case 3060:
                        case 403060:
                            iconRes = 2131231543;
                            break;
                        case 4010:
                        case 404010:
                            iconRes = 2131231544;
                            break;
                        case 4020:
                        case 404020:
                            iconRes = 2131231545;
                            break;
                        case 6010:
                        case 406010:
                            iconRes = 2131231546;
                            break;
                        case 6020:
                        case 406020:
                            iconRes = 2131231547;
                            break;
                        case 6030:
                        case 406030:
                            iconRes = 2131231548;
                            break;
                        case 7010:
                        case 407010:
                            iconRes = 2131231549;
                            break;
                        case 8010:
                        case 408010:
                            iconRes = 2131231550;
                            break;
                        case 8020:
                        case 408020:
                            iconRes = 2131231551;
                            break;
                    }
                    break;
            }

            // Set on every bind, fallback included, so a recycled row never keeps the icon of the
            // cup it showed before.
            primary.setImageResource(iconRes);
        }
        // Handled even when the primary image is missing, since the two images are updated
        // independently.
        ImageView secondary = holder.secondaryImageRef.get();
        if (secondary != null) {
            // 8 is View.GONE and 0 is View.VISIBLE. The image shows only when hideForPartner is
            // false, mode is 10 and the id is neither 3050 nor 6010. For example, mode 10 with id
            // 2010 shows it, while mode 20 with the same id hides it. Both states are set
            // explicitly, so recycled rows stay correct.
            secondary.setVisibility(((this.hideForPartner || this.mode != 10) || cupTypeId == 3050 || cupTypeId == 6010) ? 8 : 0);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // viewType is ignored because every row shares one layout. attachToRoot is false because
        // RecyclerView adds row views to the parent itself; passing the parent still lets the
        // layout's params resolve against it.
        return new TwoImageViewHolder(this.inflater.inflate(this.layoutRes, viewGroup, false));
    }
}

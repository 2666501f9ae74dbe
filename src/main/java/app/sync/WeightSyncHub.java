/*
 * Builds the cup catalogue once, lazily, as a process-wide singleton, and answers lookups of cup
 * types by id or by amount. The constructor registers the themes first and then expands a table of
 * shapes into one AmountCalculator per theme and shape, keyed by idInTheme. The default-theme
 * instances are kept in baseTypes for AmountCalculator's amount search. findConfig and the
 * AmountCalculator helpers all read this one instance, so they see the same ids.
 * handleWeightIntent is static and does not touch the catalogue.
 */
package app.sync;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WaterEntry;

import java.util.ArrayList;
import java.util.List;

import app.bratevel.BrateVelProvider;
import app.bratevel.PartnerConnector;
import app.handlers.ProfileStore;
import app.model.ProductSku;
import app.util.ConverterHelper;
import units.UnitConverter;
import units.UnitType;

/**
 * The cup catalogue: the cup themes (10 is the default theme; 20, 30 and 40 are unlocked by their
 * cup-theme product or by pro) and the cup types. Each theme has the same 21 cup shapes; the
 * types of theme 10 keep their base id, those of another theme carry the theme as prefix
 * (theme × 10000 + base id). Type 8020 is the general default cup.
 */
public final class WeightSyncHub {
    private static WeightSyncHub sharedInstance;

    /** All cup types by id (every theme). */
    public final SparseArray cupTypes = new SparseArray();
    /** The cup types of the default theme, in display order. */
    public final AmountCalculator[] baseTypes;
    /** The cup themes by id. */
    public final SparseArray themes = new SparseArray();
    /**
     * An ordered list behind getThemes and the construction loop; themes holds the same objects
     * keyed by id.
     */
    private final List<CupThemes> themeList = new ArrayList<>();
    /** Set when the chosen themes changed while the theme screen was open. */
    public boolean changed = false;

    private WeightSyncHub() {
        // Themes must be added before the shape loop, which iterates themeList to decide which ids
        // exist.
        addTheme(new CupThemes(10, "Classic", null));
        addTheme(new CupThemes(20, "Bubble", ProductSku.CUP_THEME_BUBBLE));
        addTheme(new CupThemes(30, "Crunch", ProductSku.CUP_THEME_CRUNCH));
        addTheme(new CupThemes(40, "Pinki", ProductSku.CUP_THEME_PINKI));

        // id, default ml, largest ml, default fl oz, largest fl oz, empty level, full level (amounts are
        // kept in micro-millilitres, see UnitConverter)
        long[][] shapes = {
                {1010, 50, 100, 2, 3, 1500, 8500},
                {1020, 150, 200, 5, 7, 1500, 8500},
                {2010, 150, 200, 5, 7, 1000, 9000},
                {2020, 200, 250, 7, 8, 1000, 9000},
                {2030, 250, 300, 8, 10, 1000, 9000},
                {2040, 300, 350, 10, 12, 1000, 9000},
                {2050, 330, 400, 11, 14, 1000, 9000},
                {2060, 400, 500, 14, 17, 1000, 9000},
                {3010, 250, 300, 8, 10, 1500, 8500},
                {3030, 300, 350, 10, 12, 1500, 8500},
                {3040, 350, 400, 12, 14, 1500, 8500},
                {3050, 250, 300, 8, 10, 1000, 9000},
                {3060, 500, 600, 17, 20, 1500, 8500},
                {4010, 150, 250, 5, 8, 3000, 7000},
                {4020, 200, 300, 7, 10, 3000, 7000},
                {6010, 500, 500, 17, 17, 1000, 8000},
                {6020, 750, 750, 25, 25, 1000, 8000},
                {6030, 1000, 1000, 34, 34, 1000, 8000},
                {7010, 1000, 1500, 34, 50, 1000, 8500},
                {8010, 330, 330, 12, 12, 1000, 9000},
                {8020, 250, 400, 8, 14, 1000, 9000},
        };
        // Sized to the shape table, so baseTypes[i] pairs with shapes[i] in the same order.
        baseTypes = new AmountCalculator[shapes.length];
        for (int t = 0; t < themeList.size(); t++) {
            int themeId = themeList.get(t).id;
            for (int i = 0; i < shapes.length; i++) {
                long[] s = shapes[i];
                // E.g. shape 2010 gives 2010 in theme 10, 202010 in theme 20 and 402010 in theme
                // 40; four themes × 21 shapes give 84 entries.
                int id = AmountCalculator.idInTheme((int) s[0], themeId);
                // Metric columns are whole ml scaled to micro-millilitres, and US columns are
                // whole fl oz converted by fromUsValue; the level columns are narrowed back to
                // int.
                AmountCalculator type = new AmountCalculator(id, themeId,
                        s[1] * (long) UnitConverter.MICRO_PER_ML, s[2] * (long) UnitConverter.MICRO_PER_ML,
                        UnitConverter.fromUsValue(s[3]), UnitConverter.fromUsValue(s[4]), (int) s[5], (int) s[6]);
                cupTypes.put(id, type);
                // Only theme-10 types fill baseTypes, so every slot refers to a default-theme
                // type.
                if (themeId == 10) {
                    baseTypes[i] = type;
                }
            }
        }
    }

    private void addTheme(CupThemes theme) {
        themes.put(theme.id, theme);
        themeList.add(theme);
    }

    public static synchronized WeightSyncHub getSharedInstance() {
        // The synchronized method makes concurrent first calls build only one catalogue.
        if (sharedInstance == null) {
            sharedInstance = new WeightSyncHub();
        }
        return sharedInstance;
    }

    /** The themes in display order, the default theme first. */
    public List getThemes() {
        return themeList;
    }

    /**
     * The cup type with the id; for -1 (no type stored) the type of the amount in the default
     * theme, or the default cup 8020 when no amount is given or none fits.
     */
    public AmountCalculator findConfig(int cupTypeId, UnitType unitType, Long amount) {
        // Any id registered in the catalogue is returned directly, whatever its theme.
        AmountCalculator type = (AmountCalculator) cupTypes.get(cupTypeId);
        if (type != null) {
            return type;
        }
        // Every id that is not in the catalogue falls through here, not only -1. E.g. 1200 ml
        // metric: only 7010 (largest 1500 ml) holds it, giving 7010; 2000 ml fits no type and
        // gives 8020.
        int id = amount == null ? 8020 : AmountCalculator.findCupTypeIdByAmount(amount, unitType, 10, 8020);
        return (AmountCalculator) cupTypes.get(id);
    }

    /**
     * A weight handed to WeightCrudService (the diary's goal page): sent to each partner app that has
     * its weight export switched on, except the one the weight came from. Each connector is set up
     * first; PartnerConnector.sendWeight keeps the send state under wgt/&lt;day&gt;/conSnd.
     */
    public static void handleWeightIntent(Context context, Intent intent) {
        // Without the weight extra nothing is built or sent.
        if (intent == null || !intent.hasExtra("weightcrud.weight")) {
            return;
        }
        // Missing day or time extras default to 0; the weight is read as an int extra.
        final WaterEntry weight = new WaterEntry(intent.getLongExtra("weightcrud.day", 0L),
                intent.getIntExtra("weightcrud.weight", 0), intent.getIntExtra("weightcrud.millisofday", 0));
        weight.setFromPartnerConnection(intent.getStringExtra("weightcrud.drinklog.frompartnerconnection"));
        weight.setPartnerConnectionResult(ConverterHelper.getPartnerResult(intent));
        weight.setPartnerConnectionSendStates(ConverterHelper.getBrateVelExtras(intent));
        for (BrateVelProvider provider : ProfileStore.getConnectedProviders(context)) {
            // A provider whose id equals the weight's origin is skipped, so a weight is not sent
            // back to the app it came from.
            if (provider.getUniqueId().equals(weight.getFromPartnerConnection())) {
                continue;
            }
            PartnerConnector connector = PartnerConnector.createPartnerConnection(context, provider.getUniqueId());
            // A provider id the connector factory does not handle gives null and is skipped.
            if (connector != null) {
                connector.initialize((initialized, successful) -> {
                    // Sending waits for the connector's asynchronous initialization; if
                    // initialization fails, the weight is dropped for that partner and no retry
                    // follows here.
                    if (successful) {
                        initialized.sendWeight(weight);
                    }
                });
            }
        }
    }
}

/*
 * Converts a finished Google Fit read into PartnerConnectionResult entries and hands them to the
 * tagged delegate. A failed task, or one with no result, goes to onDrinksRequestFailed with the
 * task's exception. Otherwise every data point of every returned data set becomes one entry, in
 * data-set order and then point order. The whole list goes to onDrinksLoaded together with the
 * same DrinksCallback the listener was built with.
 */
package scheduling;

import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PartnerConnectionResult;

import java.util.ArrayList;

import app.bratevel.DrinksCallback;
import app.bratevel.PartnerConnector;
import app.bridge.TaggedDelegate;
import app.googlefit.GoogleFitDataProvider;

/**
 * Completion of Google Fit's read of a day's drinks (kind 6, GoogleFitDataProvider.requestDrinksOfDayImpl):
 * each hydration point read becomes a partner entry with the point's id (GoogleFitDataProvider.dataPointId)
 * and its volume back in the app's amount (the volume was sent divided by 1e9), handed to the sync through
 * the connector's DrinksCallbackHandler; a failed read is reported as failed.
 */
public final class ScheduledCompletionListener implements OnCompleteListener<DataReadResponse> {
    public final PartnerConnector connector;
    public final TaggedDelegate handler;
    public final DrinksCallback drinksCallback;
    public final int kind;

    public ScheduledCompletionListener(PartnerConnector connector, TaggedDelegate handler, DrinksCallback drinksCallback, int kind) {
        this.connector = connector;
        this.handler = handler;
        this.drinksCallback = drinksCallback;
        this.kind = kind;
    }

    @Override
    public void onComplete(Task<DataReadResponse> task) {
        // isSuccessful is checked first because getResult on an unsuccessful Tasks task throws
        // instead of returning.
        if (!task.isSuccessful() || task.getResult() == null) {
            handler.onDrinksRequestFailed(task.getException(), drinksCallback);
            return;
        }
        // A response with no data sets or no points still reaches onDrinksLoaded, as an empty
        // list.
        ArrayList<PartnerConnectionResult> drinks = new ArrayList<>();
        for (DataSet dataSet : task.getResult().getDataSets()) {
            for (DataPoint dataPoint : dataSet.getDataPoints()) {
                PartnerConnectionResult drink = new PartnerConnectionResult();
                drink.setId(GoogleFitDataProvider.dataPointId(dataPoint));
                // scaled as in the point's id, so the value matches the id's last part
                drink.setValue((long) Math.round(dataPoint.getValue(Field.FIELD_VOLUME).asFloat() * 1000000000.0F));
                drinks.add(drink);
            }
        }
        handler.onDrinksLoaded(drinks, drinksCallback);
    }
}

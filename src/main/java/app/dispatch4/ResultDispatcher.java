/*
 * Sends each sample's outcome to the target: a Match carrying checker.detail() when
 * checker.matches accepts it, else the shared NoMatch.INSTANCE; target must be a PurchaseEntity or
 * the cast throws.
 */
package app.dispatch4;

import channels.BirthdayListener;
import channels.PurchaseEntity;

import network.DispatchResult;
import network.Match;
import network.NoMatch;

public final class ResultDispatcher {
    public final AppConstants checker;
    public final BirthdayListener target;

    public ResultDispatcher(AppConstants checker, BirthdayListener target) {
        this.checker = checker;
        this.target = target;
    }

    public final void dispatch(Object sample) {
        DispatchResult result = checker.matches(sample)
                ? new Match(checker.detail())
                : NoMatch.INSTANCE;
        ((PurchaseEntity) target).send(result);
    }
}

/*
 * Declares a Flow lookup from Constraints plus two boolean tests on a WorkSpec.
 */
package app.dispatch4;

import androidx.work.Constraints;
import androidx.work.impl.model.WorkSpec;

import kotlinx.coroutines.flow.Flow;

public interface Resolver {
    Flow resolve(Constraints ctx);

    boolean accepts(WorkSpec item);

    boolean excludes(WorkSpec item);
}

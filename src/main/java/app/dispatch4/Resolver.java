package app.dispatch4;

import app.handlers.WorkItem;
import app.work.Requirements;

import flows.ResultFlow;

/**
 * Picks which work items it handles and builds a result flow from requirements.
 */
public interface Resolver {
    ResultFlow resolve(Requirements ctx);

    boolean accepts(WorkItem item);

    boolean excludes(WorkItem item);
}

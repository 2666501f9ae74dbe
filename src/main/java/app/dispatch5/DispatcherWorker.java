/*
 * A final worker type that takes all of its behaviour from TaskQueue.
 */
package app.dispatch5;

import app.internals.TaskQueue;

public final class DispatcherWorker extends TaskQueue
{
}

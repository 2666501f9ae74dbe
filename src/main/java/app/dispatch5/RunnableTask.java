/*
 * Wraps a Runnable as a scheduler task that carries a time and a blocking flag. run just delegates
 * to the wrapped Runnable.
 */
package app.dispatch5;

import app.coroutines.DebugStrings;
import g6.EnumMappers;

public final class RunnableTask extends SchedulerTask {
    
    public final Runnable runnable;

    public RunnableTask(Runnable runnable, long nextSeq, boolean blocking) {
        super(nextSeq, blocking);
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        this.runnable.run();
    }

    @Override
    public final String toString() {
       StringBuilder sb = new StringBuilder();
       sb.append("Task[");
       // Renders as Task[SimpleName@hexAddress, time, Blocking], or with Non-blocking in the last
       // place.
       sb.append(((Object)this.runnable).getClass().getSimpleName());
       sb.append('@');
       sb.append(DebugStrings.hexAddress(this.runnable));
       sb.append(", ");
       sb.append(this.time);
       sb.append(", ");
       return EnumMappers.appendAndFinish(sb, blocking ? "Blocking" : "Non-blocking", ']');
    }
}

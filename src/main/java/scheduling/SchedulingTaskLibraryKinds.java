/*
 * Runs one of three task bodies chosen by kind. Body 0 schedules an event on a transport backend,
 * body 2 notifies work listeners and then processes the work, and the default body writes an event
 * page's reference, attributes and items. The four object fields are fixed at construction and
 * only read inside the chosen body, which casts them to its own types. Every kind other than 0 and
 * 2, including 1, takes the default page-writing body.
 */
package scheduling;

// The library-internal kinds of SchedulingTask, moved out of it unchanged (data transport event
// scheduling, WorkManager listeners, Crashlytics event pages): nothing in the app creates these kinds.
import callbacks.ResultCallback;

import transport.EventRecord;
import transport.TransportRequest;

import backends.BackendAdapter;

import registry.TransportBackend;

import jobs.ServiceImpl;

import sync.EventSynchronizer;

import pages.EventPageBuilder;

import app.handlers.HandlerState;
import app.work.WorkRunner;

import androidx.work.impl.WorkDatabase;

import com.google.firebase.database.DatabaseReference;

import workers.WorkListener;
import workers.WorkProcessor;

import writers.EventWriter;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.logging.Logger;

/**
 * Runnable holding several unrelated task bodies, chosen by kind. Each body casts target, first,
 * second and third to its own types, so passing the wrong objects for a kind throws
 * ClassCastException in run().
 */
public final class SchedulingTaskLibraryKinds implements Runnable {
    // Selects which of the merged task bodies run() executes.
    public final int kind;
    /**
     * The object the body acts on: the TransportScheduler for kind 0, the listener list for kind
     * 2, the EventPageBuilder otherwise.
     */
    public final Object target;
    /**
     * The TransportRequest for kind 0, the HandlerState holding the finished value for kind 2, the
     * page id string otherwise.
     */
    public final Object first;
    /**
     * The ResultCallback for kind 0, the WorkRunner for kind 2, the attribute map otherwise.
     */
    public final Object second;
    /**
     * The EventRecord for kind 0, the WorkDatabase for kind 2, the item list otherwise.
     */
    public final Object third;

    /**
     * Argument order is target, first, second, third, with the kind last.
     */
    public SchedulingTaskLibraryKinds(Object obj, Object obj2, Object obj3, Object obj4, int id) {
        this.kind = id;
        this.target = obj;
        this.first = obj2;
        this.second = obj3;
        this.third = obj4;
    }

    @Override
    public final void run() {
        // Shared by body 2 and the default body: it holds the listener list in one and the item
        // list in the other.
        List listeners;
        switch (this.kind) {
            case 0: {
                // Body 0 schedules an event on the transport backend named by the request.
                TransportRequest request = (TransportRequest) this.first;
                String transport = request.backendName;
                ResultCallback callback = (ResultCallback) this.second;
                EventRecord event = (EventRecord) this.third;
                TransportScheduler scheduler = (TransportScheduler) this.target;
                Logger logger = TransportScheduler.logger;
                try {
                    // The lookup sits inside the try, so a registry failure is reported to the
                    // callback instead of escaping run.
                    TransportBackend factory = scheduler.backendRegistry.getBackend(transport);
                    // An unregistered backend name fails the callback with
                    // IllegalArgumentException and queues nothing.
                    if (factory == null) {
                        String error = "Transport backend '" + transport + "' is not registered";
                        logger.warning(error);
                        callback.complete(new IllegalArgumentException(error));
                    } else {
                        EventRecord executed = ((BackendAdapter) factory).prepare(event);
                        EventSynchronizer uploader = scheduler.synchronizer;
                        // The prepared event is what gets persisted, not the original. The
                        // callback reports success (null) once the work is queued, before that
                        // work runs.
                        PersistTask work = new PersistTask(scheduler, request, executed, 0);
                        ServiceImpl impl = (ServiceImpl) uploader;
                        // A synchronizer of another type throws ClassCastException here, which the
                        // catch below passes to the callback.
                        impl.enqueue(work);
                        callback.complete(null);
                    }
                    return;
                } catch (Exception th) {
                    // Any exception from this body is logged and passed to callback.complete in
                    // place of the null success value.
                    logger.warning("Error scheduling event " + th.getMessage());
                    callback.complete(th);
                    return;
                }
            }
            case 2:
                // Body 2 gives every listener the finished value before handing the same list to
                // WorkProcessor.
                listeners = (List) this.target;
                // Listeners are notified in list order on the thread running this task, all before
                // processing starts. An empty list goes straight to WorkProcessor.process.
                Iterator iterator = ((List) this.target).iterator();
                while (iterator.hasNext()) {
                    ((WorkListener) iterator.next()).onFinished(((HandlerState) this.first).value);
                }
                WorkProcessor.process((WorkRunner) this.second, (WorkDatabase) this.third, listeners);
                return;
            default:
                // The default body writes the reference, attributes and items under id, skipping
                // the reference when it is null and the maps or lists when they are empty.
                EventPageBuilder task = (EventPageBuilder) this.target;
                String id = (String) this.first;
                // Only the reference is read; the AtomicMarkableReference's mark plays no part in
                // this body.
                String referenceId = (String) ((AtomicMarkableReference) task.pageRef).getReference();
                EventWriter writer = (EventWriter) task.writer;
                if (referenceId != null) {
                    writer.setReference(id, (String) ((AtomicMarkableReference) task.pageRef).getReference());
                }
                Map attributes = (Map) this.second;
                if (!attributes.isEmpty()) {
                    writer.putAttributes(id, attributes, false);
                }
                listeners = (List) this.third;
                if (!listeners.isEmpty()) {
                    writer.putItems(id, listeners);
                    return;
                }
                return;
        }
    }
}

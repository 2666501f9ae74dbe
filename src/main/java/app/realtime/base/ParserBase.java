package app.realtime.base;

import com.google.firebase.database.DataSnapshot;

/** Base of the readers that turn a realtime-database snapshot into the app's entities. */
public abstract class ParserBase {
    /** The entity (or map of entities) the snapshot holds; subclasses say what they return. */
    public abstract Object parse(DataSnapshot snapshot);
}

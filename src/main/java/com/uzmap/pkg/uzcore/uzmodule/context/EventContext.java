/*
 * Adds an event type number to a module context, so a frame can keep it as the handler for that
 * type.
 */
package com.uzmap.pkg.uzcore.uzmodule.context;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.function.Consumer;

import org.json.JSONObject;

/**
 * A handler for one event type; it keeps receiving until it is spent.
 */
public class EventContext extends UZModuleContext {

    public final int eventType;

    public EventContext(int eventType, JSONObject options, Consumer<Object> receiver) {
        super(options, receiver);
        this.eventType = eventType;
    }

    public boolean isInvalid() {
        // True once a delete delivery has gone through, or when there is no receiver at all.
        return spent || receiver == null;
    }
}

/*
 * Carries the options of one module call and passes each result to the receiver until a call with
 * delete set has gone through. optInt reads the options without throwing.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import java.util.function.Consumer;

import org.json.JSONObject;

/**
 * One call's options and the receiver that its creator gave for its results.
 */
public class UZModuleContext {

    private final JSONObject options;

    protected final Consumer<Object> receiver;

    // Set once a result was handed on with delete, after which nothing more is delivered.
    protected boolean spent;

    public UZModuleContext(JSONObject options, Consumer<Object> receiver) {
        this.options = options;
        this.receiver = receiver;
    }

    public int optInt(String name) {
        // Missing options, a missing key or a non-numeric value all give 0.
        return options == null ? 0 : options.optInt(name);
    }

    public void success(JSONObject ret, boolean delete) {
        deliver(ret, delete);
    }

    public void success(String ret, boolean status, boolean delete) {
        // Only ret and delete reach the receiver; status is not passed on.
        deliver(ret, delete);
    }

    private void deliver(Object ret, boolean delete) {
        // With no receiver, nothing is delivered and the context never becomes spent. Example: two
        // calls with delete false both arrive; after one with delete true, later calls are
        // dropped.
        if (spent || receiver == null) {
            return;
        }
        spent = delete;
        receiver.accept(ret);
    }
}

/*
 * Calls module methods by name through reflection and caches one instance per module class for
 * each manager. invoke builds the instance on first use, passing it the frame view. query parses a
 * "class.method" string and returns the result as text. reset drops the cached instances; release
 * also drops the frame.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.util.Log;
import android.view.View;

import java.util.HashMap;

/**
 * Runs the modules of a frame's page: a module is a class with a constructor taking the frame,
 * and its methods take a UZModuleContext.
 */
public class ModuleManager {

    /**
     * Keyed by the fully qualified class name passed to invoke.
     */
    private final HashMap<String, Object> modules = new HashMap<>();

    private View frame;

    private boolean debug;

    public ModuleManager(View frame) {
        this.frame = frame;
    }

    public void init(boolean debug, String path) {
        this.debug = debug;
    }

    public Object invoke(String module, String method, UZModuleContext context) {
        try {
            Object instance = modules.get(module);
            if (instance == null) {
                // The class needs a public constructor taking exactly a View. If construction
                // fails, nothing is cached, so the next call tries again.
                instance = Class.forName(module).getConstructor(View.class).newInstance(frame);
                modules.put(module, instance);
            }
            // getMethod only finds public methods whose single parameter is UZModuleContext. A
            // void method returns null.
            return instance.getClass().getMethod(method, UZModuleContext.class).invoke(instance, context);
        } catch (ReflectiveOperationException e) {
            if (debug) {
                Log.w("ModuleManager", module + "." + method, e);
            }
            return null;
        }
    }

    // "module.method" runs with an empty context and answers the method's result as text.
    public String query(String action) {
        // Splits at the last dot. Example: "a.b.Mod.run" calls run on class "a.b.Mod". A string
        // with no dot gives null.
        int dot = action.lastIndexOf('.');
        Object result = dot < 0 ? null
                : invoke(action.substring(0, dot), action.substring(dot + 1), new UZModuleContext(null, null));
        return result == null ? null : result.toString();
    }

    public void reset() {
        modules.clear();
    }

    public void release() {
        // After release, invoke still works but builds new modules with a null frame.
        reset();
        frame = null;
    }
}

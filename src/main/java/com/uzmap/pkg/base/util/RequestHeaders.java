/*
 * The map entries are the request headers; the script is fixed at construction and read back
 * through getScript.
 */
package com.uzmap.pkg.base.util;

import java.util.HashMap;

/**
 * The request headers of one page load, with the script to inject before it.
 */
public class RequestHeaders extends HashMap<String, String> {

    private final String script;

    public RequestHeaders(String script) {
        this.script = script;
    }

    public String getScript() {
        return script;
    }
}

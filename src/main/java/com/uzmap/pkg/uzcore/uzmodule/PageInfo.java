/*
 * Holds one JSONObject, fixed at construction. No accessor reads it back out.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

/**
 * What the modules of a page are told about it.
 */
public class PageInfo {

    private final JSONObject info;

    public PageInfo(JSONObject info) {
        this.info = info;
    }
}

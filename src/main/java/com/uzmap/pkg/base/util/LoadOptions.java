/*
 * The map entries are the request headers; the setting travels beside them and is fixed at
 * construction.
 */
package com.uzmap.pkg.base.util;

import java.util.HashMap;

/**
 * The request headers of one page load, with the page setting (JSON) to apply before it.
 */
public class LoadOptions extends HashMap<String, String> {

    private final String setting;

    public LoadOptions(String setting) {
        this.setting = setting;
    }

    public String getSetting() {
        return setting;
    }
}

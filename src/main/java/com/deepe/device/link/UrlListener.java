/*
 * Receives each URL passed to UrlMonitor.open; a null URL never reaches it.
 */
package com.deepe.device.link;

public interface UrlListener {

    void onUrl(String url);
}

/*
 * Declares no methods; FrameApi.addJsInterface accepts any implementation.
 */
package com.uzmap.pkg.uzcore;

public interface JsBridge {
}

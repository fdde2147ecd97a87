/*
 * Declares no methods, so implementing it adds only the type.
 */
package com.uzmap.pkg.uzcore.frame;

public interface FrameCallback {
}

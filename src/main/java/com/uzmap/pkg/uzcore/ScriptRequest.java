/*
 * Has no members; FrameView.handleScript pairs it with a script string.
 */
package com.uzmap.pkg.uzcore;

public class ScriptRequest {
}

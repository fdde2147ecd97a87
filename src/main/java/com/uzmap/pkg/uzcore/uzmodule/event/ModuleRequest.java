/*
 * An empty class with no fields or methods.
 */
package com.uzmap.pkg.uzcore.uzmodule.event;

public class ModuleRequest {
}

/*
 * The callbacks for a module result and for entering and leaving a page.
 */
package com.uzmap.pkg.uzcore.window;

import com.uzmap.pkg.uzcore.uzmodule.context.ModuleResult;

public interface PageListener {

    void onModuleResult(ModuleResult result, boolean pageSwipe);

    void onPageEnter();

    void onPageLeave();
}

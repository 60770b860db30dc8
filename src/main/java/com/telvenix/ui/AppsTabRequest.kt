package com.telvenix.ui

/**
 * A request for the bottom nav to switch to the Apps tab. A counter rather than a
 * boolean so a second request still registers after the first has been consumed.
 */
object AppsTabRequest {
    /**
     * Plain var, not Compose state: writing it triggers no recomposition itself.
     */
    var next = 0
}

package com.telvenix.ui

/** Default content type of a list item: none. */
private object AppsScreenItemsDefault1 : Function1<Any, Nothing?> {
    /**
     * Ignores the item, so every item shares the same null content type.
     */
    override fun invoke(it: Any) = null
}

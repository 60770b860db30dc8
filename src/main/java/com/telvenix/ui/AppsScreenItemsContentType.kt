package com.telvenix.ui

/** Maps a list index to the content type of the item at that index. */
private class AppsScreenItemsContentType(
    private val contentType: Function1<Any, Any?>,
    private val items: List<Any>,
) : Function1<Int, Any?> {
    /**
     * Index must lie within items, else this throws; the type comes from the item itself.
     */
    override fun invoke(index: Int) = contentType(items[index])
}

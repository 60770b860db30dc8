package com.telvenix.ui

/** Maps a list index to the key of the item at that index. */
private class AppsScreenItemsKey(
    private val key: Function1<Any, Any>,
    private val items: List<Any>,
) : Function1<Int, Any> {
    /**
     * Index must lie within items, else this throws; the key comes from the item, not its
     * position.
     */
    override fun invoke(index: Int) = key(items[index])
}

package app.ui.pages

import app.paging.KeyedSource
import app.store.Session

/**
 * The items of a paged source, page after page, each told apart by the id itemIdExtractor gives.
 */
class ItemLoader<Item>(
    itemIdExtractor: (Item) -> Any?,
    source: Session<*, Item>,
) : KeyedSource<Item>(itemIdExtractor, source)

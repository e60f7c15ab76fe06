package sources

import app.paging.KeyedSource
import app.store.Session

/**
 * The items of the paged source data, each told apart by the id itemIdFactory gives it.
 */
class DataHolderItemHolderPagingSource<Item>(
    itemIdFactory: (Item) -> Any?,
    data: Session<*, Item>,
) : KeyedSource<Item>(itemIdFactory, data)

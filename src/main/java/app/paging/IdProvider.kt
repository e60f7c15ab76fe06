package app.paging

import app.store.Session

/**
 * The items of a paged source, each told apart by the id eventTypeId gives it.
 */
class IdProvider<Item>(
    eventTypeId: (Item) -> Any?,
    source: Session<*, Item>,
) : KeyedSource<Item>(eventTypeId, source)

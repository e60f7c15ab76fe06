package pages

/**
 * The items of a paged source, told apart by a key.
 */
typealias PagedSource<Item> = app.paging.KeyedSource<Item>

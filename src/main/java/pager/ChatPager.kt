package pager

import app.paging.KeyedSource
import app.store.Session

/**
 * The chats of store, page after page, each told apart by the key keyOf gives it.
 */
class ChatPager<Chat>(
    keyOf: Chat.() -> Any?,
    store: Session<*, Chat>,
) : KeyedSource<Chat>(keyOf, store)

package jsontree

/**
 * A parsed JSON value before any adapter reads it; Gson's tree node.
 */
typealias JsonElement = com.google.gson.JsonElement

/*
 * Marker subtype that takes a type parameter T and adds no members.
 */
package contracts

interface TypedMarker<T> : Marker

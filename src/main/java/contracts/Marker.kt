package contracts

/**
 * Tags a type as part of the app's own runtime contracts; it declares no members.
 */
interface Marker

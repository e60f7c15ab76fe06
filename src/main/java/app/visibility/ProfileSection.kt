package app.visibility

/**
 * Anything that can be shown or hidden: a view, a group of views or a menu item.
 */
interface ProfileSection {
    var visible: Boolean
}

/*
 * Holds the JVM canonical names of the two target classes as strings.
 */
package app.classnames

import app.targets.PrimaryTarget
import app.targets.SecondaryTarget

object CanonicalNames {

    val firstName = PrimaryTarget::class.java.canonicalName as String
    val secondName = SecondaryTarget::class.java.canonicalName as String
}

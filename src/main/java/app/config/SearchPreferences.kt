/*
 * Serializable search filters whose toString prints only the filters that are set.
 */
package app.config

import java.io.Serializable

/**
 * Each range Pair has nullable ends, so one side can stay open, while location, when present,
 * needs both values.
 */
data class SearchPreferences(
  val photo: Boolean = true,
  val online: Set<DatingMode>? = null,
  val position: Set<BodyPosition>? = null,
  val age: Pair<Int?, Int?>? = null,
  val height: Pair<Int?, Int?>? = null,
  val weight: Pair<Int?, Int?>? = null,
  val distance: Int? = null,
  val location: Pair<Double, Double>? = null,
  val keyword: String? = null,
) : Serializable {

  /**
   * Builds "{...}" from the non-null entries joined by ", ". Photo appears only when true. Enum
   * sets print constant names rather than keys. A null range end prints as "null", so photo=false
   * with age (18, null) gives {age: 18-null}. With photo false and every other field null, the
   * result is {}.
   */
  override fun toString(): String = listOfNotNull(
    photo.takeIf { it }?.let { "photo: $photo" },
    online?.let { "online: ${it.joinToString(",") { it.name }}" },
    position?.let { "position: ${it.joinToString(",") { it.name }}" },
    age?.let { "age: ${it.first}-${it.second}" },
    height?.let { "height: ${it.first}-${it.second}" },
    weight?.let { "weight: ${it.first}-${it.second}" },
    distance?.let { "distance: $distance" },
    location?.let { "location: ${it.first},${it.second}" },
    keyword?.let { "keyword: $it" }
  ).joinToString(", ", "{", "}")
}

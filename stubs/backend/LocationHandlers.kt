// Part of the stand-in for the app's backend server: cities and the user's recent locations.
package backend

/** The small city table the server looks places up in. */
val CITIES = listOf(
    City(1, "Budapest", "Hungary", 47.4979, 19.0402),
    City(2, "Vienna", "Austria", 48.2082, 16.3738),
    City(3, "Berlin", "Germany", 52.5200, 13.4050),
    City(4, "Munich", "Germany", 48.1351, 11.5820),
    City(5, "Paris", "France", 48.8566, 2.3522),
    City(6, "London", "United Kingdom", 51.5074, -0.1278),
    City(7, "Amsterdam", "Netherlands", 52.3676, 4.9041),
    City(8, "Madrid", "Spain", 40.4168, -3.7038),
    City(9, "Barcelona", "Spain", 41.3874, 2.1686),
    City(10, "Rome", "Italy", 41.9028, 12.4964),
    City(11, "Milan", "Italy", 45.4642, 9.1900),
    City(12, "Prague", "Czechia", 50.0755, 14.4378),
    City(13, "Warsaw", "Poland", 52.2297, 21.0122),
    City(14, "Lisbon", "Portugal", 38.7223, -9.1393),
    City(15, "New York", "United States", 40.7128, -74.0060),
    City(16, "San Francisco", "United States", 37.7749, -122.4194),
    City(17, "Toronto", "Canada", 43.6532, -79.3832),
    City(18, "Sydney", "Australia", -33.8688, 151.2093),
    City(19, "Tokyo", "Japan", 35.6762, 139.6503),
    City(20, "Bangkok", "Thailand", 13.7563, 100.5018),
)

private const val MAX_RECENT = 10

private fun BackendState.locationJson(location: RecentLocation): Map<String, Any?> = mapOf(
    "id" to location.id,
    "latitude" to location.latitude,
    "longitude" to location.longitude,
    "city_id" to location.city?.id?.toString(),
    "city_name" to location.city?.name,
    "description" to location.city?.let { "${it.name}, ${it.country}" },
    "selected" to location.selected,
)

private fun ApiRequest.position(): Pair<Double, Double> {
    val lat = optDouble("latitude") ?: throw ApiException("latitude-missing")
    val lon = optDouble("longitude") ?: throw ApiException("longitude-missing")
    if (lat !in -90.0..90.0) throw ApiException("latitude-invalid")
    if (lon !in -180.0..180.0) throw ApiException("longitude-invalid")
    return lat to lon
}

private fun ApiRequest.recent(user: UserRecord): RecentLocation =
    user.recentLocations.firstOrNull { it.id == string("location_id") } ?: throw ApiException("location-unknown")

fun locationRoutes(routes: MutableMap<String, Handler>) {
    routes["v1/location/nearest_city"] = { r ->
        r.user()
        val (lat, lon) = r.position()
        r.state.cityJson(r.state.nearestCity(lat, lon))
    }
    routes["v1/location/citysearch"] = { r ->
        r.user()
        val key = r.optString("key")?.trim().orEmpty()
        val lat = r.optDouble("latitude")
        val lon = r.optDouble("longitude")
        val found = CITIES.filter { it.name.contains(key, true) || it.country.contains(key, true) }
            .sortedWith(compareBy({ !it.name.startsWith(key, true) }, { if (lat != null && lon != null) BackendState.distanceKm(lat, lon, it.latitude, it.longitude) else 0.0 }))
        found.map { r.state.cityJson(it) }
    }
    // The added place becomes the user's current one, as selecting it would make it.
    routes["v1/location/add_recent_location"] = { r ->
        val s = r.state
        val user = r.user()
        val (lat, lon) = r.position()
        val location = RecentLocation(s.nextId(), lat, lon, s.nearestCity(lat, lon))
        user.recentLocations.add(0, location)
        while (user.recentLocations.size > MAX_RECENT) user.recentLocations.removeAt(user.recentLocations.size - 1)
        user.recentLocations.forEach { it.selected = it === location }
        user.latitude = lat
        user.longitude = lon
        s.locationJson(location)
    }
    routes["v1/location/get_recent_locations"] = { r ->
        r.user().recentLocations.map { r.state.locationJson(it) }
    }
    routes["v1/location/delete_recent_location"] = { r ->
        val user = r.user()
        user.recentLocations.remove(r.recent(user))
        null
    }
    routes["v1/location/select_recent_location"] = { r ->
        val user = r.user()
        val location = r.recent(user)
        user.recentLocations.forEach { it.selected = it === location }
        user.latitude = location.latitude
        user.longitude = location.longitude
        r.state.locationJson(location)
    }
}

/*
 * The stub server's side of the map stand-in (stubs/android/com/amap): the places ("places": name,
 * address, lat, lng) that its place search finds. A keyword matches a name or an address; with a
 * point ("lat", "lng") the nearest places come first.
 */
package stub.server

class PlaceRoutes(private val server: StubServer) {

    fun register() {
        server.route("amap/poi/search") { call ->
            val keywords = call.string("keywords")?.trim().orEmpty()
            var places = server.rows("places").filter {
                keywords.isEmpty() || it.get("name").asString.contains(keywords) || it.get("address").asString.contains(keywords)
            }
            val lat = call.string("lat")?.toDoubleOrNull()
            val lng = call.string("lng")?.toDoubleOrNull()
            if (lat != null && lng != null) places = places.sortedBy {
                Math.hypot(it.get("lat").asDouble - lat, it.get("lng").asDouble - lng)
            }
            call.page(places)
        }
    }
}

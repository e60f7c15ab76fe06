/*
 * Drives the location picker. It may first centre the map on an initial location, then registers
 * bindings so that map readiness clears loadingState, typed queries fetch city suggestions, a
 * chosen suggestion recentres the map, and submit reports the map centre through onFinished. The
 * map's center value is the shared state: search reads it as the point to search around, selection
 * writes it, and submit reads it. Every binding is passed to register.
 */
package location.picker

import ui.binding.ClickSource as ClickSourceUi
import app.binding.ValueHolder
import app.host.Bridge
import location.LocationSource.LocationInfo
import app.ui.base.ErrorSink
import app.ui.fragment.DestroyableActions
import app.viewmodel.AutoCompleteViewModel
import mapmodel.MapSection as MapViewModel
import mapmodel.MapSection.Coordinate as LatLng
import app.destination.model.City

//------------------------------------------------------------------------------
class LocationSelectorViewModel(
    //--dependencies
    val viewState: ErrorSink,
    val interactor: Bridge,
    initial: LocationInfo?,
    val mapState: MapViewModel,
    val suggestionsChannel: AutoCompleteViewModel<City>,
    val loadingState: ValueHolder<Boolean>,
    //--
    submit: ClickSourceUi,
    //--
    onFinished: (Double, Double) -> Unit
) : DestroyableActions() {
    //-----------------------------------------------------------------------------------------
    init {
        if (initial != null) {
            //--set initial center
            mapState.center.value = LatLng(
                lat = initial.latitude,
                lng = initial.longitude
            )
            // Zoom 13 is set only together with an initial centre. With no initial location, this
            // block leaves both center and zoom untouched.
            mapState.zoom.value = 13.toFloat()
        }
        //--hide loading indicator once the map is ready
        register(mapState.ready.bind { loadingState.value = false })
        //--when user enters new search query
        register(suggestionsChannel.queryState.bind(::searchUpdate))
        //--when user selected city-suggestion
        register(suggestionsChannel.selectionState.bind(::selection))
        //--when user clicked submit button
        register(submit.bind {
            // center is read at click time, so whichever value was written last is the one sent.
            onFinished(
                //--pass selected coordinates
                mapState.center.value.lat,
                mapState.center.value.lng
            )
        })
    }

    private fun searchUpdate(keyword: String?) {
        interactor.logger.info("New search keyword: $keyword")
        // Null, empty or whitespace-only queries clear the list without any request.
        if (keyword.isNullOrBlank()) {
            suggestionsChannel.value = emptyList()
        } else {
            // The search is centred on the current map position. On error, the list is cleared so
            // that suggestions from an earlier query do not linger.
            viewState.framework.api.locations().search(
                q = keyword,
                lat = mapState.center.value.lat,
                lon = mapState.center.value.lng,
                null
            ).onSuccess { cities -> publishSuggestions(cities) }
                .onError {
                    //--clear suggestions
                    publishSuggestions(emptyList())
                }.perform()
        }
    }

    /**
     * loadingState is set to false on every call, even when city is null or has no coordinates.
     */
    private fun selection(city: City?) {
        interactor.logger.info("Suggestion selected: $city")
        val latitude = city?.latitude
        val longitude = city?.longitude
        if (latitude != null && longitude != null) {
            // The map is skipped only when both values are zero. For example, (0.0, 5.0) still
            // recentres, while (0.0, 0.0) does not.
            if (
            //--check if user selected weird loc "null-island"
                latitude != 0.toDouble() ||
                longitude != 0.toDouble()
            ) {
                //--set center which user selected
                mapState.center.value = LatLng(
                    lat = latitude,
                    lng = longitude
                )
                mapState.zoom.value = 13.toFloat()
            }
        }
        //--hide loading indicator
        loadingState.value = false
    }

    companion object {
        private fun LocationSelectorViewModel.publishSuggestions(
            list: List<City>
        ) {
            interactor.logger.info("New suggestions (items: ${list.size})")
            // Cities whose fullText is null are dropped, so the published list can be shorter than
            // the size logged above. Each pair keeps the City with its display text.
            suggestionsChannel.value = list.mapNotNull {
                Pair(
                    first = it,
                    second = (it.fullText ?: return@mapNotNull null)
                )
            }
        }
    }
}
//------------------------------------------------------------------------------

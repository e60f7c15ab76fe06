/*
 * Maps a type number from 0 to 5 onto one model each: AlbumAccess, Album, ProfileVisit, City,
 * Location and LandingData, in that order. The number picks the TypeToken given to the JsonAdapter
 * base, the known-field list and the branch in fromReader, so all three must stay in step when a
 * type is added. opt* reads may give null, and several of them are replaced by defaults such as
 * false or 0.
 */
package app.json

import app.destination.model.City
import app.destination.model.Location
import app.events2.AccessStatus
import app.events2.AlbumAccess
import app.events2.Direction
import app.events2.ProfileVisit
import app.media.Album
import app.media.Image
import app.profile3.SimpleUser
import app.profile3.User
import com.onesignal.q_2
import datamodels.LandingData
import json.fields.JsonAdapter
import json.fields.JsonFieldReader
import types.TypeToken

class PolymorphicJsonParser(context: q_2, private val type: Int) :
	JsonAdapter<Any>(context, typeFor(type))
{
	private val keys = keysFor(type)

	/**
	 * Every branch returns the same keys, so the list depends only on keysFor.
	 */
	override fun knownFields() = when(type)
	{
		0 -> keys
		1 -> keys
		2 -> keys
		3 -> keys
		4 -> keys
		else -> keys
	}

	override fun fromReader(reader: JsonFieldReader): Any?
	{
		return when(type)
		{
			0 ->
			{
				// A missing created_at gives time 0, while expiration and direction stay null when
				// absent.
				AlbumAccess(
					id = reader.requireString("id"),
					albumId = reader.requireString("album_id"),
					albumName = reader.optString("album_name"),
					user = reader.requireObject<SimpleUser>("user"),
					access = reader.requireEnum<AccessStatus>("access"),
					time = reader.parseLong("created_at") ?: 0,
					expiration = reader.parseLong("expiration"),
					direction = reader.optEnum<Direction>("direction")
				)
			}
			1 -> Album(
				id = reader.requireString("id"),
				name = reader.optString("name"),
				private = reader.optBoolean("private") ?: false,
				images = reader.getList<Image>("images"),
				access = reader.optEnum<AccessStatus>("access_status")
			)
			2 -> ProfileVisit(
				id = reader.requireString("id"),
				direction = reader.optEnum<Direction>("direction"),
				user = reader.requireObject<User>("user"),
				time = reader.parseLong("created"),
				new = reader.optBoolean("new") ?: false
			)
			// City is built from positional arguments, so their order must match its constructor.
			// city and country each fall back to their *_name key.
			3 -> City(
				reader.requireString("id"),
				reader.optString("city") ?: reader.optString("city_name"),
				reader.optString("country") ?: reader.optString("country_name"),
				reader.optDouble("latitude"),
				reader.optDouble("longitude"),
				reader.optString("description"),
				reader.optString("location_name"),
				reader.optString("main_text"),
				reader.optString("secondary_text")
			)
			// Unlike City, latitude and longitude are required here.
			4 -> Location(
				id = reader.requireString("id"),
				cityId = reader.optString("city_id"),
				cityName = reader.optString("city_name"),
				fullText = reader.optString("description"),
				latitude = reader.requireDouble("latitude"),
				longitude = reader.requireDouble("longitude"),
				selected = reader.optBoolean("selected")
			)
			else -> LandingData(
				videoUrl = null,
				backgroundUrl = reader.optString("background_url"),
				backgroundThumbnailUrl = reader.optString("background_thumbnail_url"),
				sloganFirstLine = reader.optString("slogan_one"),
				sloganSecondLine = reader.optString("slogan_two"),
				sloganColor = reader.optString("slogan_color")
			)
		}
	}

	companion object
	{
		private fun keysFor(int: Int): List<String>
		{
			return when(int)
			{
				// Types 3 and 4 share vicinity; type 0 falls to the else entry, is_quickshare.
				1 -> listOf("num")
				2 -> listOf("event_i")
				3 -> listOf("vicinity")
				4 -> listOf("vicinity")
				5 -> listOf("video_url")
				else -> listOf("is_quickshare")
			}
		}

		private fun typeFor(int: Int): TypeToken<out Any>
		{
			// Type 0 takes the else entry, which matches the AlbumAccess branch in fromReader.
			return when(int)
			{
				1 -> TypeToken(Album::class.java)
				2 -> TypeToken(ProfileVisit::class.java)
				3 -> TypeToken(City::class.java)
				4 -> TypeToken(Location::class.java)
				5 -> TypeToken(LandingData::class.java)
				else -> TypeToken(AlbumAccess::class.java)
			}
		}
	}
}

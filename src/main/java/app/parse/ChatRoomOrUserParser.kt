/*
 * Parses one JSON object into either a chat list entry or a full user, chosen by the kind passed
 * to the constructor. Kind 0 gives a ChatSummary with its user, room id, last message and unread
 * counts. Any other kind gives a User, built from a required nested profile object plus optional
 * relation and account objects. Most profile fields stay null when absent, flags mostly default to
 * false, and list fields go through parseStringList, which drops empty entries.
 */
package app.parse

import app.events2.AccessStatus
import app.events2.ChatSummary
import app.events2.Event
import app.destination.model.City
import app.destination.model.Destination
import app.model.OnlineStatus
import app.model.VisibilityMode
import app.media.Album
import app.media.Image
import app.profile3.Account
import app.profile3.AccountSettings
import app.profile3.Profile
import app.profile3.Relation
import app.profile3.SimpleUser
import app.profile3.User
import app.logging.Logger
import com.onesignal.q_2
import json.fields.JsonAdapter
import json.fields.JsonFieldReader
import texts.readModeratedText
import texts.readString
import types.TypeToken

/**
 * The TypeToken is also chosen from kind: 1 registers the adapter for User, and any other value
 * registers it for ChatSummary.
 */
class ChatRoomOrUserParser(
    context: q_2,
    private val kind: Int,
) : JsonAdapter<Any>(
    context,
    if (kind != 1) TypeToken(ChatSummary::class.java)
    else TypeToken(User::class.java)
) {
    override fun parse(json: JsonFieldReader): Any {
        return when (kind) {
            // Only user is required here. A missing new_messages count becomes 0 and a missing new
            // flag becomes false, while room_id and last_message may stay null.
            0 -> {
                val roomId = json.optString("room_id")
                val user: SimpleUser = json.requireObject("user", TypeToken(SimpleUser::class.java))
                val lastMessage = json.optObject("last_message", TypeToken(Event.ChatMessageEvent::class.java))
                val newMessages = json.optInt("new_messages")
                val new = json.optBoolean("new")
                ChatSummary(
                    user,
                    roomId,
                    lastMessage,
                    newMessages ?: 0,
                    new ?: false,
                )
            }
            else -> {
                // The user id and the profile object are required; all profile fields below are
                // read from that nested reader rather than from the top-level object.
                val id = json.requireInt("id")
                val profile = json.requireNestedReader("profile")
                val username = profile.readString("username")
                val displayname = profile.readModeratedText("displayname")
                val avatar = profile.optObject("avatar", TypeToken(Image::class.java))
                val albums = profile.getList("albums", Album::class.java)
                val onlineStatus = profile.optEnum("online_status", OnlineStatus::class.java)
                val onlineMode = profile.optEnum("online_sign", VisibilityMode::class.java)
                val latitude = profile.optDouble("latitude")
                val longitude = profile.optDouble("longitude")
                val location = profile.optObject("location", TypeToken(City::class.java))
                val registrationCity = profile.readString("registration_city")
                val registrationCountry = profile.readString("registration_country")
                val headline = profile.readModeratedText("headline")
                // Unlike the other optMillis calls, birthday passes positiveOnly = false, and the
                // branches below treat any number under 10^10, negative ones included, as seconds.
                val birthday = profile.optMillis("birthday", positiveOnly = false)
                val birthdayInSeconds: Int?
                // Values of 10^10 and above are taken as milliseconds
                when {
                    birthday == null -> {
                        birthdayInSeconds = null
                    }
                    // Worked example: 946684800 is under 10^10, so it is kept as seconds.
                    // 946684800000 is not, so it is logged as a warning and divided by 1000,
                    // giving the same 946684800.
                    birthday < 10_000_000_000 -> {
                        val birthdayInSeconds_ = birthday.toInt()
                        birthdayInSeconds = birthdayInSeconds_
                    }
                    else -> {
                        (profile.context.c as Logger).warn("${profile.fieldPath("birthday")} is likely not in seconds: $birthday")
                        val birthdayInSeconds_ = (birthday / 1000).toInt()
                        birthdayInSeconds = birthdayInSeconds_
                    }
                }
                val zodiac = profile.readString("zodiac")
                val ethnicity = profile.readString("ethnicity")
                // A height or weight of 0 is treated the same as a missing value and becomes null.
                val height = profile.optInt("height")?.takeIf { it != 0 }
                val weight = profile.optInt("weight")?.takeIf { it != 0 }
                val bodyType = profile.readString("body_type")

                // Profile data.
                val hairColor = profile.readString("hair_color")
                val eyeColor = profile.readString("eye_color")
                val beard = profile.readString("beard")
                val bodyHair = profile.readString("body_hair")
                val piercings = profile.readString("piercings")
                val tattoos = profile.readString("tattoos")

                val genderIdentity = profile.readString("gender_identity")
                val orientation = profile.readString("orientation")
                // List fields go through parseStringList, so a list holding only empty strings
                // comes out as null rather than as an empty list.
                val myTribes = profile.parseStringList("my_tribes")
                val iAmInto = profile.parseStringList("i_am_into")
                val sexPreference = profile.readString("sex_preference")

                val sexSafety = profile.parseStringList("sex_safety")
                val sexCut = profile.readString("sex_cut")
                val sexDick = profile.readString("sex_dick")
                val sexFetish = profile.parseStringList("sex_fetish")
                val relationshipStatus = profile.readString("relationship_status")
                val lookingFor = profile.parseStringList("looking_for")
                val sexMeet = profile.parseStringList("sex_meet")
                val whatIDo = profile.readModeratedText("what_i_do")
                val whatImLooking = profile.readModeratedText("what_im_looking")
                val whatInterestMe = profile.readModeratedText("what_interest_me")

                val languages = profile.parseStringList("languages")
                val smoking = profile.readString("smoking")
                val bedAndBreakfast = profile.optBoolean("bed_and_breakfast")
                val bedLocation = profile.optObject("bed_location", TypeToken(City::class.java))
                val destinations: List<Destination>? = profile.getList("destinations", Destination::class.java)

                val instagram = profile.readString("instagram")
                val facebook = profile.readString("facebook")
                val twitter = profile.readString("twitter")
                val tiktok = profile.readString("tiktok")
                // video_call and the flags below default to false when absent, and
                // verification_status defaults to Neutral; only profile_suspended keeps null.
                val videoCall = profile.optBoolean("video_call") ?: false

                val verified = profile.optBoolean("verified") ?: false
                val verificationStatus = profile.optEnum("verification_status", AccessStatus::class.java) ?: AccessStatus.Neutral
                val published = profile.optBoolean("published") ?: false
                val subscribed = profile.optBoolean("subscribed") ?: false
                val isStaff = profile.optBoolean("is_staff") ?: false
                val profileSuspended = profile.optBoolean("profile_suspended")

                val lastSeen = profile.optMillis("last_seen")
                val registeredAt = profile.optMillis("registered_at")

                // Profile takes its arguments by position, so this order must follow its
                // constructor, not the order in which the fields were read. The birthday is passed
                // as the seconds value divided by 86400, in whole units: 946684800 gives 10957,
                // and a missing birthday stays null.
                val p = Profile(
                    username,
                    displayname,
                    avatar,
                    albums,
                    onlineStatus,
                    onlineMode,
                    latitude,
                    longitude,
                    location,
                    registrationCity,
                    registrationCountry,
                    headline,
                    birthdayInSeconds?.div(60 * 60 * 24), zodiac, ethnicity, height, weight, bodyType, hairColor, eyeColor, beard, bodyHair, piercings, tattoos,
                    genderIdentity, orientation, myTribes, iAmInto, sexPreference, sexSafety, sexCut, sexDick, sexFetish,
                    relationshipStatus, sexMeet, lookingFor, whatIDo, whatImLooking, whatInterestMe, languages, smoking, bedAndBreakfast,
                    bedLocation, destinations, instagram, facebook, twitter, tiktok, videoCall,
                    verified, verificationStatus, published, subscribed, isStaff, profileSuspended, registeredAt, lastSeen
                )
                // relation is null when the object is absent; inside it, every missing flag
                // defaults to false.
                val relationObject = json.optNestedReader("relation")
                val relation = relationObject?.run {
                    Relation(
                        optBoolean("like_sent") ?: false,
                        optBoolean("like_received") ?: false,
                        optBoolean("block_sent") ?: false,
                        optBoolean("block_received") ?: false,
                        optBoolean("report_sent") ?: false,
                        optBoolean("is_favourited") ?: false
                    )
                }

                // account is null when the account object is absent; profile completion is read
                // from filled_data_status.
                val account = json.optNestedReader("account")?.run {
                    var email = readString("email")
                    // email_confirmed defaults to true, so the email is dropped only when the flag
                    // is present and false; pending_email is read independently of it.
                    val emailConfirmed = optBoolean("email_confirmed") ?: true
                    if (!emailConfirmed) {
                        email = null
                    }
                    val pendingEmail = readString("pending_email")
                    val facebookId = readString("facebook_id")
                    val appleId = readString("apple_id")
                    val showAge = optBoolean("show_age") ?: false
                    val avatarIsReviewed = optBoolean("avatar_is_reviewed") ?: false
                    val userIsReviewed = optBoolean("user_is_reviewed") ?: false
                    val lang = readString("lang")
                    val profileCompletion = optInt("filled_data_status")
                    // settings stays null unless a settings object exists; when one does, each
                    // missing switch becomes false.
                    var settings: AccountSettings? = null
                    optNestedReader("settings")?.run {
                        val inAppStream = optBoolean("in_app_stream") ?: false
                        val streamNewMessage = optBoolean("stream_new_message") ?: false
                        val streamNewRequest = optBoolean("stream_new_request") ?: false
                        val streamNewLike = optBoolean("stream_new_like") ?: false
                        val streamNewVisitor = optBoolean("stream_new_visitor") ?: false
                        val pushNotifications = optBoolean("push_notifications") ?: false
                        val pushNewMessage = optBoolean("push_new_message") ?: false
                        val pushNewRequest = optBoolean("push_new_request") ?: false
                        val pushNewLike = optBoolean("push_new_like") ?: false
                        val pushNewVisitor = optBoolean("push_new_visitor") ?: false
                        settings = AccountSettings(
                            inAppStream,
                            streamNewMessage,
                            streamNewRequest,
                            streamNewLike,
                            streamNewVisitor,
                            pushNotifications,
                            pushNewMessage,
                            pushNewRequest,
                            pushNewLike,
                            pushNewVisitor
                        )
                    }
                    // Subscription times and videocall_seconds stay null when they are missing.
                    val subscriptionStart = optMillis("subscription_start")
                    val subscriptionEnd = optMillis("subscription_end")
                    val videocallSeconds = optInt("videocall_seconds")
                    Account(email, pendingEmail, facebookId, appleId, showAge, settings, avatarIsReviewed, userIsReviewed, profileCompletion, lang, subscriptionStart, subscriptionEnd, videocallSeconds)
                }
                return User(id, p, relation, account)
            }
        }
    }

    /**
     * Reads a string list and removes empty entries. For example, ["a", "", "b"] gives ["a", "b"],
     * and a list with nothing left, such as [""], gives null, so callers never receive an empty
     * list. Because it is declared as an extension inside the class, it can only be called within
     * ChatRoomOrUserParser.
     */
    fun JsonFieldReader.parseStringList(name: String): List<String>? {
        val list = getList(name, String::class.java).run {
            val list = ArrayList<String>()
            forEach {
                if (it.isNotEmpty()) {
                    list.add(it)
                }
            }
            if (list.isEmpty()) {
                return@run null
            } else {
                return@run list
            }
        }
        return list
    }
}

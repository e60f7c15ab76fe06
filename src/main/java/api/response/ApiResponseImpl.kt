package api.response

import app.result.Optional
import app.result.Outcome

/** API response holding either the data of a successful request or its error */
open class ApiResponseImpl<Data, Error> internal constructor (
    /** True if the request was successful, false otherwise */
    final override val isSuccess: Boolean,
    private val optionalData: Optional<Data>?,
    private val optionalError: Optional<Error>?
) : Outcome<Data, Error> {
    /**
     * Checks at construction that the Optional matching the isSuccess flag is present, failing
     * with IllegalStateException otherwise.
     */
    init {
        if(isSuccess) {
            check(optionalData != null)
        } else {
            // The lazy message prints a new stack trace before the check throws.
            check(optionalError != null) { RuntimeException().printStackTrace() }
        }
    }

    /** Data returned by the successful request */
    override val data: Data? get() {
        // Readable only when isSuccess is true; otherwise throws IllegalStateException.
        if (!isSuccess) throw IllegalStateException()
        return optionalData?.value
    }

    /** Error returned with the request */
    override val error: Error? get() {
        // Readable only when isSuccess is false; otherwise throws IllegalStateException.
        if (isSuccess) throw IllegalStateException()
        return optionalError?.value
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Exact class match, so a subclass never equals a base instance with the same contents.
        if (javaClass != other?.javaClass) return false

        other as ApiResponseImpl<*,*>

        if (isSuccess != other.isSuccess) return false
        if (optionalData != other.optionalData) return false
        if (optionalError != other.optionalError) return false

        return true
    }

    /**
     * Uses the same three fields as equals so equal responses hash equally.
     */
    override fun hashCode(): Int {
        var result = isSuccess.hashCode()
        result = 31 * result + (optionalData?.hashCode() ?: 0)
        result = 31 * result + (optionalError?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // The getter read below is the one allowed for the flag's value.
        val stringBuilder = StringBuilder(javaClass.simpleName + "(success: $isSuccess")
        if (isSuccess) {
            stringBuilder.append(", data: $data")
        } else {
            stringBuilder.append(", error: $error")
        }
        stringBuilder.append(')')

        return stringBuilder.toString()
    }
}

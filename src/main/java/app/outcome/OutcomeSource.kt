/*
 * Pairs a direct and an indirect body, both nullable and reassignable, and prints both on one line
 * through toString.
 */
package app.outcome

import androidx.appcompat.widget.m_2

/**
 * Holds the direct and the indirect outcome source body.
 */
class OutcomeSource {
    @JvmField
    var directBody: m_2?

    @JvmField
    var indirectBody: m_2?

    constructor(directBody: m_2?, indirectBody: m_2?) {
        this.directBody = directBody
        this.indirectBody = indirectBody
    }

    override fun toString(): String {
        return "OSOutcomeSource{" +
                "directBody=" + directBody +
                ", indirectBody=" + indirectBody +
                '}'
    }
}

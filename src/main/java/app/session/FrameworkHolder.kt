package app.session

import app.di.AppComponents

/**
 * Encapsulates the [AppComponents].
 */
internal class FrameworkHolder(val framework: AppComponents)

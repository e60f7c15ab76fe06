package app.di

import app.di2.AppComponent

/**
 * The application's services, as published by MagicMirrorApp when it starts.
 */
val framework: AppComponents
    get() = AppComponent.framework

package com.onesignal

import app.logging.Logger
import com.google.gson.Gson
import com.google.gson.TypeAdapterFactory

/**
 * What every JSON adapter of one parse shares: the Gson instance that reads nested values, the
 * factory that made the adapter, the logger for parse warnings and whether field errors are
 * forgiven.
 *
 * When lenient, an optional field holding a value of the wrong kind is logged and read as absent;
 * otherwise it fails the parse.
 */
class q_2(
    @JvmField val a: Gson,
    @JvmField val b: TypeAdapterFactory,
    @JvmField val c: Logger,
    @JvmField val d: Boolean,
)

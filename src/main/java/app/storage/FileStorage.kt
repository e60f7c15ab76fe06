/*
 * Declares the file operations the app goes through: opening files as byte sources or sinks for
 * reading, writing or appending, and checking, creating, renaming, deleting and measuring them.
 * DEFAULT holds one shared FileStorageImpl instance.
 */
package app.storage

import bytes.ByteSink
import bytes.ByteSource
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

interface FileStorage {

    /**
     * The three open methods declare FileNotFoundException, while delete declares IOException.
     */
    @Throws(FileNotFoundException::class)
    fun openReader(file: File): ByteSource
    @Throws(FileNotFoundException::class)
    fun openWriter(file: File): ByteSink
    @Throws(FileNotFoundException::class)
    fun openAppender(file: File): ByteSink
    fun exists(file: File): Boolean
    fun create(file: File)
    fun rename(source: File, new: File)
    @Throws(IOException::class)
    fun delete(file: File)

    fun length(file: File): Long

    companion object {
        @JvmField
        val DEFAULT: FileStorage = FileStorageImpl()
    }
}

/*
 * Wraps an OkHttp request body so that writing it reports upload progress: writeTo routes the
 * delegate's output through a counting forwarding sink behind an okio buffer, and each chunk
 * passed down calls the callback with the running byte total and the delegate's length.
 */
package io.progress

import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer

class ProgressSink(
    val delegate: RequestBody,
    val progressCallback: (Long, Long) -> Unit
): RequestBody() {

    override fun contentType() = delegate.contentType()

    override fun writeTo(sink: BufferedSink) {

        val countingSink = ByteCountingSink(sink, delegate.contentLength(), progressCallback)
        val bufferedSink = countingSink.buffer()
        delegate.writeTo(bufferedSink)
        // The flush pushes the last buffered bytes through the counter, so the final callback
        // reports the full total.
        bufferedSink.flush()

    }

    class ByteCountingSink(
        sink: BufferedSink,
        private val totalLength: Long,
        private val progressCallback: (Long, Long) -> Unit
    ): ForwardingSink(sink){

        private var bytesWritten = 0L

        override fun write(
            source: Buffer,
            byteCount: Long
        ) {
            super.write(source, byteCount)
            bytesWritten += byteCount
            progressCallback(bytesWritten, totalLength)
        }

    }
}

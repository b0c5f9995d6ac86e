// Stand-in for the radio station's audio stream server, which can't be reached here: a small HTTP
// server on 127.0.0.1 (a free port) that streams, without end as a live station does, a tone
// that it makes itself, as PCM WAV. Hand its url to the player with MusicController.loadMedia;
// close() stops it.
package station

import java.io.Closeable
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.concurrent.thread
import kotlin.math.PI
import kotlin.math.sin

class StationServer : Closeable {
    private val server = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
    val url = "http://127.0.0.1:${server.localPort}/live.wav"

    init {
        thread(isDaemon = true) {
            while (true) {
                val client = try { server.accept() } catch (e: IOException) { break }
                thread(isDaemon = true) { serve(client) }
            }
        }
    }

    private fun serve(client: Socket) = client.use {
        val request = it.getInputStream().bufferedReader()
        while (!request.readLine().isNullOrEmpty()) { /* request line and headers */ }
        val out = it.getOutputStream()
        try {
            out.write("HTTP/1.1 200 OK\r\nContent-Type: audio/wav\r\nConnection: close\r\n\r\n".toByteArray())
            out.write(header())
            val second = tone()
            while (true) out.write(second)
        } catch (e: IOException) { /* the player hung up */ }
    }

    /** A WAV header for 16-bit mono at [RATE] whose sizes are the largest that it can give. */
    private fun header() = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
        .put("RIFF".toByteArray()).putInt(-1).put("WAVEfmt ".toByteArray())
        .putInt(16).putShort(1).putShort(1).putInt(RATE).putInt(RATE * 2).putShort(2).putShort(16)
        .put("data".toByteArray()).putInt(-1)
        .array()

    /** One second of a 440 Hz tone, which ends where it begins. */
    private fun tone(): ByteArray {
        val samples = ByteBuffer.allocate(RATE * 2).order(ByteOrder.LITTLE_ENDIAN)
        for (i in 0 until RATE) samples.putShort((sin(2 * PI * 440 * i / RATE) * 8000).toInt().toShort())
        return samples.array()
    }

    override fun close() = server.close()

    private companion object {
        const val RATE = 8000
    }
}

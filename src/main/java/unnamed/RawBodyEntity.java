/*
 * Wraps a fixed byte array as a repeatable, non-streaming request entity so HttpDownloadTask can
 * send the same POST body again on each attempt.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.AbstractHttpEntity;

final class RawBodyEntity extends AbstractHttpEntity {
    private byte[] body;

    RawBodyEntity(HttpDownloadTask task, byte[] data) {
        this.body = data;
    }

    public final void consumeContent() {
    }

    public final InputStream getContent() {
        return new ByteArrayInputStream(this.body);
    }

    public final long getContentLength() {
        // The exact array length lets the client send a Content-Length header.
        return this.body.length;
    }

    public final boolean isRepeatable() {
        return true;
    }

    public final boolean isStreaming() {
        return false;
    }

    public final void writeTo(OutputStream outstream) throws IOException {
        int i = this.body.length;
        int j = 0;

        // Write the body in chunks of at most 2048 bytes
        while (0 < i) {
            // Example: a 5000-byte body is written as 2048 bytes at offset 0, 2048 at 2048, then
            // 904 at 4096.
            int k = Math.min(2048, i);
            outstream.write(this.body, j, k);
            i -= k;
            j += k;
        }
    }
}

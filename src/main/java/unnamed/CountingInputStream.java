/*
 * Wraps another InputStream and forwards every call to it. It also keeps a running total of the
 * bytes returned by the read methods, which getCount reports.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class CountingInputStream extends InputStream {
	private InputStream stream;
	private long count = 0;
	
	public CountingInputStream(InputStream inputStream) {
		this.stream = inputStream;
	}
	
	public final long getCount() {
		return count;
	}
	
	@Override
	public final int available() throws IOException {
		return stream.available();
	}
	@Override
	public final void close() throws IOException {
		if (stream != null) {
			stream.close();
		}
		// Dropping the reference after closing makes a second close do nothing.
		stream = null;
	}
	@Override
	public final synchronized void mark(int readLimit) {
		stream.mark(readLimit);
	}
	@Override
	public final boolean markSupported() {
		return stream.markSupported();
	}
	@Override
	public final int read() throws IOException {
		count++;
		return stream.read();
	}
	@Override
	public final int read(byte[] buffer) throws IOException {
		int n = stream.read(buffer);
		// Only positive results are added, so a -1 at end of stream does not lower the total.
		if (n > 0)
			count += n;
		return n;
	}
	@Override
	public final int read(byte[] buffer, int offset, int count) throws IOException {
		int n = stream.read(buffer, offset, count);
		if (n > 0)
			this.count += n;
		return n;
	}
	@Override
	public final synchronized void reset() throws IOException {
		stream.reset();
	}
	@Override
	public final long skip(long byteCount) throws IOException {
		// Skipped bytes are not added to the count.
		return stream.skip(byteCount);
	}
}

/*
 * Wraps a stream and keeps a text log of the bytes its read methods return. Completed lines go
 * into log, and the line still being read sits in a LastLine until its newline arrives.
 */
package ru.briredor.client.network.tools;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Поток, который запоминает прочитанные через него байты построчно для лога; длинные строки
 * заменяются их длиной (см. LastLine).
 */
class LoggableInputStream extends FilterInputStream {

    private final StringBuilder log = new StringBuilder();
    private LastLine lastLine = new LastLine();

    LoggableInputStream(InputStream in) {
        super(in);
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        if (b != -1) {
            // Only real bytes are logged; the -1 end-of-stream marker is not.
            push((byte) b);
        }
        return b;
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        // FilterInputStream's read(byte[]) calls this method, so those reads are logged too. A -1
        // result skips the loop.
        int read = super.read(buffer, offset, count);
        for (int i = 0; i < read; i++) {
            push(buffer[offset + i]);
        }
        return read;
    }

    private void push(byte b) {
        if (b == '\n') {
            log.append(lastLine.getAsString()).append('\n');
            lastLine.reset();
        } else {
            lastLine.pushByte(b);
        }
    }

    String getLogAsString() {
        // Includes the unfinished last line, with no trailing newline.
        return log.toString() + lastLine.getAsString();
    }
}

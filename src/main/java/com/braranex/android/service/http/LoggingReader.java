/*
 * Wraps a Reader and copies the text that passes through it to the debug log, tagged with the
 * wrapped reader's identity hash. Logging stops once 4000 characters have been read, and a single
 * note then marks the log as truncated. Reads pass through unchanged, and close logs the total
 * count.
 */
package com.braranex.android.service.http;

import com.braranex.android.util.AppLog;

import java.io.IOException;
import java.io.Reader;

public class LoggingReader extends Reader {

    private Reader reader;
    private static final int logBlockSize = 150;
    private int bytesRead = 0;
    private boolean logTruncated = false;
    private final int readerId;

    public LoggingReader(Reader reader) {
        this.reader = reader;
        readerId = System.identityHashCode(reader);
    }

    @Override
    public void close() throws IOException {
        AppLog.debug("LoggingReader", "close() id", readerId, "close() totalBytesRead=", bytesRead);
        reader.close();
    }

    @Override
    public int read(char[] cbuf, int offset, int len) throws IOException {
        // The count is in characters. It is checked after the chunk is added, so a chunk that
        // takes the total to 4000 or more is not logged: 3900 plus a 200-character read gives 4100
        // and only the note.
        int bytesRead = reader.read(cbuf, offset, len);
        if (bytesRead > 0) {
            this.bytesRead += bytesRead;
            if (this.bytesRead < 4000) {
                // A 320-character read is logged as pieces of 150, 150 and 20.
                for (int i = 0; i < bytesRead; i += logBlockSize) {
                    int numChars = Math.min(logBlockSize, bytesRead - i);
                    AppLog.debug("LoggingReader", "read() id", readerId, new String(cbuf, offset + i, numChars));
                }
            } else if (!logTruncated) {
                logTruncated = true;
                AppLog.debug("LoggingReader", "read() id", readerId, "stopped logging response too long");
            }
        }
        return bytesRead;
    }
}

// Stand-in for PRDownloader's Progress (com.downloader): bytes written so far and the total from
// Content-Length (-1 when the server sends none).
package com.downloader;

public class Progress {

    public final long currentBytes;
    public final long totalBytes;

    Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}

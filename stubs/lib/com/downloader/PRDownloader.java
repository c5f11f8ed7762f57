// Stand-in for PRDownloader (com.downloader): download(url, dirPath, fileName) builds a request that
// fetches the URL over HTTP into dirPath/fileName (see DownloadRequest).
package com.downloader;

public class PRDownloader {

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }
}

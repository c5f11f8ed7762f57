// Stand-in for PRDownloader's Error (com.downloader): handed to onError when the download fails;
// the app reads nothing from it.
package com.downloader;

public class Error {
}

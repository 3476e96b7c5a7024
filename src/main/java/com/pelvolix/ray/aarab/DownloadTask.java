package com.pelvolix.ray.aarab;

/**
 * One running download of FileDownloader: HttpHelper.saveToFile reports its progress here and
 * stops once cancelled is set.
 */
class DownloadTask {
    private final FileDownloader downloader;
    private final String spec;
    volatile boolean cancelled;

    DownloadTask(FileDownloader downloader, String spec) {
        this.downloader = downloader;
        this.spec = spec;
    }

    void publishProgress(long bytes, long total) {
        downloader.broadcastProgress(spec, bytes, total);
    }
}

/*
 * Downloads files over HTTP on the IntentService worker thread, one queued request at a time.
 * onHandleIntent reads the source URL, destination and options from intent extras and calls
 * downloadFile, which holds a Wi-Fi lock, broadcasts DOWNLOADING and saves the response through
 * HttpHelper with a new DownloadTask. When downloadFile returns, onHandleIntent broadcasts
 * CANCELLED, DOWNLOADED or nothing, and ERROR broadcasts come from the failure paths.
 * onStartCommand and onDestroy run on the main thread and cancel the active download by setting
 * the shared cancelled flag and the current DownloadTask's cancelled field.
 */
package com.pelvolix.ray.aarab;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in a
 * service on a separate handler thread.
 */
public class FileDownloader extends IntentService {
	/**
	 * Written on the main thread by onStartCommand and onDestroy, reset for each download and read
	 * on the worker thread, hence volatile.
	 */
	private volatile boolean cancelled;
	/**
	 * URL of the request being handled; onStartCommand compares a cancel request's FROM_URI with
	 * it, and it keeps its value after the download finishes.
	 */
	private volatile String fromUri;
	/**
	 * Replaced on each downloadFile call that gets past the early returns; the cancel paths set
	 * its cancelled field.
	 */
	DownloadTask downloadTask;
	
    public FileDownloader() {
        // IntentService uses this name for its worker thread.
        super("FileDownloader");
    }

    /**
     * Returns the target file, or null when either argument is null or an IOException was caught
     * and reported as ERROR; if openConnection yields null the file is returned with nothing
     * written.
     */
    private File downloadFile(String specArg, String dest, String acceptableContentType,
    		Collection<String> unacceptableMimeTypes, boolean overwrite) {
    	if (specArg == null || dest == null) {
    		return null;
    	}
    	File file = new File(dest);
    	if (file.isDirectory()) {
    		// name the file inside the target directory after the download URL
    		String filename = URLUtil.guessFileName(specArg, null, null);
    		if (filename == null) {
    			throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
    		}
    		file = new File(file, filename);
    	}
    	// An existing file is returned at once, with no network access and no DOWNLOADING
    	// broadcast, so the caller still reports it as DOWNLOADED.
    	if (!overwrite && file.exists()) {
    		return file;
    	}
    	WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
    	WifiManager.WifiLock lock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");
    	try {
			if (lock != null) {
				// Without reference counting, the single release in finally frees the lock; if
				// acquire is unsupported, the download goes on without the lock.
				lock.setReferenceCounted(false);
				try {
					lock.acquire();
				} catch (UnsupportedOperationException e) {
					e.printStackTrace();
				}
			}
			String filePath = file.getAbsolutePath();
			Intent broadcast = new Intent();
	    	// Sent before connecting, carrying the resolved absolute path rather than the dest
	    	// argument.
	    	broadcast.setAction("com.pelvolix.ray.aarab.FileDownloader.broadcast.DOWNLOADING");
	    	broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			broadcast.putExtra("com.pelvolix.ray.aarab.extra.FROM_URI", specArg);
			broadcast.putExtra("com.pelvolix.ray.aarab.extra.TO_PATH", filePath);
			sendBroadcast(broadcast);
			downloadTask = new DownloadTask(this, specArg);
			if (specArg == null) {
				throw new IllegalArgumentException("spec cannot be null");
			}
			HttpURLConnection con = HttpHelper.openConnection(specArg, acceptableContentType, null, 30000, 60000);
			if (con != null) {
				// The content type is checked before anything is saved; a match closes the
				// connection and goes through the IOException handler as an ERROR broadcast.
				if (unacceptableMimeTypes !=  null &&
						HttpHelper.isUnacceptableContentType(con, unacceptableMimeTypes)) {
					con.disconnect();
					throw new FileNotFoundException("Unacceptable content-type.");
				}
				HttpHelper.saveToFile(con, file, downloadTask);
			}
			return file;
    	} catch (IOException e) {
			e.printStackTrace();
			broadcastError(specArg, e.getMessage());
		} finally {
			// isHeld keeps release from running when acquire failed.
			if (lock != null && lock.isHeld()) {
				lock.release();
			}
		}
		return null;
    }
    
    private void broadcastCancelled(String fromUri) {
		Intent broadcast = new Intent();
    	broadcast.setAction("com.pelvolix.ray.aarab.FileDownloader.broadcast.CANCELLED");
		broadcast.putExtra("com.pelvolix.ray.aarab.extra.FROM_URI", fromUri);
    	broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(broadcast);
    }
    
    private void broadcastError(String fromUri, String message) {
		Intent broadcast = new Intent();
    	broadcast.setAction("com.pelvolix.ray.aarab.FileDownloader.broadcast.ERROR");
    	broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.pelvolix.ray.aarab.extra.FROM_URI", fromUri);
		broadcast.putExtra("com.pelvolix.ray.aarab.extra.ERROR_MESSAGE", message);
		sendBroadcast(broadcast);
    }
    
    /**
     * Package-visible so code outside this class can report progress for a URL.
     */
    final void broadcastProgress(String from, long progress, long total) {
		Intent broadcast = new Intent();
    	broadcast.setAction("com.pelvolix.ray.aarab.FileDownloader.broadcast.PROGRESS");
    	broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.pelvolix.ray.aarab.extra.FROM_URI", from);
		broadcast.putExtra("com.pelvolix.ray.aarab.extra.PROGRESS_BYTES", progress);
		broadcast.putExtra("com.pelvolix.ray.aarab.extra.TOTAL_BYTES", total);
		sendBroadcast(broadcast);
    }
    
	@Override
	public void onDestroy() {
		// Marks both flags so a download still running on the worker thread sees the cancellation.
		cancelled = true;
		if (downloadTask != null) {
			downloadTask.cancelled = true;
		}
		super.onDestroy();
	}

    @Override
    protected void onHandleIntent(Intent intent) {
        // Cancel intents also reach this queue because onStartCommand passes every intent to the
        // superclass.
        if ("com.pelvolix.ray.aarab.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            // onStartCommand has handled it; it names no download
            return;
        }
        fromUri = intent.getStringExtra("com.pelvolix.ray.aarab.extra.FROM_URI");
        // Reset for each request so an earlier cancel does not carry over to this download.
        cancelled = false;
        String destFile = intent.getStringExtra("com.pelvolix.ray.aarab.extra.TO_PATH");
    	String acceptableContentType = intent.getStringExtra("com.pelvolix.ray.aarab.extra.ACCEPT_HEADER");
    	ArrayList<String> notAcceptableMimeTypes = intent.getStringArrayListExtra("com.pelvolix.ray.aarab.extra.UNACCEPTABLE_MIME_TYPES");
    	// Overwrite defaults to true when the extra is absent.
    	boolean overwrite = intent.getBooleanExtra("com.pelvolix.ray.aarab.extra.OVERWRITE", true);
		if (fromUri != null && destFile != null) {
			File file = downloadFile(fromUri, destFile,
					acceptableContentType, notAcceptableMimeTypes, overwrite);
			// Checked first, so a cancelled download reports CANCELLED even when a file was
			// returned.
			if (cancelled) {
				broadcastCancelled(fromUri);
			} else if (file != null) {
				boolean autoplay = intent.getBooleanExtra("com.pelvolix.ray.aarab.extra.AUTOPLAY", false);
				String filePath = file.getAbsolutePath();
				Intent broadcast = new Intent();
		    	broadcast.setAction("com.pelvolix.ray.aarab.FileDownloader.broadcast.DOWNLOADED");
		    	broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				broadcast.putExtra("com.pelvolix.ray.aarab.extra.FROM_URI", fromUri);
				broadcast.putExtra("com.pelvolix.ray.aarab.extra.TO_PATH", filePath);
				broadcast.putExtra("com.pelvolix.ray.aarab.extra.AUTOPLAY", autoplay);
				sendBroadcast(broadcast);
			}
		} else {
			// Sent when the URL or destination is missing; fromUri may be null here.
			broadcastError(fromUri, getString(R.string.error_invalid_parameters));
		}
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (action != null && action.equals("com.pelvolix.ray.aarab.FileDownloader.action.CANCEL")) {
				String from = intent.getStringExtra("com.pelvolix.ray.aarab.extra.FROM_URI");
				// A cancel with no FROM_URI stops whatever is running; otherwise it must equal the
				// current URL, so an empty string matches nothing.
				if (from == null || (from.length() > 0 && from.equals(fromUri)) ) {
					cancelled = true;
					if (downloadTask != null) {
						downloadTask.cancelled = true;
					}
					broadcastCancelled(fromUri);
				}
			}
		}
		// The intent is still passed on, so a cancel intent is also queued for onHandleIntent,
		// which skips it; the service stops once its queue is done.
		return super.onStartCommand(intent, flags, startId);
	}

}

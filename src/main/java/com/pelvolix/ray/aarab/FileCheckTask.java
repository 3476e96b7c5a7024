package com.pelvolix.ray.aarab;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a cached file in the background and hands the result to its callback on the main
 * thread.
 */
class FileCheckTask extends AsyncTask<String, Void, Boolean> {
    private final ReadyCallback callback;

    FileCheckTask(ReadyCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        return new File(paths[0]).delete();
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        callback.onReady(deleted);
    }
}

/*
 * Runs MyMediaController's convertVideo on one file path off the main thread and passes the
 * returned path to the listener on the main thread. If conversion throws or returns null, the
 * listener is not called at all, so callers get no failure signal.
 */
package com.app.editorji;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.app.video.MyMediaController;

public class CompressVideoTask extends AsyncTask<Void, Void, String> {
    Activity _act;
    OnCompressCompleteListener listener;
    String currentFile;

    public CompressVideoTask(Activity act, OnCompressCompleteListener listener, String currentFile) {
        this.listener = listener;
        this.currentFile = currentFile;
        String[] split = currentFile.split("/");
        this._act = act;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {

        try {
            // Any Throwable, including errors, is caught and turned into null.
            return MyMediaController.getInstance()
                    .convertVideo(currentFile);
            // return new filepath
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    protected void onProgressUpdate(Integer... values) {

    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(String finalLocation) {
        // Logs the input path, not the result.
        Log.e("FinalLocation", currentFile);
        if (finalLocation != null) {
            listener.onCompleteListener(finalLocation);
        }
        super.onPostExecute(finalLocation);

    }
}

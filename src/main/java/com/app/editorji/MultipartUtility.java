/*
 * Sends form fields and files as one multipart/form-data POST whose length is known in advance.
 * Fields are rendered to text as they are added, while addFilePart only records files. Execute()
 * measures every part, streams the files in 4 KB chunks while reporting percentages, then reads
 * the reply.
 */
package com.app.editorji;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Blocking multipart/form-data POST, run on the caller's worker thread. Form fields and files are
 * collected first; Execute() sends them, reports the upload percentage and returns the response
 * body. A cancel from the listener or an HTTP error ends it with an IOException.
 */
public class MultipartUtility {
    private static final String LINE_FEED = "\r\n";

    public interface FileUploadListener {
        void onUpdateProgress(int percentage, long uploaded);

        boolean isCanceled();
    }

    private final String requestURL;
    private final String charset;
    private final FileUploadListener listener;
    /**
     * The boundary comes from the current time in ms and is reused by every part header, the
     * closing line and the Content-Type header.
     */
    private final String boundary = "===" + System.currentTimeMillis() + "===";
    private final StringBuilder fields = new StringBuilder();
    private final List<String> fileFields = new ArrayList<>();
    private final List<File> files = new ArrayList<>();

    public MultipartUtility(String requestURL, String charset, FileUploadListener listener) {
        this.requestURL = AppController.getInstance().localUrl(requestURL);
        this.charset = charset;
        this.listener = listener;
    }

    public void addFormField(String name, String value) {
        // Each field ends with a line feed, which is why the first file header needs none before
        // its boundary.
        fields.append("--").append(boundary).append(LINE_FEED)
                .append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED)
                .append("Content-Type: text/plain; charset=").append(charset).append(LINE_FEED)
                .append(LINE_FEED).append(value).append(LINE_FEED);
    }

    public void addFilePart(String fieldName, File uploadFile) {
        // The two lists stay parallel: index i of fileFields names the file at index i of files.
        fileFields.add(fieldName);
        files.add(uploadFile);
    }

    public String Execute() throws IOException {
        byte[] head = fields.toString().getBytes(charset);
        // The leading line feed ends the last file's bytes, which carry no line break of their
        // own.
        byte[] tail = (LINE_FEED + "--" + boundary + "--" + LINE_FEED).getBytes(charset);
        List<byte[]> fileHeads = new ArrayList<>();
        // total must equal the bytes actually written, because of the fixed-length mode below, so
        // files must keep their size until they are sent.
        long total = head.length + tail.length;
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            // Names with an unknown extension fall back to application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(file.getName());
            // Files after the first need a line feed first, because the previous file's data ends
            // without one.
            String fileHead = (i > 0 ? LINE_FEED : "") + "--" + boundary + LINE_FEED
                    + "Content-Disposition: form-data; name=\"" + fileFields.get(i) + "\"; filename=\"" + file.getName() + "\"" + LINE_FEED
                    + "Content-Type: " + (type != null ? type : "application/octet-stream") + LINE_FEED
                    + "Content-Transfer-Encoding: binary" + LINE_FEED + LINE_FEED;
            fileHeads.add(fileHead.getBytes(charset));
            total += fileHeads.get(i).length + file.length();
        }

        HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
        try {
            conn.setUseCaches(false);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // Streams the body without buffering it whole and makes the connection expect exactly
            // total bytes.
            conn.setFixedLengthStreamingMode(total);
            OutputStream out = conn.getOutputStream();
            out.write(head);
            long uploaded = head.length;
            int lastPercentage = -1;
            byte[] buffer = new byte[4096];
            for (int i = 0; i < files.size(); i++) {
                out.write(fileHeads.get(i));
                uploaded += fileHeads.get(i).length;
                InputStream in = new FileInputStream(files.get(i));
                try {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        // Checked before every 4 KB chunk, so a cancel stops within one buffer and
                        // the finally blocks still close the file and disconnect.
                        if (listener.isCanceled()) {
                            throw new IOException("Upload canceled");
                        }
                        out.write(buffer, 0, read);
                        uploaded += read;
                        // An integer percent of all bytes, headers included: 2,550 of 10,000 gives
                        // 25. The listener hears only changed values, so it gets at most 101 calls
                        // from this loop.
                        int percentage = (int) (uploaded * 100 / total);
                        if (percentage != lastPercentage) {
                            lastPercentage = percentage;
                            listener.onUpdateProgress(percentage, uploaded);
                        }
                    }
                } finally {
                    in.close();
                }
            }
            out.write(tail);
            out.flush();
            out.close();
            // Sent after the tail, because the loop's last value can stop below 100 while the tail
            // is still unsent.
            listener.onUpdateProgress(100, total);

            // getInputStream throws an IOException for an HTTP error status.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            in.close();
            // The whole reply is returned as text in the same charset as the request.
            return body.toString(charset);
        } finally {
            conn.disconnect();
        }
    }
}

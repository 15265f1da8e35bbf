/*
 * Builds a multipart/form-data POST for Volley. getBodyContentType announces the boundary, and
 * getBody writes one text part per param, then the file part and the closing boundary. The
 * response body is decoded to a String and handed to the listener. The whole file is read into
 * memory when Volley asks for the body.
 */
package com.app.editorji;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * Volley multipart/form-data POST of the params plus one file. fileFieldName is the form field name of
 * the file part, fileContentType its content type (for example "file" and "video/mp4").
 */
public class CustomMultipartRequest extends Request<String> {
    private static final String LINE_FEED = "\r\n";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final Response.Listener<String> listener;
    private final Map<String, String> params;
    private final File file;
    private final String fileFieldName;
    private final String fileContentType;
    /**
     * Fixed when the request is made, so the header and the body use the same boundary however
     * often either is asked for.
     */
    private final String boundary = "===" + System.currentTimeMillis() + "===";

    public CustomMultipartRequest(String url, Map<String, String> params, File file, String fileFieldName, String fileContentType,
                                  Response.ErrorListener errorListener, Response.Listener<String> listener) {
        super(Method.POST, url, errorListener);
        this.params = params;
        this.file = file;
        this.fileFieldName = fileFieldName;
        this.fileContentType = fileContentType;
        this.listener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // The body is built in memory, so it takes the file's size plus the part headers.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Each param part is the boundary line, its Content-Disposition header, a blank
                // line, the value and a CRLF. For example, key "lang" with value "en" gives
                // --boundary, name="lang", an empty line, then en.
                sb.append("--").append(boundary).append(LINE_FEED)
                        .append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"")
                        .append(LINE_FEED).append(LINE_FEED).append(entry.getValue()).append(LINE_FEED);
            }
            sb.append("--").append(boundary).append(LINE_FEED)
                    .append("Content-Disposition: form-data; name=\"").append(fileFieldName).append("\"; filename=\"")
                    .append(file.getName()).append("\"").append(LINE_FEED)
                    .append("Content-Type: ").append(fileContentType).append(LINE_FEED).append(LINE_FEED);
            // The headers are encoded as UTF-8, so non-ASCII keys, values and file names go out as
            // their UTF-8 bytes.
            bos.write(sb.toString().getBytes(UTF8));
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[4096];
                int read;
                // Copies 4096 bytes at a time until read returns -1.
                while ((read = in.read(buffer)) != -1) {
                    bos.write(buffer, 0, read);
                }
            } finally {
                in.close();
            }
            // A CRLF ends the file data, then the boundary with two trailing dashes closes the
            // body.
            bos.write((LINE_FEED + "--" + boundary + "--" + LINE_FEED).getBytes(UTF8));
        } catch (IOException e) {
            // An I/O error is logged, and whatever bytes were gathered up to that point are
            // returned as the body.
            Log.e("CustomMultipartRequest", "body", e);
        }
        return bos.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Uses the charset named in the response's Content-Type, defaulting to UTF-8.
        String body = new String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
        return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // Runs on Volley's delivery thread, the main thread by default.
        listener.onResponse(response);
    }
}

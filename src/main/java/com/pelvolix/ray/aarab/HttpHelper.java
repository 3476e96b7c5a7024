package com.pelvolix.ray.aarab;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

final class HttpHelper {
    private HttpHelper() {
    }

    /**
     * Opens a GET connection to spec that asks for the accept type, with a User-Agent header when
     * userAgent is not null.
     */
    static HttpURLConnection openConnection(String spec, String accept, String userAgent,
            int connectTimeout, int readTimeout) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(spec).openConnection();
        con.setConnectTimeout(connectTimeout);
        con.setReadTimeout(readTimeout);
        if (accept != null) {
            con.setRequestProperty("Accept", accept);
        }
        if (userAgent != null) {
            con.setRequestProperty("User-Agent", userAgent);
        }
        return con;
    }

    /**
     * True when the response's content type, without its parameters, is one of types.
     */
    static boolean isUnacceptableContentType(HttpURLConnection con, Collection<String> types) {
        String contentType = con.getContentType();
        if (contentType == null) {
            return false;
        }
        int semicolon = contentType.indexOf(';');
        if (semicolon >= 0) {
            contentType = contentType.substring(0, semicolon);
        }
        return types.contains(contentType.trim().toLowerCase(Locale.ROOT));
    }

    /**
     * Copies the response body to file, reporting progress through task and stopping when the
     * task is cancelled. A response that is not 2xx is an IOException.
     */
    static void saveToFile(HttpURLConnection con, File file, DownloadTask task) throws IOException {
        try {
            int code = con.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " " + con.getResponseMessage());
            }
            int total = con.getContentLength();
            try (InputStream in = con.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long bytes = 0;
                int read;
                while (!task.cancelled && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    bytes += read;
                    task.publishProgress(bytes, total);
                }
            }
        } finally {
            con.disconnect();
        }
    }
}

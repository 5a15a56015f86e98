/*
 * Blocking HTTP client for one URL: execute sends the request, and the response code, body and
 * timeout flag are then read from the getters.
 */
package ru.pelraro.mrgservice.internal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public final class MRGSRestClient {
    public enum RequestMethod {
        POST
    }

    private final String url;
    /**
     * Both timeouts are in milliseconds; left at 0, HttpURLConnection waits without limit.
     */
    private int connectionTimeout;
    private int socketTimeout;
    private int responseCode;
    private String response;
    private boolean timeout;

    public MRGSRestClient(String url) {
        this.url = url;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    /**
     * Sends the request with an empty body. A connect or read timeout is reported by isTimeout(), not thrown.
     */
    public void execute(RequestMethod method) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(connectionTimeout);
            connection.setReadTimeout(socketTimeout);
            connection.setRequestMethod(method.name());
            connection.setDoOutput(true);
            // With output enabled, opening and closing the output stream sends an empty body.
            connection.getOutputStream().close();
            responseCode = connection.getResponseCode();
            // Codes from 400 up carry their body on the error stream, since getInputStream would
            // throw for them. The error stream can be null, which leaves response null.
            final InputStream body = responseCode < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
            if (body != null) {
                response = read(body);
            }
        } catch (SocketTimeoutException e) {
            timeout = true;
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream stream) throws IOException {
        try (InputStream in = stream) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            for (int count; (count = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, count);
            }
            // The bytes are collected in 4096-byte chunks and decoded as UTF-8 only at the end, so
            // a character split across chunks stays whole.
            return out.toString("UTF-8");
        }
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponse() {
        return response;
    }

    public boolean isTimeout() {
        return timeout;
    }
}

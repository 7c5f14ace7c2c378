/*
 * Compresses outgoing OkHttp request bodies with gzip. intercept passes a request through
 * unchanged when it has no body or already carries a Content-Encoding header. Otherwise it wraps
 * the body in a streaming gzip body, then wraps that in a fully buffered copy, sets
 * Content-Encoding: gzip and proceeds. The buffering runs the gzip write once, up front, so the
 * compressed size can be reported as the content length.
 */
package com.norravik.vollago.net;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

public class GzipRequestInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();

        // Skipping requests that already have Content-Encoding keeps an encoded body from being
        // compressed a second time.
        if (originalRequest.body() == null || originalRequest.header("Content-Encoding") != null) {
            return chain.proceed(originalRequest);
        }

        Request compressedRequest = originalRequest.newBuilder().header(
                "Content-Encoding", "gzip")
                .method(originalRequest.method(), bufferBody(gzipBody(originalRequest.body())))
                .build();
        return chain.proceed(compressedRequest);
    }

    // Buffers the whole body so that its length is known
    private RequestBody bufferBody(final RequestBody body) throws IOException {
        final Buffer buffer = new Buffer();
        // The inner writeTo, and with it the gzip compression, runs here while the request is
        // being built, and the whole compressed body is held in memory.
        body.writeTo(buffer);
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() {
                return buffer.size();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // snapshot copies the bytes without consuming the buffer, so a repeated writeTo
                // call sends the same bytes again.
                sink.write(buffer.snapshot());
            }
        };
    }

    private RequestBody gzipBody(final RequestBody body) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                body.writeTo(gzipSink);
                // Closing the gzip sink flushes the deflater and writes the gzip trailer; without
                // it the compressed stream would be incomplete.
                gzipSink.close();
            }

            @Override
            public long contentLength() {
                return -1; // Unknown length
            }
        };
    }
}

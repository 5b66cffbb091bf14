/*
 * Adapts NanoHTTPD to the app's servers. NanoHTTPD's session callback is wrapped in a Request and
 * handed to the subclass's serve, and the two helpers build fixed-length replies.
 */
package dorralin.pro.net.server;

import java.io.InputStream;

import fi.iki.elonen.NanoHTTPD;

/**
 * Base of the app's local HTTP servers (ProxyServer, LocalFileHandler), on NanoHTTPD:
 * start()/stop() run the server, each request is answered by {@link #serve(Request)}.
 */
public abstract class AbstractDownloader extends NanoHTTPD {

    public AbstractDownloader(String host, int port) {
        super(host, port);
    }

    public abstract Response serve(Request request);

    @Override
    public Response serve(IHTTPSession session) {
        // NanoHTTPD calls this for each request; the subclass sees only the Request wrapper.
        return serve(new Request(session));
    }

    public Response newTextResponse(Response.IStatus status, String mime, String text) {
        return newFixedLengthResponse(status, mime, text);
    }

    public Response newStreamResponse(Response.IStatus status, String mime, InputStream data, long length) {
        // length is sent as the response's Content-Length, and the body is streamed from data.
        return newFixedLengthResponse(status, mime, data, length);
    }

    public static class Request {
        private final IHTTPSession session;

        public Request(IHTTPSession session) {
            this.session = session;
        }

        /**
         * Only the session's URI is exposed to subclasses.
         */
        public String getUri() {
            return session.getUri();
        }
    }
}

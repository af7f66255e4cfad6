package belderio.web;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;

/**
 * A small HTTP/1.1 server on 127.0.0.1. go(port) returns at once: a thread accepts connections
 * and each connection is served on its own thread, one request per connection. The request line
 * and headers are parsed into a CLRequest; the Eventer answers through CLResponse (doResponse or
 * doRedirect). A bad request line is answered 400 without calling the Eventer, an exception from
 * the Eventer 500 (if it had written nothing yet). The server runs until the process ends or the
 * port cannot be bound; onServerExit tells when the accept loop has ended.
 */
public class CLHS {

    /** Callbacks run on the server's threads. */
    public interface Eventer {
        void onServerStart();
        void onServerExit();
        void onHandle(CLRequest req, CLResponse resp) throws Exception;
    }

    /**
     * A request line longer than MAX_LINE gets 400. An over-long header line ends the header list,
     * and headers past MAX_HEADERS are left unread.
     */
    private static final int MAX_LINE = 16 * 1024;
    private static final int MAX_HEADERS = 100;

    private Eventer eventer;

    public CLHS(Eventer eventer) {
        this.eventer = eventer;
    }

    /** Starts listening on 127.0.0.1:port in a background thread and returns. */
    public void go(final int port) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                loop(port);
            }
        }, "CLHS-" + port);
        // Daemon threads do not keep the process alive.
        thread.setDaemon(true);
        thread.start();
    }

    private void loop(int port) {
        ServerSocket server = null;
        try {
            server = new ServerSocket();
            // Lets a restart bind the port while earlier connections still hold it in TIME_WAIT.
            server.setReuseAddress(true);
            // Bound to loopback, so only local clients can connect.
            server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
            eventer.onServerStart();
            while (true) {
                final Socket socket = server.accept();
                // One thread per connection, with no limit on how many.
                Thread worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                }, "CLHS-conn");
                worker.setDaemon(true);
                worker.start();
            }
        } catch (IOException e) {
            // A bind or accept failure ends the loop. onServerExit runs even when the bind failed
            // and onServerStart never ran.
            e.printStackTrace();
        } finally {
            closeQuietly(server);
            eventer.onServerExit();
        }
    }

    private void serve(Socket socket) {
        try {
            InputStream is = new BufferedInputStream(socket.getInputStream());
            CountingStream os = new CountingStream(socket.getOutputStream());
            CLRequest req = parseRequest(is);
            if (req == null) {
                // Also reached when the stream ends before any request line.
                respondEmpty(os, CLResponse.StatusCode.Code400);
                return;
            }
            req.socket = socket;
            CLResponse resp = new CLResponse(os);
            // One request per connection.
            resp.addHeader("Connection", "close");
            try {
                eventer.onHandle(req, resp);
            } catch (Exception e) {
                e.printStackTrace();
                // Once bytes have gone out, a second status line would corrupt the answer, so a
                // partial answer is left as it is.
                if (os.count == 0)
                    respondEmpty(os, CLResponse.StatusCode.Code500);
            }
            os.flush();
        } catch (Exception e) {
            // The client went away, or the answer could not be written.
        } finally {
            closeQuietly(socket);
        }
    }

    private static void respondEmpty(OutputStream os, CLResponse.StatusCode code) throws Exception {
        CLResponse resp = new CLResponse(os);
        resp.setStatusCode(code);
        resp.addHeader("Connection", "close");
        resp.doResponse(new byte[0], null);
        os.flush();
    }

    /**
     * Reads "METHOD SP target SP HTTP/x.y" and the header lines up to the blank line; returns null
     * when the request line is malformed. The body, if any, is left unread.
     */
    private static CLRequest parseRequest(InputStream is) throws IOException {
        String line = readLine(is);
        if (line == null)
            return null;
        // The line must split into exactly three parts: a doubled space yields an empty part and
        // gets 400.
        String[] parts = line.split(" ");
        // Only targets starting with '/' are accepted; an absolute URL or '*' gets 400.
        if (parts.length != 3 || parts[0].isEmpty() || !parts[1].startsWith("/")
                || !parts[2].matches("HTTP/\\d\\.\\d"))
            return null;
        CLRequest req = new CLRequest();
        req.method = parts[0];
        req.uri = parts[1];
        req.version = parts[2];

        String path = req.uri;
        int q = path.indexOf('?');
        if (q >= 0) {
            // The query is cut off before decoding, so an encoded '?' (%3F) stays part of the
            // path.
            req.originalArgs = path.substring(q + 1);
            path = path.substring(0, q);
            parseArgs(req);
        }
        req.uriPath = decode(path);
        // E.g. /a/b%20c.mp4 gives uriPath "/a/b c.mp4" and uriFileName "b c.mp4". A path ending in
        // '/' gives an empty name.
        req.uriFileName = req.uriPath.substring(req.uriPath.lastIndexOf('/') + 1);

        for (int i = 0; i < MAX_HEADERS; i++) {
            String header = readLine(is);
            if (header == null || header.isEmpty())
                break;
            int colon = header.indexOf(':');
            // Lines without a colon, or starting with one, are skipped.
            if (colon <= 0)
                continue;
            String key = header.substring(0, colon).trim();
            String value = header.substring(colon + 1).trim();
            req.header.put(key, value);
            if (key.equalsIgnoreCase("Range"))
                req.requestRange = parseRange(value);
        }
        return req;
    }

    private static void parseArgs(CLRequest req) {
        for (String pair : req.originalArgs.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            if (eq < 0)
                req.args.put(decode(pair), "");
            else
                req.args.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
    }

    /** "bytes=start-end"; a missing end is -1. Returns null for any other form. */
    private static CLRequest.ReqRange parseRange(String value) {
        if (!value.startsWith("bytes="))
            return null;
        String spec = value.substring(6).trim();
        int dash = spec.indexOf('-');
        // A suffix range such as "bytes=-500" returns null. So does a list: "bytes=0-9,20-29"
        // fails to parse its end. "bytes=500-" gives start 500, end -1.
        if (dash <= 0)
            return null;
        try {
            CLRequest.ReqRange range = new CLRequest.ReqRange();
            range.rangeStart = Long.parseLong(spec.substring(0, dash).trim());
            String end = spec.substring(dash + 1).trim();
            range.rangeEnd = end.isEmpty() ? -1 : Long.parseLong(end);
            return range;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String decode(String s) {
        try {
            // URLDecoder also turns '+' into a space in the path. A malformed % escape throws, and
            // the raw text is kept.
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Reads one CRLF (or LF) ended line as ISO-8859-1; null at end of stream or if too long. */
    private static String readLine(InputStream is) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        while (true) {
            int c = is.read();
            // A last line without a newline is still returned.
            if (c == -1)
                return buf.size() == 0 ? null : buf.toString("ISO-8859-1");
            if (c == '\n')
                break;
            // Checked before writing, so at most MAX_LINE bytes are kept and the rest of the line
            // stays unread.
            if (buf.size() >= MAX_LINE)
                return null;
            buf.write(c);
        }
        String line = buf.toString("ISO-8859-1");
        // Only one CR directly before the LF is removed.
        return line.endsWith("\r") ? line.substring(0, line.length() - 1) : line;
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (IOException e) {
            // nothing to do
        }
    }

    /** Counts the bytes written, so a failed handler is answered 500 only if it wrote nothing. */
    private static class CountingStream extends FilterOutputStream {
        long count;

        CountingStream(OutputStream os) {
            super(os);
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            count++;
        }

        /**
         * FilterOutputStream would split an array write into single-byte writes through
         * write(int). Overriding it writes the array in one call and counts it once.
         */
        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            count += len;
        }
    }
}

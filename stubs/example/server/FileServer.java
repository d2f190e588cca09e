package example.server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the frame and sticker servers (frames.example, stickers.example in UrlPaths),
 * which can't be had here: an HTTP server on this machine that answers each GET with the file at
 * that path under its root folder (the JSON frame indexes, the thumbnails and the zip archives,
 * laid out as on the real servers), or 404. Tests and the start run point the app at it through
 * the frames.host and stickers.host properties.
 */
public class FileServer {
    private final HttpServer server;

    public FileServer(File root, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath());
            boolean found = "GET".equals(exchange.getRequestMethod()) && file.isFile();
            byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    public FileServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }
}

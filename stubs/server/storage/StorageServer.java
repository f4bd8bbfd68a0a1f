// Stand-in for the log storage service that LogManager uploads to, which can't be had here: an
// HTTP server on loopback that stores the body of each PUT /<zone>/<path> at <path> under
// <folder>/<zone> when the AccessKey header holds its key (201), and refuses it otherwise (401).
// Start it with: java stubs/server/storage/StorageServer.java <folder> <access key> [port]
package storage;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public class StorageServer {
    private final HttpServer server;
    private final Path folder;
    private final String accessKey;

    /** Starts listening at once; port 0 takes a free one. */
    public StorageServer(Path folder, String accessKey, int port) throws IOException {
        this.folder = folder;
        this.accessKey = accessKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (InputStream body = exchange.getRequestBody()) {
            if (!"PUT".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
            } else if (!accessKey.equals(exchange.getRequestHeaders().getFirst("AccessKey"))) {
                exchange.sendResponseHeaders(401, -1);
            } else {
                // getPath decodes the URL, so an encoded file name is stored under its own name.
                Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1));
                Files.createDirectories(file.getParent());
                Files.copy(body, file, StandardCopyOption.REPLACE_EXISTING);
                exchange.sendResponseHeaders(201, -1);
            }
        } finally {
            exchange.close();
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StorageServer server = new StorageServer(Path.of(args[0]), args[1],
                args.length > 2 ? Integer.parseInt(args[2]) : 0);
        System.out.println("Storage stand-in listening at http://127.0.0.1:" + server.port());
    }
}

// Stand-in for the rules feed's server, which can't be reached here: it answers the app's XML feed
// from the rows of a tab-separated data file, read again at each request, and serves the PDF
// files of a folder. Started on 127.0.0.1 by the README's start command and by the tests.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public class FeedServer {
    /** The system property that gives the app the feed server's scheme and host. */
    public static final String PROPERTY = "reglementsffe.server";
    static final String FEED_PATH = "/layout/set/xml/content/view/full/";
    static final String FILES_PATH = "/files/";

    private final Path rows;
    private final Path files;
    private HttpServer server;
    private String address;

    /**
     * rows: a header line naming the node column then each item's elements, then one line per
     * item; the "link" column holds a file name of the folder files.
     */
    public FeedServer(Path rows, Path files) {
        this.rows = rows;
        this.files = files;
    }

    /** Starts on a free loopback port and returns the server's address, "http://127.0.0.1:port". */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(FEED_PATH, exchange -> send(exchange, 200, "text/xml; charset=UTF-8",
                feed(exchange.getRequestURI().getPath().substring(FEED_PATH.length()))));
        server.createContext(FILES_PATH, this::file);
        server.start();
        address = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
        return address;
    }

    public void stop() {
        server.stop(0);
    }

    /** The XML list of the node's items, empty when the node has no rows. */
    byte[] feed(String node) throws IOException {
        List<String> lines = Files.readAllLines(rows, StandardCharsets.UTF_8);
        String[] names = lines.get(0).split("\t");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<items>\n");
        for (String line : lines.subList(1, lines.size())) {
            String[] values = line.split("\t", -1);
            if (!values[0].equals(node)) {
                continue;
            }
            xml.append("<item>");
            for (int i = 1; i < names.length; i++) {
                String value = names[i].equals("link") ? address + FILES_PATH + values[i] : values[i];
                xml.append('<').append(names[i]).append('>').append(escape(value))
                        .append("</").append(names[i]).append('>');
            }
            xml.append("</item>\n");
        }
        return xml.append("</items>\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private void file(HttpExchange exchange) throws IOException {
        Path file = files.resolve(exchange.getRequestURI().getPath().substring(FILES_PATH.length())).normalize();
        if (file.startsWith(files) && Files.isRegularFile(file)) {
            send(exchange, 200, "application/pdf", Files.readAllBytes(file));
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

/* Stand-in for the theme server (theme-host.example), which can't be had here: answers /themes.php
 * with the themes listed in its data file, themes.txt (a line a theme: name|banner file|package),
 * and serves the banner images under /banners/. The app reaches it through the JVM's
 * http.proxyHost/http.proxyPort set to 127.0.0.1 and its port, so the code's URL stays.
 * Alone, on 127.0.0.1:8080: mvn -q test-compile exec:java -Dexec.mainClass=themeserver.ThemeServer -Dexec.classpathScope=test */
package themeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class ThemeServer {

    private final HttpServer server;
    private final File dir;

    /* Serves the themes of dir/themes.txt on 127.0.0.1:port (0: a free port). */
    public ThemeServer(int port, File dir) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/themes.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, 200, themes(exchange.getRequestHeaders().getFirst("Host")).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/banners/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File banner = new File(ThemeServer.this.dir, exchange.getRequestURI().getPath().substring(1));
                if (banner.isFile()) {
                    answer(exchange, 200, Files.readAllBytes(banner.toPath()));
                } else {
                    answer(exchange, 404, new byte[0]);
                }
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /* {"error":0,"number":N,"name1":..,"url1":..,"package1":..,...}, or {"error":1} when the data can't be read. */
    private String themes(String host) {
        List<String> lines;
        try {
            lines = Files.readAllLines(new File(dir, "themes.txt").toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "{\"error\":1}";
        }
        StringBuilder json = new StringBuilder();
        int n = 0;
        for (String line : lines) {
            String[] theme = line.split("\\|");
            if (theme.length == 3) {
                n++;
                json.append(",\"name").append(n).append("\":").append(quote(theme[0].trim()))
                        .append(",\"url").append(n).append("\":").append(quote("http://" + host + "/banners/" + theme[1].trim()))
                        .append(",\"package").append(n).append("\":").append(quote(theme[2].trim()));
            }
        }
        return "{\"error\":0,\"number\":" + n + json + "}";
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        ThemeServer server = new ThemeServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, new File("stubs/themeserver"));
        System.out.println("theme server stand-in on 127.0.0.1:" + server.getPort());
    }
}

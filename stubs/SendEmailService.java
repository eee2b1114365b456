/*
 * Stand-in for the maker's e-mail web service (send-email.php), which can't be had here.
 * ExecuteFunction calls it for function 4 when the location receiver is an e-mail address.
 * It takes the same path and parameters (networkLocation, gpsLocation, to) and "delivers" the mail
 * by writing one message per request, addressed to `to`, into an outbox folder.
 *
 * Start: java stubs/SendEmailService.java PORT OUTBOX_DIR
 * then point the app's setting "email_service_url" at http://127.0.0.1:PORT/sms-commander/send-email.php
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class SendEmailService {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path outbox = Files.createDirectories(Paths.get(args[1]));
        AtomicInteger sent = new AtomicInteger();

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/sms-commander/send-email.php", exchange -> {
            Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
            String to = params.get("to");
            if (to == null || to.isEmpty()) {
                answer(exchange, 400, "missing to");
                return;
            }
            String mail = "To: " + to + "\n"
                    + "Subject: SMS COMMANDER location\n\n"
                    + "GPS location: " + params.getOrDefault("gpsLocation", "N/A") + "\n"
                    + "Network location: " + params.getOrDefault("networkLocation", "N/A") + "\n";
            Files.write(outbox.resolve("mail-" + sent.incrementAndGet() + ".eml"), mail.getBytes(StandardCharsets.UTF_8));
            answer(exchange, 200, "sent");
        });
        server.start();
        System.out.println("send-email stand-in listening on 127.0.0.1:" + port);
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null) return params;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

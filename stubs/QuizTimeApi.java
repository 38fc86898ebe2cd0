// Stand-in for the QuizTimeApi web service (http://api.example/QuizTimeApi.asmx/), which can't be had here.
// It serves the two calls the Recover Password screen makes, keeping OTPs and passwords in memory.
// Start it with: java stubs/QuizTimeApi.java PORT MOBILE...   (MOBILE: the registered numbers)
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class QuizTimeApi {
    private final Set<String> mobiles;
    private final Map<String, String> otps = new ConcurrentHashMap<>();
    public final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    public final HttpServer server;

    public QuizTimeApi(int port, Collection<String> mobiles) throws IOException {
        this.mobiles = Set.copyOf(mobiles);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/QuizTimeApi.asmx/APIMobileInsert",
                exchange -> answer(exchange, "OTP", otp(form(exchange).getOrDefault("MobileNo", ""))));
        server.createContext("/QuizTimeApi.asmx/ChangePassword", exchange -> {
            Map<String, String> form = form(exchange);
            answer(exchange, "Result", changePassword(form.getOrDefault("UserMobile", ""),
                    form.getOrDefault("OTP", ""), form.getOrDefault("NewPassword", "")));
        });
        server.start();
    }

    public String otp(String mobile) {
        if (!mobiles.contains(mobile)) return "0";
        String otp = String.format("%04d", random.nextInt(10000));
        otps.put(mobile, otp);
        return otp;
    }

    String changePassword(String mobile, String otp, String password) {
        if (!otps.remove(mobile, otp)) return "Wrong OTP";
        passwords.put(mobile, password);
        return "Password Change";
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] field = pair.split("=", 2);
            if (field.length == 2) fields.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8),
                    URLDecoder.decode(field[1], StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static void answer(HttpExchange exchange, String key, String value) throws IOException {
        byte[] body = ("[{\"" + key + "\":\"" + value + "\"}]").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        new QuizTimeApi(Integer.parseInt(args[0]), Arrays.asList(args).subList(1, args.length));
        System.out.println("QuizTimeApi stand-in on port " + args[0]);
    }
}

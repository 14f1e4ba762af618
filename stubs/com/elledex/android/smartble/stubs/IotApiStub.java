/*
 * Stand-in for the IoT API, not the real service: a small server on the JDK's own HTTP server,
 * paths under /iot/. The my-info key check always refuses (401), so no key is valid here. Each
 * POST to etag-readings is stored with a new id, printed, and answered 201 with that id.
 * Start: java stubs/com/elledex/android/smartble/stubs/IotApiStub.java PORT
 */
package com.elledex.android.smartble.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class IotApiStub {

    private final HttpServer server;
    private final List<String> readings = new ArrayList<>();

    public IotApiStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/iot/users/my-info/", exchange -> answer(exchange, 401, "{\"detail\":\"Invalid APP KEY.\"}"));
        server.createContext("/iot/etag-readings/", this::storeReading);
        server.start();
    }

    /** The port it listens on, which the system picks when 0 is given. */
    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void storeReading(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "{}");
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (!body.startsWith("{")) {
            answer(exchange, 400, "{\"detail\":\"A JSON object is expected.\"}");
            return;
        }
        String stored;
        synchronized (readings) {
            String rest = body.substring(1).trim();
            stored = "{\"id\":" + (readings.size() + 1) + (rest.equals("}") ? "" : ",") + rest;
            readings.add(stored);
        }
        System.out.println(stored);
        answer(exchange, 201, stored);
    }

    private static void answer(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        IotApiStub stub = new IotApiStub(Integer.parseInt(args[0]));
        System.out.println("IoT API stand-in on http://127.0.0.1:" + stub.port() + "/iot/");
    }
}

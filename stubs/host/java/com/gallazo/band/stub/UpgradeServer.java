/*
 * Stand-in for the app-upgrade server: serves the files of one folder (version.json and the
 * package it names) over HTTP GET on the loopback address. Missing files and paths leading out of
 * the folder get 404. Runs on its own from the repo root:
 *   java stubs/host/java/com/gallazo/band/stub/UpgradeServer.java [port] [folder]
 * (defaults 18086 and stubs/upgrade).
 */
package com.gallazo.band.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Plain file server for the upgrade check and download.
 */
public class UpgradeServer {
    private static final String TAG = "UpgradeServer";
    public static final int DEFAULT_PORT = 18086;
    public static final String DEFAULT_FOLDER = "stubs/upgrade";

    private final File mFolder;
    private final HttpServer mServer;

    public UpgradeServer(int port, File folder) throws IOException {
        mFolder = folder.getCanonicalFile();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"GET".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            File file = new File(mFolder, exchange.getRequestURI().getPath()).getCanonicalFile();
            if (!file.isFile() || !file.toPath().startsWith(mFolder.toPath())) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type",
                    file.getName().endsWith(".json") ? "application/json" : "application/octet-stream");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File folder = new File(args.length > 1 ? args[1] : DEFAULT_FOLDER);
        new UpgradeServer(port, folder).start();
        System.out.println(TAG + ": serving " + folder + " on port " + port);
    }
}

/*
 * Stand-in for the maker's text-to-speech service (POST /v2/api/text-to-speech?key=...),
 * which synthesises each text locally with Debian's espeak-ng. The key is accepted and ignored.
 * Request: {"texts": ["text 1", ...]}; answer: {"a": ["<base64 WAV of text 1>", ...]}.
 */
package standin.speech;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

public final class SpeechServer {

    static final String PATH = "/v2/api/text-to-speech";

    static final class Request {
        List<String> texts;
    }

    static final class Response {
        final List<String> a;

        Response(List<String> a) {
            this.a = a;
        }
    }

    /** Every text the server was asked to synthesise, in order. */
    public final List<String> spokenTexts = Collections.synchronizedList(new ArrayList<String>());

    private final Gson gson = new Gson();
    private final HttpServer server;

    private SpeechServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static SpeechServer start(int port) throws IOException {
        SpeechServer s = new SpeechServer(port);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (!PATH.equals(ex.getRequestURI().getPath())) {
                send(ex, 404, "text/plain", "not found");
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                ex.getResponseHeaders().set("Allow", "POST");
                send(ex, 405, "text/plain", "method not allowed");
                return;
            }
            Request req;
            try {
                req = gson.fromJson(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8),
                        Request.class);
            } catch (JsonParseException e) {
                send(ex, 400, "text/plain", "unparseable JSON body");
                return;
            }
            if (req == null || req.texts == null || req.texts.contains(null)) {
                send(ex, 400, "text/plain", "missing texts");
                return;
            }
            List<String> audio = new ArrayList<>();
            for (String text : req.texts) {
                spokenTexts.add(text);
                try {
                    audio.add(Base64.getEncoder().encodeToString(speak(text)));
                } catch (IOException e) {
                    send(ex, 500, "text/plain", "espeak-ng failed: " + e.getMessage());
                    return;
                }
            }
            send(ex, 200, "application/json; charset=UTF-8", gson.toJson(new Response(audio)));
        } finally {
            ex.close();
        }
    }

    /** Runs espeak-ng and returns the WAV bytes it writes to stdout. */
    static byte[] speak(String text) throws IOException {
        String voice = "en";
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c > 127 && Character.isLetter(c)) {
                voice = "vi";
                break;
            }
        }
        // "--" keeps a text starting with '-' from being read as an option.
        Process p = new ProcessBuilder("espeak-ng", "-v", voice, "--stdout", "--", text).start();
        p.getOutputStream().close();
        byte[] wav = readAll(p.getInputStream());
        String err = new String(readAll(p.getErrorStream()), StandardCharsets.UTF_8).trim();
        int code;
        try {
            code = p.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            p.destroy();
            throw new IOException("interrupted");
        }
        if (code != 0 || wav.length == 0) {
            throw new IOException(err.isEmpty() ? "exit code " + code : err);
        }
        return wav;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        SpeechServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println(s.baseUrl());
    }
}

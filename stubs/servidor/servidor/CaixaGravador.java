/*
 * Stand-in for the car's recorder box ("CPUV"), a device: its HTTP API on port 80 as the app calls
 * it. /bio/<name> reads a fingerprint into /files/<name>.bmp, which it then serves. Replies read by
 * the app's WebRequest go out as Base64 of raw deflate, as the app decodes them.
 */
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class CaixaGravador {

    public static final int PORTA = 80;

    /** The fingerprints read, by file name. */
    public final Map<String, byte[]> digitais = new ConcurrentHashMap<>();
    private final HttpServer http;

    public CaixaGravador() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORTA), 0);
        http.createContext("/bio/", ex -> {
            String nome = ex.getRequestURI().getPath().substring("/bio/".length());
            digitais.put(nome + ".bmp", digital());
            responde(ex, ServidorEscola.codifica("true").getBytes(StandardCharsets.US_ASCII));
        });
        http.createContext("/files/", ex -> {
            byte[] arquivo = digitais.get(ex.getRequestURI().getPath().substring("/files/".length()));
            if (arquivo == null) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
            } else {
                responde(ex, arquivo);
            }
        });
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    public void para() {
        http.stop(0);
    }

    private static void responde(HttpExchange ex, byte[] corpo) throws IOException {
        ex.sendResponseHeaders(200, corpo.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(corpo);
        }
    }

    /** A small grey 24-bit BMP: the reader's image of the finger. */
    private static byte[] digital() {
        int lado = 16, linha = lado * 3, tamanho = 54 + linha * lado;
        ByteBuffer b = ByteBuffer.allocate(tamanho).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 'B').put((byte) 'M').putInt(tamanho).putInt(0).putInt(54)
                .putInt(40).putInt(lado).putInt(lado).putShort((short) 1).putShort((short) 24)
                .putInt(0).putInt(linha * lado).putInt(2835).putInt(2835).putInt(0).putInt(0);
        for (int i = 0; i < linha * lado; i++) b.put((byte) (0x40 + (i % 48)));
        return b.array();
    }
}

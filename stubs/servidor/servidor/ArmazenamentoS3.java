/*
 * Stand-in for the S3 bucket that the lesson videos go to (qclass-videos), written from the calls
 * the app makes through the AWS SDK: a path-style PUT of each object, kept in a folder (the
 * payload, out of its aws-chunked signing wrapper when the SDK sends one); the reply carries the
 * object's MD5 as its ETag, as S3 does and the SDK checks.
 */
package servidor;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.concurrent.Executors;

public class ArmazenamentoS3 {

    public static final int PORTA = 8086;

    private final File pasta;
    private HttpServer http;

    public ArmazenamentoS3(File pasta) {
        this.pasta = pasta;
    }

    public ArmazenamentoS3 inicia(int porta) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        http.createContext("/", ex -> {
            File objeto = new File(pasta, ex.getRequestURI().getPath().substring(1));
            if (!"PUT".equals(ex.getRequestMethod()) || objeto.getParentFile().equals(pasta)) {
                ex.sendResponseHeaders(405, -1);
                ex.close();
                return;
            }
            byte[] conteudo = ex.getRequestBody().readAllBytes();
            String assinatura = ex.getRequestHeaders().getFirst("x-amz-content-sha256");
            if (assinatura != null && assinatura.startsWith("STREAMING-")) conteudo = semPedacos(conteudo);
            objeto.getParentFile().mkdirs();
            Files.write(objeto.toPath(), conteudo);
            ex.getResponseHeaders().set("ETag", "\"" + md5(conteudo) + "\"");
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return this;
    }

    public void para() {
        http.stop(0);
    }

    /** The object stored under the bucket and key, if any. */
    public File objeto(String bucket, String chave) {
        return new File(new File(pasta, bucket), chave);
    }

    /** The payload of an aws-chunked body: "<size in hex>;chunk-signature=...\r\n<bytes>\r\n" until size 0. */
    private static byte[] semPedacos(byte[] corpo) {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        int i = 0;
        while (true) {
            int fimLinha = i;
            while (corpo[fimLinha] != '\r') fimLinha++;
            String cabecalho = new String(corpo, i, fimLinha - i, StandardCharsets.US_ASCII);
            int tamanho = Integer.parseInt(cabecalho.split(";")[0], 16);
            if (tamanho == 0) return payload.toByteArray();
            payload.write(corpo, fimLinha + 2, tamanho);
            i = fimLinha + 2 + tamanho + 2;
        }
    }

    private static String md5(byte[] conteudo) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(conteudo)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

package renmezo.qclassMA.futronictech;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Imagem crua de 8 bits (tons de cinza) do leitor como arquivo BMP com paleta de cinzas.
 */
public class MyBitmapFile {

    private final int largura;
    private final int altura;
    private final byte[] imagem;

    public MyBitmapFile(int largura, int altura, byte[] imagem) {
        this.largura = largura;
        this.altura = altura;
        this.imagem = imagem;
    }

    public byte[] toBytes() {
        int linha = (largura + 3) & ~3;
        int inicio = 14 + 40 + 256 * 4;
        ByteBuffer b = ByteBuffer.allocate(inicio + linha * altura).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 'B').put((byte) 'M').putInt(inicio + linha * altura).putInt(0).putInt(inicio);
        b.putInt(40).putInt(largura).putInt(altura).putShort((short) 1).putShort((short) 8)
                .putInt(0).putInt(linha * altura).putInt(0).putInt(0).putInt(256).putInt(0);
        for (int i = 0; i < 256; i++) {
            b.put((byte) i).put((byte) i).put((byte) i).put((byte) 0);
        }
        // BMP rows go from the bottom of the image up, each padded to 4 bytes
        for (int y = altura - 1; y >= 0; y--) {
            b.put(imagem, y * largura, largura);
            for (int p = largura; p < linha; p++) b.put((byte) 0);
        }
        return b.array();
    }
}

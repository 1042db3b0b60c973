/*
 * Stand-in for the SecuGen FDx SDK (a USB fingerprint reader's driver, not served here). With no
 * SecuGen reader attached (vendor id 0x1162 in the UsbManager's device list) every call answers
 * "device not found" and the app's "no reader" paths run. With one attached it is a plain reader:
 * the finger's image is read from the file that the setting JSGFPLib.arquivoImagem names (raw 8-bit
 * grey, GetImageWidth() x GetImageHeight() bytes; a read fails when none is named or it can't be
 * read), a template is a reduced copy of the image (the mean grey of each cell of a 20-column grid)
 * and two templates match when their cells differ little on average. Under Robolectric a run
 * attaches a reader with ShadowUsbManager.addOrUpdateUsbDevice (granted) and names the file.
 */
package SecuGen.FDxSDKPro;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class JSGFPLib {

    public static final long SGFDX_ERROR_NONE = 0;
    public static final long SGFDX_ERROR_FUNCTION_FAILED = 2;
    public static final long SGFDX_ERROR_DEVICE_NOT_FOUND = 55;

    /** The file the attached reader reads the finger's image from. */
    public static String arquivoImagem;

    private static final int VENDOR_SECUGEN = 0x1162;
    private static final int LARGURA = 300, ALTURA = 400, COLUNAS = 20;
    private static final int DIFERENCA_MAXIMA = 16;

    private final UsbManager usbManager;
    private boolean aberto;

    public JSGFPLib(UsbManager usbManager) {
        this.usbManager = usbManager;
    }

    private boolean leitorLigado() {
        if (usbManager == null) return false;
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (device.getVendorId() == VENDOR_SECUGEN) return true;
        }
        return false;
    }

    public long Init() {
        return leitorLigado() ? SGFDX_ERROR_NONE : SGFDX_ERROR_DEVICE_NOT_FOUND;
    }

    public long OpenDevice() {
        aberto = leitorLigado();
        return aberto ? SGFDX_ERROR_NONE : SGFDX_ERROR_DEVICE_NOT_FOUND;
    }

    public int GetImageWidth() {
        return aberto ? LARGURA : 0;
    }

    public int GetImageHeight() {
        return aberto ? ALTURA : 0;
    }

    public long GetImage(byte[] image) {
        if (!aberto) return SGFDX_ERROR_DEVICE_NOT_FOUND;
        if (arquivoImagem == null) return SGFDX_ERROR_FUNCTION_FAILED;
        try {
            byte[] lida = Files.readAllBytes(Paths.get(arquivoImagem));
            if (lida.length != LARGURA * ALTURA || image.length != lida.length) return SGFDX_ERROR_FUNCTION_FAILED;
            System.arraycopy(lida, 0, image, 0, lida.length);
            return SGFDX_ERROR_NONE;
        } catch (IOException e) {
            return SGFDX_ERROR_FUNCTION_FAILED;
        }
    }

    /** Each byte of the template is the mean grey of one cell of the image, row by row. */
    public long CreateTemplate(byte[] image, byte[] template, boolean iso) {
        if (!aberto) return SGFDX_ERROR_DEVICE_NOT_FOUND;
        if (image == null || image.length != LARGURA * ALTURA) return SGFDX_ERROR_FUNCTION_FAILED;
        int linhas = template.length / COLUNAS;
        int largura = LARGURA / COLUNAS, altura = ALTURA / linhas;
        for (int l = 0; l < linhas; l++) {
            for (int c = 0; c < COLUNAS; c++) {
                int soma = 0;
                for (int y = l * altura; y < (l + 1) * altura; y++) {
                    for (int x = c * largura; x < (c + 1) * largura; x++) soma += image[y * LARGURA + x] & 0xff;
                }
                template[l * COLUNAS + c] = (byte) (soma / (largura * altura));
            }
        }
        return SGFDX_ERROR_NONE;
    }

    public boolean MatchTemplate(byte[] template1, byte[] template2) {
        if (template1 == null || template2 == null || template1.length != template2.length) return false;
        long diferenca = 0;
        for (int i = 0; i < template1.length; i++) diferenca += Math.abs((template1[i] & 0xff) - (template2[i] & 0xff));
        return diferenca / template1.length <= DIFERENCA_MAXIMA;
    }

    public void CloseDevice() {
        aberto = false;
    }
}

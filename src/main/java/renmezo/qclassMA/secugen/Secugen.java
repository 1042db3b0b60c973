/*
 * Wraps a SecuGen USB reader, with one instance kept per Activity. The reader is found by vendor
 * id among the attached devices. resumir records whether permission is held and asks for it
 * otherwise, and iniciaBiblioteca opens the library only when that permission was recorded.
 * captura opens the reader on demand and reads one raw image sized from the reader. getTemplate
 * and comparaTemplate turn images into templates and compare them.
 */
package renmezo.qclassMA.secugen;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import SecuGen.FDxSDKPro.JSGFPLib;

/**
 * Leitor biométrico SecuGen ligado por USB (OTG): permissão de uso, captura da imagem e
 * extração e comparação de templates.
 */
public class Secugen {

    private static final String TAG = "Secugen";
    private static final int VENDOR_SECUGEN = 0x1162;
    private static final String ACTION_USB_PERMISSION = "renmezo.qclassMA.USB_PERMISSION";
    /**
     * Fixed size of the buffer that CreateTemplate fills.
     */
    private static final int TAMANHO_TEMPLATE = 800;

    public enum FORMATO_TEMPLATE {ANSI, ISO}

    private static Secugen instance;

    public boolean usbAutorizada;

    private final Activity activity;
    private final UsbManager usbManager;
    private final JSGFPLib lib;
    private boolean aberto;

    private Secugen(Activity activity) {
        this.activity = activity;
        this.usbManager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
        this.lib = new JSGFPLib(usbManager);
    }

    public static synchronized Secugen getInstance(Activity activity) {
        // Comparing by identity means that a recreated Activity gets a fresh instance.
        // usbAutorizada starts false again until resumir runs.
        if (instance == null || instance.activity != activity) instance = new Secugen(activity);
        return instance;
    }

    private UsbDevice getLeitor() {
        if (usbManager == null) return null;
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (device.getVendorId() == VENDOR_SECUGEN) return device;
        }
        return null;
    }

    public boolean isLeitorConectado() {
        return getLeitor() != null;
    }

    /** Confere a permissão de uso do leitor e a pede ao usuário quando falta. */
    public void resumir() {
        UsbDevice leitor = getLeitor();
        // Stays false with no reader attached, which in turn keeps iniciaBiblioteca from opening
        // anything.
        usbAutorizada = leitor != null && usbManager.hasPermission(leitor);
        if (leitor != null && !usbAutorizada) {
            // The answer comes later as a broadcast with ACTION_USB_PERMISSION. Within this class,
            // usbAutorizada changes only when resumir runs again.
            usbManager.requestPermission(leitor, PendingIntent.getBroadcast(activity, 0,
                    new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_IMMUTABLE));
        }
    }

    /** Abre o leitor autorizado. */
    public void iniciaBiblioteca() {
        // Short-circuit order: without permission neither Init nor OpenDevice runs, and OpenDevice
        // runs only after Init succeeds.
        aberto = usbAutorizada && lib.Init() == JSGFPLib.SGFDX_ERROR_NONE && lib.OpenDevice() == JSGFPLib.SGFDX_ERROR_NONE;
    }

    public int getLarguraImagem() {
        return lib.GetImageWidth();
    }

    public int getAlturaImagem() {
        return lib.GetImageHeight();
    }

    /** Imagem crua (8 bits por ponto) do dedo no leitor, ou null quando a leitura falha. */
    public byte[] captura() {
        // Retries the open on each capture until it succeeds, so a permission granted later takes
        // effect once resumir has updated usbAutorizada.
        if (!aberto) iniciaBiblioteca();
        if (!aberto) return null;
        byte[] imagem = new byte[getLarguraImagem() * getAlturaImagem()];
        return lib.GetImage(imagem) == JSGFPLib.SGFDX_ERROR_NONE ? imagem : null;
    }

    public byte[] getTemplate(byte[] imagem, FORMATO_TEMPLATE formato) {
        byte[] template = new byte[TAMANHO_TEMPLATE];
        // true selects ISO and false selects ANSI. Any library error gives null.
        return lib.CreateTemplate(imagem, template, formato == FORMATO_TEMPLATE.ISO) == JSGFPLib.SGFDX_ERROR_NONE ? template : null;
    }

    public boolean comparaTemplate(byte[] template1, byte[] template2) {
        return lib.MatchTemplate(template1, template2);
    }
}

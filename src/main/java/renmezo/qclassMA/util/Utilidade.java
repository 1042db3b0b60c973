/*
 * Holds the app's mutable static settings: server addresses, vehicle equipment paths, credentials
 * and counters. It also holds stateless helpers for dialogs and views, storage folders, dates,
 * device state and network checks on the vehicle's equipment. Because the settings are plain
 * statics, assigning one changes behaviour for every later caller. Date helpers use Locale.US and
 * the device's default time zone, and parsing falls back to the current time instead of failing.
 * Folder helpers create the folder and return its path with a trailing slash.
 */
package renmezo.qclassMA.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Configurações do aplicativo (endereços do servidor) e funções de apoio usadas em todas as telas.
 */
public class Utilidade {

    private static final String TAG = "Utilidade";

    /**
     * Endereços do servidor da autoescola. O nome da operação é acrescentado ao fim de urlWS.
     */
    public static String urlWS = "http://127.0.0.1:8085/ws?op=";
    /**
     * Ends with an open query parameter, so the caller's value is appended directly.
     */
    public static String urlListaAlunos = "http://127.0.0.1:8085/alunos?cfc=";
    public static String urlCriaAula = "http://127.0.0.1:8085/criaAula?v=1";
    public static String urlRota = "http://127.0.0.1:8085/rotas/";
    public static boolean usaHTTPS = false;

    /** Caminhos do gravador do veículo, depois do endereço do equipamento. */
    public static String url_multi_stop = ":80/multi_stop/";
    public static String url_record_esp = ":80/record_esp/";
    /**
     * 2 × 1024 × 1024 × 1024 = 2,147,483,648 bytes. The leading 2L keeps the product in long,
     * because in int it would pass Integer.MAX_VALUE (2,147,483,647) and overflow.
     */
    public static long tamanhoMaximoArquivoFtpCpuv = 2L * 1024 * 1024 * 1024;

    /**
     * Endereço que substitui o dos equipamentos do veículo (os fixos do código e os da agenda),
     * para alcançar os equipamentos em outra rede; null usa o endereço de cada um.
     */
    public static String enderecoDispositivos = null;

    public static int QUANTIDADE_BIOMETRIAS_ALEATORIAS = 0;
    public static int qtdErros = 0;
    public static int connectionAttempts = 0;
    public static int maxConnectionAttempts = 3;
    public static String user;
    public static String password;
    public static boolean isDebug = false;

    private static final String FORMATO_TIMESTAMP = "dd/MM/yyyy HH:mm:ss";

    public interface callbackBoolean {
        void onFinish(Boolean result);
    }

    public interface callbackString {
        void onFinish(String s);
    }

    public interface callbackVoid {
        void onFinish();
    }

    public interface callbackInt {
        void onFinish(int i);
    }

    public interface callbackIntent {
        void onFinish(Intent intent);
    }

    // ---------------------------------------------------------------- dialogos

    public static void showDialog(Dialog dialog) {
        // Skips null dialogs and ones already showing, so repeated calls don't stack windows.
        if (dialog == null || dialog.isShowing()) return;
        Context c = dialog.getContext();
        // Unwraps ContextWrapper layers, such as a theme wrapper around the Activity, until it
        // reaches an Activity or a plain context.
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        // A finishing Activity has no usable window for the dialog, so the call is dropped
        // silently.
        if (c instanceof Activity && ((Activity) c).isFinishing()) return;
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            CrashLog.e(TAG, "showDialog: " + e.getMessage());
        }
    }

    public static void showDialog(CustomDialog dialog) {
        dialog.show();
    }

    public static void hideSoftKeyboard(Context context, Dialog dialog) {
        View view = dialog.getCurrentFocus();
        // With nothing focused, the decor view's token still lets the keyboard be closed.
        if (view == null && dialog.getWindow() != null) view = dialog.getWindow().getDecorView();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void finalizarAtividade(Activity activity) {
        activity.finish();
        // Zero animation ids turn off the transition. The call has to follow finish to apply to
        // that exit.
        activity.overridePendingTransition(0, 0);
    }

    public static void allowStatusBarExpansion(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static boolean canDrawOverlays(Context context) {
        // Before API 23 the overlay permission comes at install, so Settings is not asked.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Mostra (modo 1) ou esconde (outro modo) a view com a animação de revelação circular.
     */
    public static void toggleCircularReveal(int modo, final View view) {
        int cx = view.getWidth() / 2;
        int cy = view.getHeight() / 2;
        // Distance from the centre to a corner. For a 200 × 100 view, cx is 100, cy is 50 and the
        // radius is about 111.8, so the circle covers the whole view.
        float raio = (float) Math.hypot(cx, cy);
        if (modo == 1) {
            view.setVisibility(View.VISIBLE);
            // Circular reveal needs an attached view. A detached one is only made visible.
            if (view.isAttachedToWindow()) ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, raio).start();
        } else if (view.isAttachedToWindow()) {
            android.animation.Animator anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, raio, 0);
            anim.addListener(new android.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(android.animation.Animator animation) {
                    // Hidden only when the shrink ends, so the animation stays visible while it
                    // runs.
                    view.setVisibility(View.INVISIBLE);
                }
            });
            anim.start();
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    public static int converteDpParaPixels(int dp, Context context) {
        // For example, 16 dp at density 2.0 gives 32 px. The cast drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Escala (em %) para a imagem de 640 px da câmera do veículo ocupar a largura da tela.
     */
    public static int getScale(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // For example, a screen 1080 px wide gives 1080 × 100 / 640 = 168.75, truncated to 168.
        return (int) (metrics.widthPixels * 100.0 / 640);
    }

    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // With Integer.MAX_VALUE, Math.min always keeps the adapter count, so no rows are cut.
        setListViewHeightBasedOnChildren(listView, Integer.MAX_VALUE);
    }

    /**
     * Ajusta a altura da lista à soma das alturas das linhas, até maxLinhas linhas.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView, int maxLinhas) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) return;
        int largura = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int altura = 0;
        int linhas = Math.min(adapter.getCount(), maxLinhas);
        for (int i = 0; i < linhas; i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(largura, View.MeasureSpec.UNSPECIFIED);
            altura += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows. Three rows of 48 px with a 1 px divider give 144 + 2 =
        // 146, and an empty adapter gives 0.
        params.height = altura + listView.getDividerHeight() * Math.max(linhas - 1, 0);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Define o número de linhas do TextView para caber o texto na largura que ele tem.
     */
    public static void calculaNumeroLinhasPorLargura(String texto, TextView textView, Context context) {
        int largura = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        // Before layout the view reports width 0, so the screen width is used instead.
        if (largura <= 0) largura = context.getResources().getDisplayMetrics().widthPixels;
        float larguraTexto = textView.getPaint().measureText(texto == null ? "" : texto);
        // Rounds up so that a partial line counts, with at least one line. Text measuring 250 px
        // in a 100 px width gives 3 lines.
        textView.setLines(Math.max(1, (int) Math.ceil(larguraTexto / largura)));
    }

    // ---------------------------------------------------------------- diretorios

    private static String diretorio(File dir) {
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    public static String getDiretorioPadrao(Context context) {
        File base = context.getExternalFilesDir(null);
        // External app storage can be null when unavailable, and internal files are used then.
        return diretorio(base != null ? base : context.getFilesDir());
    }

    /**
     * Pasta das versões antigas do aplicativo, ou null quando ela não existe.
     */
    public static String getDiretorioPadraoAntigo() {
        File antigo = new File(Environment.getExternalStorageDirectory(), "QClass");
        // Only checks whether the folder exists. Unlike the other folder helpers, it creates
        // nothing.
        return antigo.isDirectory() ? antigo.getAbsolutePath() + "/" : null;
    }

    public static String getDiretorioAgendas(Context context) {
        return diretorio(new File(context.getFilesDir(), "agendas"));
    }

    public static String getDiretorioListas(Context context) {
        return diretorio(new File(context.getFilesDir(), "listas"));
    }

    public static String getDiretorioAtualizacoes(Context context) {
        return diretorio(new File(context.getFilesDir(), "atualizacoes"));
    }

    public static String getArquivoAgendasHoje(String usuario, Context context) {
        String hoje = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        // One file per user and day, named usuario_yyyyMMdd.json with today's date, inside the
        // agendas folder.
        return getDiretorioAgendas(context) + usuario + "_" + hoje + ".json";
    }

    // ---------------------------------------------------------------- datas

    private static String formata(String formato) {
        // A new formatter per call, since SimpleDateFormat instances are not thread-safe.
        // Locale.US keeps digits stable whatever the device language.
        return new SimpleDateFormat(formato, Locale.US).format(new Date());
    }

    public static String retornaTimestamp() {
        return formata(FORMATO_TIMESTAMP);
    }

    public static String retornaData() {
        return formata("dd/MM/yyyy");
    }

    public static String retornaHora() {
        return formata("HH:mm:ss");
    }

    public static String retornaInverseDate() {
        return formata("yyyyMMdd");
    }

    public static String retornaInverseDateTime() {
        return formata("yyyyMMddHHmmss");
    }

    public static String retornaUnixTimestamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * Lê "dd/MM/yyyy HH:mm:ss" ou "dd/MM/yyyy HH:mm" (ou só a data); texto inválido dá a data atual.
     */
    public static Date retornaDate(String data) {
        if (data != null) {
            // Tries the most specific pattern first. With lenient parsing off, a value that
            // doesn't fit throws and the next pattern is tried. A value with hours and minutes but
            // no seconds fails the first pattern and matches the second.
            for (String formato : new String[]{FORMATO_TIMESTAMP, "dd/MM/yyyy HH:mm", "dd/MM/yyyy"}) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat(formato, Locale.US);
                    sdf.setLenient(false);
                    return sdf.parse(data.trim());
                } catch (ParseException ignored) {
                }
            }
        }
        // Logged and replaced by now, so callers never get null. A bad value then counts as the
        // current time in intervalBetween and isEarlierThan.
        CrashLog.e(TAG, "retornaDate: data inválida " + data);
        return new Date();
    }

    /** Milissegundos de inicio até fim, ambos em "dd/MM/yyyy HH:mm:ss". */
    public static long intervalBetween(String inicio, String fim) {
        // From 10:00:00 to 10:01:30 on the same day this gives 90,000. The result is negative when
        // fim is earlier.
        return retornaDate(fim).getTime() - retornaDate(inicio).getTime();
    }

    public static boolean isEarlierThan(String a, String b) {
        return retornaDate(a).before(retornaDate(b));
    }

    /**
     * Duração do cronômetro ("MM:SS" ou "H:MM:SS") por extenso.
     */
    public static String formataTempoExtenso(String duracao) {
        if (TextUtils.isEmpty(duracao)) return "";
        // "1:05:09" gives "1 hora, 5 minutos e 9 segundos". "01:01" gives "1 minuto e 1 segundo".
        String[] partes = duracao.trim().split(":");
        int horas = 0, minutos, segundos;
        try {
            if (partes.length == 3) {
                horas = Integer.parseInt(partes[0]);
                minutos = Integer.parseInt(partes[1]);
                segundos = Integer.parseInt(partes[2]);
            } else if (partes.length == 2) {
                minutos = Integer.parseInt(partes[0]);
                segundos = Integer.parseInt(partes[1]);
            } else {
                // Input with neither two nor three parts, or with a part that isn't a number,
                // comes back unchanged.
                return duracao;
            }
        } catch (NumberFormatException e) {
            return duracao;
        }
        StringBuilder sb = new StringBuilder();
        // Hours appear only when above zero. Minutes and seconds always appear, even at zero.
        if (horas > 0) sb.append(horas).append(horas == 1 ? " hora, " : " horas, ");
        sb.append(minutos).append(minutos == 1 ? " minuto e " : " minutos e ");
        sb.append(segundos).append(segundos == 1 ? " segundo" : " segundos");
        return sb.toString();
    }

    /**
     * Verdadeiro quando a data e hora do aparelho são automáticas e o fuso do aparelho tem o mesmo
     * deslocamento que o fuso do servidor (timezone vazio não é comparado).
     */
    public static boolean verificaHorarioFusoHorario(Context context, String timezone) {
        // A missing setting reads as 0, which counts as manual time.
        boolean automatico = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;
        if (!automatico) return false;
        if (TextUtils.isEmpty(timezone)) return true;
        long agora = System.currentTimeMillis();
        // Offsets are compared at the current instant, so zones with different ids pass if their
        // offsets match now, daylight saving included. TimeZone.getTimeZone resolves an unknown id
        // to GMT.
        return TimeZone.getDefault().getOffset(agora) == TimeZone.getTimeZone(timezone).getOffset(agora);
    }

    // ---------------------------------------------------------------- aparelho

    public static boolean verificaModoAviao(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi != null && wifi.isWifiEnabled();
    }

    public static String getConnectedSsid(Context context) {
        return new WifiController(context).getCurrentSsid();
    }

    public static boolean isGpsOn(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static int getBatteryPercentage(Context context) {
        // A null receiver reads the sticky battery broadcast without registering anything.
        Intent bateria = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (bateria == null) return -1;
        int nivel = bateria.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int escala = bateria.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Level 45 on a scale of 50 gives 90. Missing extras or a zero scale give -1.
        return nivel < 0 || escala <= 0 ? -1 : nivel * 100 / escala;
    }

    public static long getAvailableInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBytes();
    }

    public static long getTotalInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getTotalBytes();
    }

    /** Menos de 10% da memória interna livre. */
    public static boolean isStorageAlmostFull() {
        // 3 GB free out of 32 GB is below 3.2 GB, so this returns true.
        return getAvailableInternalMemorySize() < getTotalInternalMemorySize() / 10;
    }

    // ---------------------------------------------------------------- rede

    /** O endereço pelo qual se alcança um equipamento do veículo. */
    public static String enderecoDispositivo(String endereco) {
        // While the override is set, every equipment address maps to that one value.
        return enderecoDispositivos != null ? enderecoDispositivos : endereco;
    }

    /**
     * "1" quando o equipamento responde por HTTP, "0" quando não.
     */
    public static String pingIP(String ip) {
        try {
            // Any HTTP status counts as reachable, even an error code. Only a failure to connect
            // or read, each within 3 seconds, gives "0".
            HttpURLConnection conn = (HttpURLConnection) new URL("http://" + ip + "/").openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            conn.getResponseCode();
            conn.disconnect();
            return "1";
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * Conecta à rede do veículo e confirma que o equipamento responde: "1" quando conectado, "0"
     * quando não.
     */
    public static String conectaWifi(DispositivosController dispositivosController, String ssid, String senha, String ip, Context context) {
        // Joins only when not already on ssid. A failed join returns "0" without a ping.
        if (!dispositivosController.isConnectedToSSID(ssid) && !dispositivosController.conectaWifi(ssid, senha)) {
            return "0";
        }
        return pingIP(ip);
    }
}

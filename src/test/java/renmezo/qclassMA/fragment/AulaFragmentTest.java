/*
 * Robolectric tests of the lesson screen, each reached through the app's own path. That path logs
 * in to the menu, taps the start card, picks the student's row, confirms, and opens the intent the
 * confirmation starts. Before entering, a test may edit the test server's data to turn on rules:
 * the photo categories, the state, the fingerprint categories, or a lesson's preset events. Tests
 * then start the lesson with an initial km and check finishing, resuming, timer warnings, marks,
 * tabs, clock and home-key handling, and GPS into the database and GPX. Others check telemetry and
 * fingerprints from simulated car boxes and face photos checked by the school server. Simulated
 * time is advanced on the main looper throughout, with a two-second pause before each tap.
 */
package renmezo.qclassMA.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.AlertDialog;

import com.google.mlkit.common.sdkinternal.MlKitContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.DocumentBuilderFactory;

import renmezo.qclassMA.R;
import renmezo.qclassMA.TesteComServidor;
import renmezo.qclassMA.activity.AulaFragmentController;
import renmezo.qclassMA.activity.ConfirmaAulaActivity;
import renmezo.qclassMA.activity.MainMenuActivity;
import renmezo.qclassMA.activity.lists.SelecionaAulaActivity;
import renmezo.qclassMA.activity.FinalizaAulaFragment;
import renmezo.qclassMA.alarme.Alarme;
import renmezo.qclassMA.camera.CircleOverlayView;
import renmezo.qclassMA.domain.Aula;
import renmezo.qclassMA.domain.BiometriaAula;
import renmezo.qclassMA.util.Utilidade;
import renmezo.qclassMA.vo.AulaFragmentPageAdapter;
import servidor.CaixaGravador;
import servidor.ServidorEscola;
import servidor.Telemetria;

@RunWith(RobolectricTestRunner.class)
public class AulaFragmentTest extends TesteComServidor {

    private AulaFragmentController abreAula(String cpfAluno) throws Exception {
        // Passes X as the photo-category value. The tests that expect photo prompts at the start
        // pass B instead.
        return abreAula(cpfAluno, "X");
    }

    /** Opens the student's lesson, the categories in the photo rule as given. */
    private AulaFragmentController abreAula(String cpfAluno, String categoriasComFoto) throws Exception {
        return abre(AulaFragmentController.class, confirmaAula(cpfAluno, categoriasComFoto));
    }

    /** Picks the student's lesson from the menu and confirms it: the intent of the lesson's screen. */
    private Intent confirmaAula(String cpfAluno, String categoriasComFoto) throws Exception {
        // Set before login, so the rule comes with the data the app loads when it enters the menu.
        servidor.getDados().getJSONObject("dados_banco").put("biometriaFacialCategoria", categoriasComFoto);
        MainMenuActivity menu = entraNoMenu();
        // Two seconds pass so the tap on the start card is not taken as a repeat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        toque(menu.findViewById(R.id.main_menu_cardview_iniciar_aula));
        // Each screen is opened from the intent the previous one started, so its extras are
        // exactly the ones the app set.
        SelecionaAulaActivity aulas = abre(SelecionaAulaActivity.class, shadowOf(menu).getNextStartedActivity());
        tocaNaLinha(aulas.findViewById(R.id.lista_candidato), cpfAluno);
        ConfirmaAulaActivity confirma = abre(ConfirmaAulaActivity.class, shadowOf(aulas).getNextStartedActivity());
        toque(confirma.findViewById(R.id.confirma_aula_confirmar));
        // Returns the lesson screen's intent without opening it, so a caller can open it through
        // abre or through controleDaAula.
        return shadowOf(confirma).getNextStartedActivity();
    }

    /** Opens the lesson's screen as abre does, keeping its controller (to pause or turn it). */
    private static ActivityController<AulaFragmentController> controleDaAula(Intent aula) {
        // setup() takes the screen through resume. The controller is kept so a test can later
        // pause, resume or recreate the same activity.
        ActivityController<AulaFragmentController> controle = Robolectric.buildActivity(AulaFragmentController.class, aula).setup();
        // Called by hand, then a short idle runs the work the screen posts after it.
        controle.get().onEnterAnimationComplete();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return controle;
    }

    /** Taps the lesson's round button, a second after the last tap. */
    private static void tocaNoBotao(AulaFragmentController activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        toque(activity.findViewById(R.id.aula_activity_fab));
    }

    /** Starts the lesson with the initial km. */
    private static AulaFragmentController comeca(AulaFragmentController activity, String km) {
        tocaNoBotao(activity);
        // The km dialog is the latest dialog after the tap. comeca does not check that it closed,
        // so a caller can pass an empty km and look at the error.
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialogo.findViewById(R.id.dialog_quilometragem_edittext)).setText(km);
        toque(dialogo.getButton(AlertDialog.BUTTON_POSITIVE));
        return activity;
    }

    @Test
    public void aulaComecaComAQuilometragemInicial() throws Exception {
        AulaFragmentController activity = abreAula("33333333333");
        // With an empty km the dialog stays open and the field shows the required-field error.
        comeca(activity, "");
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText km = dialogo.findViewById(R.id.dialog_quilometragem_edittext);
        assertEquals(activity.getString(R.string.erro_campo_obrigatorio), km.getError().toString());

        km.setText("1000");
        toque(dialogo.getButton(AlertDialog.BUTTON_POSITIVE));

        assertFalse(dialogo.isShowing());
        // The started lesson is the only row in the database: id 5002, initial km 1000, situation
        // 2.
        Aula aula = Aula.getAulaDb(application).get(0);
        assertEquals(Long.valueOf(5002), aula.getId());
        assertEquals(Integer.valueOf(1000), aula.getKm_inicial());
        assertEquals("2", aula.getSituacao());
        // Starting the lesson also sets the device controller running.
        assertTrue(activity.dispositivosController.getAulaRodando());
    }

    @Test
    public void aulaTerminadaComKmFinalGravaOGpxMostraOResumoEVoltaAoMenu() throws Exception {
        AulaFragmentController activity = comeca(abreAula("33333333333"), "1000");
        tocaNoBotao(activity);
        // no evaluation was marked: the app warns and goes on to finish with a justification
        assertTrue(mensagemDoDialogo().startsWith("É obrigatório o preenchimento de ao menos uma avaliação"));
        toque(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText kmFinal = dialogo.findViewById(R.id.quilometragem_final_edittext);
        EditText justificativa = dialogo.findViewById(R.id.justificativa_edittext);

        // before the lesson's time, and with no evaluation, a justification is due; the final km
        // cannot be below the initial
        kmFinal.setText("999");
        toque(dialogo.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(activity.getString(R.string.erro_campo_obrigatorio), justificativa.getError().toString());
        assertEquals(activity.getString(R.string.erro_km_final, 1000), kmFinal.getError().toString());

        justificativa.setText("Aluno passou mal");
        // 1012 minus 1000 gives the 12 km travelled that the summary shows.
        kmFinal.setText("1012");
        toque(dialogo.getButton(AlertDialog.BUTTON_POSITIVE));
        // A short idle runs the finishing work posted after the dialog closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // the main menu opens once
        assertEquals(MainMenuActivity.class.getName(), proximaTela(activity));
        // The second read returns null, so the menu was started only once.
        assertNull(proximaTela(activity));
        assertTrue(activity.isFinishing());
        // the summary page replaces the lesson page in the pager, with the lesson's km
        ViewPager paginas = activity.findViewById(R.id.aula_activity_viewpager);
        // fragmentAula is the adapter's lesson page. After finishing it holds the summary fragment
        // in place of the lesson fragment.
        FinalizaAulaFragment resumo = (FinalizaAulaFragment) ((AulaFragmentPageAdapter) paginas.getAdapter()).fragmentAula;
        assertTrue(resumo.isAdded());
        // Being added is not enough: the summary's view must be a child of the pager itself.
        assertEquals(paginas, resumo.getView().getParent());
        assertEquals("1000 km até 1012 km", ((TextView) resumo.getView().findViewById(R.id.card_resumo_aula_km)).getText().toString());
        assertEquals("12 km", ((TextView) resumo.getView().findViewById(R.id.card_resumo_aula_km_percorrido)).getText().toString());
        Aula aula = Aula.getAulaDb(application).get(0);
        assertTrue(aula.getRealizada());
        assertEquals(Integer.valueOf(1012), aula.getKm_final());
        assertEquals("Aluno passou mal", aula.getJustificativa());
        // The GPX file takes the controller's file name with .xml, in the default folder.
        File gpx = new File(Utilidade.getDiretorioPadrao(application), activity.dispositivosController.getNomeArquivos() + ".xml");
        assertTrue(gpx.exists());
    }

    @Test
    public void aulaInterrompidaERetomadaPeloMenu() throws Exception {
        AulaFragmentController interrompida = comeca(abreAula("33333333333"), "1000");
        // The screen is closed with the lesson already started and stored, the state the menu has
        // to pick up again.
        interrompida.finish();

        // the app comes back: the main menu finds the lesson under way and reopens it
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        Intent retomada = null;
        // Drains every intent the menu started and keeps the last one with resumo set, so other
        // screens the menu opens do not get in the way.
        for (Intent i; (i = shadowOf(menu).getNextStartedActivity()) != null; ) {
            if (i.getBooleanExtra("resumo", false)) retomada = i;
        }
        // If no intent carried resumo, retomada is null and this line fails.
        assertEquals(AulaFragmentController.class.getName(), retomada.getComponent().getClassName());

        AulaFragmentController activity = abre(AulaFragmentController.class, retomada);
        AulaFragment fragment = (AulaFragment) ((AulaFragmentPageAdapter) ((ViewPager) activity.findViewById(R.id.aula_activity_viewpager)).getAdapter()).fragmentAula;
        // The reopened fragment is running, with the same lesson id and initial km as before it
        // was closed.
        assertEquals(TelaAula.Estado.RODANDO, fragment.estado);
        assertEquals(Long.valueOf(5002), fragment.aula.getId());
        assertEquals(Integer.valueOf(1000), fragment.aula.getKm_inicial());
    }

    /** Lets the minutes pass and the lesson's chronometer tick (Robolectric keeps the window hidden, where it would not tick). */
    private static void passam(AulaFragmentController activity, int minutos) {
        // The looper idles through the minutes first, so work scheduled in that span runs. The
        // tick listener is then called once by hand, and the last idle runs the dialog it posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutos));
        Chronometer cronometro = activity.findViewById(R.id.aula_header_cronometro);
        cronometro.getOnChronometerTickListener().onChronometerTick(cronometro);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cronometroAvisaDezECincoMinutosAntesEOLimite() throws Exception {
        AulaFragmentController activity = comeca(abreAula("33333333333"), "1000");

        // The over-limit message is formatted with 50. At 41, 46 and 51 elapsed minutes the tick
        // gives the ten-minute warning, the five-minute warning and then that message.
        passam(activity, 41);
        assertEquals(activity.getString(R.string.validacao_dez_minutos_restantes), mensagemDoDialogo());
        toque(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));

        passam(activity, 5);
        assertEquals(activity.getString(R.string.validacao_cinco_minutos_restantes), mensagemDoDialogo());
        toque(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        // After the five-minute warning is confirmed, the evaluations card is visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_eventos).getVisibility());

        passam(activity, 5);
        assertEquals(activity.getString(R.string.erro_carga_horaria_excedida, 50), mensagemDoDialogo());
        toque(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        // "Finalizar aula" goes on to finish the lesson
        assertTrue(mensagemDoDialogo().startsWith("É obrigatório o preenchimento de ao menos uma avaliação"));
    }

    /** Picks the item with the text in the single-choice dialog shown last. */
    private static void escolhe(String texto) {
        // Uses the dialog's ListView, so this works only when the latest dialog is an AlertDialog
        // with a list.
        escolhe(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), texto);
    }

    @Test
    public void marcasDaAulaSaoGravadasMostradasERemovidas() throws Exception {
        // "Partida" is in the lesson and in its "not applied" list: only that card shows it
        for (int i = 0; i < servidor.getDados().getJSONArray("agenda").length(); i++) {
            JSONObject aula = servidor.getDados().getJSONArray("agenda").getJSONObject(i);
            // Only lesson 5002 gets this events object, with content 400 stored unchecked and also
            // listed as not covered.
            if (aula.getString("id_agenda_aula").equals("5002")) aula.put("eventos", new JSONObject(
                    "{\"conteudo_programatico_n_abordado\":[\"400\"],\"conteudo_programatico\":[{\"evento_id\":\"400\",\"data_hora\":\"\",\"agenda_aula_id\":\"5002\",\"checked\":\"0\"}]}"));
        }
        AulaFragmentController activity = comeca(abreAula("33333333333"), "1000");

        // behaviour
        tocaNoBotaoDe(activity, R.id.card_comportamento_action);
        escolhe("Nervoso");
        ListView comportamentos = activity.findViewById(R.id.card_comportamento_lista_comportamento);
        // getView renders row 0 off screen so its texts can be searched without laying out the
        // list.
        assertTrue(textos(comportamentos.getAdapter().getView(0, null, comportamentos)).contains("Nervoso"));

        // evaluation: its type, then the result
        tocaNoBotaoDe(activity, R.id.card_eventos_action);
        escolhe("Baliza");
        escolhe("Executou");

        // infraction, from the list grouped by gravity
        tocaNoBotaoDe(activity, R.id.card_infracoes_action);
        ExpandableListView infracoes = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_expandable_listview);
        // Taps the first child of the first group, then confirms with the positive button.
        toque(infracoes.getExpandableListAdapter().getChildView(0, 0, true, null, infracoes));
        toque(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));

        // programme content covered, added to the main card alone
        tocaNoBotaoDe(activity, R.id.card_conteudo_programatico_adicionar);
        escolhe("Estacionar");
        ListView conteudos = activity.findViewById(R.id.card_conteudo_programatico_lista_conteudo);
        // Only one row. The content picked here, 401 as read back below, is added, and the preset
        // 400 does not show in this card.
        assertEquals(1, conteudos.getAdapter().getCount());
        assertTrue(textos(conteudos.getAdapter().getView(0, null, conteudos)).contains("Estacionar"));

        // fault, the same way
        tocaNoBotaoDe(activity, R.id.card_faltas_action);
        ExpandableListView faltas = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_expandable_listview);
        toque(faltas.getExpandableListAdapter().getChildView(0, 0, true, null, faltas));
        toque(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));

        Aula gravada = Aula.getAulaDb(application).get(0);
        // 300, 401, 900 and 100 are the ids read back for the fault, the content, the Executou
        // result and the infraction marked above.
        assertEquals(Integer.valueOf(300), gravada.getFaltasAula().get(0).getFalta_id());
        assertEquals(Integer.valueOf(401), gravada.getConteudoProgramatico().get(0).getConteudo_programatico_id());
        assertEquals(1, gravada.getComportamentos().size());
        assertEquals(Integer.valueOf(900), gravada.getEventos().get(0).getEvento_id());
        assertEquals(Integer.valueOf(100), gravada.getInfracoes().get(0).getInfracao_id());

        // removing the behaviour, from its row
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Clicking the rendered row at position 0 opens a removal confirmation. Confirming it
        // empties both the database and the list adapter.
        comportamentos.performItemClick(comportamentos.getAdapter().getView(0, null, comportamentos), 0, 0);
        toque(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(0, Aula.getAulaDb(application).get(0).getComportamentos().size());
        assertEquals(0, comportamentos.getAdapter().getCount());
    }

    /**
     * The same two-second pause as tocaNoBotao, for any view by id.
     */
    private static void tocaNoBotaoDe(AulaFragmentController activity, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        toque(activity.findViewById(id));
    }

    @Test
    public void abasDoHistoricoEDoCronometro() throws Exception {
        // This student is used because the history checks below expect two pages for him.
        ActivityController<AulaFragmentController> controle = controleDaAula(confirmaAula("11111111111", "X"));
        AulaFragmentController activity = comeca(controle.get(), "1000");
        ViewPager paginas = activity.findViewById(R.id.aula_activity_viewpager);

        // history: a page for each of the student's lessons
        paginas.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ViewPager historico = activity.findViewById(R.id.historico_fragment_controller_viewpager);
        assertEquals(2, historico.getAdapter().getCount());

        // stopwatch: start, stop, and the lap goes to the list
        paginas.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        toque(activity.findViewById(R.id.fragment_cronometro_action));
        // Five seconds of looper time between start and stop give the 00:05 still shown after
        // recreate.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        toque(activity.findViewById(R.id.fragment_cronometro_action));
        // Once stopped, the button reads Continuar.
        assertEquals("Continuar", ((TextView) activity.findViewById(R.id.fragment_cronometro_action)).getText().toString());

        // the tablet turns: the screen is made again, the stopwatch and the history as they were
        controle.recreate();
        activity = controle.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("Continuar", ((TextView) activity.findViewById(R.id.fragment_cronometro_action)).getText().toString());
        assertEquals("00:05", ((TextView) activity.findViewById(R.id.fragment_cronometro_chronometer)).getText().toString());
        paginas = activity.findViewById(R.id.aula_activity_viewpager);
        paginas.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        historico = activity.findViewById(R.id.historico_fragment_controller_viewpager);
        // getChildCount counts the history pages actually attached to the pager, not just the
        // adapter's count, so both pages must be rebuilt after recreate.
        assertEquals(2, historico.getChildCount());
        // and a mark's dialog opens on the screen now shown (on a closed one's window it would crash)
        paginas.setCurrentItem(0);
        tocaNoBotaoDe(activity, R.id.card_infracoes_action);
        Context dono = ShadowDialog.getLatestDialog().getContext();
        while (!(dono instanceof Activity)) dono = ((ContextWrapper) dono).getBaseContext();
        // The dialog must belong to the recreated activity, not to the destroyed one.
        assertEquals(activity, dono);
        paginas.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The lap button adds one entry to the lap list, and that entry's text starts with 01.
        toque(activity.findViewById(R.id.fragment_cronometro_action2));
        ListView voltas = activity.findViewById(R.id.fragment_cronometro_listview);
        assertEquals(1, voltas.getAdapter().getCount());
        assertTrue(voltas.getAdapter().getItem(0).toString().startsWith("01"));
    }

    @Test
    public void horaMudadaNaMaoDuranteAAulaPedeHoraAutomatica() throws Exception {
        AulaFragmentController activity = comeca(abreAula("33333333333"), "1000");
        // Automatic time is turned off in the global settings before the broadcast, so the time
        // change counts as a manual one.
        Settings.Global.putInt(application.getContentResolver(), Settings.Global.AUTO_TIME, 0);
        activity.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.confirmar_horario_fuso_horario), mensagemDoDialogo());
    }

    @Test
    public void botaoHomeDuranteAAulaEAvisado() throws Exception {
        AulaFragmentController activity = comeca(abreAula("33333333333"), "1000");
        // a home press closes the system's dialogs, for the reason "homekey"
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        // The screen answers the homekey reason with a toast carrying exactly this text.
        assertEquals("HOME APERTADO", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gpsGravaAsPosicoesDaAulaNoBancoENoGpx() throws Exception {
        LocationManager gps = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled so the simulated fixes below reach the lesson.
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Putting an ampersand in the first behaviour's name checks that the GPX still parses as
        // XML once the name is written into it.
        servidor.getDados().getJSONObject("dados_banco").getJSONObject("evento").getJSONArray("comportamento")
                .getJSONObject(0).getJSONArray("evento").getJSONObject(0).put("descricao", "Nervoso & inseguro");
        AulaFragmentController activity = comeca(abreAula("33333333333"), "1000");

        Location posicao = new Location(LocationManager.GPS_PROVIDER);
        posicao.setLatitude(-2.5307);
        posicao.setLongitude(-44.3068);
        posicao.setAccuracy(8);
        posicao.setAltitude(24);
        posicao.setSpeed(5);
        posicao.setTime(System.currentTimeMillis());
        shadowOf(gps).simulateLocation(posicao);
        // a fix too imprecise to keep
        Location imprecisa = new Location(posicao);
        // At 80 m of accuracy against 8 m, only the first fix is kept, so one location is stored.
        imprecisa.setAccuracy(80);
        shadowOf(gps).simulateLocation(imprecisa);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, Aula.getAulaDb(application).get(0).getLocalizacoes().size());
        assertEquals("-2.5307", Aula.getAulaDb(application).get(0).getLocalizacoes().get(0).getLatitude());
        // a behaviour marked there makes the position a waypoint
        tocaNoBotaoDe(activity, R.id.card_comportamento_action);
        escolhe("Nervoso & inseguro");
        // Ending the lesson is what writes the GPX with the stored position.
        application.aula.terminarAula(application);
        File gpx = new File(Utilidade.getDiretorioPadrao(application), activity.dispositivosController.getNomeArquivos() + ".xml");
        assertTrue(new String(Files.readAllBytes(gpx.toPath())).contains("-2.5307"));
        // a valid GPX: the waypoint, named as marked, before the track
        Element raiz = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(gpx).getDocumentElement();
        Element ponto = (Element) raiz.getElementsByTagName("wpt").item(0);
        // The waypoint must be a direct child of the root, and the name written inside it must
        // match the marked behaviour.
        assertEquals(raiz, ponto.getParentNode());
        assertTrue(ponto.getElementsByTagName("name").item(0).getTextContent().startsWith("Nervoso & inseguro"));
    }

    @Test
    public void telemetriaDaCaixaAcendeOPainelEFicaNoArquivo() throws Exception {
        // the right blinker's line arrives cut in three pieces
        Telemetria caixa = new Telemetria(Arrays.asList("CL\nS", "D", "1\n"));
        try {
            AulaFragmentController activity = comeca(abreAula("11111111111"), "1000");
            File arquivo = new File(Utilidade.getDiretorioPadrao(application), activity.dispositivosController.getNomeArquivoTelemetria());
            // Waits for both the telemetry file and the visible panel before reading the file's
            // contents.
            espera(() -> arquivo.exists() && activity.findViewById(R.id.panel_telemetria).getVisibility() == View.VISIBLE);
            espera(() -> {
                try {
                    // An IOException while the file is read counts as not yet, so the wait tries
                    // again.
                    return new String(Files.readAllBytes(arquivo.toPath())).contains(";SD1");
                } catch (java.io.IOException e) {
                    return false;
                }
            });
            ImageView seta = activity.findViewById(R.id.tel_sd);
            // The shadow records which drawable resource the image was created from, the right
            // arrow here.
            assertEquals(R.drawable.seta_direita, shadowOf(seta.getDrawable()).getCreatedFromResId());
        } finally {
            // The box is stopped in finally, even when an assertion fails.
            caixa.para();
        }
    }

    @Test
    public void semLeitorNemCaixaAvisaEDeixaPularADigital() throws Exception {
        // State SP with category B brings up the fingerprint prompts at the start.
        servidor.getDados().getJSONObject("dados_banco").put("uf", "SP").put("biometriaDigitalCategoria", "B");
        // qtdErros is a static counter, so it is reset to start this test from zero errors.
        Utilidade.qtdErros = 0;
        AulaFragmentController activity = comeca(abreAula("33333333333"), "1000");
        assertEquals(activity.getString(R.string.biometria_dialog_digital_intrutor), mensagemDoDialogo());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // button1 is the dialog's positive button.
        toque(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));

        // no reader on the tablet and no box in the car: the warning, then the retry offers to go on
        assertTrue(mensagemDoDialogo().startsWith("Não conseguimos detectar uma CPUV"));
        toque(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
        // After the retry the same button reads Continuar, and tapping it moves on to the
        // student's fingerprint.
        assertEquals("Continuar", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.button1)).getText().toString());
        toque(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
        assertEquals(activity.getString(R.string.biometria_dialog_digital_aluno), mensagemDoDialogo());
        // Skipping the fingerprint stores no biometrics for the lesson.
        assertEquals(0, Aula.getAulaDb(application).get(0).getBiometriasAula().size());
    }

    @Test
    public void digitaisDoInstrutorEDoAlunoPeloLeitorDaCaixa() throws Exception {
        servidor.getDados().getJSONObject("dados_banco").put("uf", "SP").put("biometriaDigitalCategoria", "B");
        CaixaGravador caixa = new CaixaGravador();
        try {
            AulaFragmentController activity = comeca(abreAula("11111111111"), "1000");
            // the instructor's finger, then the student's: the app asks for each, the box reads it
            for (String quem : new String[]{activity.getString(R.string.biometria_dialog_digital_intrutor), activity.getString(R.string.biometria_dialog_digital_aluno)}) {
                // Waits until the prompt naming this person is showing, then taps after the usual
                // pause.
                espera(() -> ShadowDialog.getLatestDialog().isShowing() && textos(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(quem));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                toque(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
                // Waits for the success message that follows a read by the box.
                espera(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                        && activity.getString(R.string.biometria_leitura_sucesso).equals(mensagemDoDialogo()));
                toque(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
            }
            List<BiometriaAula> digitais = Aula.getAulaDb(application).get(0).getBiometriasAula();
            assertEquals(2, digitais.size());
            assertEquals(Integer.valueOf(BiometriaAula.BIO_TIPO_DIGITAL), digitais.get(0).getCodigo_tipo());
            // The box received two reads, one for each person, matching the two records stored.
            assertEquals(2, caixa.digitais.size());
        } finally {
            caixa.para();
        }
    }

    /** The tablet's camera, whose picture is a plain grey JPEG (no face in it). */
    @Implements(Camera.class)
    public static class CameraSemRosto extends ShadowCamera {
        @RealObject
        private Camera camera;

        /**
         * Builds an 800 by 600 grey bitmap and passes it, as JPEG at quality 90, only to the jpeg
         * callback. The shutter and raw callbacks are never called.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback obturador, Camera.PictureCallback bruta, Camera.PictureCallback jpeg) {
            Bitmap foto = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
            foto.eraseColor(Color.GRAY);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            foto.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
            jpeg.onPictureTaken(bytes.toByteArray(), camera);
        }
    }

    /** Captures the photo the lesson asks for: with no face in it, the third try keeps it. */
    private static void tiraFotoSemRosto(AulaFragmentController activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        toque(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
        // The validating camera dialog is found by its fragment tag after the prompt's positive
        // button opens it.
        DialogFragment camera = (DialogFragment) activity.getFragmentManager().findFragmentByTag("CameraDialogWithValidation");
        // The first two captures warn that no face was found. The third offers to continue, and
        // its positive button keeps the photo.
        for (String aviso : new String[]{"NENHUM ROSTO DETECTADO, TENTE NOVAMENTE.", "NENHUM ROSTO DETECTADO, TENTE NOVAMENTE.",
                "VOCÊ REALIZOU DIVERSAS TENTATIVAS, DESEJA CONTINUAR?"}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            toque(camera.getDialog().findViewById(R.id.dialog_tirar_foto_button_capture));
            assertEquals(aviso, mensagemDoDialogo());
            toque(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
        }
    }

    /** Waits while the school's server checks the photo, the lesson's clock running (the app looks every 500 ms). */
    private static void esperaAValidacao(BooleanSupplier condicao) throws InterruptedException {
        espera(() -> {
            // Each check first advances 500 ms of looper time, so the app's polling runs before
            // the condition is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return condicao.getAsBoolean();
        });
    }

    @Test
    @Config(shadows = CameraSemRosto.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the photo's pixels are decoded, as on a phone
    public void fotosDoInstrutorEDoAlunoNoInicioValidadasNoServidorENoFim() throws Exception {
        // on a phone ML Kit's provider starts it with the app; Robolectric creates no providers
        MlKitContext.initializeIfNeeded(application);
        AulaFragmentController activity = comeca(abreAula("33333333333", "B"), "1000");
        assertEquals(activity.getString(R.string.biometria_dialog_foto_intrutor), mensagemDoDialogo());
        tiraFotoSemRosto(activity);
        // The student's prompt appears only after the instructor's photo has gone through
        // validation.
        esperaAValidacao(() -> activity.getString(R.string.biometria_dialog_foto_aluno).equals(mensagemDoDialogo()));
        tiraFotoSemRosto(activity);
        String nome = activity.dispositivosController.getNomeArquivos();
        // The server keeps the photos sent for validation as validacao_ plus the lesson's file
        // name, with _fi0 for the first photo and _fa0 for the second.
        espera(() -> new File(servidor.getArquivos(), "validacao_" + nome + "_fa0.jpeg").exists());
        assertTrue(new File(servidor.getArquivos(), "validacao_" + nome + "_fi0.jpeg").exists());

        // at the end, both again with the plain camera, and the lesson closes
        tocaNoBotao(activity);
        // Confirms the warning that no evaluation was marked.
        toque(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        AlertDialog fim = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) fim.findViewById(R.id.justificativa_edittext)).setText("Aula curta");
        ((EditText) fim.findViewById(R.id.quilometragem_final_edittext)).setText("1010");
        // The justification is required because no evaluation was marked. The km 1010 is above the
        // initial 1000.
        toque(fim.getButton(AlertDialog.BUTTON_POSITIVE));
        for (int quem : new int[]{R.string.biometria_dialog_foto_intrutor, R.string.biometria_dialog_foto_aluno}) {
            assertEquals(activity.getString(quem), mensagemDoDialogo());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            toque(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
            // At the end the plain CameraDialog is used: capture, then confirm.
            Dialog camera = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("CameraDialog")).getDialog();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            toque(camera.findViewById(R.id.dialog_tirar_foto_button_capture));
            toque(camera.findViewById(R.id.dialog_tirar_foto_titulo_confirmar));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainMenuActivity.class.getName(), proximaTela(activity));
        List<String> fotos = new ArrayList<>();
        for (BiometriaAula b : Aula.getAulaDb(application).get(0).getBiometriasAula()) fotos.add(b.getCodigo_origem() + " " + b.getEndereco_arquivo());
        // Origin 1 marks the start photos and origin 2 the end ones, in capture order: _fi0, _fa0,
        // _fi1, _fa1.
        assertEquals(Arrays.asList("1 " + nome + "_fi0.jpeg", "1 " + nome + "_fa0.jpeg", "2 " + nome + "_fi1.jpeg", "2 " + nome + "_fa1.jpeg"), fotos);
    }

    @Test
    @Config(shadows = CameraSemRosto.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fotoRecusadaPeloServidorMostraOMotivoEPermiteSeguir() throws Exception {
        MlKitContext.initializeIfNeeded(application);
        AulaFragmentController activity = comeca(abreAula("33333333333", "B"), "1000");
        // the school's server no longer knows the driving school the app sends
        servidor.getDados().getJSONObject("dados_banco").put("cfc", "0");
        tiraFotoSemRosto(activity);

        esperaAValidacao(() -> "erro na validação: CFC não encontrado".equals(mensagemDoDialogo()));
        // The error dialog's positive button reads Continuar and moves on to the student's photo.
        assertEquals("Continuar", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.button1)).getText().toString());
        toque(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
        assertEquals(activity.getString(R.string.biometria_dialog_foto_aluno), mensagemDoDialogo());
    }

    @Test
    @Config(shadows = CameraSemRosto.class)
    public void guiaDoRostoVoltaComACameraDepoisDeUmaPausa() throws Exception {
        MlKitContext.initializeIfNeeded(application);
        ActivityController<AulaFragmentController> controle = controleDaAula(confirmaAula("33333333333", "B"));
        AulaFragmentController activity = comeca(controle.get(), "1000");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        toque(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
        DialogFragment camera = (DialogFragment) activity.getFragmentManager().findFragmentByTag("CameraDialogWithValidation");
        FrameLayout imagem = camera.getDialog().findViewById(R.id.dialog_tirar_foto_camera_preview);

        // the app goes to the background and comes back with the camera showing
        controle.pause().resume();
        boolean guia = false;
        for (int i = 0; i < imagem.getChildCount(); i++) guia |= imagem.getChildAt(i) instanceof CircleOverlayView;
        assertTrue(guia);
    }

    @Test
    @Config(shadows = CameraSemRosto.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void servidorQueDemoraAValidarAFotoNaoPrendeATela() throws Exception {
        MlKitContext.initializeIfNeeded(application);
        AulaFragmentController activity = comeca(abreAula("33333333333", "B"), "1000");
        // the school's server takes the photo and gives no answer
        servidor.para();
        // With the server stopped, this socket takes its port. It never accepts, so the validation
        // request gets no answer.
        try (ServerSocket semResposta = new ServerSocket(ServidorEscola.PORTA, 50, InetAddress.getByName("127.0.0.1"))) {
            tiraFotoSemRosto(activity);
            // the screen came back while the check is still on
            assertFalse(mensagemDoDialogo().startsWith("erro na validação"));
        }
        // the connection drops: the reason is shown
        esperaAValidacao(() -> mensagemDoDialogo().startsWith("erro na validação: Erro de conexão com o servidor"));
    }

    @Test
    @Config(shadows = CameraSemRosto.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void alarmeNaAulaPedeAFotoAleatoriaDoAluno() throws Exception {
        MlKitContext.initializeIfNeeded(application);
        servidor.getDados().getJSONObject("dados_banco").put("uf", "SP");
        AulaFragmentController activity = comeca(abreAula("33333333333"), "1000");
        // the lesson already lists more photos than its quota of five
        application.aula.setEndereco_fotos("f1.jpeg,f2.jpeg,f3.jpeg,f4.jpeg,f5.jpeg,f6.jpeg,f7.jpeg");

        // the alarm rings; the lesson's next second asks for the photo
        activity.sendBroadcast(new Intent(activity, Alarme.class));
        // Zero minutes still runs one tick, which is when the lesson asks for the photo.
        passam(activity, 0);
        assertEquals(activity.getString(R.string.biometria_dialog_foto_aluno), mensagemDoDialogo());
        tiraFotoSemRosto(activity);

        // the photo is in the lesson's folder and listed in the lesson, which goes on
        String fotos = Aula.getAulaDb(application).get(0).getEndereco_fotos();
        // The newest photo is the last comma-separated entry. It must start with the lesson's file
        // name, end in _fa0_al.jpeg, and exist in the default folder.
        String foto = fotos.substring(fotos.lastIndexOf(',') + 1);
        assertTrue(foto.startsWith(activity.dispositivosController.getNomeArquivos() + "_") && foto.endsWith("_fa0_al.jpeg"));
        assertTrue(new File(Utilidade.getDiretorioPadrao(application), foto).exists());
    }
}

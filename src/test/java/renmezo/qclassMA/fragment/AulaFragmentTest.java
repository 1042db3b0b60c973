package renmezo.qclassMA.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.AlertDialog;

import com.google.mlkit.common.sdkinternal.MlKitContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import renmezo.qclassMA.R;
import renmezo.qclassMA.TesteComServidor;
import renmezo.qclassMA.activity.AulaFragmentController;
import renmezo.qclassMA.activity.ConfirmaAulaActivity;
import renmezo.qclassMA.activity.MainMenuActivity;
import renmezo.qclassMA.activity.lists.SelecionaAulaActivity;
import renmezo.qclassMA.activity.FinalizaAulaFragment;
import renmezo.qclassMA.alarme.Alarme;
import renmezo.qclassMA.domain.Aula;
import renmezo.qclassMA.domain.BiometriaAula;
import renmezo.qclassMA.util.Utilidade;
import renmezo.qclassMA.vo.AulaFragmentPageAdapter;
import servidor.CaixaGravador;
import servidor.Telemetria;

@RunWith(RobolectricTestRunner.class)
public class AulaFragmentTest extends TesteComServidor {

    private AulaFragmentController abreAula(String cpfAluno) throws Exception {
        return abreAula(cpfAluno, "X");
    }

    /** Opens the student's lesson, the categories in the photo rule as given. */
    private AulaFragmentController abreAula(String cpfAluno, String categoriasComFoto) throws Exception {
        servidor.getDados().getJSONObject("dados_banco").put("biometriaFacialCategoria", categoriasComFoto);
        MainMenuActivity menu = entraNoMenu();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        toque(menu.findViewById(R.id.main_menu_cardview_iniciar_aula));
        SelecionaAulaActivity aulas = abre(SelecionaAulaActivity.class, shadowOf(menu).getNextStartedActivity());
        tocaNaLinha(aulas.findViewById(R.id.lista_candidato), cpfAluno);
        ConfirmaAulaActivity confirma = abre(ConfirmaAulaActivity.class, shadowOf(aulas).getNextStartedActivity());
        toque(confirma.findViewById(R.id.confirma_aula_confirmar));
        Intent aula = shadowOf(confirma).getNextStartedActivity();
        return abre(AulaFragmentController.class, aula);
    }

    /** Taps the lesson's round button, a second after the last tap. */
    private static void tocaNoBotao(AulaFragmentController activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        toque(activity.findViewById(R.id.aula_activity_fab));
    }

    /** Starts the lesson with the initial km. */
    private static AulaFragmentController comeca(AulaFragmentController activity, String km) {
        tocaNoBotao(activity);
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialogo.findViewById(R.id.dialog_quilometragem_edittext)).setText(km);
        toque(dialogo.getButton(AlertDialog.BUTTON_POSITIVE));
        return activity;
    }

    @Test
    public void aulaComecaComAQuilometragemInicial() throws Exception {
        AulaFragmentController activity = abreAula("33333333333");
        comeca(activity, "");
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText km = dialogo.findViewById(R.id.dialog_quilometragem_edittext);
        assertEquals(activity.getString(R.string.erro_campo_obrigatorio), km.getError().toString());

        km.setText("1000");
        toque(dialogo.getButton(AlertDialog.BUTTON_POSITIVE));

        assertFalse(dialogo.isShowing());
        Aula aula = Aula.getAulaDb(application).get(0);
        assertEquals(Long.valueOf(5002), aula.getId());
        assertEquals(Integer.valueOf(1000), aula.getKm_inicial());
        assertEquals("2", aula.getSituacao());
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
        kmFinal.setText("1012");
        toque(dialogo.getButton(AlertDialog.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertEquals(MainMenuActivity.class.getName(), proximaTela(activity));
        assertTrue(activity.isFinishing());
        // the summary page replaces the lesson page in the pager, with the lesson's km
        ViewPager paginas = activity.findViewById(R.id.aula_activity_viewpager);
        FinalizaAulaFragment resumo = (FinalizaAulaFragment) ((AulaFragmentPageAdapter) paginas.getAdapter()).fragmentAula;
        assertTrue(resumo.isAdded());
        assertEquals(paginas, resumo.getView().getParent());
        assertEquals("1000 km até 1012 km", ((TextView) resumo.getView().findViewById(R.id.card_resumo_aula_km)).getText().toString());
        assertEquals("12 km", ((TextView) resumo.getView().findViewById(R.id.card_resumo_aula_km_percorrido)).getText().toString());
        Aula aula = Aula.getAulaDb(application).get(0);
        assertTrue(aula.getRealizada());
        assertEquals(Integer.valueOf(1012), aula.getKm_final());
        assertEquals("Aluno passou mal", aula.getJustificativa());
        File gpx = new File(Utilidade.getDiretorioPadrao(application), activity.dispositivosController.getNomeArquivos() + ".xml");
        assertTrue(gpx.exists());
    }

    @Test
    public void aulaInterrompidaERetomadaPeloMenu() throws Exception {
        AulaFragmentController interrompida = comeca(abreAula("33333333333"), "1000");
        interrompida.finish();

        // the app comes back: the main menu finds the lesson under way and reopens it
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        Intent retomada = null;
        for (Intent i; (i = shadowOf(menu).getNextStartedActivity()) != null; ) {
            if (i.getBooleanExtra("resumo", false)) retomada = i;
        }
        assertEquals(AulaFragmentController.class.getName(), retomada.getComponent().getClassName());

        AulaFragmentController activity = abre(AulaFragmentController.class, retomada);
        AulaFragment fragment = (AulaFragment) ((AulaFragmentPageAdapter) ((ViewPager) activity.findViewById(R.id.aula_activity_viewpager)).getAdapter()).fragmentAula;
        assertEquals(TelaAula.Estado.RODANDO, fragment.estado);
        assertEquals(Long.valueOf(5002), fragment.aula.getId());
        assertEquals(Integer.valueOf(1000), fragment.aula.getKm_inicial());
    }

    /** Lets the minutes pass and the lesson's chronometer tick (Robolectric keeps the window hidden, where it would not tick). */
    private static void passam(AulaFragmentController activity, int minutos) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutos));
        Chronometer cronometro = activity.findViewById(R.id.aula_header_cronometro);
        cronometro.getOnChronometerTickListener().onChronometerTick(cronometro);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cronometroAvisaDezECincoMinutosAntesEOLimite() throws Exception {
        AulaFragmentController activity = comeca(abreAula("33333333333"), "1000");

        passam(activity, 41);
        assertEquals(activity.getString(R.string.validacao_dez_minutos_restantes), mensagemDoDialogo());
        toque(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));

        passam(activity, 5);
        assertEquals(activity.getString(R.string.validacao_cinco_minutos_restantes), mensagemDoDialogo());
        toque(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_eventos).getVisibility());

        passam(activity, 5);
        assertEquals(activity.getString(R.string.erro_carga_horaria_excedida, 50), mensagemDoDialogo());
        toque(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        // "Finalizar aula" goes on to finish the lesson
        assertTrue(mensagemDoDialogo().startsWith("É obrigatório o preenchimento de ao menos uma avaliação"));
    }

    /** Picks the item with the text in the single-choice dialog shown last. */
    private static void escolhe(String texto) {
        escolhe(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), texto);
    }

    @Test
    public void marcasDaAulaSaoGravadasMostradasERemovidas() throws Exception {
        AulaFragmentController activity = comeca(abreAula("33333333333"), "1000");

        // behaviour
        tocaNoBotaoDe(activity, R.id.card_comportamento_action);
        escolhe("Nervoso");
        ListView comportamentos = activity.findViewById(R.id.card_comportamento_lista_comportamento);
        assertTrue(textos(comportamentos.getAdapter().getView(0, null, comportamentos)).contains("Nervoso"));

        // evaluation: its type, then the result
        tocaNoBotaoDe(activity, R.id.card_eventos_action);
        escolhe("Baliza");
        escolhe("Executou");

        // infraction, from the list grouped by gravity
        tocaNoBotaoDe(activity, R.id.card_infracoes_action);
        ExpandableListView infracoes = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_expandable_listview);
        toque(infracoes.getExpandableListAdapter().getChildView(0, 0, true, null, infracoes));
        toque(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));

        // programme content covered
        tocaNoBotaoDe(activity, R.id.card_conteudo_programatico_adicionar);
        escolhe("Estacionar");

        // fault, the same way
        tocaNoBotaoDe(activity, R.id.card_faltas_action);
        ExpandableListView faltas = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_expandable_listview);
        toque(faltas.getExpandableListAdapter().getChildView(0, 0, true, null, faltas));
        toque(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));

        Aula gravada = Aula.getAulaDb(application).get(0);
        assertEquals(Integer.valueOf(300), gravada.getFaltasAula().get(0).getFalta_id());
        assertEquals(Integer.valueOf(401), gravada.getConteudoProgramatico().get(0).getConteudo_programatico_id());
        assertEquals(1, gravada.getComportamentos().size());
        assertEquals(Integer.valueOf(900), gravada.getEventos().get(0).getEvento_id());
        assertEquals(Integer.valueOf(100), gravada.getInfracoes().get(0).getInfracao_id());

        // removing the behaviour, from its row
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        comportamentos.performItemClick(comportamentos.getAdapter().getView(0, null, comportamentos), 0, 0);
        toque(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(0, Aula.getAulaDb(application).get(0).getComportamentos().size());
        assertEquals(0, comportamentos.getAdapter().getCount());
    }

    private static void tocaNoBotaoDe(AulaFragmentController activity, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        toque(activity.findViewById(id));
    }

    @Test
    public void abasDoHistoricoEDoCronometro() throws Exception {
        AulaFragmentController activity = abreAula("11111111111");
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        toque(activity.findViewById(R.id.fragment_cronometro_action));
        assertEquals("Continuar", ((TextView) activity.findViewById(R.id.fragment_cronometro_action)).getText().toString());
        toque(activity.findViewById(R.id.fragment_cronometro_action2));
        ListView voltas = activity.findViewById(R.id.fragment_cronometro_listview);
        assertEquals(1, voltas.getAdapter().getCount());
        assertTrue(voltas.getAdapter().getItem(0).toString().startsWith("01"));
    }

    @Test
    public void horaMudadaNaMaoDuranteAAulaPedeHoraAutomatica() throws Exception {
        AulaFragmentController activity = comeca(abreAula("33333333333"), "1000");
        Settings.Global.putInt(application.getContentResolver(), Settings.Global.AUTO_TIME, 0);
        activity.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.confirmar_horario_fuso_horario), mensagemDoDialogo());
    }

    @Test
    public void gpsGravaAsPosicoesDaAulaNoBancoENoGpx() throws Exception {
        LocationManager gps = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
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
        imprecisa.setAccuracy(80);
        shadowOf(gps).simulateLocation(imprecisa);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, Aula.getAulaDb(application).get(0).getLocalizacoes().size());
        assertEquals("-2.5307", Aula.getAulaDb(application).get(0).getLocalizacoes().get(0).getLatitude());
        application.aula.terminarAula(application);
        File gpx = new File(Utilidade.getDiretorioPadrao(application), activity.dispositivosController.getNomeArquivos() + ".xml");
        assertTrue(new String(Files.readAllBytes(gpx.toPath())).contains("-2.5307"));
    }

    @Test
    public void telemetriaDaCaixaAcendeOPainelEFicaNoArquivo() throws Exception {
        Telemetria caixa = new Telemetria(Arrays.asList("CL", "SD1"));
        try {
            AulaFragmentController activity = comeca(abreAula("11111111111"), "1000");
            File arquivo = new File(Utilidade.getDiretorioPadrao(application), activity.dispositivosController.getNomeArquivoTelemetria());
            espera(() -> arquivo.exists() && activity.findViewById(R.id.panel_telemetria).getVisibility() == View.VISIBLE);
            espera(() -> {
                try {
                    return new String(Files.readAllBytes(arquivo.toPath())).contains(";SD1");
                } catch (java.io.IOException e) {
                    return false;
                }
            });
            ImageView seta = activity.findViewById(R.id.tel_sd);
            assertEquals(R.drawable.seta_direita, shadowOf(seta.getDrawable()).getCreatedFromResId());
        } finally {
            caixa.para();
        }
    }

    @Test
    public void semLeitorNemCaixaAvisaEDeixaPularADigital() throws Exception {
        servidor.getDados().getJSONObject("dados_banco").put("uf", "SP").put("biometriaDigitalCategoria", "B");
        Utilidade.qtdErros = 0;
        AulaFragmentController activity = comeca(abreAula("33333333333"), "1000");
        assertEquals(activity.getString(R.string.biometria_dialog_digital_intrutor), mensagemDoDialogo());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        toque(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));

        // no reader on the tablet and no box in the car: the warning, then the retry offers to go on
        assertTrue(mensagemDoDialogo().startsWith("Não conseguimos detectar uma CPUV"));
        toque(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
        assertEquals("Continuar", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.button1)).getText().toString());
        toque(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
        assertEquals(activity.getString(R.string.biometria_dialog_digital_aluno), mensagemDoDialogo());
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
                espera(() -> ShadowDialog.getLatestDialog().isShowing() && textos(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(quem));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                toque(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
                espera(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                        && activity.getString(R.string.biometria_leitura_sucesso).equals(mensagemDoDialogo()));
                toque(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
            }
            List<BiometriaAula> digitais = Aula.getAulaDb(application).get(0).getBiometriasAula();
            assertEquals(2, digitais.size());
            assertEquals(Integer.valueOf(BiometriaAula.BIO_TIPO_DIGITAL), digitais.get(0).getCodigo_tipo());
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
        DialogFragment camera = (DialogFragment) activity.getFragmentManager().findFragmentByTag("CameraDialogWithValidation");
        for (String aviso : new String[]{"NENHUM ROSTO DETECTADO, TENTE NOVAMENTE.", "NENHUM ROSTO DETECTADO, TENTE NOVAMENTE.",
                "VOCÊ REALIZOU DIVERSAS TENTATIVAS, DESEJA CONTINUAR?"}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            toque(camera.getDialog().findViewById(R.id.dialog_tirar_foto_button_capture));
            assertEquals(aviso, mensagemDoDialogo());
            toque(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
        }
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
        espera(() -> activity.getString(R.string.biometria_dialog_foto_aluno).equals(mensagemDoDialogo()));
        tiraFotoSemRosto(activity);
        String nome = activity.dispositivosController.getNomeArquivos();
        espera(() -> new File(servidor.getArquivos(), "validacao_" + nome + "_fa0.jpeg").exists());
        assertTrue(new File(servidor.getArquivos(), "validacao_" + nome + "_fi0.jpeg").exists());

        // at the end, both again with the plain camera, and the lesson closes
        tocaNoBotao(activity);
        toque(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        AlertDialog fim = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) fim.findViewById(R.id.justificativa_edittext)).setText("Aula curta");
        ((EditText) fim.findViewById(R.id.quilometragem_final_edittext)).setText("1010");
        toque(fim.getButton(AlertDialog.BUTTON_POSITIVE));
        for (int quem : new int[]{R.string.biometria_dialog_foto_intrutor, R.string.biometria_dialog_foto_aluno}) {
            assertEquals(activity.getString(quem), mensagemDoDialogo());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            toque(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
            Dialog camera = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("CameraDialog")).getDialog();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            toque(camera.findViewById(R.id.dialog_tirar_foto_button_capture));
            toque(camera.findViewById(R.id.dialog_tirar_foto_titulo_confirmar));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainMenuActivity.class.getName(), proximaTela(activity));
        List<String> fotos = new ArrayList<>();
        for (BiometriaAula b : Aula.getAulaDb(application).get(0).getBiometriasAula()) fotos.add(b.getCodigo_origem() + " " + b.getEndereco_arquivo());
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

        espera(() -> "erro na validação: CFC não encontrado".equals(mensagemDoDialogo()));
        assertEquals("Continuar", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.button1)).getText().toString());
        toque(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
        assertEquals(activity.getString(R.string.biometria_dialog_foto_aluno), mensagemDoDialogo());
    }

    @Test
    @Config(shadows = CameraSemRosto.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void alarmeNaAulaPedeAFotoAleatoriaDoAluno() throws Exception {
        MlKitContext.initializeIfNeeded(application);
        servidor.getDados().getJSONObject("dados_banco").put("uf", "SP");
        AulaFragmentController activity = comeca(abreAula("33333333333"), "1000");

        // the alarm rings; the lesson's next second asks for the photo
        activity.sendBroadcast(new Intent(activity, Alarme.class));
        passam(activity, 0);
        assertEquals(activity.getString(R.string.biometria_dialog_foto_aluno), mensagemDoDialogo());
        tiraFotoSemRosto(activity);

        // the photo is in the lesson's folder and listed in the lesson
        String foto = Aula.getAulaDb(application).get(0).getEndereco_fotos();
        assertTrue(foto.startsWith(activity.dispositivosController.getNomeArquivos() + "_") && foto.endsWith("_fa0_al.jpeg"));
        assertTrue(new File(Utilidade.getDiretorioPadrao(application), foto).exists());
    }
}

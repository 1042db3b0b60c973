/*
 * Shows one driving lesson as scrolling cards (covered content, student behaviour, evaluation
 * events, infractions, faults and a summary) and lets the user edit them through pickers and
 * confirmation dialogs. preencheTelaAula resolves the instructor and candidate and binds view
 * fields from the fragment layout and from the activity header. populaDadosTela, setCardsLists,
 * the carregarLista methods and the listener setters then work on those fields. setCardsLists
 * creates the card adapters that later handlers read, so it has to run before them. Each edit
 * updates the lesson model, reloads the card's adapter and refreshes its counter. All tap handlers
 * share one 1000 ms debounce through mLastClickTime.
 */
package renmezo.qclassMA.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ButtonBarLayout;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import renmezo.qclassMA.R;
import renmezo.qclassMA.app.DaysoftDetran;
import renmezo.qclassMA.domain.Aula;
import renmezo.qclassMA.domain.Candidato;
import renmezo.qclassMA.domain.Comportamento;
import renmezo.qclassMA.domain.ComportamentoAula;
import renmezo.qclassMA.domain.ConteudoProgramatico;
import renmezo.qclassMA.domain.ConteudoProgramaticoAula;
import renmezo.qclassMA.domain.Evento;
import renmezo.qclassMA.domain.EventoAula;
import renmezo.qclassMA.domain.Falta;
import renmezo.qclassMA.domain.FaltaAula;
import renmezo.qclassMA.domain.FaltaCategoria;
import renmezo.qclassMA.domain.Infracao;
import renmezo.qclassMA.domain.InfracaoAula;
import renmezo.qclassMA.domain.InfracaoCategoria;
import renmezo.qclassMA.domain.Instrutor;
import renmezo.qclassMA.domain.TipoEvento;
import renmezo.qclassMA.domain.Veiculo;
import renmezo.qclassMA.util.CustomDialog;
import renmezo.qclassMA.util.Utilidade;
import renmezo.qclassMA.vo.listAdapter.ComportamentoAulaSimpleAdapter;
import renmezo.qclassMA.vo.listAdapter.ConteudoProgramaticoAulaSimpleAdapter;
import renmezo.qclassMA.vo.listAdapter.EventoAulaSimpleAdapter;
import renmezo.qclassMA.vo.listAdapter.FaltaAulaSimpleAdapter;
import renmezo.qclassMA.vo.listAdapter.FaltaExpandableAdapter;
import renmezo.qclassMA.vo.listAdapter.InfracaoExpandableAdapter;
import renmezo.qclassMA.vo.listAdapter.InfracaoSimpleAdapter;

/**
 * Most view, adapter and model fields are public, so code outside the class can reach them. The
 * estado field decides which cards and controls populaDadosTela shows.
 */
public class TelaAula extends Fragment {

    /**
     * Lesson states read by populaDadosTela and setConteudoProgramaticoList. RODANDO has no case
     * of its own in populaDadosTela and falls to the default branch there. Only INICIAR_AULA makes
     * the content lists collapsible.
     */
    public enum Estado {
        FINALIZADA,
        INICIAR_AULA,
        HISTORICO,
        RODANDO
    }
    /**
     * Has to be set before populaDadosTela runs, because switching on a null enum throws
     * NullPointerException. Any value other than INICIAR_AULA also fills the summary card, which
     * needs instrutor to be non-null.
     */
    public Estado estado;

    /**
     * Application object that serves as the shared store. It holds the catalogs the pickers filter
     * (conteudoProgramatico, comportamentos, tipoEventoAvaliacao, faltas, infracoes), the current
     * lesson application.aula and candidatoAtual, and the lookups by description.
     */
    public DaysoftDetran application;
    /**
     * Taken from getActivity() in onCreate and again in onAttach. Adapters, toasts, CustomDialog
     * and the error dialogs are built from it.
     */
    public Context context;
    public Intent intent;
    public ProgressBar ftpProgressBar;
    public TextView ftpProgressMessage;
    public TextView header_nome_veiculo;
    public TextView header_nome_aluno;
    public ImageView header_foto_aluno;
    public TextView header_nome_cpf;
    public Chronometer header_cronometro;

    /**
     * The lesson on screen. preencheTelaAula returns early when it is null, and every other method
     * dereferences it without a check.
     */
    public Aula aula;
    /**
     * Filled by preencheTelaAula, either from the lesson object or through a lookup by id. It
     * stays null when neither source gives one.
     */
    public Instrutor instrutor;
    public Candidato candidato;

    //Elementos dos Cards
    public CardView card_conteudo_prog;
    /**
     * Second content card, made visible only for lessons whose ordem is above 15.
     */
    public CardView card_conteudo_prog_na;
    public CardView card_comportamento;
    public CardView card_infracoes;
    public CardView card_faltas;
    public CardView card_eventos;
    private CardView card_resumo_aula;

    public ListView card_conteudo_prog_lista_conteudo;
    public ListView card_conteudo_prog_na_lista_conteudo;
    public ListView card_comportamento_lista_comportamento;
    public ListView card_eventos_lista_eventos;
    public ListView card_infracoes_lista_infracoes;
    public ListView card_faltas_lista_faltas;

    protected ScrollView aula_activity_nested_scrollview;

    private TextView card_conteudo_prog_expandir;
    private ImageView card_conteudo_programatico_expandir_icon;
    private ButtonBarLayout card_conteudo_programatico_button_bar_layout;
    private TextView card_conteudo_prog_adicionar;
    private TextView card_conteudo_prog_na_expandir;
    private ImageView card_conteudo_programatico_na_expandir_icon;
    private ButtonBarLayout card_conteudo_programatico_na_button_bar_layout;

    public LinearLayout card_comportamento_lista_vazia;
    public LinearLayout card_conteudo_programatico_lista_vazia;
    private LinearLayout card_conteudo_programatico_na_lista_vazia;
    public LinearLayout card_eventos_lista_vazia;
    public LinearLayout card_infracoes_lista_vazia;
    public LinearLayout card_faltas_lista_vazia;

    public TextView card_resumo_aula_instrutor;
    public TextView card_resumo_aula_data_programada;
    public TextView card_resumo_aula_carga_horaria;
    public TextView card_resumo_aula_duracao_label;
    public TextView card_resumo_aula_data_resultado_duracao;
    public TextView card_resumo_aula_data_resultado;
    public TextView card_resumo_aula_situacao;
    public TextView card_resumo_aula_modelo;
    private TextView card_resumo_aula_observacao;
    private TextView card_resumo_aula_justificativa;
    public TextView card_resumo_aula_km_label;
    public TextView card_resumo_aula_km;
    public TextView card_resumo_aula_km_final;
    public TextView card_resumo_aula_km_percorrido;
    public TextView card_eventos_titulo;
    private TextView card_conteudo_programatico_titulo;
    private TextView card_conteudo_programatico_na_titulo;
    /**
     * Bound only by instanciaBarraTelemetria, so it stays null until that method runs.
     */
    public TextView velocidade_telemetria;
    public TextView card_faltas_contador_pontuacao;
    public TextView card_infracoes_contador_pontuacao;

    /**
     * Adapter for the main content card. Its rows are the lesson's content items minus those whose
     * id also appears in the "não aplicado" list.
     */
    public ConteudoProgramaticoAulaSimpleAdapter conteudoProgramaticoAulaSimpleAdapter;
    /**
     * Adapter for the "não aplicado" content card, built directly on
     * aula.getConteudoProgramaticoNa(). setCardsListsOnClickListeners and the INICIAR_AULA set-up
     * use it without a null check.
     */
    public ConteudoProgramaticoAulaSimpleAdapter conteudoProgramaticoNaAulaSimpleAdapter;
    public EventoAulaSimpleAdapter eventoAulaSimpleAdapter;
    private ComportamentoAulaSimpleAdapter comportamentoSimpleAdapter;
    private FaltaAulaSimpleAdapter faltasSimpleAdapter;
    public InfracaoSimpleAdapter infracaoSimpleAdapter;
    public ArrayAdapter<String> comportamentoListAdapter;
    /**
     * Grouped picker adapters built by carregarListaInfracoes and carregarListaFaltas. They must
     * exist before the infraction or fault action is tapped, because those listeners pass them
     * straight to a CustomDialog.
     */
    public InfracaoExpandableAdapter infracaoExpandableAdapter;
    public FaltaExpandableAdapter faltaExpandableAdapter;

    private LinearLayout card_faltas_footer_wrap;
    private LinearLayout card_comportamento_footer_wrap;
    private LinearLayout card_eventos_footer_wrap;
    private LinearLayout card_conteudo_programatico_footer_wrap;
    private LinearLayout card_conteudo_programatico_na_footer_wrap;
    private LinearLayout card_infracoes_footer_wrap;
    private LinearLayout card_resumo_aula_observacao_wrap;
    private LinearLayout card_resumo_aula_justificativa_wrap;
    private LinearLayout card_resumo_aula_data_resultado_wrap;
    private TextView card_comportamento_action;
    private TextView card_faltas_action;
    private TextView card_eventos_action;
    private TextView card_infracoes_action;
    private LinearLayout card_resumo_aula_km_wrap;
    public SwitchCompat header_switch_chuva;
    /**
     * Most recent error dialog. Every createErrorDialog overload checks whether it is still
     * showing before building a new one.
     */
    public AlertDialog errorDialog;

    /**
     * Start and end date-times split on spaces. Index 0 holds the date and index 1 the time of
     * day, and both are read only after checking that the array length is above 1.
     */
    private String[] dataArrayAulaInicio;
    private String[] dataArrayAulaFim;
    private LinearLayout header_nome_detalhes_wrap;
    private FloatingActionButton aula_activity_fab;
    private LinearLayout aula_header_cronometro_wrap;
    private LinearLayout aula_header_nome_veiculo_wrap;
    private LinearLayout aula_header_numero_aula_wrap;
    private LinearLayout aula_header_hora_inicio_wrap;
    private TextView header_hora_inicio;
    private ButtonBarLayout card_comportamento_button_bar_layout;
    private ButtonBarLayout card_eventos_button_bar_layout;
    private ButtonBarLayout card_faltas_button_bar_layout;
    private ButtonBarLayout card_infracoes_button_bar_layout;

    /**
     * One debounce timestamp shared by every tap handler in this fragment. A tap within 1000 ms of
     * the last accepted tap on any handler is dropped. Example: taps at 5000, 5600 and 6100 ms of
     * elapsedRealtime. The first is accepted, the second is dropped (600 < 1000) and the third is
     * accepted (1100 ms later).
     */
    public long mLastClickTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A retained instance keeps its fields, such as aula, the adapters and mLastClickTime,
        // across activity recreation. That is why onAttach refreshes context for the new activity.
        setRetainInstance(true);
        context = this.getActivity();
        // Cast to the app's own Application subclass, so the manifest must declare DaysoftDetran
        // as the application class or this throws ClassCastException.
        application = (DaysoftDetran) getActivity().getApplication();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // a retained instance is attached to the new activity after a rotation
        this.context = getActivity();
    }

    /**
     * When the fragment is reported visible, the card list scrolls back to the top. The null check
     * covers calls made before preencheTelaAula has bound the scroll view.
     */
    @Override
    public void setMenuVisibility(boolean visibility) {
        super.setMenuVisibility(visibility);

        if (visibility) {
            if (aula_activity_nested_scrollview != null) {
                aula_activity_nested_scrollview.smoothScrollTo(0, 0);
            }
        }
    }

    /**
     * Resolves the people tied to the lesson, then binds every view field. Cards, lists and
     * footers come from the given fragment view. The header, photo, timer and FAB come from the
     * activity's own view tree through getActivity().findViewById, so the activity layout must
     * already be inflated. A null aula returns before any binding and leaves all these fields
     * null.
     */
    public void preencheTelaAula(View view){

        if(aula == null){
            return;
        }
        // The instructor object carried by the lesson wins. Otherwise it is looked up by the id in
        // string form. With neither, instrutor stays null, and the summary in populaDadosTela
        // would then fail for any state but INICIAR_AULA.
        if ((instrutor = aula.getInstrutor()) == null){
            if(aula.getInstrutor_id() != null){
                instrutor = application.buscaInstrutor(aula.getInstrutor_id().toString());
            }
        }
        // A lesson without a candidate object gets one looked up by id. A lesson that has one
        // still yields application.candidatoAtual when that is set, so the app's current candidate
        // replaces the object attached to the lesson.
        if((candidato = aula.getCandidato()) == null){
            if(aula.getCandidato_id() != null){
                candidato = application.buscaCandidato(aula.getCandidato_id().toString());
            }
        } else{
                if(application.candidatoAtual != null){
                    candidato = application.candidatoAtual;
                }
        }
        // Points are recounted only when both people resolved. The counters set later in
        // populaDadosTela read the lesson's totals.
        if(candidato != null && instrutor != null){
            aula.atualizaPontos();
        }

        // Nested Scroll View

        aula_activity_nested_scrollview = view.findViewById(R.id.aula_activity_nested_scrollview);

        // Cards
        card_comportamento = view.findViewById(R.id.card_comportamento);
        card_infracoes = view.findViewById(R.id.card_infracoes);
        card_faltas = view.findViewById(R.id.card_faltas);
        card_eventos = view.findViewById(R.id.card_eventos);
        card_conteudo_prog = view.findViewById(R.id.card_conteudo_programatico);
        card_conteudo_prog_na = view.findViewById(R.id.card_conteudo_programatico_na);
        card_resumo_aula = view.findViewById(R.id.card_resumo_aula);

        // Listas dos cards
        card_comportamento_lista_comportamento = view.findViewById(R.id.card_comportamento_lista_comportamento);
        card_infracoes_lista_infracoes = view.findViewById(R.id.card_infracoes_lista_infracoes);
        card_eventos_lista_eventos = view.findViewById(R.id.card_eventos_lista_eventos);
        card_conteudo_prog_lista_conteudo = view.findViewById(R.id.card_conteudo_programatico_lista_conteudo);
        card_conteudo_prog_na_lista_conteudo = view.findViewById(R.id.card_conteudo_programatico_na_lista_conteudo);

        // Vazios das listas

        card_conteudo_programatico_lista_vazia = view.findViewById(R.id.card_conteudo_programatico_lista_vazia);
        card_conteudo_programatico_na_lista_vazia = view.findViewById(R.id.card_conteudo_programatico_na_lista_vazia);
        card_comportamento_lista_vazia = view.findViewById(R.id.card_comportamento_lista_vazia);
        card_eventos_lista_vazia = view.findViewById(R.id.card_eventos_lista_vazia);
        card_infracoes_lista_vazia = view.findViewById(R.id.card_infracoes_lista_vazia);
        card_faltas_lista_vazia = view.findViewById(R.id.card_faltas_lista_vazia);

        card_conteudo_prog_na_expandir = view.findViewById(R.id.card_conteudo_programatico_na_expandir);
        card_conteudo_programatico_na_expandir_icon = view.findViewById(R.id.card_conteudo_programatico_na_expandir_icon);
        card_conteudo_programatico_na_button_bar_layout = view.findViewById(R.id.card_conteudo_programatico_na_button_bar_layout);
        card_conteudo_programatico_na_titulo = view.findViewById(R.id.card_conteudo_programatico_na_titulo);

        // Texto a ser clicado para expandir o card (botão)
        card_conteudo_prog_adicionar = view.findViewById(R.id.card_conteudo_programatico_adicionar);
        card_conteudo_prog_expandir = view.findViewById(R.id.card_conteudo_programatico_expandir);
        card_conteudo_programatico_expandir_icon = view.findViewById(R.id.card_conteudo_programatico_expandir_icon);
        card_conteudo_programatico_button_bar_layout = view.findViewById(R.id.card_conteudo_programatico_button_bar_layout);
        card_conteudo_programatico_titulo = view.findViewById(R.id.card_conteudo_programatico_titulo);

        // Rodapés dos cards

        card_conteudo_programatico_footer_wrap = view.findViewById(R.id.card_conteudo_programatico_footer_wrap);
        card_conteudo_programatico_na_footer_wrap = view.findViewById(R.id.card_conteudo_programatico_na_footer_wrap);
        card_comportamento_footer_wrap = view.findViewById(R.id.card_comportamento_footer_wrap);
        card_eventos_footer_wrap = view.findViewById(R.id.card_eventos_footer_wrap);
        card_faltas_footer_wrap = view.findViewById(R.id.card_faltas_footer_wrap);
        card_infracoes_footer_wrap = view.findViewById(R.id.card_infracoes_footer_wrap);

        // Ações dos cards

        card_comportamento_action = view.findViewById(R.id.card_comportamento_action);
        card_eventos_action = view.findViewById(R.id.card_eventos_action);
        card_faltas_action = view.findViewById(R.id.card_faltas_action);
        card_infracoes_action = view.findViewById(R.id.card_infracoes_action);

        // Barras de botões dos cards

        card_comportamento_button_bar_layout = view.findViewById(R.id.card_comportamento_button_bar_layout);
        card_eventos_button_bar_layout = view.findViewById(R.id.card_eventos_button_bar_layout);
        card_faltas_button_bar_layout = view.findViewById(R.id.card_faltas_button_bar_layout);
        card_infracoes_button_bar_layout = view.findViewById(R.id.card_infracoes_button_bar_layout);

        // Resumo da Aula

        card_resumo_aula_instrutor = view.findViewById(R.id.card_resumo_aula_instrutor);
        card_resumo_aula_data_programada = view.findViewById(R.id.card_resumo_aula_data_programada);
        card_resumo_aula_carga_horaria = view.findViewById(R.id.card_resumo_aula_carga_horaria);
        card_resumo_aula_data_resultado = view.findViewById(R.id.card_resumo_aula_data_resultado);
        card_resumo_aula_data_resultado_duracao = view.findViewById(R.id.card_resumo_aula_data_resultado_duracao);
        card_resumo_aula_situacao = view.findViewById(R.id.card_resumo_aula_situacao);
        card_resumo_aula_observacao = view.findViewById(R.id.card_resumo_aula_observacao);
        card_resumo_aula_justificativa_wrap = view.findViewById(R.id.card_resumo_aula_justificativa_wrap);
        card_resumo_aula_justificativa = view.findViewById(R.id.card_resumo_aula_justificativa);
        card_resumo_aula_modelo = view.findViewById(R.id.card_resumo_aula_modelo);
        card_resumo_aula_observacao_wrap = view.findViewById(R.id.card_resumo_aula_observacao_wrap);
        card_resumo_aula_km_wrap = view.findViewById(R.id.card_resumo_aula_km_wrap);
        card_resumo_aula_km = view.findViewById(R.id.card_resumo_aula_km);
        card_resumo_aula_km_percorrido = view.findViewById(R.id.card_resumo_aula_km_percorrido);
        card_resumo_aula_data_resultado_wrap = view.findViewById(R.id.card_resumo_aula_data_resultado_wrap);
        // These header views belong to the activity, not to the fragment's view, so they are found
        // through getActivity(). Their ids must exist in the activity layout, or the fields stay
        // null and populaDadosTela throws on them.
        header_nome_aluno = getActivity().findViewById(R.id.aula_header_nome_aluno);
        header_foto_aluno = getActivity().findViewById(R.id.imageView);
        header_nome_cpf = getActivity().findViewById(R.id.aula_header_nome_cpf);
        header_cronometro = getActivity().findViewById(R.id.aula_header_cronometro);
        aula_header_numero_aula_wrap = getActivity().findViewById(R.id.aula_header_numero_aula_wrap);
        header_nome_veiculo = getActivity().findViewById(R.id.aula_header_nome_veiculo);
        aula_header_nome_veiculo_wrap = getActivity().findViewById(R.id.aula_header_nome_veiculo_wrap);
        header_hora_inicio = getActivity().findViewById(R.id.header_hora_inicio);
        aula_header_hora_inicio_wrap = getActivity().findViewById(R.id.aula_header_hora_inicio_wrap);
        aula_header_cronometro_wrap = getActivity().findViewById(R.id.aula_header_cronometro_wrap);
        header_nome_detalhes_wrap = getActivity().findViewById(R.id.aula_header_nome_cpf_wrap);
        card_faltas_lista_faltas = view.findViewById(R.id.card_faltas_lista_faltas);
        card_faltas_contador_pontuacao = view.findViewById(R.id.card_faltas_contador_pontuacao);
        ftpProgressBar = (ProgressBar) view.findViewById(R.id.content_fragment_aula_progress_bar_ftp);
        ftpProgressMessage = (TextView) view.findViewById(R.id.content_fragment_aula_progress_message_ftp);
        card_eventos_titulo = view.findViewById(R.id.card_eventos_titulo);
        card_infracoes_contador_pontuacao = view.findViewById(R.id.card_infracoes_contador_pontuacao);
        aula_activity_fab = getActivity().findViewById(R.id.aula_activity_fab);
    }

    /**
     * Binds the rain switch and the speed text from the given view, then shows and enables the
     * switch. The view must contain header_switch_chuva, or setVisibility throws on the null
     * result.
     */
    public void instanciaBarraTelemetria(View view){
        header_switch_chuva = view.findViewById(R.id.header_switch_chuva);
        velocidade_telemetria = view.findViewById(R.id.velocidade);
        header_switch_chuva.setVisibility(View.VISIBLE);
        header_switch_chuva.setEnabled(true);
    }

    /**
     * Fills the screen from aula, candidato and instrutor. It needs the fields bound by
     * preencheTelaAula and a non-null candidato. Steps run in order: second-card visibility by
     * lesson order, the state-specific branch, the header, the summary for non-INICIAR_AULA
     * states, and finally both point counters.
     */
    public void populaDadosTela(){

        // Example: ordem 16 shows the "não aplicado" content card and ordem 15 hides it. The
        // boundary is strictly greater than 15.
        if(aula.getOrdem() > 15){
            card_conteudo_prog_na.setVisibility(View.VISIBLE);
        }
        else{
            card_conteudo_prog_na.setVisibility(View.GONE);
        }
        switch (estado){

            // A lesson about to start shows every card footer (the add actions), the FAB, the
            // vehicle, timer, lesson-number and start-time header rows, and hides the name/CPF
            // detail row.
            case INICIAR_AULA:
                card_comportamento_footer_wrap.setVisibility(View.VISIBLE);
                card_eventos_footer_wrap.setVisibility(View.VISIBLE);
                card_faltas_footer_wrap.setVisibility(View.VISIBLE);
                card_infracoes_footer_wrap.setVisibility(View.VISIBLE);
                card_conteudo_programatico_footer_wrap.setVisibility(View.VISIBLE);
                card_conteudo_programatico_na_footer_wrap.setVisibility(View.VISIBLE);
                aula_activity_fab.setVisibility(View.VISIBLE);

                header_nome_veiculo.setVisibility(View.VISIBLE);
                aula_header_nome_veiculo_wrap.setVisibility(View.VISIBLE);
                header_cronometro.setVisibility(View.VISIBLE);
                aula_header_numero_aula_wrap.setVisibility(View.VISIBLE);
                aula_header_hora_inicio_wrap.setVisibility(View.VISIBLE);
                aula_header_cronometro_wrap.setVisibility(View.VISIBLE);
                header_nome_detalhes_wrap.setVisibility(View.GONE);

                // The header start time is the second space-separated token cut to five
                // characters. Example: "<date> 14:30:00" gives "14:30". A value without a space is
                // shown whole. A second token shorter than five characters makes substring throw
                // StringIndexOutOfBoundsException.
                String[] arrHora = aula.getData_hora_programada().split(" ");
                if(arrHora.length > 1) {
                    header_hora_inicio.setText(arrHora[1].substring(0, 5));
                }
                else{
                    header_hora_inicio.setText(aula.getData_hora_programada());
                }

                break;

            case FINALIZADA:

                // A finished lesson shows the summary card and a red FAB with the platform pause
                // icon.
                card_resumo_aula.setVisibility(View.VISIBLE);
                aula_activity_fab.setVisibility(View.VISIBLE);
                aula_activity_fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.accent_material_red)));
                aula_activity_fab.setImageDrawable(ContextCompat.getDrawable(getContext(), android.R.drawable.ic_media_pause));

                // This listener replaces any earlier FAB click listener. It stores the tap time in
                // mLastClickTime, so the debounce window of every other handler starts from this
                // tap.
                aula_activity_fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();
                    }
                });

                break;

            // History view hides the add-content button and shows the summary. For a lesson not
            // carried out, it keeps only the events card (retitled as scheduled evaluations) and
            // hides the km, observation and result-date rows.
            case HISTORICO:
                if(aula == null){
                    getActivity().finish();
                }
                card_conteudo_prog_adicionar.setVisibility(View.GONE);
                card_resumo_aula.setVisibility(View.VISIBLE);

                if(!aula.getRealizada()){
                    card_eventos_titulo.setText("Avaliações programadas");
                    card_faltas.setVisibility(View.GONE);
                    card_infracoes.setVisibility(View.GONE);
                    card_comportamento.setVisibility(View.GONE);
                    card_resumo_aula_km_wrap.setVisibility(View.GONE);
                    card_resumo_aula_observacao_wrap.setVisibility(View.GONE);
                    card_resumo_aula_data_resultado_wrap.setVisibility(View.GONE);
                }

                break;
            default:
                break;
        }

        // instanceof is false for null, so a lesson with no vehicle also shows "Veículo não
        // encontrado" instead of throwing.
        if (header_nome_veiculo != null){
            if(aula.getVeiculo() instanceof Veiculo)
                header_nome_veiculo.setText(aula.getVeiculo().getApelido() + ", " + aula.getVeiculo().getPlaca());
            else
                header_nome_veiculo.setText("Veículo não encontrado");
        }

        // Appends the candidate code in parentheses only when it is not empty. Example: name N
        // with code 123 gives "N (123)", and an empty code gives just "N".
        String codigo = (!candidato.getCodigo().equals("")) ? (" (" + candidato.getCodigo() + ")") : "";
        header_nome_aluno.setText(candidato.getNome() + codigo);
        header_nome_cpf.setText(candidato.getCpf());
        // With no decoded photo, the bundled profile drawable is shown.
        if (candidato.getFotoBitmap() == null)
            header_foto_aluno.setImageResource(R.drawable.profile);
        else
            header_foto_aluno.setImageBitmap(candidato.getFotoBitmap());

        // The summary is filled for every state but INICIAR_AULA. It dereferences instrutor,
        // carga_horaria, situacao and both km values without null checks.
        if (estado != TelaAula.Estado.INICIAR_AULA) {

            card_resumo_aula_instrutor.setText(instrutor.getNomeFormatado());
            card_resumo_aula_data_programada.setText(aula.getData_hora_programada());

            // intValue drops any fraction before " minutos" is appended. Example: a value of 50
            // gives "50 minutos".
            Integer carga_horaria = aula.getCarga_horaria().intValue();
            card_resumo_aula_carga_horaria.setText(carga_horaria + " minutos");

            // The result line needs both start and end to have text and to split into at least a
            // date and a time. It uses only the start's date. Example: "D 08:00" and "D 08:50"
            // give "D das 08:00 até 08:50". Otherwise the view keeps its previous text.
            if(!TextUtils.isEmpty(aula.getData_hora_inicio()) && !TextUtils.isEmpty(aula.getData_hora_fim())){
                dataArrayAulaInicio = aula.getData_hora_inicio().split(" ");
                dataArrayAulaFim = aula.getData_hora_fim().split(" ");

                if(dataArrayAulaInicio.length > 1 && dataArrayAulaFim.length > 1){
                    card_resumo_aula_data_resultado.setText(dataArrayAulaInicio[0] + " das " + dataArrayAulaInicio[1] + " até " + dataArrayAulaFim[1]);
                }
            }

            card_resumo_aula_data_resultado_duracao.setText(Utilidade.formataTempoExtenso(aula.getDuracao()));

            // Only the exact text "1" counts as carried out (green "Realizada"). Any other value
            // shows red "Não realizada". A null situacao throws here.
            if(aula.getSituacao().equals("1")){
                card_resumo_aula_situacao.setText("Realizada");
                card_resumo_aula_situacao.setVisibility(View.VISIBLE);
                card_resumo_aula_situacao.setTextColor(getResources().getColor(R.color.material_green_500));
            } else {
                card_resumo_aula_situacao.setText("Não realizada");
                card_resumo_aula_situacao.setVisibility(View.VISIBLE);
                card_resumo_aula_situacao.setTextColor(getResources().getColor(R.color.material_red_500));
            }

            card_resumo_aula_observacao.setText(aula.getObservacao());
            // The justification row appears only for text that is neither empty nor the four
            // letters "null", which is handled like a missing value. Otherwise the row keeps its
            // layout visibility.
            if(!TextUtils.isEmpty(aula.getJustificativa()) && !aula.getJustificativa().equals("null")){
                card_resumo_aula_justificativa.setText(aula.getJustificativa());
                card_resumo_aula_justificativa_wrap.setVisibility(View.VISIBLE);
            }

            card_resumo_aula_modelo.setText(aula.getModelo_aula_nome());

            // Distance is the final km minus the initial km as ints. Example: 1200 and 1235 give
            // "35 km", while the range line shows "1200 km até 1235 km".
            card_resumo_aula_km.setText(aula.getKm_inicial() + " km até " + aula.getKm_final() + " km");
            card_resumo_aula_km_percorrido.setText(aula.getKm_final().intValue() - aula.getKm_inicial().intValue() + " km");

        }

        // Both counters are refreshed in every state, after all other fields are filled.
        AtualizaContadorPontosInfracao();
        AtualizaContadorPontosFaltas();
    }

    /**
     * Wires the card add-actions. The content, behaviour and event pickers read the adapters made
     * in setCardsLists. The infraction and fault pickers need the adapters from
     * carregarListaInfracoes and carregarListaFaltas. The category filters dereference
     * aula.getVeiculo(), so the lesson needs a vehicle when they are tapped.
     */
    public void setCardsOnClickListeners(){

        // Offers only catalog content that is in neither content card and matches the vehicle
        // category. Matching against both adapters keeps an item from appearing twice across the
        // two cards.
        View.OnClickListener adicionar_conteudo_programatico = new View.OnClickListener() {
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                List<String> listaConteudosTotal = new ArrayList<>();
                List<ConteudoProgramatico> existentesNaAula = new ArrayList<>();

                for (ConteudoProgramaticoAula conteudo : conteudoProgramaticoAulaSimpleAdapter.getData()){
                    existentesNaAula.add(conteudo.getConteudoProgramatico());
                }
                for (ConteudoProgramaticoAula conteudo : conteudoProgramaticoNaAulaSimpleAdapter.getData()){
                    existentesNaAula.add(conteudo.getConteudoProgramatico());
                }

                // contains compares ConteudoProgramatico objects with their equals method, so
                // "already in the lesson" means equal by that method, not equal by description.
                for (ConteudoProgramatico conteudo : application.conteudoProgramatico){
                    if(!existentesNaAula.contains(conteudo)
                            && application.isTipoEventoMesmaCategoria(conteudo, aula.getVeiculo().getCategoria())){
                        listaConteudosTotal.add(conteudo.getDescricao());
                    }
                }

                // Passing -1 preselects nothing. Tapping an item applies it at once and closes the
                // dialog, since there is no confirm button. setCancelable(false) leaves Cancelar
                // as the only way out.
                AlertDialog alertaConteudoProgramatico = new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.conteudo_programatico))
                        .setSingleChoiceItems(listaConteudosTotal.toArray(new CharSequence[listaConteudosTotal.size()]), -1, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface di, int position) {

                                ListView listView = ((AlertDialog) di).getListView();
                                int checkedItem = listView.getCheckedItemPosition();
                                // The choice is mapped back to a catalog object through its
                                // description text, so descriptions serve as keys here. The item
                                // is built from whatever buscaConteudoProgramatico returns for
                                // that text.
                                String nomeConteudoSelecionado = listView.getAdapter().getItem(checkedItem).toString();
                                ConteudoProgramaticoAula cpa = new ConteudoProgramaticoAula(application.buscaConteudoProgramatico(nomeConteudoSelecionado));
                                application.aula.atualizaConteudoProgramatico(cpa, true);
                                // atualizaConteudoProgramatico runs first with checked = true, and
                                // then the item is appended to the model and to the main card,
                                // whose list leaves out the "não aplicado" items.
                                application.aula.getConteudoProgramatico().add(cpa);
                                // The main card's adapter was built on a separate list in
                                // setConteudoProgramaticoList, not on the model's list. Appending
                                // to the model alone would therefore not show the new row, so it
                                // is added to both.
                                conteudoProgramaticoAulaSimpleAdapter.getData().add(cpa);
                                conteudoProgramaticoAulaSimpleAdapter.notifyDataSetChanged();
                                Utilidade.setListViewHeightBasedOnChildren(card_conteudo_prog_lista_conteudo);

                                di.dismiss();
                            }
                        })
                        .setCancelable(false)
                        .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int which) {

                                di.dismiss();
                            }
                        })
                        .create();

                // Showing a dialog on an activity that is gone or finishing can fail with a
                // window-token error. Every dialog in this class that is built from getActivity()
                // checks this first.
                if ((getActivity() != null) && !getActivity().isFinishing())
                    Utilidade.showDialog(alertaConteudoProgramatico);

            }
        };

        card_conteudo_prog_adicionar.setOnClickListener(adicionar_conteudo_programatico);

        // Lists every catalog behaviour of the vehicle's category, including behaviours the lesson
        // already has, unlike the content and event pickers. The card adapter is then reset to the
        // model's list after insereComportamento.
        View.OnClickListener adicionar_comportamento = new View.OnClickListener() {
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                List<String> listaComportamentos = new ArrayList<String>();
                for (Comportamento c : application.comportamentos){
                    if(application.isTipoEventoMesmaCategoria(c, aula.getVeiculo().getCategoria()))
                        listaComportamentos.add(c.getDescricao());
                }

                AlertDialog alertaComportamento = new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.comportamento_aluno))
                        .setSingleChoiceItems(listaComportamentos.toArray(new CharSequence[listaComportamentos.size()]), -1, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int position) {
                                ListView listView = ((AlertDialog) dialogInterface).getListView();
                                int checkedItem = listView.getCheckedItemPosition();
                                String nomeComportamento = listView.getAdapter().getItem(checkedItem).toString();
                                application.aula.insereComportamento(application.buscaComportamento(nomeComportamento));
                                comportamentoSimpleAdapter.setData(application.aula.getComportamentos());
                                comportamentoSimpleAdapter.notifyDataSetChanged();
                                Utilidade.setListViewHeightBasedOnChildren(card_comportamento_lista_comportamento);
                                dialogInterface.dismiss();
                            }
                        })
                        .setCancelable(false)
                        .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();

                if ((getActivity() != null) && !getActivity().isFinishing())
                    Utilidade.showDialog(alertaComportamento);
            }
        };

        // The action text and the whole button bar open the same picker, so either target works.
        card_comportamento_action.setOnClickListener(adicionar_comportamento);
        card_comportamento_button_bar_layout.setOnClickListener(adicionar_comportamento);

        // The infraction picker is a CustomDialog over infracaoExpandableAdapter. The adapter gets
        // the dialog only after it is shown, and the adapter's processFinish callback in
        // carregarListaInfracoes dismisses it through currentDialog.
        View.OnClickListener ver_mais_infracoes = new View.OnClickListener() {
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                final CustomDialog dialogCustom = new CustomDialog(context, 0);
                dialogCustom.setTitle("Adicionar Infrações");
                dialogCustom.setCustomExpandableListAdapter(infracaoExpandableAdapter);
                dialogCustom.setNegativeText("CANCELAR");
                Utilidade.showDialog(dialogCustom);
                infracaoExpandableAdapter.setCurrentDialog(dialogCustom);

            }
        };
        card_infracoes_action.setOnClickListener(ver_mais_infracoes);
        card_infracoes_button_bar_layout.setOnClickListener(ver_mais_infracoes);

        // Two-step picker. The first dialog lists evaluation types that are not in the events card
        // yet and match the vehicle category. Picking one closes it and opens a second dialog with
        // that type's visible events.
        View.OnClickListener ver_mais_eventos = new View.OnClickListener() {
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                List<String> listaTiposEvento = new ArrayList<String>();
                List<TipoEvento> tiposEventosExistentes = new ArrayList<TipoEvento>();
                for(EventoAula ea : eventoAulaSimpleAdapter.getData()){
                    tiposEventosExistentes.add(ea.getTipoEvento());
                }
                for (TipoEvento te : application.tipoEventoAvaliacao){
                    if(!tiposEventosExistentes.contains(te)
                            && (application.isTipoEventoMesmaCategoria(te, aula.getVeiculo().getCategoria())))
                        listaTiposEvento.add(te.getDescricao());
                }

                final AlertDialog tipoEventoDialog = new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.adicionar_avaliacao))
                        .setSingleChoiceItems(listaTiposEvento.toArray(new CharSequence[listaTiposEvento.size()]), -1, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int position) {
                                ListView listView = ((AlertDialog) dialogInterface).getListView();
                                int checkedItem = listView.getCheckedItemPosition();
                                String nomeTipoEvento = listView.getAdapter().getItem(checkedItem).toString();
                                TipoEvento tipoEvento = application.buscaTipoEvento(nomeTipoEvento);
                                List<String> listaEventos = new ArrayList<String>();
                                // The category test depends only on tipoEvento, not on the event,
                                // so for a given type it keeps all visible events or none.
                                for (Evento evento : tipoEvento.getEvento()){
                                    if(evento.getVisivel() && (application.isTipoEventoMesmaCategoria(tipoEvento, aula.getVeiculo().getCategoria())))
                                        listaEventos.add(evento.getDescricao());
                                }
                                final AlertDialog alertaEvento = new AlertDialog.Builder(getActivity())
                                        .setTitle(nomeTipoEvento)
                                        .setSingleChoiceItems(listaEventos.toArray(new CharSequence[listaEventos.size()]), -1, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int position) {
                                                ListView listView = ((AlertDialog) dialogInterface).getListView();
                                                int checkedItem = listView.getCheckedItemPosition();
                                                String nomeEvento = listView.getAdapter().getItem(checkedItem).toString();
                                                // Matches by description with contentEquals. Every
                                                // event whose description equals the chosen text is
                                                // inserted, and the card is reloaded from
                                                // application.aula.getEventos() each time.
                                                for (Evento evento : tipoEvento.getEvento()){
                                                    if (evento.getDescricao().contentEquals(nomeEvento)){
                                                        application.aula.insereEvento(tipoEvento, evento);
                                                        eventoAulaSimpleAdapter.setData(application.aula.getEventos());
                                                        eventoAulaSimpleAdapter.notifyDataSetChanged();
                                                        Utilidade.setListViewHeightBasedOnChildren(card_eventos_lista_eventos);
                                                        dialogInterface.dismiss();
                                                    }
                                                }
                                            }
                                        })
                                        .setPositiveButton("Cancelar", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        })
                                        .setCancelable(false)
                                        .create();
                                // The type dialog closes before the event dialog is shown, so only
                                // one picker is on screen.
                                dialogInterface.dismiss();
                                if ((getActivity() != null) && !getActivity().isFinishing())
                                    Utilidade.showDialog(alertaEvento);
                            }
                        })
                        .setCancelable(false)
                        .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();

                if ((getActivity() != null) && !getActivity().isFinishing())
                    Utilidade.showDialog(tipoEventoDialog);
            }
        };

        card_eventos_action.setOnClickListener(ver_mais_eventos);
        card_eventos_button_bar_layout.setOnClickListener(ver_mais_eventos);

        // Same pattern as the infraction picker, over faltaExpandableAdapter. The dialog is
        // dismissed by the AfterAdd callback set in carregarListaFaltas.
        View.OnClickListener ver_mais_faltas = new View.OnClickListener() {
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                final CustomDialog dialogCustom = new CustomDialog(context, 0);
                dialogCustom.setTitle("Adicionar Falta");
                dialogCustom.setCustomExpandableListAdapter(faltaExpandableAdapter);
                dialogCustom.setNegativeText("CANCELAR");
                Utilidade.showDialog(dialogCustom);
                faltaExpandableAdapter.setCurrentDialog(dialogCustom);
            }
        };

        card_faltas_action.setOnClickListener(ver_mais_faltas);
        card_faltas_button_bar_layout.setOnClickListener(ver_mais_faltas);

    }


    /**
     * Splits the lesson's content between the two cards. An item goes to the main card unless some
     * "não aplicado" entry has the same conteudo_programatico_id. Objects.equals also treats two
     * null ids as equal. Example: content ids [1, 2, 3] with "não aplicado" [2] give a main list
     * of [1, 3].
     */
    private void setConteudoProgramaticoList(){

        final ArrayList<ConteudoProgramaticoAula> listaConteudoTotal = aula.getConteudoProgramatico();

        // Both adapters are created non-checkable. expandable is used only in the INICIAR_AULA
        // branch.
        Boolean checkable = false;
        Boolean expandable = true;

        if(listaConteudoTotal != null){
            List<ConteudoProgramaticoAula> listaPrincipal = new ArrayList<>();
            boolean isnaAula = false;
            for(ConteudoProgramaticoAula conteudo: aula.getConteudoProgramatico()){
                isnaAula = false;
                // Checks each main item against every "não aplicado" entry.
                // aula.getConteudoProgramaticoNa() is read here before its own null check further
                // down.
                for(ConteudoProgramaticoAula naAula: aula.getConteudoProgramaticoNa()){
                    if(Objects.equals(naAula.getConteudo_programatico_id(), conteudo.getConteudo_programatico_id())){
                        isnaAula = true;
                    }
                }
                if(!isnaAula){
                    listaPrincipal.add(conteudo);
                }
            }

            // The empty layout is shown by the ListView whenever the adapter reports no rows.
            card_conteudo_prog_lista_conteudo.setEmptyView(card_conteudo_programatico_lista_vazia);

            conteudoProgramaticoAulaSimpleAdapter = new ConteudoProgramaticoAulaSimpleAdapter(context, listaPrincipal, checkable);
            card_conteudo_prog_lista_conteudo.setAdapter(conteudoProgramaticoAulaSimpleAdapter);
            card_conteudo_prog_lista_conteudo.setDivider(null);

            // Bloqueia a rolagem interna da lista
            card_conteudo_prog_lista_conteudo.setOnTouchListener(new ListView.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only ACTION_MOVE is consumed. Down, up and other actions return false, so
                    // row taps and checkbox clicks still reach the list.
                    int action = event.getAction();
                    switch (action)
                    {
                        case MotionEvent.ACTION_MOVE:
                            return true;
                    }
                    return false;
                }
            });
        }

        // The "não aplicado" adapter is created only when the lesson has that list. The
        // INICIAR_AULA block below and setCardsListsOnClickListeners use it without a check.
        if(aula.getConteudoProgramaticoNa() != null){

            card_conteudo_prog_na_lista_conteudo.setEmptyView(card_conteudo_programatico_na_lista_vazia);

            conteudoProgramaticoNaAulaSimpleAdapter = new ConteudoProgramaticoAulaSimpleAdapter(context, aula.getConteudoProgramaticoNa(), checkable);

            card_conteudo_prog_na_lista_conteudo.setAdapter(conteudoProgramaticoNaAulaSimpleAdapter);
            card_conteudo_prog_na_lista_conteudo.setDivider(null);

            card_conteudo_prog_na_lista_conteudo.setOnTouchListener(new ListView.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    switch (action)
                    {
                        case MotionEvent.ACTION_MOVE:
                            return true;
                    }
                    return false;
                }
            });
        }

        // A starting lesson gets collapsible lists: adapters marked expandable, shared toggles,
        // and an initial height call with 4. Other states make the height call without that
        // argument.
        if (estado == TelaAula.Estado.INICIAR_AULA) {

            conteudoProgramaticoAulaSimpleAdapter.setExpandable(expandable);
            conteudoProgramaticoNaAulaSimpleAdapter.setExpandable(expandable);

            View.OnClickListener expandirconteudoListener = new View.OnClickListener() {
                public void onClick(View v) {
                    // Animates the list's next layout change, so the height change from collapsing
                    // or expanding is transitioned.
                    TransitionManager.beginDelayedTransition(card_conteudo_prog_lista_conteudo);

                    if (conteudoProgramaticoAulaSimpleAdapter.isExpanded()) {
                        card_conteudo_prog_expandir.setText("ver mais");
                        conteudoProgramaticoAulaSimpleAdapter.collapseList();
                        card_conteudo_programatico_expandir_icon.setImageResource(R.drawable.ic_expand_more_white_48dp);
                        Utilidade.setListViewHeightBasedOnChildren(card_conteudo_prog_lista_conteudo, 4);
                        conteudoProgramaticoAulaSimpleAdapter.notifyDataSetChanged();

                        // Collapsing scrolls to the title's top minus the title's height, measured
                        // before the layout pass. Example: top 400 and bottom 460 give 460 − 400 =
                        // 60, then 400 − 60 = 340. post defers the scroll until after the queued
                        // layout.
                        int top = card_conteudo_programatico_titulo.getTop();
                        int bottom = card_conteudo_programatico_titulo.getBottom();
                        int middle = (bottom - top);
                        middle = top - middle;
                        final int finalMiddle = middle;
                        aula_activity_nested_scrollview.post(
                                new Runnable() {
                                    public void run() {
                                        aula_activity_nested_scrollview.smoothScrollTo(0, finalMiddle);
                                    }
                                });

                    } else {
                        card_conteudo_prog_expandir.setText("ver menos");
                        conteudoProgramaticoAulaSimpleAdapter.expandList();
                        card_conteudo_programatico_expandir_icon.setImageResource(R.drawable.ic_expand_less_white_48dp);
                        Utilidade.setListViewHeightBasedOnChildren(card_conteudo_prog_lista_conteudo);

                        // Expanding scrolls to the button bar's bottom plus its height, measured
                        // before the list grows. Example: top 900 and bottom 960 give 60 + 960 =
                        // 1020.
                        int top = card_conteudo_programatico_button_bar_layout.getTop();
                        int bottom = card_conteudo_programatico_button_bar_layout.getBottom();
                        int middle = (bottom - top);
                        middle += bottom;
                        final int finalMiddle = middle;
                        aula_activity_nested_scrollview.post(
                                new Runnable() {
                                    public void run() {

                                        aula_activity_nested_scrollview.smoothScrollTo(0, finalMiddle);

                                    }
                                });

                    }
                }
            };

            // The button bar, the label and the icon share one toggle, so any of them flips the
            // main card.
            card_conteudo_programatico_button_bar_layout.setOnClickListener(expandirconteudoListener);
            card_conteudo_prog_expandir.setOnClickListener(expandirconteudoListener);
            card_conteudo_programatico_expandir_icon.setOnClickListener(expandirconteudoListener);

            View.OnClickListener expandirconteudonaListener = new View.OnClickListener() {
                public void onClick(View v) {
                    TransitionManager.beginDelayedTransition(card_conteudo_prog_na_lista_conteudo);

                    if (conteudoProgramaticoNaAulaSimpleAdapter.isExpanded()) {
                        card_conteudo_prog_na_expandir.setText("ver mais");
                        conteudoProgramaticoNaAulaSimpleAdapter.collapseList();
                        card_conteudo_programatico_na_expandir_icon.setImageResource(R.drawable.ic_expand_more_white_48dp);
                        Utilidade.setListViewHeightBasedOnChildren(card_conteudo_prog_na_lista_conteudo, 4);
                        conteudoProgramaticoNaAulaSimpleAdapter.notifyDataSetChanged();

                        // Here the positions are read inside the posted Runnable, after layout,
                        // unlike the main card. Since height equals bottom − top, (top + bottom −
                        // height) / 2 reduces to top. Example: 400, 460 and 60 give (400 + 460 −
                        // 60) / 2 = 400.
                        aula_activity_nested_scrollview.post(
                                new Runnable() {
                                    public void run() {
                                        int top = card_conteudo_programatico_na_titulo.getTop();
                                        int bottom = card_conteudo_programatico_na_titulo.getBottom();
                                        int height = card_conteudo_programatico_na_titulo.getHeight();
                                        aula_activity_nested_scrollview.smoothScrollTo(0, (top + bottom - height) / 2);
                                    }
                                });


                    } else {
                        card_conteudo_prog_na_expandir.setText("ver menos");
                        conteudoProgramaticoNaAulaSimpleAdapter.expandList();
                        card_conteudo_programatico_na_expandir_icon.setImageResource(R.drawable.ic_expand_less_white_48dp);
                        Utilidade.setListViewHeightBasedOnChildren(card_conteudo_prog_na_lista_conteudo);

                        aula_activity_nested_scrollview.post(
                                new Runnable() {
                                    public void run() {
                                        int top = card_conteudo_programatico_na_button_bar_layout.getTop();
                                        int bottom = card_conteudo_programatico_na_button_bar_layout.getBottom();
                                        int height = card_conteudo_programatico_na_button_bar_layout.getHeight();
                                        aula_activity_nested_scrollview.smoothScrollTo(0, (top + bottom - height) / 2);
                                    }
                                });

                    }
                }
            };

            card_conteudo_programatico_na_button_bar_layout.setOnClickListener(expandirconteudonaListener);
            card_conteudo_prog_na_expandir.setOnClickListener(expandirconteudonaListener);
            card_conteudo_programatico_na_expandir_icon.setOnClickListener(expandirconteudonaListener);

            // Both lists start collapsed, matching the "ver mais" state that isExpanded is
            // expected to report first.
            Utilidade.setListViewHeightBasedOnChildren(card_conteudo_prog_lista_conteudo, 4);
            Utilidade.setListViewHeightBasedOnChildren(card_conteudo_prog_na_lista_conteudo, 4);
        } else{
            Utilidade.setListViewHeightBasedOnChildren(card_conteudo_prog_lista_conteudo);
            Utilidade.setListViewHeightBasedOnChildren(card_conteudo_prog_na_lista_conteudo);
        }


    }

    /**
     * Creates the adapters for all five cards from the lesson data. The content lists come first
     * through setConteudoProgramaticoList. This must run before setCardsListsOnClickListeners and
     * before any add action fires, since those read these adapter fields.
     */
    public void setCardsLists(){

        //Conteúdos Programáticos (Dados)
        setConteudoProgramaticoList();

        //Comportamento Aula/Eventos (Dados)
        card_comportamento_lista_comportamento.setEmptyView(card_comportamento_lista_vazia);

        comportamentoSimpleAdapter = new ComportamentoAulaSimpleAdapter(context, aula.getComportamentos());
        card_comportamento_lista_comportamento.setAdapter(comportamentoSimpleAdapter);
        card_comportamento_lista_comportamento.setDivider(null);

        Utilidade.setListViewHeightBasedOnChildren(card_comportamento_lista_comportamento);

        //Eventos Aula/Avaliações (Dados)
        card_eventos_lista_eventos.setEmptyView(card_eventos_lista_vazia);
        eventoAulaSimpleAdapter = new EventoAulaSimpleAdapter(context, aula.getEventos());
        card_eventos_lista_eventos.setAdapter(eventoAulaSimpleAdapter);
        card_eventos_lista_eventos.setDivider(null);

        Utilidade.setListViewHeightBasedOnChildren(card_eventos_lista_eventos);

        //Infrações Aula/Eventos (Dados)
        card_infracoes_lista_infracoes.setEmptyView(card_infracoes_lista_vazia);
        // The infraction adapter takes an inflater rather than a context. Its first rows come from
        // getInfracoesAula(false), while the add and remove paths later reload it from
        // getInfracoes().
        LayoutInflater linf = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        infracaoSimpleAdapter = new InfracaoSimpleAdapter(linf);
        infracaoSimpleAdapter.setData(aula.getInfracoesAula(false));
        card_infracoes_lista_infracoes.setAdapter(infracaoSimpleAdapter);
        card_infracoes_lista_infracoes.setDivider(null);

        Utilidade.setListViewHeightBasedOnChildren(card_infracoes_lista_infracoes);

        // Faltas Aula/Eventos (Dados)
        card_faltas_lista_faltas.setEmptyView(card_faltas_lista_vazia);
        // Built on aula.getFaltasAula(), the same list the fault row handler later searches with
        // indexOf.
        faltasSimpleAdapter = new FaltaAulaSimpleAdapter(context, aula.getFaltasAula());
        card_faltas_lista_faltas.setAdapter(faltasSimpleAdapter);
        card_faltas_lista_faltas.setDivider(null);

        Utilidade.setListViewHeightBasedOnChildren(card_faltas_lista_faltas);

    }

    /**
     * Adds row handlers: removing a behaviour, removing or changing an event, removing an
     * infraction or a fault, and toggling content checkboxes. It needs both content adapters to be
     * non-null and the card adapters to be created by setCardsLists.
     */
    public void setCardsListsOnClickListeners(){

        card_comportamento_lista_comportamento.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // The row is read from the adapter by position. The confirm dialog shows the
                // behaviour's description, and Remover removes it from the lesson and from the
                // adapter.
                final ComportamentoAula comportamentoAula = comportamentoSimpleAdapter.getItem(position);
                final String selectedItem = comportamentoAula.getComportamento().getDescricao();
                final AlertDialog dialogConfirm = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.confirmar_remover_evento_comportamento)
                        .setMessage(selectedItem)
                        .setPositiveButton("Remover", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                String[] dados = selectedItem.split(" - ");

                                if(dados.length >= 1){
                                    aula.removeComportamento(comportamentoAula);
                                    comportamentoSimpleAdapter.remove(comportamentoAula);
                                    Utilidade.setListViewHeightBasedOnChildren(card_comportamento_lista_comportamento);
                                    Toast.makeText(context, "Comportamento ''" + selectedItem + "'' removido." , Toast.LENGTH_SHORT).show();
                                }
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(true)
                        .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .create();
                if ((getActivity() != null) && !getActivity().isFinishing())
                    Utilidade.showDialog(dialogConfirm);
            }
        });

        card_eventos_lista_eventos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // Events marked deletable get a remove confirmation. The others open a picker that
                // replaces the recorded event with another of the same type through
                // atualizaEvento.
                final EventoAula eventoAula = eventoAulaSimpleAdapter.getItem(position);
                if(eventoAula.getDeletavel()){
                    final String selectedItem = eventoAula.getEvento().getDescricao();
                    final AlertDialog dialogConfirm = new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.confirmar_remover_evento_avaliacao)
                            .setMessage(eventoAula.getTipoEvento().getDescricao())
                            .setPositiveButton("Remover", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    aula.removeEvento(eventoAula);
                                    // The row is removed from the adapter, then the adapter is
                                    // reset to application.aula.getEventos(), so the card ends up
                                    // matching that model list.
                                    eventoAulaSimpleAdapter.remove(eventoAula);
                                    eventoAulaSimpleAdapter.setData(application.aula.getEventos());
                                    eventoAulaSimpleAdapter.notifyDataSetChanged();
                                    Utilidade.setListViewHeightBasedOnChildren(card_eventos_lista_eventos);
                                    Toast.makeText(context, "Evento de Avaliação ''" + selectedItem + "'' removido." , Toast.LENGTH_SHORT).show();
                                }
                            })
                            .setCancelable(true)
                            .setNegativeButton("Cancelar", null)
                            .create();
                    if ((getActivity() != null) && !getActivity().isFinishing())
                        Utilidade.showDialog(dialogConfirm);

                } else {
                    final TipoEvento tipoEvento = eventoAula.getTipoEvento();
                    final String nomeTipoEvento = tipoEvento.getDescricao();
                    List<String> listaEventos = new ArrayList<String>();
                    // This change picker filters by visibility only. The type is already on the
                    // lesson, so no category check is made here.
                    for (Evento evento : tipoEvento.getEvento()){
                        if(evento.getVisivel()) {
                            listaEventos.add(evento.getDescricao());
                        }
                    }
                    final AlertDialog alertaEvento = new AlertDialog.Builder(getActivity())
                            .setTitle(nomeTipoEvento)
                            .setSingleChoiceItems(listaEventos.toArray(new CharSequence[listaEventos.size()]), -1, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int position) {
                                    ListView listView = ((AlertDialog) dialogInterface).getListView();
                                    int checkedItem = listView.getCheckedItemPosition();
                                    String nomeEvento = listView.getAdapter().getItem(checkedItem).toString();
                                    for (Evento evento : tipoEvento.getEvento()){
                                        if (evento.getDescricao().contentEquals(nomeEvento)){
                                            application.aula.atualizaEvento(eventoAula, evento);
                                            eventoAulaSimpleAdapter.setData(application.aula.getEventos());
                                            eventoAulaSimpleAdapter.notifyDataSetChanged();
                                            Utilidade.setListViewHeightBasedOnChildren(card_eventos_lista_eventos);
                                            dialogInterface.dismiss();
                                        }
                                    }
                                }
                            })
                            .setCancelable(true)
                            .setNegativeButton("Cancelar", null)
                            .create();
                    if ((getActivity() != null) && !getActivity().isFinishing())
                        Utilidade.showDialog(alertaEvento);
                }
            }
        });

        card_infracoes_lista_infracoes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // The tapped row is mapped to the model element through indexOf, which uses
                // equals, in application.aula.getInfracoes(). An item not found there gives −1,
                // and get then throws IndexOutOfBoundsException.
                final InfracaoAula infracaoAula = application.aula.getInfracoes().get(application.aula.getInfracoes().indexOf(infracaoSimpleAdapter.getItem(position)));
                final String selectedItem = infracaoAula.getInfracao().getDescricao();
                final AlertDialog dialogConfirm = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.confirmar_remover_infracao)
                        .setMessage(selectedItem)
                        .setPositiveButton("Remover", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Order matters here: remove, reload the card from getInfracoes(),
                                // recount with atualizaPontos, and only then refresh the counter.
                                // That way getTotalPontos is read after the recount.
                                aula.removeInfracao(infracaoAula);
                                infracaoSimpleAdapter.setData(aula.getInfracoes());
                                aula.atualizaPontos();
                                AtualizaContadorPontosInfracao();
                                Utilidade.setListViewHeightBasedOnChildren(card_infracoes_lista_infracoes);
                                dialog.dismiss();
                                Toast.makeText(context, "Infração ''" + selectedItem + "'' removida." , Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setCancelable(true)
                        .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).create();

                if ((getActivity() != null) && !getActivity().isFinishing())
                    Utilidade.showDialog(dialogConfirm);

            }
        });

        card_faltas_lista_faltas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // Same lookup by equals as for infractions, in application.aula.getFaltasAula().
                // An item missing from that list makes get(−1) throw.
                final FaltaAula faltaAula = application.aula.getFaltasAula().get(application.aula.getFaltasAula().indexOf(faltasSimpleAdapter.getItem(position)));
                final String selectedItem = faltaAula.getFalta().getDescricao();
                final AlertDialog dialogConfirm = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.confirmar_remover_falta)
                        .setMessage(selectedItem)
                        .setPositiveButton("Remover", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                aula.removeFalta(faltaAula);
                                faltasSimpleAdapter.setData(aula.getFaltasAula());
                                // The fault counter shows the value returned by
                                // atualizaPontosFalta, so no separate recount call comes before
                                // it, unlike the infraction path.
                                AtualizaContadorPontosFaltas();
                                Utilidade.setListViewHeightBasedOnChildren(card_faltas_lista_faltas);
                                dialog.dismiss();
                                Toast.makeText(context, "Falta ''" + selectedItem + "'' removida." , Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setCancelable(true)
                        .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).create();

                if ((getActivity() != null) && !getActivity().isFinishing())
                    Utilidade.showDialog(dialogConfirm);

            }
        });

        // The row is found through the checkbox's view id, which is used as the adapter position.
        // The adapter has to give each checkbox its row index as id for the right item to be
        // updated. Missing application, lesson or item ends the handler silently.
        conteudoProgramaticoAulaSimpleAdapter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CheckBox cb = ((CheckBox) buttonView);

                if(application == null)
                    return;
                if(application.aula == null)
                    return;

                ConteudoProgramaticoAula cpa = conteudoProgramaticoAulaSimpleAdapter.getItem(cb.getId());

                if(cpa == null)
                    return;

                application.aula.atualizaConteudoProgramatico(cpa,isChecked);
                // The label is reset to the item's description after the model update, in case the
                // row's text was changed.
                cb.setText(cpa.getDescricao());

            }
        });

        conteudoProgramaticoAulaSimpleAdapter.setClickable(true);
        // invalidateViews rebuilds the visible rows, so rows made before the listener and the
        // clickable flag were set pick them up.
        card_conteudo_prog_lista_conteudo.invalidateViews();

        // Same as the main list but through atualizaConteudoProgramaticoNa, and without the null
        // guards. A null application, lesson or item throws here.
        conteudoProgramaticoNaAulaSimpleAdapter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CheckBox cb = ((CheckBox) buttonView);
                ConteudoProgramaticoAula cpa = conteudoProgramaticoNaAulaSimpleAdapter.getItem(cb.getId());
                application.aula.atualizaConteudoProgramaticoNa(cpa,isChecked);
                cb.setText(cpa.getDescricao());
            }
        });
        conteudoProgramaticoNaAulaSimpleAdapter.setClickable(true);
        card_conteudo_prog_na_lista_conteudo.invalidateViews();
    }


    /**
     * Builds the fault picker adapter. Its callback inserts the chosen fault with the current
     * timestamp, reloads the faults card, updates the counter, and closes both the CustomDialog
     * and the dialog passed in. The callback uses faltasSimpleAdapter, so setCardsLists has to
     * have run before a fault is picked.
     */
    public void carregarListaFaltas() {

        LayoutInflater linf = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        faltaExpandableAdapter = new FaltaExpandableAdapter(linf, new FaltaExpandableAdapter.AfterAdd() {

            @Override
            public void processFinish(Falta falta, DialogInterface dialogInterface) {
                Toast.makeText(context, "Falta adicionada: " + falta.getDescricao(), Toast.LENGTH_SHORT).show();
                aula.insereFalta(falta, Utilidade.retornaTimestamp());
                faltasSimpleAdapter.setData(aula.getFaltasAula());
                Utilidade.setListViewHeightBasedOnChildren(card_faltas_lista_faltas);
                AtualizaContadorPontosFaltas();
                faltaExpandableAdapter.currentDialog.dismiss();
                dialogInterface.dismiss();
            }

        });

        // PopulaFaltas fills the list passed in and returns that same list. The empty ArrayList
        // here is only its starting point.
        List<FaltaCategoria> cats = new ArrayList<FaltaCategoria>();
        cats = PopulaFaltas(cats);
        faltaExpandableAdapter.setData(cats);
        faltaExpandableAdapter.setAula(aula);

    }

    /**
     * Groups catalog faults by tipo in three passes. First, one category per distinct tipo in
     * first-seen order. Second, each category gets the visible faults of the vehicle's category.
     * Third, categories left empty are removed. Example: tipos A, B, A, C, where B's only fault is
     * hidden, give categories A and C.
     */
    public List<FaltaCategoria> PopulaFaltas(List<FaltaCategoria> categories){
        List<Falta> listaFaltas = application.faltas;

        List<String> faltasCategorias = new ArrayList<String>();

        for (Falta f : listaFaltas){
            if(!faltasCategorias.contains(f.getTipo())){
                faltasCategorias.add(f.getTipo());
                categories.add(new FaltaCategoria(f.getTipo()));
            }
        }
        for (FaltaCategoria ic : categories){
            for (Falta f : listaFaltas){
                if(f.getTipo().equals(ic.getTitle()) && (f.getVisivel()) && application.isTipoEventoMesmaCategoria(f, aula.getVeiculo().getCategoria())){
                    ic.getListaFaltas().add(f);
                }
            }
        }
        // Removal goes through a copy because removing from categories while a for-each walks it
        // would throw ConcurrentModificationException.
        List<FaltaCategoria> categoriasVazias = new ArrayList<>();
        categoriasVazias.addAll(categories);
        for (FaltaCategoria fc : categoriasVazias){
            if(fc.getListaFaltas().size() == 0)
                categories.remove(fc);
        }
        return categories;
    }

    /**
     * Builds the infraction picker adapter. Its callback inserts the chosen infraction, reloads
     * the card from getInfracoes(), refreshes the counter and closes both dialogs. It needs
     * infracaoSimpleAdapter from setCardsLists by the time an infraction is picked.
     */
    public void carregarListaInfracoes(){

        LayoutInflater linf = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        infracaoExpandableAdapter = new InfracaoExpandableAdapter(linf, new InfracaoExpandableAdapter.AfterAdd() {

            @Override
            public void processFinish(Infracao infracao, DialogInterface dialogInterface) {
                Toast.makeText(context, "Infração adicionada: " + infracao.getDescricaoFormatada(), Toast.LENGTH_SHORT).show();
                aula.insereInfracao(infracao);
                infracaoSimpleAdapter.setData(aula.getInfracoes());
                Utilidade.setListViewHeightBasedOnChildren(card_infracoes_lista_infracoes);
                AtualizaContadorPontosInfracao();
                infracaoExpandableAdapter.currentDialog.dismiss();
                dialogInterface.dismiss();
            }

        });

        List<InfracaoCategoria> cats = new ArrayList<InfracaoCategoria>();
        cats = PopulaInfracoes(cats);
        infracaoExpandableAdapter.setData(cats);
        infracaoExpandableAdapter.setAula(aula);
        infracaoExpandableAdapter.setAbono(false);
    }

    /**
     * Groups catalog infractions by tipo like PopulaFaltas, but with no visibility filter and no
     * removal of empty groups. A tipo whose infractions all belong to other vehicle categories
     * stays as an empty group.
     */
    public List<InfracaoCategoria> PopulaInfracoes(List<InfracaoCategoria> categories){
        List<Infracao> listaInfracoes = application.infracoes;

        List<String> infracoesCategorias = new ArrayList<String>();

        for (Infracao i : listaInfracoes){

            if(!infracoesCategorias.contains(i.getTipo())){
                infracoesCategorias.add(i.getTipo());
                categories.add(new InfracaoCategoria(i.getTipo()));
            }
        }
        for (InfracaoCategoria ic : categories){
            for (Infracao i : listaInfracoes){
                if(i.getTipo().equals(ic.getTitle()) && application.isTipoEventoMesmaCategoria(i, aula.getVeiculo().getCategoria())){
                    ic.getListaInfracoes().add(i);
                }
            }
        }
        return categories;
    }

    /**
     * The null check covers calls before preencheTelaAula has bound the counter, or after it
     * returned early on a null lesson. aula itself is still dereferenced.
     */
    public void AtualizaContadorPontosInfracao(){

        if(card_infracoes_contador_pontuacao != null) {
            card_infracoes_contador_pontuacao.setText(String.valueOf(aula.getTotalPontos()));
        }
    }

    /**
     * The text shown is the value returned by atualizaPontosFalta, converted with String.valueOf.
     */
    public void AtualizaContadorPontosFaltas(){

        if(card_faltas_contador_pontuacao != null) {
            card_faltas_contador_pontuacao.setText(String.valueOf(aula.atualizaPontosFalta()));
        }
    }

    /**
     * Every overload shares errorDialog. While one error dialog is showing, later requests return
     * without building anything, so the first one shown wins. This overload takes resource ids,
     * and both of its buttons just close the dialog.
     */
    public void createErrorDialog(int titulo, int message){
        if((errorDialog != null) && errorDialog.isShowing())
            return;
        errorDialog = new AlertDialog.Builder(context)
                .setTitle(titulo)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        if ((getActivity() != null) && !getActivity().isFinishing())
            Utilidade.showDialog(errorDialog);
    }

    /**
     * Only an OK button, whose listener the caller supplies. AlertDialog closes itself after a
     * button click, so the listener does not need to dismiss it, and a null listener just closes
     * it.
     */
    public void createErrorDialog(int titulo, int message, DialogInterface.OnClickListener listener){
        if((errorDialog != null) && errorDialog.isShowing())
            return;
        errorDialog = new AlertDialog.Builder(context)
                .setTitle(titulo)
                .setMessage(message)
                .setPositiveButton("OK", listener)
                .create();
        if ((getActivity() != null) && !getActivity().isFinishing())
            Utilidade.showDialog(errorDialog);
    }

    /**
     * Adds a CANCELAR button with its own listener. OK and CANCELAR both close the dialog after
     * their listeners run.
     */
    public void createErrorDialog(int titulo, int message, DialogInterface.OnClickListener listener, DialogInterface.OnClickListener listenerCANCEL){
        if((errorDialog != null) && errorDialog.isShowing())
            return;
        errorDialog = new AlertDialog.Builder(context)
                .setTitle(titulo)
                .setMessage(message)
                .setPositiveButton("OK", listener)
                .setNegativeButton("CANCELAR", listenerCANCEL)
                .create();
        if ((getActivity() != null) && !getActivity().isFinishing())
            Utilidade.showDialog(errorDialog);
    }


    /**
     * Same as the resource-id overload with one button, but takes message text built at run time.
     */
    public void createErrorDialog(int titulo, String message, DialogInterface.OnClickListener listener){
        if((errorDialog != null) && errorDialog.isShowing())
            return;
        errorDialog = new AlertDialog.Builder(context)
                .setTitle(titulo)
                .setMessage(message)
                .setPositiveButton("OK", listener)
                .create();
        if ((getActivity() != null) && !getActivity().isFinishing())
            Utilidade.showDialog(errorDialog);
    }

    /**
     * Two-button version for message text built at run time, with the same one-at-a-time rule as
     * the others.
     */
    public void createErrorDialog(int titulo, String message, DialogInterface.OnClickListener listener, DialogInterface.OnClickListener listenerCANCEL){
        if((errorDialog != null) && errorDialog.isShowing())
            return;
        errorDialog = new AlertDialog.Builder(context)
                .setTitle(titulo)
                .setMessage(message)
                .setPositiveButton("OK", listener)
                .setNegativeButton("CANCELAR", listenerCANCEL)
                .create();
        if ((getActivity() != null) && !getActivity().isFinishing())
            Utilidade.showDialog(errorDialog);
    }
}

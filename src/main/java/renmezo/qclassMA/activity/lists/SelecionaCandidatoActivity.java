/*
 * Lists the candidates held on the application object and opens the lesson history of the one
 * tapped. The adapter is attached only after the enter transition completes, and then a layout
 * animation plays. Each tap is debounced, records the candidate on the shared application object
 * and passes its id as the candidato_id extra. It then starts HistoricoAulaActivity with a
 * shared-element transition from the app bar. Unlike the lesson list, this screen stays on the
 * back stack.
 */
package renmezo.qclassMA.activity.lists;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.List;

import renmezo.qclassMA.R;
import renmezo.qclassMA.activity.HistoricoAulaActivity;
import renmezo.qclassMA.app.DaysoftDetran;
import renmezo.qclassMA.domain.Candidato;
import renmezo.qclassMA.util.CrashLog;
import renmezo.qclassMA.vo.listAdapter.CandidatoAdapter;

public class SelecionaCandidatoActivity extends AppCompatActivity {

    /**
     * Holds the elapsedRealtime value of the last tap that was accepted, which each new tap is
     * compared against.
     */
    private long mLastClickTime;  // Prevent double click on the same element.
    private DaysoftDetran application;
    private CandidatoAdapter adapter;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        // Same order as the lesson list: recyclerView comes from onCreate, and items appear only
        // after the window's enter animation.
        setRecyclerAdapter(recyclerView);
        recyclerView.scheduleLayoutAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CrashLog.d("SelecionaCandidato", "Seleciona candidato activity iniciou");

        setContentView(R.layout.list_candidatos);
        application = (DaysoftDetran) getApplication();

        layoutManager = new LinearLayoutManager(this);
        recyclerView = findViewById(R.id.lista_candidato);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        initToolbar();
    }

    private void initToolbar() {
        Toolbar toolbarDialog = findViewById(R.id.list_candidatos_toolbar);
        setSupportActionBar(toolbarDialog);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.dialog_verifica_candidato_collapsing_toolbar);
        collapsingToolbarLayout.setTitle("Histórico de aulas");
    }

    private void setRecyclerAdapter(RecyclerView recyclerView) {
        // Uses the application's list object directly, so the adapter shows the candidates as they
        // are stored at this moment.
        List<Candidato> candidatos = application.candidatos;
        adapter = new CandidatoAdapter(candidatos);
        adapter.setOnItemClickListener(new CandidatoAdapter.ClickListener() {
            @Override
            public void onItemClick(int position, View v, Candidato candidato) {
                // Prevent double click on the same element.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                Intent intent = new Intent(SelecionaCandidatoActivity.this, HistoricoAulaActivity.class);
                String _idCandidato = candidato.getId_candidato();
                // The next screen can reach the candidate both through this shared field and
                // through the candidato_id extra.
                application.candidatoAtual = candidato;

                intent.putExtra("candidato_id", _idCandidato);
                // The app bar is the shared element, tagged with the transition name
                // historicoactivity. The target layout must carry a view with the same transition
                // name for the animation to pair them.
                ActivityOptionsCompat activityOptions =
                        ActivityOptionsCompat.makeSceneTransitionAnimation(
                                SelecionaCandidatoActivity.this,
                                findViewById(R.id.list_candidatos_app_bar_layout),  // Starting view
                                "historicoactivity"    // The String
                        );
                ActivityCompat.startActivity(SelecionaCandidatoActivity.this, intent, activityOptions.toBundle());
            }
        });
        recyclerView.setAdapter(adapter);
    }

}

/*
 * Shows the lessons that the application object reports as still to be given, and lets the user
 * pick one. onCreate builds the toolbar and an empty list. The adapter is attached only once the
 * enter transition finishes. Picking a row stores the lesson on the shared application object,
 * opens ConfirmaAulaActivity and closes this screen.
 */
package renmezo.qclassMA.activity.lists;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.List;

import renmezo.qclassMA.R;
import renmezo.qclassMA.activity.ConfirmaAulaActivity;
import renmezo.qclassMA.app.DaysoftDetran;
import renmezo.qclassMA.domain.Aula;
import renmezo.qclassMA.util.CrashLog;
import renmezo.qclassMA.vo.listAdapter.AulaAdapter;

public class SelecionaAulaActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private Context context;

    private final static String TAG = "SelecionaAulaActivity";
    private DaysoftDetran application;
    /**
     * Holds the elapsedRealtime value of the last tap that was accepted, which each new tap is
     * measured against.
     */
    private long mLastClickTime;  // Prevent double click on the same element.
    private AulaAdapter adapter;

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        setRecyclerAdapter(recyclerView);
        recyclerView.scheduleLayoutAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CrashLog.d(TAG, "onCreate");
        setContentView(R.layout.list_candidatos);

        context = this;

        initToolbar();

        application = (DaysoftDetran) getApplication();

        layoutManager = new LinearLayoutManager(this);
        recyclerView = findViewById(R.id.lista_candidato);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.HORIZONTAL));
    }

    private void initToolbar() {
        Toolbar toolbarDialog = findViewById(R.id.list_candidatos_toolbar);
        setSupportActionBar(toolbarDialog);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.dialog_verifica_candidato_collapsing_toolbar);
        collapsingToolbarLayout.setTitle("Agenda de hoje");
    }

    private void setRecyclerAdapter(RecyclerView recyclerView) {
        // The list is read from the application each time the adapter is built, so it reflects the
        // application's state when the enter animation ends.
        List<Aula> aulas = application.getAulasParaRealizar();
        CrashLog.d("Aulas", "Aulas:" + aulas.size());
        adapter = new AulaAdapter(aulas, context);
        adapter.setOnItemClickListener(new AulaAdapter.ClickListener() {
            @Override
            public void onItemClick(int position, View v, Aula aula) {
                // Prevent double click on the same element.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // ConfirmaAulaActivity gets the chosen lesson through this shared field, not
                // through the Intent. Finishing afterwards keeps this list off the back stack.
                application.aula = aula;
                Intent i = new Intent(SelecionaAulaActivity.this, ConfirmaAulaActivity.class);

                startActivity(i);
                SelecionaAulaActivity.this.finish();
            }
        });
        recyclerView.setAdapter(adapter);
    }

}

package renmezo.qclassMA.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Date;

import renmezo.qclassMA.R;
import renmezo.qclassMA.app.DaysoftDetran;
import renmezo.qclassMA.domain.Aula;
import renmezo.qclassMA.util.CrashLog;
import renmezo.qclassMA.util.Utilidade;

/**
 * Mostra a aula escolhida (aluno, horário programado, veículo) para o instrutor confirmar antes
 * de começar. A aula vem de application.aula.
 */
public class ConfirmaAulaActivity extends AppCompatActivity {

    private static final String TAG = "ConfirmaAulaActivity";

    private DaysoftDetran application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirma_aula);
        application = (DaysoftDetran) getApplication();
        final Aula aula = application.aula;

        ((TextView) findViewById(R.id.confirma_aula_nome)).setText(aula.getCandidato().getNome());
        ((TextView) findViewById(R.id.confirma_aula_cpf)).setText("CPF: " + aula.getCandidato().getCpf());
        ((TextView) findViewById(R.id.confirma_aula_horario)).setText("Horário: " + aula.getData_hora_programada());
        ((TextView) findViewById(R.id.confirma_aula_veiculo)).setText("Veículo: " + aula.getVeiculo().getPlaca() + ", " + aula.getVeiculo().getApelido());
        if (aula.getCandidato().getFotoBitmap() != null) {
            ((ImageView) findViewById(R.id.confirma_aula_foto)).setImageBitmap(aula.getCandidato().getFotoBitmap());
        }

        findViewById(R.id.confirma_aula_voltar).setOnClickListener(v -> finish());
        findViewById(R.id.confirma_aula_confirmar).setOnClickListener(v -> confirma(aula));
    }

    /**
     * Uma aula que começa antes do horário programado fica marcada; com validaHorario ela não pode
     * começar.
     */
    private void confirma(Aula aula) {
        boolean antesDoHorario = new Date().before(Utilidade.retornaDate(aula.getData_hora_programada()));
        if (antesDoHorario && application.validaHorario) {
            TextView mensagem = findViewById(R.id.confirma_aula_mensagem);
            mensagem.setText("A aula só pode começar no horário programado: " + aula.getData_hora_programada());
            mensagem.setVisibility(View.VISIBLE);
            return;
        }
        CrashLog.d(TAG, "aula " + aula.getId() + " confirmada, antes do horário: " + antesDoHorario);
        aula.setStartedBeforeTime(antesDoHorario);
        application.candidatoAtual = aula.getCandidato();
        startActivity(new Intent(this, AulaFragmentController.class));
        finish();
    }
}

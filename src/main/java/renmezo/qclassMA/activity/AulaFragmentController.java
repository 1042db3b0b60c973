package renmezo.qclassMA.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;

import renmezo.qclassMA.R;
import renmezo.qclassMA.app.DaysoftDetran;
import renmezo.qclassMA.domain.Aula;
import renmezo.qclassMA.util.DispositivosController;
import renmezo.qclassMA.util.Utilidade;
import renmezo.qclassMA.vo.AulaFragmentPageAdapter;
import renmezo.qclassMA.vo.CustomViewPager;

/**
 * Tela da aula em andamento: o cabeçalho com o aluno e o cronômetro, o botão de iniciar e terminar
 * e as abas da aula, do histórico e do cronômetro. Com o extra "resumo" a aula pendente é retomada.
 */
public class AulaFragmentController extends AppCompatActivity {

    public DispositivosController dispositivosController;

    private AulaFragmentPageAdapter pageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aula);
        supportPostponeEnterTransition();
        DaysoftDetran application = (DaysoftDetran) getApplication();
        // the main menu clears the current lesson on resuming; a lesson to resume is the pending one
        if (getIntent().getBooleanExtra("resumo", false)) application.getAulaPendente();
        Aula aula = application.aula;

        dispositivosController = new DispositivosController(this);
        dispositivosController.setAula(aula);
        dispositivosController.setPlaca(aula.getVeiculo().getPlaca());
        dispositivosController.setKitEquipamento(application.buscaKitEquipamento(aula.getVeiculo().getKit_equipamento_id()));
        dispositivosController.setNomeArquivos(Utilidade.retornaInverseDate() + "_" + aula.getId());

        pageAdapter = new AulaFragmentPageAdapter(getSupportFragmentManager(),
                new ArrayList<>(Arrays.asList("Aula", "Histórico", "Cronômetro")), application, this);
        CustomViewPager viewPager = findViewById(R.id.aula_activity_viewpager);
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pageAdapter);
        ((TabLayout) findViewById(R.id.aula_activity_tablayout)).setupWithViewPager(viewPager);
    }

    /** Destaca o cabeçalho quando a aula começa a correr. */
    public void initAnimacaoHeader() {
        View header = findViewById(R.id.fragment_aula_header_child_wrap);
        header.setAlpha(0f);
        header.animate().alpha(1f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).start();
    }

    /** Os resultados pedidos pelo controlador de dispositivos (1212, 1414) vão para a aula. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (pageAdapter.fragmentAula != null) {
            pageAdapter.fragmentAula.onActivityResult(requestCode, resultCode, data);
        }
    }
}

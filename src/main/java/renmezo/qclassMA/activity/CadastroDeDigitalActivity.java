/*
 * Registers a fingerprint for a person chosen from the application's instructor or student lists.
 * The type spinner refills the person spinner from application.instrutores or
 * application.candidatos. The capture button checks that all three spinners have a selection, then
 * runs BiometriaAndroidAsync. A non-null reading goes to enviaCadastro, which Base64-encodes it
 * and starts CadastroAsync in the background. The finish button opens SelecionaCandidatoActivity.
 */
package renmezo.qclassMA.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.nio.charset.StandardCharsets;

import renmezo.qclassMA.R;
import renmezo.qclassMA.activity.lists.SelecionaCandidatoActivity;
import renmezo.qclassMA.app.DaysoftDetran;
import renmezo.qclassMA.domain.Candidato;
import renmezo.qclassMA.domain.Instrutor;
import renmezo.qclassMA.util.CrashLog;
import renmezo.qclassMA.util.Utilidade;
import renmezo.qclassMA.ws.BiometriaAndroidAsync;
import renmezo.qclassMA.ws.CadastroAsync;

public class CadastroDeDigitalActivity extends Activity {

	private Spinner spinnerCandidato;
	private Spinner spinnerDedo;
	private Spinner spinnerTipo;
	private DaysoftDetran application;
	private Button btCapturar;
	/**
	 * Kept as a field so the type listener can read the label at the selected position.
	 */
	ArrayAdapter<CharSequence> adapterTipo;
	/**
	 * Held so the reader callback in verificaBiometria can build its dialog.
	 */
	Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cadastro_de_digital);
		context = this;
		application = (DaysoftDetran) getApplication();

		spinnerCandidato = (Spinner) findViewById(R.id.dropdown_candidato);
		final ArrayAdapter<CharSequence> adapterCandidato = new ArrayAdapter<CharSequence>(this, R.layout.spinner_single_item);
		adapterCandidato.setDropDownViewResource(R.layout.spinner_simples);
		spinnerCandidato.setAdapter(adapterCandidato);

		spinnerDedo = (Spinner) findViewById(R.id.dropdown_dedo);
		ArrayAdapter<CharSequence> adapterDedos = ArrayAdapter.createFromResource(this, R.array.array_dedos, R.layout.spinner_single_item);
		adapterDedos.setDropDownViewResource(R.layout.spinner_simples);
		spinnerDedo.setAdapter(adapterDedos);

		spinnerTipo = (Spinner) findViewById(R.id.dropdown_tipo);
		adapterTipo = ArrayAdapter.createFromResource(this, R.array.array_tipo, R.layout.spinner_single_item);
		adapterTipo.setDropDownViewResource(R.layout.spinner_simples);
		spinnerTipo.setAdapter(adapterTipo);
		spinnerTipo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Matching is by exact label text, so a label in array_tipo other than "Instrutor"
				// or "Aluno" leaves the person list as it was.
				if(adapterTipo.getItem(position).toString().contentEquals("Instrutor"))
				{
					adapterCandidato.clear();
					for(Instrutor instrutor:application.instrutores)
					{
						adapterCandidato.add(instrutor.getNome());
					}
					adapterCandidato.notifyDataSetChanged();
				}
				else if(adapterTipo.getItem(position).toString().contentEquals("Aluno"))
				{
					adapterCandidato.clear();
					for(Candidato candidato:application.candidatos)
					{
						adapterCandidato.add(candidato.getNome());
					}
					adapterCandidato.notifyDataSetChanged();
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Fills the person list with instructors before any selection event arrives, the same way
		// the listener handles "Instrutor".
		adapterCandidato.clear();
		for(Instrutor instrutor:application.instrutores)
		{
			adapterCandidato.add(instrutor.getNome());
		}
		adapterCandidato.notifyDataSetChanged();
		final TextView msgErro = (TextView) findViewById(R.id.msgErroCodigo);
		btCapturar = (Button) findViewById(R.id.buttonCapturarCadastro);
		btCapturar.setVisibility(View.VISIBLE);
		btCapturar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The person's label must also be non-empty, while the finger and type spinners
				// only need some selection.
				if(spinnerCandidato.getSelectedItem() != null && spinnerCandidato.getSelectedItem().toString().length() > 0 && spinnerDedo.getSelectedItem() != null && spinnerTipo.getSelectedItem() != null )
				{
					verificaBiometria();
				}
				else
				{
					// String concatenation prints "null" for each spinner with nothing selected,
					// so the toast shows which selection is missing.
					Toast.makeText(CadastroDeDigitalActivity.this, String.valueOf(spinnerCandidato.getSelectedItem()) + spinnerDedo.getSelectedItem() + spinnerTipo.getSelectedItem() + "nao deu boa", Toast.LENGTH_SHORT).show();
					CrashLog.d("Daysoft", "Cadastro de Digital não preencheu código");
					msgErro.setText("Preencha o cédigo e a digital");
					msgErro.setVisibility(View.VISIBLE);
				}
			}
		});
		
		Button btFinalizarOperacao = (Button) findViewById(R.id.button_cadastro_digital_terminar);
		btFinalizarOperacao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent proximo = new Intent(CadastroDeDigitalActivity.this,SelecionaCandidatoActivity.class);
				startActivity(proximo);
			}
		});
	}

	private void enviaCadastro(byte[] digital) {
		CrashLog.d("Daysoft","Web Service - Iniciando comunicação");
		// The person is identified only by the displayed name, which is also what CadastroAsync
		// receives.
		CrashLog.d("Daysoft","Web Service - Dados: " + spinnerCandidato.getSelectedItem().toString() + " " + spinnerTipo.getSelectedItem().toString());
		
		// Any type label other than exactly "Instrutor" is sent as a student, including labels the
		// type listener does not handle.
		boolean isAluno = !spinnerTipo.getSelectedItem().toString().contentEquals("Instrutor");
		// The finger is sent as a 1-based position, so the third entry (position 2) is sent as
		// "3". NO_WRAP keeps the Base64 text on one line with no line breaks.
		new CadastroAsync(spinnerCandidato.getSelectedItem().toString(), Base64.encodeToString(digital, Base64.NO_WRAP),
				String.valueOf(spinnerDedo.getSelectedItemPosition() + 1), isAluno,this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[]{});
		
		// CadastroAsync runs on the thread pool, so this line runs before the upload has finished.
		btCapturar.setVisibility(View.VISIBLE);
	}
	/**
	 * Reads the fingerprint off the UI thread, and the callback decides between showing an error
	 * and submitting the reading.
	 */
	private void verificaBiometria()
	{
		new BiometriaAndroidAsync(this, new Utilidade.callbackString() {
			
			@Override
			public void onFinish(String digital) {
				// A null reading means the capture failed. The dialog only closes itself, so the
				// user must press capture again to retry.
				if(digital == null)//se falhar a leitura
				{
					new AlertDialog.Builder(context)
					.setCancelable(false)
					.setTitle("BIOMETRIA")
					.setMessage("Não foi possivel ler os dados biométricos, favor limpar o leitor e tentar novamente.")

					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.show();

				}
				else
				{
					// The reader returns the template's bytes as a Latin-1 string; they are
					// Base64-encoded to be sent.
					enviaCadastro(digital.getBytes(StandardCharsets.ISO_8859_1));	
				}
			}
		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[]{});
	}
}

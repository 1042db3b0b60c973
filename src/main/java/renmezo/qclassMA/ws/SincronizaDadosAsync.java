/*
 * Sends lessons recorded on the device to the web service and then uploads their video files,
 * showing a progress dialog on the UI thread while it works. doInBackground runs only when the
 * connection status is "1": each lesson still pending is posted as JSON to SincronizaDados, and a
 * lesson the server accepts is cleared in memory and removed from the database. It then calls
 * enviaArquivosHttp and, when enviaVideosLocal is set, logs in to the local FTP server and uploads
 * the .mp4 files the server still asks for. The Cancel button and a failed upload both set
 * envioCancelado, which the upload loop checks before each file. Results go into mLogEnvio, which
 * onPostExecute turns into the callback value and a toast.
 */
package renmezo.qclassMA.ws;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.io.CopyStreamAdapter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import renmezo.qclassMA.app.DaysoftDetran;
import renmezo.qclassMA.domain.Aula;
import renmezo.qclassMA.util.CrashLog;
import renmezo.qclassMA.util.Utilidade;

// AsyncTask para comunicação com WebService em outra <Thread> e mostra um <ProgressDialog> enquanto trabalha
public class SincronizaDadosAsync extends QAsyncTask {
	private static final String TAG = "SincronizaDadosAsync ";
	/**
	 * Stream of the file currently being sent by storeFile, kept as a field so the Cancel button
	 * can close it and cut the upload short.
	 */
	private FileInputStream fin;
	private Activity activity;
	private DaysoftDetran application;
	/**
	 * Last response body from SincronizaDados; only the exact text "true" counts as accepted.
	 */
	private String json;	
	private Utilidade.callbackBoolean callback;
	public SincronizaDadosAsync(DaysoftDetran application, Activity activity, Utilidade.callbackBoolean callback){
		super(application);
		this.application = application;
		this.activity = activity;
		this.envioCancelado = false;
		this.callback = callback;
		// The FTP client exists only when enviaVideosLocal is set, and doInBackground uses it only
		// under the same flag.
		if (application.enviaVideosLocal)
			this.conLocal = new FTPClient();
	}

	public void dismissProgressDialog(){
		if (mProgressDialog!=null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}

	@Override
	protected String doInBackground(String... params) {
		super.doInBackground(params);
		// Any other status skips all work and returns null, so onPostExecute reports mLogEnvio
		// with no lessons or files counted.
		if (getStatusConexao().equals("1")){
			mLogEnvio.conectadoWifi = true;

			List<Aula> aulas = Aula.getAulaDb(application);
			// Envia cada aula pendente
			for (Aula obj : aulas){
				// Each pending lesson goes in its own request, so the JSON array built below holds
				// at most one element.
				if (obj.getEnvio_pendente()){ 
					// Cria um Array Json para a mensagem final
					JSONArray aulasj = new JSONArray();
					mLogEnvio.totalAulas++;
					
					Aula aula = null;
						try {
							if (obj instanceof Aula){
								aula = obj;
								// Cria o Json de Aula
								JSONObject aulaj = new JSONObject();
								aulaj.put("candidato_id_candidato", aula.getCandidato_id());
								aulaj.put("agenda_aula_id", aula.getId());
								aulaj.put("observacao", aula.getObservacao());
								aulaj.put("justificativa", aula.getJustificativa());
								aulaj.put("pontos", aula.getTotalPontos());
								aulaj.put("tipoAula", aula.getTipo_aula());
								aulaj.put("dataInicio", aula.getData_hora_inicio());
								aulaj.put("dataFim", aula.getData_hora_fim());
								aulaj.put("km_inicial", aula.getKm_inicial());
								aulaj.put("km_final", aula.getKm_final());
								aulaj.put("resultado", aula.getSituacao());
								// Replaces every "avi" substring in the stored names, e.g.
								// "a.avi;b.avi" becomes "a.mp4;b.mp4", and changes the Aula object
								// itself as well as the JSON.
								if (aula.getEndereco_videos().contains("avi")) {
									aula.setEndereco_videos(aula.getEndereco_videos().replace("avi", "mp4"));
								}
								aulaj.put("arquivosCamera", aula.getEndereco_videos());
								aulaj.put("arquivosFoto", aula.getEndereco_fotos());
								aulaj.put("arquivoTelemetria", aula.getFilenameTelemetria());
								aulaj.put("gpx", aula.getFilenameCaminho());
								aulaj.put("equipamento_id", "nevergonnagiveyouup");

								aulaj.put("eventos", aula.getTodosEventosJSON());
								aulaj.put("biometriasAula", aula.getBiometriasAulaJSON());
								aulaj.put("localizacoes", aula.getLocalizacoesJSON());
								aulaj.put("log", aula.getLog());
								aulaj.put("unscheduled", aula.getUnscheduled());
								// The boolean is sent as 1 or 0.
								aulaj.put("startedBeforeTime", aula.getStartedBeforeTime() ? 1 : 0);
								aulaj.put("instrutor_id", aula.getInstrutor_id());
								aulaj.put("veiculo_id", aula.getVeiculo_id());
								aulaj.put("carga_horaria", aula.getCarga_horaria());

								// Adiciona a aula ao array json de aulas
								aulasj.put(aulaj);
								CrashLog.d("OBJ", "OBJ"+ aulaj.toString());
							}
						}  catch (JSONException e) {
							CrashLog.d("OB", e.toString());
						}

					String url = Utilidade.urlWS + "SincronizaDados";
					// Transforma o array json de aulas em string
					String data = aulasj.toString();
					CrashLog.d("SincronizaDados","url: "+url);
					HashMap<String,String> paramsHashMap = new HashMap<String, String>();
					paramsHashMap.put("json", data);
					paramsHashMap.put("cfc", String.valueOf(application.cfc));
					json = getWebRequest().makeWebServiceCall(url, WebRequest.POSTRequest, paramsHashMap, 20000, Utilidade.usaHTTPS);

					// Both HTTP 200 and the body "true" are needed; otherwise the lesson stays
					// pending in the database and is sent again on the next run.
					if (getWebRequestStatus() == 200){
						if (json.contentEquals("true")){
							mLogEnvio.aulasEnviadas++;
							// Matches by id so the in-memory list agrees with the database row
							// removed next.
							for (int i = 0; i < application.aulas.size(); i++) {
								if (application.aulas.get(i).getId().equals(aula.getId())) {
									application.aulas.get(i).setEnvio_pendente(false);
								}
							}
							Aula.removerAulaBanco(application, aula);
						}
					}

				}
			}

			CrashLog.v("Inicio Upload", "Hora inicio: " + Utilidade.retornaTimestamp());
			// An IOException here only marks conexaoFTP false; the local FTP step below still
			// runs.
			try {
				enviaArquivosHttp();
			} catch (IOException e) {
				mLogEnvio.conexaoFTP = false;
				e.printStackTrace();
			}
			CrashLog.v("Terminou upload de aulas", "Hora: " + Utilidade.retornaTimestamp());

			if (application.enviaVideosLocal){
				CrashLog.v("Conectando no FTP local", "Hora inicio: " + Utilidade.retornaTimestamp());
				try {
					conLocal.setBufferSize(1 * 1024 * 1024); /* 1 MB */
					conLocal.setConnectTimeout(3000); /* 3 Segundos */
					// ftp_local is "host" or "host:port"; "host:2121" connects to port 2121, and
					// without a colon the client's default port is used.
					String[] ftp_parts = application.ftp_local.split(":");
					if (ftp_parts.length>1)
						conLocal.connect(ftp_parts[0], Integer.valueOf(ftp_parts[1]));
					else
						conLocal.connect(ftp_parts[0]);
					if (conLocal.login(application.ftp_local_usuario, application.ftp_local_senha))
						enviaArquivosServidorLocal(conLocal);
					else {
						CrashLog.v("Falha ao conectar no ftp local", "Hora fim: " + Utilidade.retornaTimestamp());
						mLogEnvio.conexaoFTPLocal = false;
					}
					// Logout and disconnect run after both a successful send and a failed login;
					// any exception here marks conexaoFTPLocal false.
					conLocal.logout();
					conLocal.disconnect();
				} catch (Exception e1) {
					mLogEnvio.conexaoFTPLocal = false;
					System.out.println("Falha ao conectar no ftp");
					e1.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Posts the local file names as a JSON array in the multipart field "json" and returns the
	 * names listed in the server's JSON array reply. Throws on a missing body or a reply that is
	 * not a JSON array. Stores the client in httpClient so the Cancel button can cancel its calls.
	 */
	private ArrayList<String> checaArquivosPendentes(LinkedList<File> arquivosParaEnviar) throws Exception {
		ArrayList<String> result = new ArrayList<>();
		ArrayList<String> params = new ArrayList<>();
		for (File arquivo: arquivosParaEnviar) {
			params.add(arquivo.getName());
		}
		httpClient = new OkHttpClient();
		JSONArray json = new JSONArray(params);
		RequestBody requestBody = new MultipartBody.Builder()
				.setType(MultipartBody.FORM)
				.addFormDataPart("json", json.toString())
				.build();

		String url = Utilidade.urlWS + "checaArquivosPendentes";
		Request request = new Request.Builder()
				.url(url)
				.method("POST", RequestBody.create(null, new byte[]{}))
				.post(requestBody)
				.build();
		Response response = httpClient.newCall(request).execute();
		if (
				response.body() == null)
			throw new Exception();

		String jsonString = response.body().string();
		Log.d("ArquivosPendetes:", jsonString);
		JSONArray jsonArray = new JSONArray(jsonString);
		for (int i = 0; i< jsonArray.length(); i++){
			result.add(jsonArray.getString(i));
		}
		return result;
	}


	private FTPClient conLocal = null;

	private void enviaArquivosServidorLocal(FTPClient con) throws Exception{
		// Entra em modo passivo
		con.enterLocalPassiveMode();

		/*******************************
		 * ENVIO DE ARQUIVOS PARA O FTP
		 ******************************/
		LinkedList<File> fileQueue = new LinkedList<File>(Arrays.asList(getArquivosOrdenados(Utilidade.getDiretorioPadrao(application.getApplicationContext()))));

		// One-based position of the current file, used for the progress message.
		int i = 1;

		// Descarta o que não é vídeo e os vídeos que já estão no servidor com o mesmo tamanho
		List<File> fileToRemove = new ArrayList<>();
		// Drops names without "mp4" and directories. A video already on the server with the same
		// size is deleted locally, and leaves the queue only if that delete succeeds; mlistFile
		// errors leave the file queued.
		for (File file : fileQueue){
			if (!file.getName().contains("mp4")){
				fileToRemove.add(file);
				continue;
			}
			if (file.isDirectory()){
				fileToRemove.add(file);
				continue;
			}
			FTPFile remoteFile = null;
			try{
				remoteFile = con.mlistFile(file.getName());
				if (remoteFile != null && remoteFile.getSize() == file.length()){
					if (file.delete())
						fileToRemove.add(file);
				}
			}catch (IOException e) {e.printStackTrace();}
		}
		// Removal happens after the loop because removing inside a for-each over the list would
		// throw ConcurrentModificationException.
		fileQueue.removeAll(fileToRemove);
		try{
			// Files the server does not list are deleted locally and dropped; if this check
			// throws, nothing is uploaded and verificouVideosPendentes is false.
			ArrayList<String> filenames = checaArquivosPendentes(fileQueue);
			Iterator<File> iter = fileQueue.iterator();
			while(iter.hasNext()){
				File file = iter.next();
				Log.d("FTP", "verificando se já tem: "+ file.getName());
				if (!filenames.contains(file.getName())) {
					file.delete();
					iter.remove();
				}
			}
			verificouVideosPendentes = true;

		}catch (Exception e){
			Log.d("FTP", "Morreu ao verificar vídeos pendentes.");
			e.printStackTrace();
			verificouVideosPendentes = false;
			return;
		}
        // Files are sent in queue order, and cancellation is checked before each one.
        for (final File arquivo : fileQueue) {
            //Verifica se o envio foi cancelado através do Dialog de andamento.
			if (envioCancelado){
				Log.d("FTP", "Envio cancelado !");
				mLogEnvio.conexaoFTPLocal = false;
				break;
			}
			CrashLog.w("FTP", "Tamanho arquivo: " + arquivo.length());

			CrashLog.w("UPLOAD", "Arquivo: " + arquivo.getName());

			// Acompanhar o envio dos arquivos
			final int currentIndex = i;
			CopyStreamAdapter streamListener = new CopyStreamAdapter() {

				@Override
				public void bytesTransferred(long totalBytesTransferred,
                                             int bytesTransferred, long streamSize) {
					//this method will be called every time some bytes are transferred
					int percent = (int)(totalBytesTransferred * 100 / arquivo.length());
					publishProgress(currentIndex, fileQueue.size(), percent);
				}
			};

			CrashLog.v("Enviando: ", arquivo.getName());
			fin = new FileInputStream(arquivo);
			con.setFileType(FTP.BINARY_FILE_TYPE);
			// enviando o <arquivo> através do <fin>
			con.setCopyStreamListener(streamListener);
			// Stores under the same file name in the server's current directory.
			boolean result = con.storeFile(arquivo.getName(), fin);


			CrashLog.d("FTP", "Resultado do envio: " + result);
			fin.close();
			i++;
			// A sent file is deleted locally; a failure sets envioCancelado, so the remaining
			// files are skipped.
			if (result) // se o <arquivo> foi enviado com sucesso, não precisamos mais dele
			{
				mLogEnvio.arquivosEnviados++;
				CrashLog.d("FTP", "Excluindo :" + arquivo.getAbsolutePath());
				arquivo.delete();

			} else {
				envioCancelado = true;
				mLogEnvio.conexaoFTPLocal = false;
			}
		}
	}
	
	/**
	 * The dialog stays indeterminate until the first progress update. Cancel closes fin and
	 * cancels OkHttp calls; errors there are ignored, e.g. when fin or httpClient is still null.
	 */
	@Override
	protected void onPreExecute() {
		//mensagem de aguarde enquanto os dados são enviados
		mProgressDialog = new ProgressDialog(activity);
		mProgressDialog.setTitle("Aguarde");
		mProgressDialog.setMessage("Conectando na rede local...");
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
				envioCancelado = true;
				try {
					fin.close();
					httpClient.dispatcher().cancelAll();
				} catch (Exception e) {
				}			}
		});
		// Showing a dialog for a finishing activity is skipped.
		if (!activity.isFinishing())
			Utilidade.showDialog(mProgressDialog);
	}			
	
	@Override
	protected void onProgressUpdate(Integer... progress) {
		// With progress (2, 5, 40) the message reads "2 de 5" and the bar shows 2 of 5.
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setMessage("Enviando arquivos das aulas " + progress[0] + " de " + progress[1]);
		mProgressDialog.setMax(progress[1]);
		mProgressDialog.setProgress(progress[0]);
	}

	@Override
	protected void onPostExecute(String result) {

		try{
			dismissProgressDialog();
		} catch (Exception e){
			e.printStackTrace();
		}

		// Both the toast text and the callback value come from the flags and counters set in
		// mLogEnvio during doInBackground.
		String mensagem_retorno = mLogEnvio.getMensagemRetorno(mLogEnvio.getStatus());
		callback.onFinish(mLogEnvio.isStatusOK());
		Toast.makeText (activity, mensagem_retorno, Toast.LENGTH_LONG).show();
		mLogEnvio.printRetorno();
	}
}

/*
 * Stores and reloads the day's schedule JSON and named list files on local storage. It also turns
 * parsed JSON into equipment kits attached to an instructor and downloads route images in a
 * background task. saveJsonAgendas calls deleteOldJsonAgendas before writing the new file.
 * loadJsonAgendas then returns the first file whose name contains .json. Both loaders return the
 * file text with a newline after every line.
 */
package renmezo.qclassMA.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import renmezo.qclassMA.domain.Equipamento;
import renmezo.qclassMA.domain.Instrutor;
import renmezo.qclassMA.domain.KitEquipamento;
import renmezo.qclassMA.domain.RotaAvaliacao;

public final class JsonUtils {	
	
	private static final String TAG = "JsonUtils";

    public static void saveJsonAgendas(String entrada, String data, Context c) throws IOException
    {
    	CrashLog.e(TAG, "DeleteOldJson");
    	// apaga antigo
    	deleteOldJsonAgendas(c);
    	
    	// escreve o novo
    	try {
    		// The file name comes from Utilidade for the given date. A write failure is printed
    		// and rethrown as an IOException carrying the original message.
    		String nomeArquivo = Utilidade.getArquivoAgendasHoje(data, c); 
			FileWriter arquivo = new FileWriter(nomeArquivo);
			arquivo.write(entrada);
			arquivo.close();
		} catch (IOException e) {
			e.printStackTrace();
			throw new IOException("Erro ao gravar json: " + e.toString());
		}
    }
    
    public static String loadJsonAgendas(Context c) throws IOException
    {
    	String diretorio = Utilidade.getDiretorioAgendas(c);
    	File arquivo = null;
    	
    	// The order of listFiles is not guaranteed, so with several .json files any one of them
    	// may be returned.
    	for(File x : new File(diretorio).listFiles()){
    		if( x.getName().contains(".json")){
    			arquivo = x;
    			break;	
    		}
    	}
    	if( arquivo == null ) {
    		throw new FileNotFoundException("Arquivo de agendas não encontrado");
    	}
    	
    	FileInputStream fstream = new FileInputStream(arquivo);
    	BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
    	StringBuilder sb = new StringBuilder();
		String strLine;
		//Read File Line By Line
		while ((strLine = br.readLine()) != null)   {
			// readLine drops line terminators, so a newline is re-added; the result ends with one
			// unless the file is empty.
			sb.append(strLine).append("\n");
		}
		br.close();
		fstream.close();
    	
        return sb.toString();
    }
    
    public static String loadJsonLists(Context c, String nomeLista) throws IOException
    {
    	String diretorio = Utilidade.getDiretorioListas(c);
    	File arquivo = null;

    	for( File x : new File( diretorio ).listFiles() ){
    		// Matches by substring anywhere in the file name and takes the first hit in listing
    		// order.
    		if( x.getName().contains(nomeLista) ){
    			arquivo = x;

    			break;	
    		}
    	}

    	if( arquivo == null )
    		throw new FileNotFoundException("Lista de " + nomeLista + " não encontrado");

    	FileInputStream fstream = new FileInputStream(arquivo);
    	BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
    	StringBuilder sb = new StringBuilder();
		String strLine;
		//Read File Line By Line
		while ((strLine = br.readLine()) != null)   {
			sb.append(strLine).append("\n");
		}
		br.close();
		fstream.close();

        return sb.toString();
    }
    
    public static void deleteOldJsonAgendas(Context c)
    {
    	// Deletion runs only if at least one .json file exists, and then it removes every file in
    	// the directory, not just the .json ones.
    	if( checkJsonAgendas(c)) {
    		String diretorio = Utilidade.getDiretorioAgendas(c);
	    	for(File x : new File(diretorio).listFiles()){
	    		x.delete();
	    	}
    	}
    }
    
    public static boolean checkJsonAgendas(Context c) {
    	
    	String diretorio = Utilidade.getDiretorioAgendas(c);
    	
    	File[] arquivos = new File(diretorio).listFiles();
    	
    	// listFiles returns null when the directory is missing or unreadable, and that counts as
    	// no schedule.
    	if( arquivos == null)// não tem diretorio de agendas
    		return false;
    	
    	for(File x : arquivos){
    		if( x.getName().contains(".json")){
    			return true;
    		}
    	}
    	
    	return false;
    }
    
    public static void processaJSONKitEquipamento(JSONArray jsonequipamentos,Instrutor instrutor) throws JSONException{
    	
    	for(int i=0; i < jsonequipamentos.length(); i++){
    		JSONObject jsonequipamento =  jsonequipamentos.getJSONObject(i);
    		
    		// Ids arrive as strings and are parsed, so a non-numeric id throws
    		// NumberFormatException. A missing key throws JSONException and stops the loop, and
    		// kits added before that stay on the instructor.
    		KitEquipamento kitEquipamento = new KitEquipamento(Integer.parseInt(jsonequipamento.getString("id_kit_equipamento")), jsonequipamento.getString("nome"));
    		
    		JSONArray equipamentosJson = jsonequipamento.getJSONArray("Equipamento");
    		for( int j=0; j < equipamentosJson.length(); j++){
    			// Each nested object must carry all eight fields that processaJSONEquipamento
    			// reads.
    			Equipamento equipamento = processaJSONEquipamento(equipamentosJson.getJSONObject(j));
    			kitEquipamento.getEquipamentos().add(equipamento);
    		}
    		
    		instrutor.getKitEquipamentos().add(kitEquipamento);
    		
    	}
	
		
    }
    public static Equipamento processaJSONEquipamento(JSONObject jsonequipamento) throws JSONException{

    	Equipamento equipamento = new Equipamento(
    			Integer.parseInt(jsonequipamento.getString("id_equipamento")),
    			jsonequipamento.getString("modelo"),
    			jsonequipamento.getString("identificador"),
    			jsonequipamento.getString("status"),
    			jsonequipamento.getString("endereco_conexao"),
    			jsonequipamento.getString("password"),
    			jsonequipamento.getString("TipoEquipamento"),
    			Integer.parseInt(jsonequipamento.getString("tipo_equipamento_id_tipo_equipamento"))
    		);

    	
    	return equipamento;
    }

    public static class LoadImage extends AsyncTask<RotaAvaliacao, Integer, Boolean> {
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    	}
    	
    	@Override
    	protected Boolean doInBackground(RotaAvaliacao... params) {
    		// load do bitmap na url
    		for (RotaAvaliacao s : params)
    		{
    			// The image URL is Utilidade.urlRota followed by the route's image name.
    			String URL = Utilidade.urlRota + s.getImagem();

				Bitmap bitmap = null;
    			try {
    				InputStream in = (InputStream) new URL(URL).getContent();
    				bitmap = BitmapFactory.decodeStream(in);
    			} catch (Exception e) {
    				e.printStackTrace();
    				// The first failed download ends the whole task with false, and routes
    				// processed earlier keep their bitmaps.
    				return false;
    			}
    			
				// decodeStream returns null for data it cannot decode, in which case the route
				// gets a null bitmap.
				s.setBitmap(bitmap);
    		}
    		
    		return true;
    	}
    }
}

/*
 * Holds one evaluation route whose points the constructor parses once from a JSON array text. As
 * location samples arrive, passouPorPonto matches each against those points. It marks a reached
 * point so this object reports it only once.
 */
package renmezo.qclassMA.domain;

import android.graphics.Bitmap;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RotaAvaliacao {

    private final int id_rota_avaliacao;
    private final String nome;
    private final String value;
    private final String imagem;
    private int pontoAtual = 0;
    private final ArrayList<PontoRota> pontos ;

    public Bitmap bitmap;

    public RotaAvaliacao( int id_rota_avaliacao, String nome,String value, String imagem){

        this.id_rota_avaliacao = id_rota_avaliacao;
        this.nome = nome;
        this.value = value;
        this.imagem = imagem;
        this.pontos = carregaPontosRota(value);

    }

    /**
     * Expects objects with string-valued lat, lng and type keys. A JSONException ends the loop and
     * keeps the points parsed so far, so an empty or unparsable text gives an empty list. A
     * NumberFormatException from PontoRota is not caught here and escapes the constructor.
     */
    private ArrayList<PontoRota> carregaPontosRota(String rota)
    {
        ArrayList<PontoRota> pontosRetorno = new ArrayList<PontoRota>();
        JSONArray jsonData;
        try {
            jsonData = new JSONArray(rota);
            for(int i = 0; i < jsonData.length(); i++ ){
                JSONObject line = jsonData.getJSONObject(i);
                PontoRota ponto;
                ponto = new PontoRota( line.getString("lat"), line.getString("lng"),line.getString("type"));
                pontosRetorno.add(ponto);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return pontosRetorno;

    }

    public void setBitmap( Bitmap g)
    {
        this.bitmap = g;
    }

    public Bitmap getBitmap()
    {
        return this.bitmap;
    }

    public String getImagem()
    {
        return imagem;
    }

    public String getNome()
    {
        return nome;
    }

    public String getValue()
    {
        return value;
    }

    public int getId_rota_avaliacao()
    {
        return id_rota_avaliacao;
    }

    public PontoRota passouPorPonto( Localizacao localizacao)
    {
        PontoRota ponto_atual = new PontoRota(localizacao.getLatitude(), localizacao.getLongitude(), PontoRota.PONTO_NORMAL);

        for(PontoRota ponto : pontos )
        {
            // 0.005 km is 5 m. Points are checked in list order, and the first unactivated one
            // within that distance is activated and returned; otherwise the method returns null.
            if(PontoRota.distancia(ponto_atual, ponto) < 0.005 && localizacao.getAcuracia() < 8.0 && !ponto.wasActivated())
            {
                ponto.activate();
                return ponto;
            }
        }

        return null;

    }
}

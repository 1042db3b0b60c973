/*
 * Shows candidates in the same card layout as the lesson list, adapted to a candidate view. The
 * date and lesson-type fields are hidden, the vehicle line holds the active lesson plan under a
 * relabelled label, and the photo comes from a Base64 string. As in AulaAdapter, each adapter
 * keeps its own list and click listener.
 */
package renmezo.qclassMA.vo.listAdapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import renmezo.qclassMA.R;
import renmezo.qclassMA.domain.Candidato;
import renmezo.qclassMA.util.CrashLog;

public class CandidatoAdapter extends RecyclerView.Adapter<CandidatoAdapter.ViewHolder> {
    public List<Candidato> mDataset;
    private ClickListener clickListener;

    public CandidatoAdapter(List<Candidato> candidatos) {
        this.mDataset = candidatos;
    }

    /**
     * Mutates the list without any notify call; the caller must tell RecyclerView about the
     * change.
     */
    public void removeCandidato(Candidato candidato) {
        this.mDataset.remove(candidato);
    }

    public void adicionaCandidato(Candidato candidato) {
        this.mDataset.add(candidato);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public CandidatoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_candidato, parent, false);

        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(CandidatoAdapter.ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element


        Candidato candidato = mDataset.get(position);
        holder.nome.setText(candidato.getNome());
        holder.descricao.setText(candidato.getCpf());
        // These fields are hidden on every bind and never shown again in this adapter, so recycled
        // cards stay consistent.
        holder.data_aula.setText("");
        holder.tipo_aula.setVisibility(View.GONE);
        holder.veiculo.setText(candidato.getPlanoAula());
        holder.data_aula_label.setVisibility(View.GONE);
        holder.data_aula.setVisibility(View.GONE);
        holder.plano_aula_label.setText("Plano de aula ativo: ");
        // A non-empty code switches the name to getNomeFormatado, overriding the plain name set
        // above. An empty or null code keeps the plain name.
        if(!TextUtils.isEmpty(candidato.getCodigo())){
            holder.nome.setText(candidato.getNomeFormatado());
        }
        else
            holder.nome.setText( candidato.getNome());



        // The placeholder goes in first, so a thrown decoding error, such as malformed Base64,
        // leaves it visible. The catch only logs the error instead of failing the bind.
        holder.foto.setImageResource(R.drawable.profile);
        try {
            byte[] decodedString = Base64.decode(candidato.getFoto(), Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            holder.foto.setImageBitmap(decodedByte);

        }catch(Exception e){
            CrashLog.d("FOTO","Erro ao decodificar foto"+ e.getMessage());
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView nome;
        public TextView descricao;
        public TextView data_aula;
        public TextView data_aula_label;
        public TextView plano_aula_label;
        public View cardView;
        public ImageView foto;
        public TextView veiculo;
        public TextView tipo_aula;

        public ViewHolder(View v) {
            super(v);

            nome = (TextView) v.findViewById(R.id.cardview_candidato_nome);
            descricao = (TextView) v.findViewById(R.id.cardview_candidato_cpf);
            data_aula = (TextView) v.findViewById(R.id.cardview_candidato_hora_aula);
            data_aula_label = (TextView) v.findViewById(R.id.cardview_candidato_hora_aula_label);
            cardView = v.findViewById(R.id.cardview_candidato);
            foto = (ImageView)v.findViewById(R.id.cardview_candidato_foto);
            veiculo = (TextView)v.findViewById(R.id.cardview_candidato_veiculo);
            // The vehicle label view is reused as the lesson plan label.
            plano_aula_label = (TextView)v.findViewById(R.id.cardview_candidato_veiculo_label);
            tipo_aula = (TextView)v.findViewById(R.id.cardview_candidato_tipo_aula);

            cardView.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            // Needs a listener set through setOnItemClickListener first. The candidate passed is
            // taken from this adapter's list at the holder's current adapter position, which a
            // card removed before the next layout no longer has.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            clickListener.onItemClick(getAdapterPosition(), v, mDataset.get(getAdapterPosition()));

        }

    }

    public interface ClickListener {
        public void onItemClick(int position, View v, Candidato candidato);
    }

    public void setOnItemClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }
}

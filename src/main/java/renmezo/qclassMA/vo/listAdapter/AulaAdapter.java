/*
 * Shows a list of scheduled lessons as candidate cards in a RecyclerView. Each card shows the
 * candidate's name, code, CPF and photo plus the lesson's start time, getDescricaoTurno text,
 * number, model and vehicle. Each adapter keeps its own list and click listener, which its cards'
 * clicks read.
 */
package renmezo.qclassMA.vo.listAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import renmezo.qclassMA.R;
import renmezo.qclassMA.domain.Aula;
import renmezo.qclassMA.domain.Candidato;
import renmezo.qclassMA.domain.Veiculo;

public class AulaAdapter extends RecyclerView.Adapter<AulaAdapter.ViewHolder> {
    public List<Aula> mDataset;
    private ClickListener clickListener;
    private Context context;

    public AulaAdapter(List<Aula> aulas, Context context) {
        this.mDataset = aulas;
        this.context = context;
    }

    /**
     * Changes the list without notifying RecyclerView; the caller must call a notify method
     * afterwards for the screen to update.
     */
    public void removeCandidato(Aula aula) {
        this.mDataset.remove(aula);
    }

    public void adicionaCandidato(Aula aula) {
        this.mDataset.add(aula);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public AulaAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_candidato, parent, false);

        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(AulaAdapter.ViewHolder holder, int position) {

        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        Candidato candidato = mDataset.get(position).getCandidato();
        holder.nome.setText(candidato.getNome());
        holder.descricao.setText(candidato.getCpf());

        Aula aula = mDataset.get(position);
        // Colocar a data_hora da aula de forma que o funcionario identifique a hora inicio
        String data = aula.getData_hora_programada();
        // The scheduled value is split on spaces and the second token is taken as the start time,
        // so "D 08:00" shows "08:00" followed by the getDescricaoTurno text. Without a space the
        // time field is left as is, and on a recycled card it keeps the previous row's text.
        String[] dataArray = data.split(" ");
        if(dataArray.length > 1)
            holder.data_aula.setText(dataArray[1] + " " + aula.getDescricaoTurno());

        holder.tipo_aula.setText(aula.getNumero_aula() + ", "+ aula.getModelo_aula_nome());

        Veiculo veiculo = aula.getVeiculo();

        // instanceof doubles as a null check, so a missing vehicle shows the not-found message.
        if(veiculo instanceof Veiculo)
            holder.veiculo.setText(veiculo.getPlaca() + ", " + veiculo.getApelido() + ", Categoria: " + aula.getTipo_aula());
        else holder.veiculo.setText("Veículo não encontrado");

        String codigo = candidato.getCodigo();
        // A non-empty code is appended in parentheses, replacing the plain name set above.
        if (!codigo.equals("")) {
            holder.nome.setText( candidato.getNome() + " (" + candidato.getCodigo() + ")");
        } else {
            holder.nome.setText( candidato.getNome());
        }

        if(candidato.getFotoBitmap() == null)
            holder.foto.setImageResource(R.drawable.profile);
        else holder.foto.setImageBitmap(candidato.getFotoBitmap());

        // This runs last, so whenever a vehicle exists the card shows only plate and nickname,
        // replacing the text with the category set above.
        if (aula != null && aula.getVeiculo() != null)
            holder.veiculo.setText(aula.getVeiculo().getPlaca() + ", " + aula.getVeiculo().getApelido());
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
        public View cardView;
        public ImageView foto;
        public TextView veiculo;
        public TextView tipo_aula;

        public ViewHolder(View v) {
            super(v);

            nome = (TextView) v.findViewById(R.id.cardview_candidato_nome);
            descricao = (TextView) v.findViewById(R.id.cardview_candidato_cpf);
            data_aula = (TextView) v.findViewById(R.id.cardview_candidato_hora_aula);
            cardView = v.findViewById(R.id.cardview_candidato);
            foto = (ImageView)v.findViewById(R.id.cardview_candidato_foto);
            veiculo = (TextView)v.findViewById(R.id.cardview_candidato_veiculo);
            tipo_aula = (TextView)v.findViewById(R.id.cardview_candidato_tipo_aula);

            cardView.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            // setOnItemClickListener must have been called before any click. The lesson passed is
            // looked up in this adapter's list at the holder's current adapter position, which a
            // card removed before the next layout no longer has.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            clickListener.onItemClick(getAdapterPosition(), v, mDataset.get(getAdapterPosition()));

        }

    }

    public interface ClickListener {
        public void onItemClick(int position, View v, Aula aula);
    }

    public void setOnItemClickListener(AulaAdapter.ClickListener clickListener) {
        this.clickListener = clickListener;
    }
}

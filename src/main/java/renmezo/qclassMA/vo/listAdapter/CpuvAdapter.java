/*
 * Shows a list of vehicles as clickable cards in a RecyclerView, one line of text per vehicle
 * built from its plate, nickname and the name derived through the application object. The list and
 * the click listener are static, so every instance reads the list passed to the most recent
 * constructor and the listener from the most recent setOnItemClickListener call. A tap on a card
 * is routed through the ViewHolder to that shared listener along with the vehicle at the tapped
 * position.
 */
package renmezo.qclassMA.vo.listAdapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import renmezo.qclassMA.R;
import renmezo.qclassMA.app.DaysoftDetran;
import renmezo.qclassMA.domain.Veiculo;

public class CpuvAdapter extends RecyclerView.Adapter<CpuvAdapter.ViewHolder> {
    /**
     * Static and shared by all instances; the ViewHolder reads it on each click to find the tapped
     * vehicle.
     */
    public static List<Veiculo> mDataset;
    private static ClickListener clickListener;
    private DaysoftDetran mApplication;

    /**
     * Only changes the shared list; nothing notifies the RecyclerView, so a notify call is needed
     * before the change shows on screen.
     */
    public void removeItem(Veiculo veiculo){
        mDataset.remove(veiculo);
    }

    public void adicionaItem(Veiculo veiculo){
        mDataset.add(veiculo);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View cardView;
        public TextView veiculo;

        public ViewHolder(View view){
            super(view);
            cardView = view.findViewById(R.id.cardview_cpuv);
            veiculo = (TextView) view.findViewById(R.id.cardview_cpuv_placa);
            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            clickListener.onItemClick(getAdapterPosition(), view, mDataset.get(getAdapterPosition()));
        }
    }

    /**
     * Assigns the static list, replacing the list seen by any earlier instance as well.
     */
    public CpuvAdapter(List<Veiculo> mDataset, DaysoftDetran mApplication) {
        CpuvAdapter.mDataset = mDataset;
        this.mApplication = mApplication;
    }

    @Override
    public CpuvAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View cpuvView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_cpuv, parent, false);
        ViewHolder holder = new ViewHolder(cpuvView);
        return holder;
    }

    @Override
    public void onBindViewHolder(CpuvAdapter.ViewHolder holder, int position) {
        Veiculo veiculo = mDataset.get(position);

        // The instanceof test is false only for a null entry; otherwise a plate "ABC1234" and
        // nickname "carro" yield "ABC1234, carro, " plus the derived name, then uppercased.
        String texto = veiculo instanceof Veiculo ? veiculo.getPlaca() + ", " + veiculo.getApelido() + ", " + veiculo.getNomeCpuv(mApplication) : "Veículo não encontrado";
        holder.veiculo.setText(texto.toUpperCase());

    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public void setOnItemClickListener(ClickListener clickListener){
        CpuvAdapter.clickListener = clickListener;
    }

    public interface ClickListener {
        void onItemClick(int position, View itemView, Veiculo veiculoClicado);
    }
}

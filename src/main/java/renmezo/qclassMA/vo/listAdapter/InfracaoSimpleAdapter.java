/*
 * Lists the infractions recorded for a class, one row each, showing the infraction's formatted
 * description and a card colored by its type. Every mutator calls notifyDataSetChanged, so the
 * attached list redraws at once.
 */
package renmezo.qclassMA.vo.listAdapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import java.util.ArrayList;
import java.util.List;

import renmezo.qclassMA.R;
import renmezo.qclassMA.domain.InfracaoAula;
import renmezo.qclassMA.util.Utilidade;

public class InfracaoSimpleAdapter extends BaseAdapter {

    public static class ViewHolder {
        public TextView text;
        public CardView icon;
    }

    /**
     * Starts empty. setData swaps in the caller's list, and addItem and removeItem then change
     * that same list.
     */
    private List<InfracaoAula> itemsList = new ArrayList<InfracaoAula>();
    private LayoutInflater layoutInflater;

    public InfracaoSimpleAdapter(LayoutInflater li) {
        layoutInflater = li;
    }


    public void setData(List<InfracaoAula> items) {
        itemsList = items;
        notifyDataSetChanged();
    }

    public void addItem(InfracaoAula infracao) {
        itemsList.add(infracao);
        notifyDataSetChanged();
    }
    public void removeItem(InfracaoAula infracao) {
        // Removes the first element equal to the argument. If none matches, the list is unchanged
        // but a redraw is still requested.
        itemsList.remove(infracao);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return itemsList.size();
    }

    @Override
    public InfracaoAula getItem(int position) {
        return itemsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift when items are added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Builds the holder only for a fresh row, and recycled rows reuse the TextView and
            // CardView found here.
            holder = new ViewHolder();

            convertView = layoutInflater.inflate(R.layout.listview_item_infracao_icone, null);

            holder.text = (TextView) convertView
                    .findViewById(R.id.listview_group_item);
            holder.icon = (CardView) convertView.findViewById(R.id.listview_group_icon);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Uses the same color rule as the expandable adapter's groups: exact matches for "Leve",
        // "Média" and "Grave", and anything else gets infracao_gravissima.
        String tipo = itemsList.get(position).getInfracao().getTipo();

        if (tipo.equals("Leve"))
            holder.icon.setCardBackgroundColor(convertView.getContext().getResources().getColor(R.color.infracao_leve));
        else if (tipo.equals("Média"))
            holder.icon.setCardBackgroundColor(convertView.getContext().getResources().getColor(R.color.infracao_media));
        else if (tipo.equals("Grave"))
            holder.icon.setCardBackgroundColor(convertView.getContext().getResources().getColor(R.color.infracao_grave));
        else
            holder.icon.setCardBackgroundColor(convertView.getContext().getResources().getColor(R.color.infracao_gravissima));


        holder.text.setText(itemsList.get(position).getInfracao().getDescricaoFormatada());
        Utilidade.calculaNumeroLinhasPorLargura(itemsList.get(position).getInfracao().getDescricaoFormatada(), holder.text, layoutInflater.getContext());

        return convertView;
    }
}

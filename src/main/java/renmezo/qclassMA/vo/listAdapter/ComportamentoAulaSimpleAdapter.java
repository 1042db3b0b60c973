/*
 * Feeds a ListView with the behaviour events logged during a lesson, newest first: both getItem
 * and getView map display position p to list index size - 1 - p. Each row shows the behaviour's
 * description followed by the time part of the event's timestamp. The text is then handed, along
 * with its view, to Utilidade.calculaNumeroLinhasPorLargura. setData, add and remove change the
 * list and call notifyDataSetChanged so the list redraws.
 */
package renmezo.qclassMA.vo.listAdapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import renmezo.qclassMA.R;
import renmezo.qclassMA.domain.Comportamento;
import renmezo.qclassMA.domain.ComportamentoAula;
import renmezo.qclassMA.util.Utilidade;

public class ComportamentoAulaSimpleAdapter extends BaseAdapter {


    private List<ComportamentoAula> eventos = new ArrayList<>();

    private LayoutInflater layoutInflater;

    private Context context;

    public ComportamentoAulaSimpleAdapter( Context applicationContext, List<ComportamentoAula> eventos) {
        layoutInflater = (LayoutInflater) applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The given list is kept, not copied, so add and remove also change the caller's list.
        this.eventos = eventos;

        this.context = applicationContext;
    }

    public void setData(List<ComportamentoAula> groupNames) {
        eventos = groupNames;
        notifyDataSetChanged();
    }

    public void add(ComportamentoAula event)
    {
        eventos.add(event);
        notifyDataSetChanged();
    }

    public void remove(ComportamentoAula event)
    {
        eventos.remove(event);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return eventos.size();
    }

    @Override
    public ComportamentoAula getItem(int position) {
        // Example: with 3 events, position 0 maps to index 2, the last one added, and position 2
        // maps to index 0.
        int index = eventos.size() - (position + 1);
        return eventos.get(index);
    }

    @Override
    public long getItemId(int position) {
        // The id is the display position, not the list index, so an event's id shifts whenever
        // another event is added.
        return position;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        //Inverte a ordem para que os eventos mais recentes apareçam primeiro
        position = eventos.size() - 1 - position;

        ViewHolder holder;
        // A row is inflated only when no recycled view is offered. The holder stored as its tag
        // saves repeated findViewById calls.
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.listview_item_icon, null);
            holder.text = (TextView) convertView.findViewById(R.id.listview_group_item);
            holder.icon = (TextView) convertView.findViewById(R.id.listview_group_icon);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        ComportamentoAula evento = eventos.get(position);
        String row= "";
        // instanceof also fails on null, so an event without a behaviour shows the error message
        // instead. A timestamp like "D 10:15" appends " - 10:15", and one without a space adds
        // nothing.
        if(evento.getComportamento() instanceof Comportamento){
            row = evento.getComportamento().getDescricao();
            if(!TextUtils.isEmpty(evento.getData_hora())) {
                String[] dataArray = evento.getData_hora().split(" ");
                if (dataArray.length >= 2)
                    row += " - " + dataArray[1];
            }
        }else{
            row = "Um erro ocorreu, favor entrar em contato com o suporte técnico.";
        }

        holder.text.setText(row);

        Utilidade.calculaNumeroLinhasPorLargura(row,holder.text,context);



        return convertView;
    }

    public static class ViewHolder {
        public TextView text;
        public TextView icon;
    }
}

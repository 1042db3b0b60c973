package renmezo.qclassMA.vo.listAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import renmezo.qclassMA.R;
import renmezo.qclassMA.domain.Evento;
import renmezo.qclassMA.domain.EventoAula;
import renmezo.qclassMA.util.CrashLog;
import renmezo.qclassMA.util.Utilidade;

/**
 * Shows class events newest first: row 0 is the last element of the list.
 */
public class EventoAulaSimpleAdapter extends BaseAdapter{
	private List<EventoAula> eventos = new ArrayList<EventoAula>();
	
	private LayoutInflater layoutInflater;
	private final Context context;
	
	public EventoAulaSimpleAdapter(Context context, List<EventoAula> eventos){
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.eventos = eventos;
		this.context = context;
	}
	
	public void setData(List<EventoAula> eventos){
		this.eventos = eventos;
		notifyDataSetChanged();
	}
	
	public List<EventoAula> getData(){
		return this.eventos;
	}
	
	public void add(EventoAula eventoAula){
		eventos.add(eventoAula);
		notifyDataSetChanged();
	}

	public void remove(EventoAula eventoAula){
		eventos.remove(eventoAula);
		notifyDataSetChanged();
	}

	/**
	 * Replaces the event of the entry equal to eventoAula; when none is found nothing changes but
	 * the list is still refreshed.
	 */
	public void alteraAvaliacao(EventoAula eventoAula, Evento evento){
		int pos = eventos.indexOf(eventoAula);
		if(pos != -1)
			eventos.get(pos).setEvento(evento);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return eventos.size();
	}

	@Override
	public EventoAula getItem(int position) {
		// Reverses the index: with 5 items, position 0 maps to 4 and position 4 to 0.
		int positionInverted = (eventos.size()-1)-position;
		return eventos.get(positionInverted);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int positionInverted = (eventos.size()-1)-position;
		EventoAula eventoAula = eventos.get(positionInverted);
		// A ViewHolder keeps references to children views to avoid unneccessary calls
		// to findViewById() on each row.
		ViewHolder holder;

		String data = "";
		
		// When convertView is not null, we can reuse it directly, there is no need
		// to inflate it. We only inflate a new View when the convertView supplied
		// by ListView is null.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.listview_item_icon, null);
			holder.text = (TextView) convertView.findViewById(R.id.listview_group_item);
			holder.icon = (TextView) convertView.findViewById(R.id.listview_group_icon);
			// Set again on every bind below, so recycled rows match their current item.
			holder.icon.setVisibility((eventoAula.getDeletavel()) ? View.VISIBLE : View.GONE);

			convertView.setTag(holder);
		} else {
		    // Get the ViewHolder back to get fast access to the TextView.
		    holder = (ViewHolder) convertView.getTag();
		}
			
		// Shows only the part after the first space, e.g. "2020-01-01 08:30" gives " - 08:30";
		// with no space the whole value is used. The literal text "null" counts as no date.
		if(eventoAula.getData_hora() != null && !eventoAula.getData_hora().contentEquals("null")){
			String d = eventos.get(positionInverted).getData_hora();
			String[] splitDT = d.split(" ");
			if(splitDT.length > 1){
				data = " - " + splitDT[1];
			}else{
				data = " - " + splitDT[0];
			}
		}
		// If either description is missing, the exception is logged and the row keeps its previous
		// text.
		try{
			String nomeEvento = 
					eventos.get(positionInverted).getTipoEvento().getDescricao() + 
					" - " +
					eventos.get(positionInverted).getEvento().getDescricao() +
					data;
			holder.text.setText(nomeEvento);
			holder.icon.setVisibility((eventoAula.getDeletavel()) ? View.VISIBLE : View.GONE);
			Utilidade.calculaNumeroLinhasPorLargura(eventos.get(positionInverted).getTipoEvento().getDescricao() + " - " + eventos.get(positionInverted).getEvento().getDescricao() +data, holder.text, context);
		}catch (Exception e) {
			CrashLog.e("EventoAulaSAdap", e.getMessage());
		}
		return convertView;
	}
	
	public static class ViewHolder {
        public TextView text, icon;
    }
}

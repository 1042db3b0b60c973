/*
 * Lists the faults recorded in a lesson, newest entry first, by reading the backing list from its
 * end. Each row shows the fault description with the time part of its timestamp, and colours a
 * card icon by the absolute value of the fault's points. add, remove and setData change the list
 * and refresh the view; row text is also passed to the shared line-count helper so it can adjust
 * the row's TextView.
 */
package renmezo.qclassMA.vo.listAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import java.util.ArrayList;
import java.util.List;

import renmezo.qclassMA.R;
import renmezo.qclassMA.domain.FaltaAula;
import renmezo.qclassMA.util.Utilidade;

public class FaltaAulaSimpleAdapter extends BaseAdapter{
	private List<FaltaAula> eventos = new ArrayList<FaltaAula>();
	
	private LayoutInflater layoutInflater;
	private Context context;

	
	public FaltaAulaSimpleAdapter(Context context, List<FaltaAula> eventos){
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.eventos = eventos;
		this.context = context;
	}
	
	public void setData(List<FaltaAula> eventos){
		this.eventos = eventos;
		notifyDataSetChanged();
	}
	
	public void add(FaltaAula faltaAula){
		eventos.add(faltaAula);
		notifyDataSetChanged();
	}
	
	public void remove(FaltaAula faltaAula){
		eventos.remove(faltaAula);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return eventos.size();
	}

	@Override
	public FaltaAula getItem(int position) {
		// Reverses the order: with 5 entries, position 0 reads index 4 and position 4 reads index
		// 0; getItemId still returns the unreversed position.
		int positionInverted = (eventos.size()-1)-position;
		return eventos.get(positionInverted);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A ViewHolder keeps references to children views to avoid unneccessary calls
		// to findViewById() on each row.
		int positionInverted = (eventos.size()-1)-position;
		// Holder views are found once per inflated row and reused when the ListView passes back a
		// recycled row.
		ViewHolder holder;
				
		// When convertView is not null, we can reuse it directly, there is no need
		// to inflate it. We only inflate a new View when the convertView supplied
		// by ListView is null.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.listview_item_infracao_icone, null);
			holder.text = (TextView) convertView.findViewById(R.id.listview_group_item);
			holder.icon = (CardView) convertView.findViewById(R.id.listview_group_icon);
			convertView.setTag(holder);
		} else {
		    // Get the ViewHolder back to get fast access to the TextView.
		    holder = (ViewHolder) convertView.getTag();
		}
		
		// The sign of the points is dropped, so -3 and 3 both give weight 3.
		Integer peso = Math.abs(eventos.get(positionInverted).getFalta().getPonto());
		
		// Weight 1 maps to leve, 2 to media, 3 to grave; any other value, including 0 or 4, falls
		// through to gravissima.
		int cor = (peso == 1) ? R.color.infracao_leve : R.color.infracao_gravissima;
		cor = (peso == 2) ? R.color.infracao_media : cor;
		cor = (peso == 3) ? R.color.infracao_grave : cor;
		
		holder.icon.setCardBackgroundColor(convertView.getContext().getResources().getColor(cor));
		
		String desc = eventos.get(positionInverted).getFalta().getDescricao();

		// A timestamp with a space contributes the part after the first space, one without a space
		// is appended whole, and a null timestamp leaves the description alone.
		if(eventos.get(positionInverted).getData_hora() != null){
			String[] dateTime = eventos.get(positionInverted).getData_hora().split(" ");
			if(dateTime.length > 1){
				desc += " às " + dateTime[1]; 		
			}else{
				desc += " às " + dateTime[0];
			}
		}
		
		holder.text.setText(desc);
		// Called on every bind, recycled or not, so the row is sized for its current text.
		Utilidade.calculaNumeroLinhasPorLargura(desc, holder.text, context);

		return convertView;
	}
	
	public static class ViewHolder {
        public TextView text;
        public CardView icon;
    }
}

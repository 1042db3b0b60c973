package renmezo.qclassMA.vo.listAdapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import renmezo.qclassMA.R;
import renmezo.qclassMA.domain.ConteudoProgramaticoAula;
import renmezo.qclassMA.util.Utilidade;

/**
 * Backs a list of checkbox rows, one per item; each box is checked only when its item reports
 * getChecked() true.
 */
public class ConteudoProgramaticoAulaSimpleAdapter extends BaseAdapter{
	private List<ConteudoProgramaticoAula> eventos = new ArrayList<ConteudoProgramaticoAula>();
	
	private LayoutInflater layoutInflater;
	private Boolean expanded, expandable;
	private Boolean clickable;
	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
	
	private Context context;

	
	public ConteudoProgramaticoAulaSimpleAdapter(Context context, List<ConteudoProgramaticoAula> eventos, Boolean clickable){
		expanded = false;
		expandable = false;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Keeps the caller's list itself, so add and remove change that same list.
		this.eventos = eventos;
		this.clickable = clickable;
		this.context = context;
	}
	
	public void setExpandable(Boolean expandable){
		this.expandable = expandable;
	}
	
	public Boolean getExpandable(){
		return this.expandable;
	}
	
	public Boolean isExpanded(){
		return this.expanded;
	}
	
	public void setData(List<ConteudoProgramaticoAula> eventos){
		this.eventos = eventos;
		notifyDataSetChanged();
	}
	
	public List<ConteudoProgramaticoAula> getData(){
		return this.eventos;
	}
	
	public Boolean getClickable() {
		return clickable;
	}

	public void setClickable(Boolean clickable) {
		this.clickable = clickable;
	}
	
	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onClickListener){
		this.onCheckedChangeListener = onClickListener;
	}
	
	public void add(ConteudoProgramaticoAula conteudo){
		eventos.add(conteudo);
		notifyDataSetChanged();
	}
	
	public void remove(ConteudoProgramaticoAula conteudo){
		eventos.remove(conteudo);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return eventos.size();
	}

	@Override
	public ConteudoProgramaticoAula getItem(int position) {
		return eventos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so ids shift whenever items are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A ViewHolder keeps references to children views to avoid unneccessary calls
		// to findViewById() on each row.
		ViewHolder holder;
				
		// When convertView is not null, we can reuse it directly, there is no need
		// to inflate it. We only inflate a new View when the convertView supplied
		// by ListView is null.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.listview_checkbox_item, null);
			holder.text = (CheckBox) convertView.findViewById(R.id.listview_group_item);
			// The watcher recomputes the line count from the new text and width each time the
			// label text changes.
			holder.text.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					Utilidade.calculaNumeroLinhasPorLargura(s.toString(), holder.text, context);
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			
			convertView.setTag(holder);
		} else {
		    // Get the ViewHolder back to get fast access to the CheckBox.
		    holder = (ViewHolder) convertView.getTag();
		}

		// A recycled row is bound to its new item: the checkbox id is the position, which the
		// listeners read, and the text and check mark are the item's.
		holder.text.setId(position);
		holder.text.setText(eventos.get(position).getDescricao());

		// The shared listener is attached before setChecked, so it also fires for the checking
		// done below.
		holder.text.setOnCheckedChangeListener(onCheckedChangeListener);
		
		holder.text.setChecked(eventos.get(position).getChecked());
		
		holder.text.setClickable(clickable);
				
		return convertView;
	}
	
	static class ViewHolder {
        public TextView data_hora;
        public CheckBox text;
    }
	
	public void expandList(){
		this.expanded = true;
	}

	public void collapseList() {
		this.expanded = false;
	}
}

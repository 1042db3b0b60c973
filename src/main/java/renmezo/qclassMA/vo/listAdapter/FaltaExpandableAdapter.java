/*
 * Backs an animated expandable list where each group is a fault category and each child a fault of
 * that category. Group rows get a coloured icon chosen from words in the category title; a tap on
 * a child row opens a confirmation dialog, and only the positive button hands the fault and the
 * dialog to the AfterAdd delegate given to the constructor. The ClickListener is static and shared
 * by every instance.
 */
package renmezo.qclassMA.vo.listAdapter;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import java.util.ArrayList;
import java.util.List;

import renmezo.qclassMA.R;
import renmezo.qclassMA.domain.Aula;
import renmezo.qclassMA.domain.Falta;
import renmezo.qclassMA.domain.FaltaCategoria;
import renmezo.qclassMA.util.CustomDialog;
import renmezo.qclassMA.util.Utilidade;
import renmezo.qclassMA.vo.AnimatedExpandableListView;

public class FaltaExpandableAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
	
	 public interface ClickListener {
        void onItemClick(Falta i, TextView tvTitle);
	 }

	/**
	 * Each group's children come from that category's getListaFaltas list, so group and child
	 * positions index these two lists directly.
	 */
	public List<FaltaCategoria> groupItems = new ArrayList<FaltaCategoria>();
	boolean abono = false;
	private LayoutInflater inflater;
	private static ClickListener clickListener;
	private Aula aula;
	private AfterAdd delegate;
	public CustomDialog currentDialog;
	
	public interface AfterAdd{
		void processFinish(Falta falta, DialogInterface dialog);
	}
	
	public void setCurrentDialog(CustomDialog currentDialog){
		this.currentDialog = currentDialog;
	}

	public FaltaExpandableAdapter(LayoutInflater inflater, AfterAdd delegate) {
		this.inflater = inflater;
		this.delegate = delegate;
	}

	// Replaces the list of categories shown
	public void setData(List<FaltaCategoria> groupItems) {
		// Only swaps the list; nothing here refreshes the view.
		this.groupItems = groupItems;
	}

	public Falta getChild(int groupPosition, int childPosition) {
		return groupItems.get(groupPosition).getListaFaltas().get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getRealChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		// The fault is looked up on every bind, so a recycled row always shows and acts on its
		// current child.
		final Falta clickedItem = getChild(groupPosition, childPosition);
		
		ChildHolder holder;

		if (convertView == null) {
			holder = new ChildHolder();
			convertView = inflater.inflate(R.layout.explistview_child_item_1, parent, false);
			holder.title = (TextView) convertView.findViewById(R.id.listview_child_item);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}

		holder.title.setText(clickedItem.getDescricao());

		// Stored before registerEvents, because the click handler reads the fault from the holder
		// at click time rather than capturing it.
		holder.clickedItem = clickedItem;
		
		// Register events
		this.registerEvents(convertView, holder, childPosition);

		return convertView;
	}

	public int getRealChildrenCount(int groupPosition) {
		return groupItems.get(groupPosition).getListaFaltas().size();
	}

	public FaltaCategoria getGroup(int groupPosition) {
		return groupItems.get(groupPosition);
	}

	public int getGroupCount() {
		return groupItems.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		FaltaCategoria group = getGroup(groupPosition);
		GroupHolder holder;

		if (convertView == null) {
			holder = new GroupHolder();
			convertView = inflater.inflate(R.layout.listview_item_infracao_icone, parent, false);
			holder.title = (TextView) convertView.findViewById(R.id.listview_group_item);
			holder.icon = (CardView) convertView.findViewById(R.id.listview_group_icon);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		
		// Checked in order, so a title with "Leve" wins over later words; a title holding none of
		// "Leve", "Média" or "Grave" gets the gravissima colour.
		if(group.getTitle().contains("Leve")){
			holder.icon.setCardBackgroundColor(convertView.getContext().getResources().getColor(R.color.infracao_leve));
		}else if(group.getTitle().contains("Média")){
			holder.icon.setCardBackgroundColor(convertView.getContext().getResources().getColor(R.color.infracao_media));
		}else if(group.getTitle().contains("Grave")){
			holder.icon.setCardBackgroundColor(convertView.getContext().getResources().getColor(R.color.infracao_grave));
		}else{
			holder.icon.setCardBackgroundColor(convertView.getContext().getResources().getColor(R.color.infracao_gravissima));
		}

		holder.title.setText(group.getTitle());

		return convertView;
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private static class GroupHolder {
		TextView title;
		CardView icon;
	}

	private static class ChildHolder {
		TextView title;
		Falta clickedItem;
		
		public void setOnClick(View view){
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					clickListener.onItemClick(clickedItem, title);
				}
			});
		}
	}
	
	public void setAula(Aula aula){
		this.aula = aula;
	}
	
	/**
	 * Sets a new click listener on each bind, replacing the one from the row's earlier use; the
	 * handler reads the holder when tapped.
	 */
	private void registerEvents(final View convertView, final ChildHolder holder, final int childPosition){
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog shows the row's displayed description as message and the fault type
				// in the title.
				AlertDialog.Builder builder = new AlertDialog.Builder(convertView.getContext());
				builder.setMessage(holder.title.getText().toString());
				builder.setTitle("Confirme a adição da falta "+holder.clickedItem.getTipo());
				
				builder.setPositiveButton("Adicionar", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog is passed along with the fault, so the delegate decides what
						// happens to it after adding; Cancelar does nothing beyond the button's
						// default dismissal.
						delegate.processFinish(holder.clickedItem, dialog);
					}
				});
				
				builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				
				Utilidade.showDialog(builder.create());
			}
				
		});
	}

	/**
	 * Stored statically, so setting it on one instance replaces the listener for all of them.
	 */
	public void setOnItemClickListener(ClickListener clickListener) {
		
		FaltaExpandableAdapter.clickListener = clickListener;
		
	}

}

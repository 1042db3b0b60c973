/*
 * Feeds an animated expandable list with infraction categories as groups and each category's
 * infractions as children. Group rows show the category title beside a card tinted by that title,
 * and child rows show the infraction's code and description. Tapping a child opens a confirmation
 * dialog. Confirming passes the infraction and the dialog to the AfterAdd delegate given at
 * construction. Rows are recycled through holder objects kept in each view's tag.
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
import renmezo.qclassMA.domain.Infracao;
import renmezo.qclassMA.domain.InfracaoCategoria;
import renmezo.qclassMA.util.CustomDialog;
import renmezo.qclassMA.util.Utilidade;
import renmezo.qclassMA.vo.AnimatedExpandableListView;

public class InfracaoExpandableAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

    /**
     * Each category's getListaInfracoes supplies the children of that group, so an empty category
     * gives a group with no children.
     */
    public List<InfracaoCategoria> groupItems = new ArrayList<>();

    public CustomDialog currentDialog;
    boolean abono = false;

    private LayoutInflater inflater;
    private AfterAdd delegate;
    /**
     * This field is static, so one listener is shared by every instance of this adapter, and the
     * last call to setOnItemClickListener on any of them wins.
     */
    private static ClickListener clickListener;
    private Aula aula;

    public InfracaoExpandableAdapter(LayoutInflater inflater, AfterAdd delegate) {
        this.inflater = inflater;
        this.delegate = delegate;
    }

    public void setCurrentDialog(CustomDialog currentDialog) {
        this.currentDialog = currentDialog;
    }

    public void setAbono(boolean abono) {
        this.abono = abono;
    }

    /**
     * Keeps the caller's list itself and does not call notifyDataSetChanged, so the caller must
     * refresh the list view after changing the data.
     */
    public void setData(List<InfracaoCategoria> groups) {
        this.groupItems = groups;
    }

    @Override
    public Infracao getChild(int groupPosition, int childPosition) {

        // Positions index straight into the lists, so an out-of-range group or child throws
        // IndexOutOfBoundsException.
        ArrayList<Infracao> infracoes = groupItems.get(groupPosition).getListaInfracoes();
        return infracoes.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is the position inside the group, so the first child of every group has id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getRealChildView(int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

        final Infracao item = getChild(groupPosition, childPosition);
        final ChildHolder holder;

        // inflate the layout
        if (convertView == null) {
            holder = new ChildHolder();
            convertView = inflater.inflate(
                    R.layout.explistview_child_item_1, parent, false);

            holder.title = (TextView) convertView
                    .findViewById(R.id.listview_child_item);

            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }

        holder.title.setText(item.getCodigo() + " " + item.getDescricao());
        // Reset on every bind because a recycled row may have shown another infraction. The click
        // handler reads the holder at click time, so it acts on the row's current item.
        holder.clickedItem = item;

        // The listener is replaced on every bind, so a row never keeps a handler bound to an
        // earlier item.
        registerEvents(convertView, holder, childPosition);

        return convertView;
    }

    private void registerEvents(final View convertView, final ChildHolder holder, final int childPosition) {
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                AlertDialog.Builder builder = new AlertDialog.Builder(convertView.getContext());
                builder.setMessage(holder.title.getText().toString());
                // The message repeats the row's code and description, and the title adds the
                // infraction's type.
                builder.setTitle("Confirme a adição da infração " + holder.clickedItem.getTipo());
                builder.setPositiveButton("Adicionar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The delegate also receives the dialog, so it can act on it. AlertDialog
                        // still dismisses itself once the button handler returns.
                        delegate.processFinish(holder.clickedItem, dialog);
                    }
                });
                // An empty handler is enough to close the dialog, because AlertDialog dismisses on
                // any button press.
                builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });


                Utilidade.showDialog(builder.create());
            }
        });
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {

        ArrayList<Infracao> infracoes = groupItems.get(groupPosition).getListaInfracoes();
        return infracoes.size();
    }

    @Override
    public InfracaoCategoria getGroup(int groupPosition) {
        return groupItems.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groupItems.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        final GroupHolder holder;
        InfracaoCategoria item = getGroup(groupPosition);

        if (convertView == null) {
            holder = new GroupHolder();
            convertView = inflater.inflate(
                    R.layout.listview_item_infracao_icone, parent, false);

            holder.title = (TextView) convertView
                    .findViewById(R.id.listview_group_item);
            holder.icon = (CardView) convertView.findViewById(R.id.listview_group_icon);

            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }


        // The color is chosen by an exact, case-sensitive match on the title. "Leve", "Média" and
        // "Grave" each get their own color, and any other title gets infracao_gravissima.
        if (item.getTitle().equals("Leve"))
            holder.icon.setCardBackgroundColor(convertView.getContext().getResources().getColor(R.color.infracao_leve));
        else if (item.getTitle().equals("Média"))
            holder.icon.setCardBackgroundColor(convertView.getContext().getResources().getColor(R.color.infracao_media));
        else if (item.getTitle().equals("Grave"))
            holder.icon.setCardBackgroundColor(convertView.getContext().getResources().getColor(R.color.infracao_grave));
        else
            holder.icon.setCardBackgroundColor(convertView.getContext().getResources().getColor(R.color.infracao_gravissima));


        holder.title.setText(item.getTitle());


        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private static class GroupHolder {
        TextView title;
        CardView icon;
    }

    /**
     * clickedItem tracks the infraction currently bound to the row, so click handlers don't depend
     * on positions.
     */
    private static class ChildHolder {
        TextView title;
        Infracao clickedItem;

        /**
         * Routes a click to the shared static listener with the row's current infraction and title
         * view. clickListener must be set first, or the click throws NullPointerException.
         */
        public void setOnClick(View view) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(clickedItem, title);
                }
            });

        }
    }

    public void setAula(Aula aula) {
        this.aula = aula;
    }

    public void setOnItemClickListener(ClickListener clickListener) {
        InfracaoExpandableAdapter.clickListener = clickListener;
    }


    public interface ClickListener {
        void onItemClick(Infracao clickedItem, TextView title);

    }

    /**
     * Called when the user confirms adding an infraction in a child row's dialog.
     */
    public interface AfterAdd {
        void processFinish(Infracao infracao, DialogInterface dialogInterface);
    }
}

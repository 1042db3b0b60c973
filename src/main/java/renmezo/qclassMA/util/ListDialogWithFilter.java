package renmezo.qclassMA.util;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import renmezo.qclassMA.R;

/**
 * A dialog that lists strings with a text box that narrows the list as the user types. Tapping an
 * entry dismisses the dialog and passes the entry's first line to the callback. Filtering always
 * searches the full original array, so clearing the box restores every item.
 */
public class ListDialogWithFilter extends Dialog implements android.view.View.OnClickListener {

	// view components
	private ListView list;
	private EditText filterText = null;

	// filtering
	ArrayAdapter<String> adapter = null;
	private String[] objList;

	private static final String TAG = "ListFilter";

	public ListDialogWithFilter(Context ctx, String[] lstObjetos, String titulo, final Utilidade.callbackString callbackSelection) {


		super(ctx);
		objList = lstObjetos;

		setContentView(R.layout.list_view_with_filter);
		((TextView) findViewById(R.id.Title)).setText(titulo);
		filterText = (EditText) findViewById(R.id.EditBox);
		// The check is case-sensitive, so a title containing "Aluno" with a capital A gets the
		// vehicle-plate hint.
		if (titulo.contains("aluno")) {
			filterText.setHint("Filtre pelo nome ou cpf do aluno");
		} else {
			filterText.setHint("Filtre pela placa do carro");
		}

		filterText.addTextChangedListener(filterTextWatcher);
		adapter = new ArrayAdapter<String>(ctx,
				android.R.layout.select_dialog_singlechoice, lstObjetos);
		list = (ListView) findViewById(R.id.List);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// Items may span several lines, and only the text before the first newline is
				// reported; an item whose first line is ABC1234 reports ABC1234.
				Log.d(TAG, "Selected Item is = " + ((list.getItemAtPosition(position).toString()).split("\n"))[0]);
				dismiss();
				callbackSelection.onFinish(((list.getItemAtPosition(position).toString()).split("\n"))[0]);
			}
		});

	}

	@Override
	public void onClick(View v) {

	}

	private TextWatcher filterTextWatcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {

			applyCustomFilter(s.toString());
		}

	};
	

	private void applyCustomFilter(String filter) {
		List<String> nVetor = new ArrayList<String>();
		for (String x : objList) {
			// This is a case-insensitive substring match, so an empty filter keeps every item.
			if (x.toLowerCase().contains(filter.toLowerCase())) {
				nVetor.add(x);
			}
		}
		// A new adapter is built on each keystroke instead of filtering the existing one.
		adapter = new ArrayAdapter<String>(getContext(), android.R.layout.select_dialog_singlechoice, nVetor);
		list.setAdapter(adapter);
	}

	@Override
	public void onStop() {
		// Detaches the watcher so typing no longer rebuilds the list once the dialog stops.
		filterText.removeTextChangedListener(filterTextWatcher);
	}


}

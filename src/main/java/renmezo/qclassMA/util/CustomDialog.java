/*
 * Builds and shows a configurable dialog from a fixed layout. The type passed to the constructor
 * loads default titles, buttons and dismiss handlers, and the setters then override them. Nothing
 * touches the views until show(), which sets the content view and then runs setupTitle, setupBody
 * and setupButtons in that order. setupBody sets the size and padding, then fills the optional
 * edit text, list, expandable list, checkbox and radio sections. Each section is found by id and
 * made visible only when its data was supplied. The dialog field and the edit text it shows stay
 * shared, so dismiss and the edit text getters depend on what show already set up.
 */
package renmezo.qclassMA.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import java.util.ArrayList;
import java.util.List;

import renmezo.qclassMA.R;
import renmezo.qclassMA.vo.AnimatedExpandableListView;
import renmezo.qclassMA.vo.MaterialDesignIconsTextView;

/**
 * Holds the dialog configuration in fields until show(), then applies it to the views of one
 * Dialog instance. View references such as header and editText are null until show() has run.
 */
public class CustomDialog {

    /**
     * Selects which header block of the layout setupTitle reveals; any other value leaves every
     * header hidden.
     */
    public static final int TITLE_SIMPLE = 0;
    public static final int TITLE_HEADER = 1;
    public static final int TITLE_SIMPLE_LIST = 2;

    /**
     * Dialog kinds read by setDefaultConfigs at construction, and later by setupEditText and
     * setupButtons.
     */
    public static final int ALERT = 1;
    public static final int LIST = 0;
    public static final int INPUT_TEXT = 2;
    public static final int INFO = 3;

    /**
     * Body padding modes applied in setupBody; an unlisted value keeps whatever padding the layout
     * declares.
     */
    public static final int FULL_PADDING = 0;
    public static final int NO_PADDING = 1;
    public static final int LIST_PADDING = 2;


    /**
     * Fractions of the screen used by dialogWidth and scrollSize; SIZE_AUTO (0.0) tells setupBody
     * not to resize the window at all.
     */
    public static final double SIZE_AUTO = 0.0;
    public static final double SIZE_SMALL = 0.3;
    public static final double SIZE_MEDIUM = 0.5;
    public static final double SIZE_LARGE = 0.7;
    public static final double SIZE_EXTRA_LARGE = 0.85;
    public static final double SIZE_ALMOST_FULLSCREEN = 0.95;
    public static final double SIZE_FULLSCREEN = 0.99;

    /**
     * Defaults that setDefaultConfigs and the setters overwrite before show() reads them.
     */
    private int titleType = TITLE_HEADER;
    private int dialogType = ALERT;
    private int bodyType = FULL_PADDING;
    /**
     * Fraction of the display height given to the nested scroll view around checkbox and radio
     * items, e.g. 0.5 of 1920 px gives a 960 px tall scroll area.
     */
    private double scrollSize = SIZE_MEDIUM;
    /**
     * Fraction of the display width for the window; left at SIZE_AUTO the window keeps its style's
     * size.
     */
    private double dialogWidth = SIZE_AUTO;

    private String positiveText = "";
    private String negativeText = "";
    private String titleText = "";
    private String bodyText = "";
    /**
     * Layout resource inflated by show() unless customContentView is set; every id looked up later
     * must exist in it.
     */
    private int contentView = R.layout.custom_material_dialog;
    private boolean cancelable = true;

    private List<String> radioItems = new ArrayList<>();
    /**
     * Shared by radio and checkbox items: every item whose text equals this string starts checked.
     */
    private String preSelectedItem = "";
    private View.OnClickListener onPositive;
    private View.OnClickListener onNegative;
    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener;

    private TextView title;
    private LinearLayout header;
    private View title_divider;

    private TextView body;
    LinearLayout.LayoutParams params;
    private RadioGroup radioGroup;
    private NestedScrollView nestedScrollView;


    private TextView positive;
    private TextView negative;
    private View footer_divider;

    private Resources r;
    private Context context;
    private View.OnClickListener radioButtonOnClickListener;


    /**
     * Filled once in the constructor from the default display; only the scroll-area height uses
     * it, while the width uses the Resources metrics.
     */
    DisplayMetrics metrics = new DisplayMetrics();
    /**
     * Row height in dp for checkbox, radio and add-item rows, converted to pixels with the current
     * density when the rows are built.
     */
    private int radioButtonSize = 48;
    /**
     * True places checkbox and radio items inside the height-limited nested scroll view; false
     * uses the plain groups of the layout.
     */
    private boolean wrapScrollable = true;
    private CharSequence preDefinedEditText = "";
    private int inputType = InputType.TYPE_TEXT_FLAG_MULTI_LINE;
    /**
     * Public so that callers can reach the underlying Dialog directly, for example to add
     * listeners before or after show().
     */
    public Dialog dialog;
    private List<String> listItems = new ArrayList<>();
    private ArrayAdapter<String> listAdapter;
    private ExpandableListAdapter expandableListAdapter;
    private AdapterView.OnItemClickListener onItemClickListener;
    private String editTextHint = "";
    /**
     * Points at the edit text whose value getEditText returns and whose window token dismiss uses;
     * editable checkbox rows repoint it at the newest or focused row.
     */
    private EditText editText;
    private LinearLayout dialog_alert_wrap;
    private LinearLayout body_content;
    /**
     * Forces the footer divider visible regardless of dialog type.
     */
    private boolean allowFooter = false;
    private TextView editTextUnit;
    private String titleIconString = "";
    private MaterialDesignIconsTextView titleIcon;
    private List<String> checkBoxItems = new ArrayList<>();
    private LinearLayout checkBoxGroup;
    /**
     * Per-item checked states; used only when its size equals checkBoxItems, otherwise matching
     * against preSelectedItem applies.
     */
    private List<Boolean> preSelectedCheckBoxItems = new ArrayList<>();
    private View.OnClickListener checkBoxOnClickListener;
    /**
     * When true, the checkbox section is built even with no items and gains editable rows plus an
     * add-row button.
     */
    private boolean addCheckBoxItems = false;
    private TextView addItem;
    private String editTextUnitText = "";
    private ListView listView;
    private AnimatedExpandableListView expandableListView;
    /**
     * Set only when an input field or editable checkbox rows are created; dismiss hides the
     * keyboard only if it is set.
     */
    private InputMethodManager inputMethodManager;
    private int bodyGravity = Gravity.LEFT;
    /**
     * When set, show() uses this view instead of contentView, and the same ids are then looked up
     * inside it.
     */
    private View customContentView;


    /**
     * Resources and display metrics are read before setDefaultConfigs, because the ALERT and INFO
     * defaults load icon strings through r.
     */
    public CustomDialog(Context context, int dialogType) {
        this.context = context;
        this.dialogType = dialogType;
        this.r = context.getResources();
        this.setDefaultConfigs();

        context.getSystemService(Context.WINDOW_SERVICE);
        // Takes a snapshot of the display size at construction; rotating later does not update
        // metrics.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

        // Creates the Dialog at once so the public dialog field is usable before show(), although
        // no content view is set yet.
        dialog = new Dialog(context, R.style.CustomAlertDialog);
    }

    /**
     * Only runs at construction, so a later setDialogType changes the edit text and footer logic
     * but not these defaults. Each branch installs positive and negative handlers that just
     * dismiss, and callers replace them with onPositive and onNegative.
     */
    private void setDefaultConfigs(){

        switch (dialogType){
            case LIST:
                this.setTitle("Listagem");
                this.setTitleType(TITLE_SIMPLE_LIST);
                this.setNegativeText("CANCELAR");
                this.setBodyType(LIST_PADDING);
                // LIST has no positive text, so this handler is wired only if a caller later sets
                // a positive text.
                this.onPositive(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                this.onNegative(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                break;

            case INPUT_TEXT:
                this.setTitle("Inserir texto");
                this.setTitleType(TITLE_SIMPLE);
                this.setBodyType(NO_PADDING);
                this.setDialogWidth(SIZE_LARGE);
                this.setPositiveText("INSERIR");
                this.setNegativeText("CANCELAR");
                this.onPositive(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                this.onNegative(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                break;
            case ALERT:
                this.setPositiveText("OK");
                this.onPositive(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                this.setNegativeText("CANCELAR");
                this.onNegative(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                this.setTitle("Atenção!");
                this.setTitleType(TITLE_HEADER);
                this.setTitleIconString(r.getString(R.string.material_icon_alert));
                break;

            case INFO:
                this.setPositiveText("OK");
                this.onPositive(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                // An empty negative text makes setupButtons skip the negative button, so INFO
                // shows only OK.
                this.setNegativeText("");
                this.setTitle("Detalhes");
                this.setTitleType(TITLE_HEADER);
                this.setTitleIconString(r.getString(R.string.material_icon_info));
                break;
        }
    }


    /**
     * Applies the configuration in a fixed order: the content view must be set first because every
     * setup step finds its views with dialog.findViewById.
     */
    public void show() {

        // A custom view takes priority; contentView is then ignored.
        if(customContentView != null){
            this.dialog.setContentView(customContentView);
        }else{
            this.dialog.setContentView(contentView);
        }

        // Title before body before buttons; setupBody may change soft input mode and the show
        // listener, which must happen before dialog.show() fires.
        this.setupTitle();
        this.setupBody();
        this.setupButtons();
        this.dialog.setCancelable(cancelable);
        this.dialog.show();
    }

    /**
     * Hides the soft keyboard using the tracked edit text's window token before closing, so the
     * keyboard does not stay up after the window goes. Default button and radio handlers all route
     * here.
     */
    public void dismiss() {

        // Both are null unless an input field or editable checkbox row was built.
        if(inputMethodManager != null){
            if(editText != null){
                CrashLog.d("DIALOG DISMISS","KEYBOARD FDP");
                CrashLog.d("focus", String.valueOf(dialog.getCurrentFocus()));
                inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(),0);
            }
        }

        this.dialog.dismiss();
    }

    /**
     * Reveals one of three header blocks chosen by titleType and fills it. Only the chosen block
     * becomes visible; the header field then refers to it, which setHeaderColor relies on.
     */
    private void setupTitle() {

        switch (titleType) {
            case TITLE_SIMPLE:

                this.title = this.dialog.findViewById(R.id.dialog_alert_simple_title);
                this.header = this.dialog.findViewById(R.id.dialog_alert_simple_header);
                this.header.setVisibility(View.VISIBLE);


                // An empty title keeps whatever text the layout already has in that view.
                if (this.title != null && !this.titleText.isEmpty())
                    this.title.setText(this.titleText);

                break;
            case TITLE_HEADER:

                this.title = this.dialog.findViewById(R.id.dialog_alert_title);
                this.titleIcon = this.dialog.findViewById(R.id.dialog_alert_title_icon);
                this.header = this.dialog.findViewById(R.id.dialog_alert_header);
                this.header.setVisibility(View.VISIBLE);

                if (this.title != null && !this.titleText.isEmpty())
                    this.title.setText(this.titleText);

                // The icon text is always applied here, even when empty, so TITLE_HEADER without
                // an icon string clears the icon view.
                if (this.titleIcon != null)
                    this.titleIcon.setText(this.titleIconString);
                break;
            case TITLE_SIMPLE_LIST:

                this.title = this.dialog.findViewById(R.id.dialog_alert_simple_title_list);
                this.header = this.dialog.findViewById(R.id.dialog_alert_simple_header_list);
                this.title_divider = this.dialog.findViewById(R.id.dialog_alert_title_divider);
                this.title_divider.setVisibility(View.VISIBLE);
                this.header.setVisibility(View.VISIBLE);


                if (this.title != null && !this.titleText.isEmpty())
                    this.title.setText(this.titleText);

                break;
        }
    }


    /**
     * Sizes the window, pads and reveals the body container, sets the body text, then delegates to
     * the edit text and list builders.
     */
    private void setupBody() {

        // Example: SIZE_LARGE on a 1080 px wide screen gives (int)(1080 * 0.7) = 756 px, and the
        // height is set to the full screen height in pixels.
        if(this.dialogWidth != SIZE_AUTO){
            int width = (int) (r.getDisplayMetrics().widthPixels * this.dialogWidth);
            int height = r.getDisplayMetrics().heightPixels;

            this.dialog.getWindow().setLayout(width, height);

            this.dialog_alert_wrap = this.dialog.findViewById(R.id.dialog_alert_wrap);
        }

        this.body_content = this.dialog.findViewById(R.id.dialog_alert_body_content);
        if(this.body_content != null) {
            // The 16 dp side and 22 dp vertical paddings are converted to pixels for the current
            // density before use.
            int paddingLateral = Utilidade.converteDpParaPixels(16,this.context);
            int paddingVertical = Utilidade.converteDpParaPixels(22,this.context);

            switch (bodyType){
                case FULL_PADDING:
                    this.body_content.setPadding(paddingLateral, paddingVertical, paddingLateral, paddingVertical);
                    break;
                case NO_PADDING:
                    this.body_content.setPadding(paddingLateral, 0, paddingLateral, 0);
                    break;
                // Same as NO_PADDING: list rows sit against the top and bottom edges with 16 dp
                // side padding.
                case LIST_PADDING:
                    this.body_content.setPadding(paddingLateral, 0, paddingLateral, 0);
                    break;
            }


            // The body container is always revealed when present, even if no body element ends up
            // filled.
            this.body_content.setVisibility(View.VISIBLE);
            this.body_content.setGravity(this.bodyGravity);
        }

        this.body = this.dialog.findViewById(R.id.dialog_alert_body);
        // An empty body text leaves the body TextView in its layout state.
        if (this.body != null && !this.bodyText.isEmpty()) {
            this.body.setVisibility(View.VISIBLE);
            this.body.setText(this.bodyText);
        }

        //setup body elements
        this.setupEditText();
        // Runs after setupEditText; both may build content in the same body container.
        this.setupListElements();
    }


    /**
     * Builds the text input only when a hint was given or the type is INPUT_TEXT. The keyboard is
     * kept hidden while the window is created and then raised from the show listener once the
     * field has focus.
     */
    private void setupEditText(){
        // For example, an ALERT with setEditTextHint("Nome") also shows the input field.
        if (!this.editTextHint.isEmpty() || dialogType == INPUT_TEXT){
            this.editText = this.dialog.findViewById(R.id.dialog_alert_edit_text);
            if(this.editText != null) {
                this.editText.setInputType(this.inputType);
                // setSingleLine(false) comes after setInputType so the multi-line behaviour is not
                // overwritten by the chosen type.
                this.editText.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
                this.editText.setSingleLine(false);
                // Keeps the keyboard from popping up as the window attaches; the show listener
                // below opens it deliberately.
                this.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                this.inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

                this.editText.setVisibility(View.VISIBLE);
                this.editText.setText(this.preDefinedEditText);
                // Puts the cursor after the preset text; with an empty preset the position is 0.
                this.editText.setSelection(this.preDefinedEditText.length());
                this.editText.setHint(this.editTextHint);

                // Replaces any show listener set earlier on dialog, since a Dialog holds one.
                this.dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        editText.requestFocus();
                        // Runs only after show, when the field is attached and focused, so the
                        // implicit request can reach it.
                        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.SHOW_IMPLICIT);
                    }
                });

                // Optional unit label shown next to the edit text
                if (!this.editTextUnitText.equals("")) {

                    TextView unitView = this.dialog.findViewById(R.id.dialog_alert_edit_text_unit);
                    if (unitView != null) {
                        unitView.setVisibility(View.VISIBLE);
                        unitView.setText(editTextUnitText);
                    }
                }
            }
        }
    }


    /**
     * Fills the list sections in a fixed order: a plain list, an expandable list, checkboxes, then
     * radio buttons. Each section appears only when its data was given. Checkbox and radio rows
     * are created as new views on every call.
     */
    private void setupListElements(){
        if (!this.listItems.isEmpty()) {

            // The adapter is built once and wraps the listItems list passed to setListItems,
            // rendering each string into the item layout's text view.
            if (this.listAdapter == null)
                this.listAdapter = new ArrayAdapter<>(context, R.layout.listview_item, R.id.listview_group_item, this.listItems);


            this.listView = this.dialog.findViewById(R.id.dialog_alert_listview);
            if (this.listView != null) {
                // A null listener leaves the rows unclickable by this dialog.
                this.listView.setOnItemClickListener(onItemClickListener);
                this.listView.setVisibility(View.VISIBLE);
                this.listView.setAdapter(this.listAdapter);
            }
        }

        // Independent of listItems: both lists can show at once if both were given.
        if (this.expandableListAdapter != null) {

            this.expandableListView = this.dialog.findViewById(R.id.dialog_alert_expandable_listview);
            if (this.expandableListView != null) {
                this.expandableListView.setVisibility(View.VISIBLE);
                this.expandableListView.setAdapter(this.expandableListAdapter);
            }
        }


        // addCheckBoxItems alone is enough, so an empty list still yields an editable checklist.
        if (!this.checkBoxItems.isEmpty() || this.addCheckBoxItems) {

            // Example: 48 dp at density 2.0 gives 96 px per row.
            float radioButtonPixelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.radioButtonSize, r.getDisplayMetrics());
            if (this.wrapScrollable) {

                this.nestedScrollView = this.dialog.findViewById(R.id.dialog_alert_nested_scrollview);
                this.nestedScrollView.setVisibility(View.VISIBLE);

                // The scroll area gets a fixed height, a scrollSize fraction of the display height
                // taken at construction, rather than wrapping its content.
                LinearLayout.LayoutParams nestedScrollParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) Math.round(this.metrics.heightPixels * scrollSize));

                this.nestedScrollView.setLayoutParams(nestedScrollParams);

                this.checkBoxGroup = this.dialog.findViewById(R.id.dialog_alert_nested_checkbox_group);
                this.checkBoxGroup.setVisibility(View.VISIBLE);

                this.addItem = this.dialog.findViewById(R.id.dialog_alert_nested_add_item);

            } else {

                this.checkBoxGroup = this.dialog.findViewById(R.id.dialog_alert_checkbox_group);
                this.checkBoxGroup.setVisibility(View.VISIBLE);

                this.addItem = this.dialog.findViewById(R.id.dialog_alert_add_item);

            }

            // Without a caller listener, checkbox clicks only toggle the box.
            if (this.checkBoxOnClickListener == null) {
                this.checkBoxOnClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                };
            }

            // Per-index states win only when the sizes match: items [A, B] with flags [true,
            // false] check A only, while flags of size 3 fall through to matching against
            // preSelectedItem.
            if (!this.preSelectedCheckBoxItems.isEmpty() &&
                    this.checkBoxItems.size() == this.preSelectedCheckBoxItems.size()) {
                for(int i = 0; i < this.checkBoxItems.size(); i++){

                    String cbItem = this.checkBoxItems.get(i);
                    Boolean status = this.preSelectedCheckBoxItems.get(i);

                    CheckBox checkBox = new CheckBox(this.context);
                    checkBox.setText(cbItem);
                    checkBox.setChecked(status);
                    checkBox.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) radioButtonPixelSize));
                    checkBox.setOnClickListener(this.checkBoxOnClickListener);
                    this.checkBoxGroup.addView(checkBox);
                }
            } else {
                // Each item equal to preSelectedItem starts checked; with an empty
                // preSelectedItem, only items with empty text are checked.
                for (String cbItem : this.checkBoxItems) {
                    CheckBox checkBox = new CheckBox(this.context);
                    checkBox.setText(cbItem);
                    checkBox.setChecked(cbItem.equals(this.preSelectedItem));
                    checkBox.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) radioButtonPixelSize));
                    checkBox.setOnClickListener(this.checkBoxOnClickListener);
                    this.checkBoxGroup.addView(checkBox);
                }
            }

            // Editable mode adds one blank row right away, plus a button that appends another row
            // on each tap.
            if (this.addCheckBoxItems) {

                // The keyboard stays hidden at window creation, and the IMM is fetched here
                // because the row focus listener calls it.
                this.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                this.inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

                this.createSingleEditableCheckBox(this.checkBoxGroup);

                this.addItem.setVisibility(View.VISIBLE);
                this.addItem.setText("Adicionar conteúdo programático");
                this.addItem.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, (int) radioButtonPixelSize));


                // Each tap adds a new row, which takes focus and becomes the tracked edit text.
                this.addItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        createSingleEditableCheckBox(checkBoxGroup);
                    }
                });
            }
        }


        // Radio items are built the same way as checkboxes but go into a RadioGroup, whose buttons
        // are mutually exclusive.
        if (!this.radioItems.isEmpty()) {

            float radioButtonPixelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.radioButtonSize, r.getDisplayMetrics());
            if (this.wrapScrollable) {

                this.nestedScrollView = this.dialog.findViewById(R.id.dialog_alert_nested_scrollview);
                this.nestedScrollView.setVisibility(View.VISIBLE);

                LinearLayout.LayoutParams nestedScrollParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) Math.round(this.metrics.heightPixels * this.scrollSize));

                this.nestedScrollView.setLayoutParams(nestedScrollParams);

                this.radioGroup = this.dialog.findViewById(R.id.dialog_alert_nested_radio_group);
                this.radioGroup.setVisibility(View.VISIBLE);
            } else {

                this.radioGroup = this.dialog.findViewById(R.id.dialog_alert_radio_group);
                this.radioGroup.setVisibility(View.VISIBLE);
            }


            // By default any radio tap closes the dialog at once; a caller who needs the choice
            // must set its own listener.
            if(this.radioButtonOnClickListener == null) {
                this.radioButtonOnClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                };
            }

            for (String rbItem : this.radioItems) {
                RadioButton radioButton = new RadioButton(this.context);
                radioButton.setText(rbItem);
                radioButton.setChecked(rbItem.equals(this.preSelectedItem));
                radioButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) radioButtonPixelSize));
                radioButton.setOnClickListener(this.radioButtonOnClickListener);
                this.radioGroup.addView(radioButton);
            }
            // set after the buttons are added, so the pre-selected item is not reported as a change
            this.radioGroup.setOnCheckedChangeListener(this.onCheckedChangeListener);
        }
    }

    /**
     * Shows each button only when it has text, then decides whether the footer divider is shown.
     */
    private void setupButtons(){
        // An empty text leaves the button hidden, and its handler is never attached.
        if (!this.positiveText.isEmpty()) {
            this.positive = this.dialog.findViewById(R.id.dialog_alert_positive);
            if (this.positive != null) {
                this.positive.setVisibility(View.VISIBLE);
                this.positive.setOnClickListener(this.onPositive);
                this.positive.setText(this.positiveText);
            }
        }

        if (!this.negativeText.isEmpty()) {
            this.negative = this.dialog.findViewById(R.id.dialog_alert_negative);
            if (this.negative != null) {
                this.negative.setVisibility(View.VISIBLE);
                this.negative.setOnClickListener(this.onNegative);
                this.negative.setText(this.negativeText);
            }
        }

        // The divider shows for a LIST dialog with any button text, or whenever allowFooter is
        // true; the default LIST has "CANCELAR", so it shows, while a default ALERT does not.
        if(((!this.negativeText.isEmpty() || !this.positiveText.isEmpty())&&(this.dialogType == LIST)) || this.allowFooter){
            this.footer_divider = findViewById(R.id.dialog_alert_footer_divider);
            this.footer_divider.setVisibility(View.VISIBLE);
        }
    }

    // Adds a row with a checkbox, an editable text and a remove icon to the given parent
    private void createSingleEditableCheckBox(final ViewGroup parentView){
        // Rows are sized from the same dp height as the other items; here the pixel value scales
        // the remove icon.
        float radioButtonPixelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.radioButtonSize, r.getDisplayMetrics());

        final LinearLayout containerLayout = new LinearLayout(this.context);
        containerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        containerLayout.setOrientation(LinearLayout.HORIZONTAL);

        final CheckBox checkBox = new CheckBox(this.context);
        // The params field is reassigned before each child, so every view gets its own
        // LayoutParams object.
        this.params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.params.gravity = Gravity.TOP;
        this.params.setMargins(0, 15, 0, 0);

        checkBox.setLayoutParams(this.params);
        checkBox.setGravity(Gravity.TOP);
        // The id is the parent's child count before this row is added; for example, with 3 rows
        // already there, the checkbox gets id 3.
        checkBox.setId(parentView.getChildCount());
        containerLayout.addView(checkBox);

        final EditText editTxt = new EditText(this.context);
        // Width 0 with a weight lets the text take all the width left after the checkbox and icon.
        this.params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.params.gravity = Gravity.TOP;
        this.params.weight = 50;
        this.params.setMargins(0, 15, 0, 0);
        // Left-arrow focus from the text jumps to this row's checkbox through the id set above.
        editTxt.setNextFocusLeftId(checkBox.getId());
        editTxt.setLayoutParams(this.params);
        editTxt.setInputType(this.inputType);
        editTxt.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        editTxt.setSingleLine(false);

        editTxt.setBackground(null);
        containerLayout.addView(editTxt);

        final MaterialDesignIconsTextView removeIcon = new MaterialDesignIconsTextView(this.context);
        this.params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.params.gravity = Gravity.TOP;
        this.params.setMargins(0, 20, 0, 0);
        removeIcon.setLayoutParams(this.params);

        removeIcon.setText(this.context.getString(R.string.material_icon_cancel2));
        // With the 96 px example the text size is 32, and TextView.setTextSize treats it as scaled
        // pixels.
        removeIcon.setTextSize(radioButtonPixelSize/3);
        removeIcon.setTextColor(this.context.getResources().getColor(R.color.hint_text_dark));
        // Removes the whole row from its parent; the tracked editText may still refer to a removed
        // row.
        removeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentView.removeView(containerLayout);
            }
        });

        containerLayout.addView(removeIcon);

        editTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    removeIcon.setVisibility(View.VISIBLE);
                }else{
                    removeIcon.setVisibility(View.GONE);
                }
            }
        });

        // The row is attached before focus is requested below, since a detached view cannot take
        // focus.
        parentView.addView(containerLayout);

        // When a row's text gains focus, it becomes the tracked editText, so getEditText and
        // dismiss follow the row being edited, and the keyboard is raised.
        editTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v.hasFocus()) {
                    editText = (EditText) v;
                    inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });


        // The newest row becomes current and takes focus, which sends its focus callback and
        // raises the keyboard.
        this.editText = editTxt;
        editText.requestFocus();
        editText.requestLayout();
    }

    /**
     * Sets the radio items, the preselected text and which container holds them; the shorter
     * overloads keep the current wrapScrollable value, true by default.
     */
    public void setRadioItems(List<String> widgetItems, String preSelectedItem, boolean wrapScrollable) {
        this.radioItems = widgetItems;
        this.preSelectedItem = preSelectedItem;
        this.wrapScrollable = wrapScrollable;
    }

    public void setRadioItems(List<String> widgetItems, String preSelectedItem) {
        this.radioItems = widgetItems;
        this.preSelectedItem = preSelectedItem;
    }

    /**
     * These overloads set only the fields they take; preSelectedCheckBoxItems stays as it was and
     * still wins when its size matches.
     */
    public void setCheckBoxItems(List<String> widgetItems, String preSelectedItem, boolean wrapScrollable) {
        this.checkBoxItems = widgetItems;
        this.preSelectedItem = preSelectedItem;
        this.wrapScrollable = wrapScrollable;
    }

    public void setCheckBoxItems(List<String> widgetItems, boolean wrapScrollable) {
        this.checkBoxItems = widgetItems;
        this.wrapScrollable = wrapScrollable;
    }

    public void setCheckBoxItems(List<String> widgetItems, String preSelectedItem) {
        this.checkBoxItems = widgetItems;
        this.preSelectedItem = preSelectedItem;
    }

    public void setCheckBoxItems(List<String> widgetItems) {
        this.checkBoxItems = widgetItems;
    }

    /**
     * Per-item states must line up by index with widgetItems; with a size mismatch they are
     * ignored in favour of preSelectedItem.
     */
    public void setCheckBoxItems(List<String> widgetItems, List<Boolean> preSelectedItems,  boolean wrapScrollable) {
        this.checkBoxItems = widgetItems;
        this.wrapScrollable = wrapScrollable;
        this.preSelectedCheckBoxItems = preSelectedItems;
    }

    public void setAddCheckBoxItems(boolean add) {
        this.addCheckBoxItems = add;
    }

    public void setRadioItems(List<String> widgetItems) {
        this.radioItems = widgetItems;
    }

    /**
     * header is assigned only in setupTitle, so this works only after show() has run.
     */
    public void setHeaderColor(int r) {
        this.header.setBackgroundColor(r);
    }

    /**
     * Has no effect once a custom content view is set, and changes after show() are not applied.
     */
    public void setContentView(int contentView) {
        this.contentView = contentView;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setTitle(String titleText) {
        this.titleText = titleText;
    }

    public void setBody(String bodyText) {
        this.bodyText = bodyText;
    }

    public void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    public void setRadioButtonSize(int radioButtonSize){
        this.radioButtonSize = radioButtonSize;
    }

    public void setTitleType(int titleType){
        this.titleType = titleType;
    }

    public void setScrollSize(double scrollSize){
        this.scrollSize = scrollSize;
    }

    /**
     * Changes only the later checks in setupEditText and setupButtons; the defaults from
     * construction stay.
     */
    public void setDialogType(int dialogType) { this.dialogType = dialogType; }

    public void setPreDefinedEditText(CharSequence preDefinedEditText) { this.preDefinedEditText = preDefinedEditText; }

    public void setInputType(int inputType) { this.inputType = inputType; }

    public void setListItems(List<String> listItems){ this.listItems = listItems; }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener){ this.onItemClickListener = onItemClickListener; }

    public void setEditTextHint(String hint){ this.editTextHint = hint; }

    public  void  setAllowFooter(boolean allow){ this.allowFooter = allow; }

    public void setTitleIconString(String resourceIcon){ this.titleIconString = resourceIcon; }

    public void setBodyType(int bodyType){ this.bodyType = bodyType; }

    public void setDialogWidth(double dialogWidth){ this.dialogWidth = dialogWidth; }

    public void setEditTextUnitText(String text) { this.editTextUnitText = text; }

    /**
     * The view is set as content on show(), and the standard ids are then looked up inside it.
     */
    public void setCustomContentView(View view){ this.customContentView = view; }

    public void setBodyGravity(int gravity){ this.bodyGravity = gravity; }

    /**
     * Walks the view tree recursively: a non-group view gives a one-element list with itself, and
     * a group gathers entries for each of its children in order.
     */
    public ArrayList<View> getAllChildren(View v) {

        if (!(v instanceof ViewGroup)) {
            ArrayList<View> viewArrayList = new ArrayList<>();
            viewArrayList.add(v);
            return viewArrayList;
        }

        ArrayList<View> result = new ArrayList<>();

        ViewGroup viewGroup = (ViewGroup) v;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {

            View child = viewGroup.getChildAt(i);

            ArrayList<View> viewArrayList = new ArrayList<>();
            viewArrayList.add(v);
            viewArrayList.addAll(getAllChildren(child));

            result.addAll(viewArrayList);
        }
        return result;
    }

    /**
     * Reads the tracked edit text, which is assigned only by setupEditText or an editable checkbox
     * row, so this needs show() to have built one.
     */
    public  String getEditText(){
        return this.editText.getText().toString();
    }

    /**
     * Marks an empty field with the blank-input error and returns false; otherwise it clears the
     * error and returns true. TextUtils.isEmpty checks only length, so " " counts as filled.
     */
    public Boolean ValidaEditText(){
        String editTextString =  this.editText.getText().toString();

        if (TextUtils.isEmpty(editTextString)) {
            editText.setError(this.r.getString(R.string.blank_edit_text_error));
            return false;
        }else{
            editText.setError(null);
            return true;
        }
    }

    /**
     * Shows the given message on the tracked edit text; null clears it, and the field must already
     * exist.
     */
    public void setEditTextError(String error){
        this.editText.setError(error);
    }

    public int getContentView() { return this.contentView; }

    public void onNegative(View.OnClickListener onNegative) {
        this.onNegative = onNegative;
    }

    public void onPositive(View.OnClickListener onPositive) {
        this.onPositive = onPositive;
    }

    public void setCheckBoxOnClickListener(View.OnClickListener checkBoxClickListener) {
        this.checkBoxOnClickListener = checkBoxClickListener;
    }

    public void setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    public void setCustomExpandableListAdapter(ExpandableListAdapter adapter){ this.expandableListAdapter = adapter; }

    public void setRadioButtonOnClickListener(View.OnClickListener radioButtonOnClickListener){ this.radioButtonOnClickListener = radioButtonOnClickListener; }

    /**
     * Looks up inside the dialog's content, which returns null before show() has set a content
     * view.
     */
    public View findViewById(int id) {
        return this.dialog.findViewById(id);
    }

}

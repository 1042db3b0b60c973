/*
 * Formats an EditText as a CPF number while the user types. The watcher strips non-digits,
 * rebuilds the text against the ###.###.###-## pattern and sets it back. A flag skips the change
 * event caused by its own setText, and the previous digit count tells typing apart from deleting.
 */
package renmezo.qclassMA.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public abstract class CpfMask {

    private static final String maskCPF = "###.###.###-##";

    /**
     * Removes every non-digit character, so "123.456" becomes "123456".
     */
    public static String unmask(String s) {
        return s.replaceAll("[^0-9]*", "");
    }

    public static TextWatcher insert(final EditText editText) {
        return new TextWatcher() {
            boolean isUpdating;
            String old = "";

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String str = unmask(s.toString());
                String mask = getDefaultMask(str);

                if (str.length() == 11){
                    mask = maskCPF;
                }

                // The setText below calls this method again; this branch only records the digits,
                // so formatting is not applied twice.
                if (isUpdating) {
                    old = str;
                    isUpdating = false;
                    return;
                }
                int i = 0;
                String mascara = "";
                // Typing "123" shows "123." at once, because separators are added whenever digits
                // grew. Deleting from "1234" to "123" shows "123", because a separator is then
                // added only while i differs from the digit count.
                for (char m : mask.toCharArray()) {
                    if ((m != '#' && str.length() > old.length())
                            || (m != '#' && str.length() < old.length() && str.length() != i)) {
                        mascara += m;
                        continue;
                    }
                    try {
                        mascara += str.charAt(i);
                    } catch (Exception e) {
                        break;
                    }
                    i++;
                }
                isUpdating = true;
                editText.setText(mascara);
                editText.setSelection(mascara.length());
            }
        };
    }

    /**
     * Returns the CPF pattern for any input.
     */
    private static String getDefaultMask(String input) {
        return maskCPF;
    }
}

/*
 * Builds TextWatchers that rewrite typed input into a pattern where # marks an input character and
 * every other character is a literal that is inserted automatically. unmask strips the literals .
 * - / ( ) before each reformat.
 */
package renmezo.qclassMA.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

public abstract class Mask {
	/**
	  * Insert the mask like String
	  * @param mask String 
	  */
	  public static TextWatcher insert(final String mask, final EditText ediTxt) {
	    return new TextWatcher() {
	      String old = "";
	      boolean isUpdating;

	      @Override
	      public void onTextChanged(CharSequence s, int start, int before, int count) {
	        String str = Mask.unmask(s.toString());
	        String maskCurrent  = "";
	        // setText below re-enters this method, and the flag makes that echo just record the
	        // unmasked text as old and return.
	        if(isUpdating){
	          old = str;
	          isUpdating = false;
	          return;
	        }
	        int i = 0;
	        for(char m : mask.toCharArray()){
	          // Literals are inserted only while the text grows. With mask ###.###, typing 4 after
	          // 123 gives 123.4. Deleting 4 from 123.4 leaves 123., which unmasks to 123 and is
	          // rebuilt as 123 without the dot.
	          if(m != '#' && str.length() > old.length()){
	              maskCurrent += m;
	              continue;
	          }
	          // The loop ends when the input runs out, so a partial entry is not padded.
	          try{
	               maskCurrent += str.charAt(i);
	          }catch(Exception e){break;}
	          i++;
	        }
	        isUpdating = true;
	        ediTxt.setText(maskCurrent);
	        ediTxt.setSelection(maskCurrent.length());
	      }

	      @Override
	      public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

	      @Override
	      public void afterTextChanged(Editable s) {}
	    };
	  }
	  public static TextWatcher insert(final String mask, final TextView ediTxt) {
		    return new TextWatcher() {
		      String old = "";
		      boolean isUpdating;

		      @Override
		      public void onTextChanged(CharSequence s, int start, int before, int count) {
		        String str = Mask.unmask(s.toString());
		        String maskCurrent  = "";
		        if(isUpdating){
		          old = str;
		          isUpdating = false;
		          return;
		        }
		        int i = 0;
		        for(char m : mask.toCharArray()){
		          if(m != '#' && str.length() > old.length()){
		              maskCurrent += m;
		              continue;
		          }
		          try{
		               maskCurrent += str.charAt(i);
		          }catch(Exception e){break;}
		          i++;
		        }
		        isUpdating = true;
		        // Unlike the EditText version, this one does not move the cursor to the end.
		        ediTxt.setText(maskCurrent);
		      }

		      @Override
		      public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

		      @Override
		      public void afterTextChanged(Editable s) {}
		    };
		  }
	 
	  public static String unmask(String s) {
	    return s.replaceAll("[.]", "").replaceAll("[-]", "")
	    .replaceAll("[/]", "").replaceAll("[(]", "").replaceAll("[)]", "");
	  }
	}

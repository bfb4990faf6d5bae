package com.elralio.yidongjinrong.common.widgets;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class EditTextUtils {
	
	
	/**
	 * Attaches a watcher that treats "." as the decimal point: at most two characters are kept after
	 * the first ".", and a part before it of exactly 13 characters is rolled back to the text saved
	 * before the edit.
	 */
	public static void setEditWatcher(final EditText edit){
		edit.addTextChangedListener(new TextWatcher() {

			private boolean isChanged = false;

			private String beforeOver;
			
			private int index;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
				String before = s.toString();
				
				// The caret is saved before the edit and restored after setText, moving to the end
				// if the new text is shorter.
				index = edit.getSelectionEnd();
				
				// The snapshot is updated only when there is no "." or the part before the first
				// "." is exactly 13 long; otherwise the older snapshot stays. A 13 long part
				// seen by the watcher's own setText (isChanged set) is the edit being rolled back,
				// so it is not kept.
				if(before.contains(".")){
					String[] befores = before.split("\\.");
					if(befores.length > 0){
						if(befores[0].length() == 13 && !isChanged){
							beforeOver = s.toString();
						}
					}
				}else{
					beforeOver = s.toString();
				}
				
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
				if(edit.getText().toString().contains(".")){
					
					if(".".equals(edit.getText().toString().substring(0, 1))){
						edit.setText(edit.getText().toString().replace(".", ""));
					}
					
				}
				
				
				if (!isChanged) {

					String cuttedStr = s.toString();
					// setText below fires afterTextChanged again; while the flag is true, that
					// nested call skips trimming.
					isChanged = true;
					
					// 以"."分隔，前段最多保留13位，后段最多保留两位
					if (cuttedStr.contains(".")) {
						
						// Text ending in "." is written back unchanged.
						if(cuttedStr.endsWith(".")){
							cuttedStr = cuttedStr.substring(0, cuttedStr.length() -1);
							cuttedStr = cuttedStr+".";
						}else{
						
							String[] parts = cuttedStr.split("\\.");
	
							String integerPart = parts[0];
	
							String decimalPart = parts[1];
	
							String keptDecimals;
	
							// For example, "12.34567" splits into "12" and "34567" and becomes
							// "12.34"; anything after a second "." is dropped.
							if (decimalPart.length() > 2) {
								keptDecimals = decimalPart.substring(0, 2);
							} else {
								keptDecimals = decimalPart;
							}
	
							if(integerPart.length() == 13){
								integerPart = beforeOver.split("\\.")[0];
							}
							
							cuttedStr = integerPart + "." + keptDecimals;
							
						}
						
						edit.setText(cuttedStr);
						if (index >= cuttedStr.length())
							edit.setSelection(edit.length());
						else
							edit.setSelection(index);

						isChanged = false;
					} else {

						if(cuttedStr.length() == 13){
							cuttedStr = beforeOver;
						}
						
						edit.setText(cuttedStr);
						if (index >= cuttedStr.length())
							edit.setSelection(edit.length());
						else
							edit.setSelection(index);

						isChanged = false;
					}
					
					
					

				}
			}
		});
	}

}

/*
 * Supplies one shared focus listener that shows the text cursor only while an EditText has focus.
 */
package com.oblarix.loginui;

import android.view.View;
import android.widget.EditText;

public class GeneralParameter {

    private static View.OnFocusChangeListener gOnFocusChangeListener;

    public static View.OnFocusChangeListener focusChangeListener(){
        // Created on the first call and then returned to every caller; views that are not EditText
        // are ignored.
        if(gOnFocusChangeListener == null){
            gOnFocusChangeListener = new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if(v instanceof EditText){
                        EditText edText = (EditText)v;
                        if(hasFocus){
                            edText.setCursorVisible(true);
                        }else{
                            edText.setCursorVisible(false);
                        }
                    }
                }
            };
        }
        return gOnFocusChangeListener;
    }
}

package com.oblarix.loginui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.oblarix.loginui.Models.EoeActModel;
import com.oblarix.mylibrary.R;

/**
 * The floating login icon over the game's window; a tap opens the login UI.
 */
public class EoeLogIconView extends RelativeLayout implements View.OnClickListener {

    private Button yIcon;

    public EoeLogIconView(Context context) {
        super(context);
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        yIcon = new Button(context);
        yIcon.setBackgroundResource(R.drawable.eoe_log_icon);
        yIcon.setText("登录");
        yIcon.setTextColor(Color.WHITE);
        yIcon.setOnClickListener(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(yIcon, params);
    }

    /**
     * true hides the icon (logged in), false shows it.
     */
    public void setAutoHiddenIcon(boolean hidden) {
        yIcon.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        EoeActModel.instance().startLogInUI();
    }
}

/*
 * Stand-in for the LemonHello dialog library (net.lemonsoft.lemonhello), which no registry serves:
 * a small working dialog with a title, a message and a row of action buttons, each calling its
 * delegate.
 */
package net.lemonsoft.lemonhello;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LemonHelloView extends Dialog {

    LemonHelloView(Context context, final LemonHelloInfo info) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        box.setPadding(48, 48, 48, 24);
        TextView title = new TextView(context);
        title.setText(info.title);
        title.setTextColor(info.titleColor);
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        box.addView(title);
        TextView content = new TextView(context);
        content.setText(info.content);
        content.setTextColor(Color.DKGRAY);
        content.setGravity(Gravity.CENTER);
        content.setPadding(0, 24, 0, 24);
        box.addView(content);
        LinearLayout buttons = new LinearLayout(context);
        for (final LemonHelloAction action : info.actions) {
            Button button = new Button(context);
            button.setText(action.title);
            button.setTextColor(action.titleColor);
            button.setBackgroundColor(Color.WHITE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    action.delegate.onClick(LemonHelloView.this, info, action);
                }
            });
            buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        box.addView(buttons);
        setContentView(box);
    }

    /**
     * Overrides Dialog.hide(), which only hides the window and leaves it attached; here hiding
     * dismisses the dialog, which removes its window and calls any dismiss listener.
     */
    public void hide() {
        dismiss();
    }
}

/*
 * Shows a red variant of the loading dialog from dialog_loading_red, with only a spinning image
 * and no text view. show starts the rotation and a handler loop that re-posts every 300 ms while
 * the dialog is showing. dismiss cancels the rotation, and the static dismissDialog ignores null.
 */
package com.zendatra.shop.plugin;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.zendatra.shop.R;

public class LoadingRedDialog extends Dialog {

    private static final int CHANGE_TITLE_WHAT = 1;
    private static final int CHANGE_TITLE_DELAYMILLIS = 300;

    private static final char SUFFIX = '.';
    private static final int MAX_SUFFIX_NUMBER = 3;

    private Animation mAnim;

    private ImageView mLoadingOutImage;

    /**
     * num steps 1, 2, 3 and then back to 1 on each message. When the dialog is no longer showing,
     * num resets to 0 and the loop stops.
     */
    private Handler handler = new Handler() {

        private int num = 0;

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CHANGE_TITLE_WHAT) {
                StringBuilder builder = new StringBuilder();
                if (num >= MAX_SUFFIX_NUMBER) {
                    num = 0;
                }
                num++;
                for (int i = 0; i < num; i++) {
                    builder.append(SUFFIX);
                }

                if (LoadingRedDialog.this.isShowing()) {
                    handler.sendEmptyMessageDelayed(CHANGE_TITLE_WHAT,
                            CHANGE_TITLE_DELAYMILLIS);
                } else {
                    num = 0;
                }
            }
        }

    };
    private Context mContext;

    public LoadingRedDialog(Context context) {
        super(context, R.style.DialogLoading);
        this.mContext = context;

        init();
    }

    private void init() {
        setContentView(R.layout.dialog_loading_red);
        mLoadingOutImage = (ImageView) findViewById(R.id.loading_image);

        initAnim();
    }

    private void initAnim() {
        mAnim = AnimationUtils.loadAnimation(mContext, R.anim.rotate_1);
        LinearInterpolator lin = new LinearInterpolator();
        mAnim.setInterpolator(lin);
    }

    @Override
    public void show() {
        mLoadingOutImage.startAnimation(mAnim);
        handler.sendEmptyMessage(CHANGE_TITLE_WHAT);
        super.show();
    }

    @Override
    public void dismiss() {
        mAnim.cancel();
        super.dismiss();
    }

    @Override
    public void setTitle(int titleId) {
        // No CharSequence setTitle is overridden here, so the resolved string goes to Dialog's own
        // setTitle, which sets the window title.
        setTitle(getContext().getString(titleId));
    }

    public static void dismissDialog(LoadingRedDialog loadingDialog) {
        if (loadingDialog == null) {
            return;
        }
        loadingDialog.dismiss();
    }

}

/*
 * Shows a modal loading dialog with a spinning image and a text line, styled by DialogLoading. The
 * constructor loads the layout and the animation. show starts the spin and a handler loop that
 * re-posts itself every 300 ms while the dialog is showing, and dismiss cancels the spin. setTitle
 * sets the text and falls back to a default loading message when empty; dismissDialog accepts
 * null.
 */
package com.zendatra.shop.plugin;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatra.shop.R;

//加载
public class LoadingDialog extends Dialog {

    private static final int CHANGE_TITLE_WHAT = 1;
    private static final int CHANGE_TITLE_DELAYMILLIS = 300;

    private static final char SUFFIX = '.';
    private static final int MAX_SUFFIX_NUMBER = 3;

    private Animation mAnim;

    private ImageView mLoadingOutImage;
    private TextView mLoadingText;

    /**
     * The handler is created on the thread that constructs the dialog, so its messages run on that
     * thread's looper; constructing the dialog on a thread without a Looper throws.
     */
    private Handler handler = new Handler() {

        private int num = 0;

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CHANGE_TITLE_WHAT) {
                StringBuilder builder = new StringBuilder();
                // num cycles 1, 2, 3, 1: from 3 it resets to 0 and the increment gives 1, so the
                // builder holds one to three dots.
                if (num >= MAX_SUFFIX_NUMBER) {
                    num = 0;
                }
                num++;
                for (int i = 0; i < num; i++) {
                    builder.append(SUFFIX);
                }

                // When show is called on the handler's thread, the first message is handled after
                // super.show has returned. Once the dialog is dismissed, the next message resets
                // num and posts nothing more.
                if (LoadingDialog.this.isShowing()) {
                    handler.sendEmptyMessageDelayed(CHANGE_TITLE_WHAT,
                            CHANGE_TITLE_DELAYMILLIS);
                } else {
                    num = 0;
                }
            }
        }

    };
    private Context mContext;

    public LoadingDialog(Context context) {
        super(context, R.style.DialogLoading);
        this.mContext = context;

        init();
    }

    public void setDialogCanceledOnTouchOutside(boolean vCancel) {
        this.setCanceledOnTouchOutside(vCancel);
    }

    private void init() {
        setContentView(R.layout.dialog_loading_1);
        mLoadingOutImage = (ImageView) findViewById(R.id.loading_image);
        mLoadingText = (TextView) findViewById(R.id.loading_text);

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
    public void setTitle(CharSequence title) {
        // TextUtils.isEmpty also treats null as empty, so setTitle(null) shows the default text.
        if (TextUtils.isEmpty(title)) {
            mLoadingText.setText("正在加载...");
        } else {
            mLoadingText.setText(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getString(titleId));
    }

    public static void dismissDialog(LoadingDialog loadingDialog) {
        if (loadingDialog == null) {
            return;
        }
        loadingDialog.dismiss();
    }

}

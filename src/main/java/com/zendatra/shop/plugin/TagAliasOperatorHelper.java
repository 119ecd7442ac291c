/*
 * Lazily created singleton that forwards alias requests to JPush. handleAction reads the bean's
 * action and calls setAlias or deleteAlias with the caller's sequence number, and it advances the
 * shared static counter on every call.
 */
package com.zendatra.shop.plugin;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * Sets or deletes the push alias of this device. Each call takes the next sequence number.
 */
public class TagAliasOperatorHelper {
    public static final int ACTION_SET = 2;
    public static final int ACTION_DELETE = 3;

    public static int sequence = 1;
    private static TagAliasOperatorHelper mInstance;

    public static class TagAliasBean {
        public int action;
        public String alias;
        public boolean isAliasAction;
    }

    public static synchronized TagAliasOperatorHelper getInstance() {
        if (mInstance == null) {
            mInstance = new TagAliasOperatorHelper();
        }
        return mInstance;
    }

    public void handleAction(Context vContext, int vSequence, TagAliasBean vTagAliasBean) {
        // The counter advances even for an unknown action, but the JPush calls below use vSequence
        // rather than this field.
        sequence++;
        switch (vTagAliasBean.action) {
            case ACTION_SET:
                JPushInterface.setAlias(vContext, vSequence, vTagAliasBean.alias);
                break;
            case ACTION_DELETE:
                JPushInterface.deleteAlias(vContext, vSequence);
                break;
            // Actions other than ACTION_SET and ACTION_DELETE do nothing except advance the
            // counter.
            default:
                break;
        }
    }
}

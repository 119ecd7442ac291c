/*
 * Robolectric tests of WXEntryActivity, the screen that receives answers from the WeChat app. A
 * helper packs a WeChat SDK response into a bundle and sends it to this app's package through
 * MMessageActV2. It then builds WXEntryActivity from the intent the shadow application captured.
 * The tests check that a login answer logs the seller in through the open login screen. They also
 * check that share and authorisation answers show their toasts and that the entry screen closes
 * each time.
 */
package com.zendatra.shop.wxapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.zendatra.shop.R;
import com.zendatra.shop.TestSupport;
import com.zendatra.shop.activity.HomeActivity;
import com.zendatra.shop.activity.LoginActivity;
import com.zendatra.shop.my.MyComonFunction;
import com.zendatra.shop.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    private StubServer mServer;
    private Application mApp;

    @Before
    public void start() throws Exception {
        mServer = TestSupport.server();
        mApp = RuntimeEnvironment.getApplication();
    }

    /** The WeChat app's answer, sent to this app's WXEntryActivity as the WeChat SDK sends it. */
    private WXEntryActivity answer(BaseResp resp) {
        Bundle bundle = new Bundle();
        // toBundle writes the response fields into the bundle, and the token key is added beside
        // them before sending.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = mApp.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        MMessageActV2.send(mApp, args);
        // The start is only captured by the application's shadow, so the test builds the activity
        // from that intent itself.
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    @Test
    public void aWeChatLoginAnswerLogsTheSellerIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_wx_btn).performClick();
        // Robolectric has no WeChat app installed, so the button only shows a toast, and the
        // answer is then simulated directly.
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());

        // an app bound to no open platform account gets no unionid with the token
        mServer.find("WxUser", "Code", "wxcode-zhangsan").remove("unionid");
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wxcode-zhangsan";
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // The entry screen finishes as soon as it has handled the answer.
        assertEquals(true, answer(resp).isFinishing());
        // the code goes to this app alone
        List<Intent> sent = shadowOf(mApp).getBroadcastIntents();
        // The last broadcast sent is limited to this app's package, so the code reaches no other
        // app.
        assertEquals(mApp.getPackageName(), sent.get(sent.size() - 1).getPackage());
        // The login screen receives the code by broadcast, finishes, and opens home once the
        // server answers.
        TestSupport.waitFor(login::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, MyComonFunction.readObject(mApp, "seller", "SellerId"));
        assertEquals("ewshop1", mApp.getSharedPreferences("jpush", 0).getString("alias", null));
    }

    @Test
    public void shareCancelAndDenyAnswersShowTheirToastsAndClose() {
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_OK;
        assertEquals(true, answer(shared).isFinishing());
        assertEquals("微信分享成功", ShadowToast.getTextOfLatestToast());

        SendMessageToWX.Resp cancelled = new SendMessageToWX.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        assertEquals(true, answer(cancelled).isFinishing());
        assertEquals("取消了微信分享", ShadowToast.getTextOfLatestToast());

        SendAuth.Resp denied = new SendAuth.Resp();
        denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        assertEquals(true, answer(denied).isFinishing());
        // A denied authorisation shows two toasts: showedToast finds the earlier one, and the
        // latest is the cancelled-login text.
        assertEquals(true, ShadowToast.showedToast("拒绝授权微信登录"));
        assertEquals("取消了微信登录", ShadowToast.getTextOfLatestToast());
    }
}

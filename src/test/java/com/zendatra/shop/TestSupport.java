package com.zendatra.shop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import com.zendatra.shop.server.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Shared by the tests: the stub backend, and waiting for its answers on the main looper. */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * The stub backend on the port of R.string.server_url, back in its seeded state (requests an
     * earlier test left on their way were dropped by TestApplication).
     */
    public static StubServer server() throws Exception {
        StubServer server = StubServer.startOnce();
        server.reset();
        return server;
    }

    /** Runs the main looper until done holds; Volley delivers its answers there. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Runs the main looper until every request sent so far has been answered. */
    public static void waitForAnswers() throws InterruptedException {
        waitFor(() -> {
            int[] open = {0};
            com.zendatra.shop.my.MyApplication.getHttpQueues().cancelAll(request -> {
                open[0]++;
                return false;
            });
            return open[0] == 0;
        });
    }

    /** The addresses of the requests sent and not yet answered. */
    public static java.util.List<String> openRequests() {
        java.util.List<String> urls = new java.util.ArrayList<>();
        com.zendatra.shop.my.MyApplication.getHttpQueues().cancelAll(request -> {
            urls.add(request.getUrl());
            return false;
        });
        return urls;
    }

    /** The activity's fragment of the given class. */
    public static <T extends Fragment> T fragment(AppCompatActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Taps the button titled `text` in the dialog shown last. */
    public static void clickInLatestDialog(String text) {
        View button = findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        if (button == null) {
            throw new AssertionError("no " + text + " in the dialog");
        }
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent of the activity's own entry among the app's launcher entries, as a launcher starts it. */
    public static Intent launcher(Class<? extends Activity> type) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (ResolveInfo entry : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
            if (entry.activityInfo.name.equals(type.getName())) {
                return main.setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
            }
        }
        throw new AssertionError("no launcher entry for " + type.getSimpleName());
    }

    /** The first view of a class under root. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts shown in a dialog, in layout order. */
    public static java.util.List<String> textsOf(Dialog dialog) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        collectTexts(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, java.util.List<String> texts) {
        if (view instanceof android.widget.TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((android.widget.TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collectTexts(((android.view.ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static View findByText(View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * HomeActivity for seller 1 and its shop 1, with the receipt printer service bound as Android
     * would bind it.
     */
    public static com.zendatra.shop.activity.HomeActivity openHome() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        com.zendatra.shop.my.MyComonFunction.saveObject(app, "seller", "SellerId", 1);
        com.zendatra.shop.my.MyComonFunction.saveObject(app, "seller", "ShopId", 1);
        printer();
        com.zendatra.shop.activity.HomeActivity home =
                Robolectric.buildActivity(com.zendatra.shop.activity.HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Row `position` of a list, scrolled into view. */
    public static View row(android.support.v7.widget.RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The list of the page (a HomeDealItemFragment) whose argument `key` is `type`, once it has a view. */
    public static android.support.v7.widget.RecyclerView page(AppCompatActivity home, String key, int type)
            throws InterruptedException {
        android.support.v7.widget.RecyclerView[] list = {null};
        waitFor(() -> {
            for (Fragment f : fragments(home)) {
                if (f.getArguments() != null && f.getArguments().getInt(key) == type && f.getView() != null) {
                    list[0] = f.getView().findViewById(R.id.deal_item_list);
                }
            }
            return list[0] != null;
        });
        return list[0];
    }

    /** Long-presses row `from` and drags it onto row `to`, as the list's drag helper expects. */
    public static void drag(android.support.v7.widget.RecyclerView list, int from, int to) {
        View a = row(list, from);
        View b = row(list, to);
        float x = a.getWidth() / 2f;
        float y0 = a.getTop() + a.getHeight() / 2f;
        float y1 = b.getTop() + b.getHeight() / 2f + Math.signum(to - from) * b.getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(
                android.view.ViewConfiguration.getLongPressTimeout() + android.view.ViewConfiguration.getTapTimeout() + 50));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                    android.view.MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                android.view.MotionEvent.ACTION_UP, x, y1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** The receipt printer service, bound as Android binds it when an activity asks. */
    public static com.gprinter.aidl.GpService printer() {
        android.os.IBinder binder = Robolectric.buildService(com.gprinter.service.GpPrintService.class).create().get().onBind(null);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new android.content.ComponentName(
                RuntimeEnvironment.getApplication(), com.gprinter.service.GpPrintService.class), binder);
        return com.gprinter.aidl.GpService.Stub.asInterface(binder);
    }

    /** What the receipt printer has printed so far. */
    public static String printed() throws java.io.IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gprinter/printed.txt");
        return file.exists() ? new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8") : "";
    }

    /** Taps item `which` of the list dialog shown last. */
    public static void chooseInLatestDialog(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = ((AlertDialog) dialog).getListView();
        list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Answers the camera: a camera app is made known, `button` starts the picture dialog, "拍照"
     * (item 1) is chosen, a small picture is written where the app asked for it and the activity
     * gets RESULT_OK.
     */
    public static void takePhoto(Activity activity, View button) throws Exception {
        Intent capture = startCamera(activity, button);
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picture(new File(output.getPath()));
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
    }

    /** Makes a camera app known, taps `button`, picks 拍照 (item 1) and returns the intent sent to the camera. */
    public static Intent startCamera(Activity activity, View button) {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
        button.performClick();
        chooseInLatestDialog(1);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Writes a 1x1 PNG picture to the file and answers its path. */
    public static String picture(File file) throws java.io.IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(java.util.Base64.getDecoder().decode(
                    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
        }
        return file.getAbsolutePath();
    }

    /**
     * The media scanner that Android asks, for an app targeting API 23, about a file handed to the
     * camera; it leaves the file's address as it is.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** The activity's fragments and the fragments they hold. */
    public static java.util.List<Fragment> fragments(AppCompatActivity activity) {
        java.util.List<Fragment> all = new java.util.ArrayList<>(activity.getSupportFragmentManager().getFragments());
        for (Fragment parent : activity.getSupportFragmentManager().getFragments()) {
            all.addAll(parent.getChildFragmentManager().getFragments());
        }
        return all;
    }

    /** Pulls the layout down: it shows its spinner and calls its listener. */
    public static void pull(android.support.v4.widget.SwipeRefreshLayout layout) throws Exception {
        java.lang.reflect.Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}

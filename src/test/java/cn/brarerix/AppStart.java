package cn.brarerix;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.selnolin.pen.PenRemoteService;
import cn.selnolin.pen.standin.TabletStandInService;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host here, Robolectric, the way Android does: the manifest's Application, then its
 * LAUNCHER activity. Runtime permissions are granted and screen-capture consent is given as a user would. It
 * prints which screen the app reached and the texts it shows, then takes commands from standard input (the
 * README's commands table lists them); {@code pc LINE} types LINE at the teacher-PC stand-in's console (the
 * stand-in's output is shown as it comes). As Android does, it keeps the back stack with each screen's
 * lifecycle and the manifest's launch modes, hands a finished screen's result to the screen that asked for it,
 * and binds or starts services, by class or through the manifest's intent filters. Run it with the README's
 * start command, tools/start.sh.
 */
@RunWith(RobolectricTestRunner.class)
// the classroom tablet's screen; the download service and screen capture (device stand-ins)
@Config(qualifiers = "w1280dp-h800dp-land", shadows = {DownloadService.class, ScreenCapture.ProjectionService.class,
        ScreenCapture.Mirror.class, ShadowImageReader.class, ScreenCapture.Frame.class, TabletDevice.BackCamera.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real image decoding (pictures from files)
public class AppStart {

    /** A screen on the back stack, with the screen that started it for a result (code >= 0). */
    private static class Screen {
        final ActivityController<? extends Activity> c;
        final Activity caller;
        final Intent request;
        final int code;
        boolean stopped;

        Screen(ActivityController<? extends Activity> c, Activity caller, Intent request, int code) {
            this.c = c;
            this.caller = caller;
            this.request = request;
            this.code = code;
        }
    }

    private final List<Screen> stack = new ArrayList<>();
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private final Set<ServiceConnection> connected = Collections.newSetFromMap(new IdentityHashMap<>());
    private int startId;
    private long pcLogRead;
    private int toasts;

    public static void main(String[] args) {
        JUnitCore.runClasses(AppStart.class).getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(0); // the app's own threads (UDP listener, socket) would keep the host running
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        TabletDevice.install(app); // the tablet: storage, camera, gallery, media store, microphone, player
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(launch, null, -1);
        settle();
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) continue;
            System.out.println("> " + line);
            String[] p = line.split(" ", 2);
            String arg = p.length > 1 ? p[1] : "";
            try {
                switch (p[0]) {
                    case "quit": return;
                    case "show": break;
                    case "pc": {
                        try (java.io.Writer w = new java.io.OutputStreamWriter(new java.io.FileOutputStream(System.getProperty("k12.pc.console")), "UTF-8")) {
                            w.write(arg + "\n");
                        }
                        waitFor(1000);
                        break;
                    }
                    case "back": key(KeyEvent.KEYCODE_BACK); break;
                    case "wait": waitFor((long) (Double.parseDouble(arg) * 1000)); break;
                    case "click": case "long": case "clickn": {
                        int n = 1;
                        if (p[0].equals("clickn")) {
                            String[] q = arg.split(" ", 2);
                            n = Integer.parseInt(q[0]);
                            arg = q.length > 1 ? q[1] : "";
                        }
                        View v = find(arg, n);
                        if (v == null) { System.out.println("  (nothing shows \"" + arg + "\")"); break; }
                        press(v, p[0].equals("long"));
                        break;
                    }
                    case "type": {
                        String[] q = arg.split(" ", 2);
                        View v = find(q[0], 1);
                        if (v instanceof TextView) ((TextView) v).setText(q.length > 1 ? q[1] : "");
                        else System.out.println("  (no field " + q[0] + ")");
                        break;
                    }
                    case "start": {
                        String[] q = arg.split(" +(?=[^ =]+=)");
                        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), q[0]);
                        for (int i = 1; i < q.length; i++) extra(intent, q[i]);
                        start(intent, null, -1);
                        break;
                    }
                    case "swipe": case "draw": {
                        int cut = arg.lastIndexOf(' ');
                        boolean swipe = p[0].equals("swipe");
                        String what = swipe ? arg.substring(0, Math.max(cut, 0)) : arg;
                        View v = find(what, 1);
                        if (v == null) { System.out.println("  (nothing shows \"" + what + "\")"); break; }
                        if (!swipe) drag(v, 0.2f, 0.3f, 0.8f, 0.7f);
                        else if (arg.endsWith(" down")) drag(v, 0.5f, 0.2f, 0.5f, 0.8f);
                        else drag(v, 0.5f, 0.8f, 0.5f, 0.2f);
                        break;
                    }
                    case "pen": pen(arg); break;
                    case "page": case "link": page(p[0].equals("link") ? arg : null); break;
                    case "js": js(arg); break;
                    case "qr": {
                        TabletDevice.BackCamera.holdQrCode(arg);
                        for (int i = 0; i < 30 && TabletDevice.BackCamera.holding(); i++) waitFor(100);
                        if (TabletDevice.BackCamera.holding()) {
                            TabletDevice.BackCamera.holdQrCode(null);
                            System.out.println("  (no scanner looks through the camera)");
                        }
                        waitFor(500); // the scanner decodes the frame on its own thread
                        break;
                    }
                    default: System.out.println("  commands: click TEXT|#id, clickn N TEXT|#id, long TEXT|#id, type #id TEXT, wait S, back, show, quit, "
                            + "start CLASS [key=value ...], swipe TEXT|#id up|down, draw TEXT|#id, pen connect|X,Y ..., page, link TEXT, js [#id] NAME [ARG|[ARG,...]], qr TEXT, pc LINE");
                }
            } catch (Exception e) {
                System.out.println("  ! " + e);
            }
            waitFor(300); // a finger's gesture takes a moment, and the tablet's clock runs on meanwhile
            show();
        }
    }

    private Screen top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    private Activity current() {
        return stack.isEmpty() ? null : top().c.get();
    }

    /** Starts a screen for caller (for a result when code >= 0), honouring the manifest's launch mode. */
    private void start(Intent intent, Activity caller, int code) {
        Class<? extends Activity> c;
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> found = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            c = found;
        } catch (ClassNotFoundException e) {
            System.out.println("  (no such screen: " + intent.getComponent() + ")");
            return;
        }
        int mode = ActivityInfo.LAUNCH_MULTIPLE;
        try {
            mode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen s = stack.get(i);
            if (s.c.get().getClass() != c || s.c.get().isFinishing()) continue;
            if (mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
                    || mode == ActivityInfo.LAUNCH_SINGLE_TOP && i == stack.size() - 1) {
                // the running instance is reused: the screens above it finish, it gets the intent
                while (stack.size() > i + 1) {
                    Screen above = stack.remove(stack.size() - 1);
                    above.c.get().finish();
                    close(above);
                }
                if (s.stopped) s.c.restart(); else s.c.pause();
                s.c.newIntent(intent).resume();
                s.stopped = false;
                return;
            }
        }
        Screen below = top();
        if (below != null && !below.stopped) below.c.pause();
        try {
            stack.add(new Screen(Robolectric.buildActivity(c, intent).setup(), caller, intent, code));
        } catch (RuntimeException e) {
            if (below != null && !below.stopped) below.c.resume();
            throw e;
        }
        if (below != null && !below.stopped) {
            below.c.stop();
            below.stopped = true;
        }
    }

    private void close(Screen s) {
        if (!s.stopped) s.c.pause().stop();
        s.c.destroy();
    }

    /**
     * The answer of a screen outside the app that was started for a result (the system's screen-capture
     * consent and the like): the user agrees.
     */
    private Instrumentation.ActivityResult systemAnswer(Intent request) {
        return new Instrumentation.ActivityResult(Activity.RESULT_OK, TabletDevice.answer(request));
    }

    /** Starts or binds the services the app asked for, by class or through the manifest's intent filters. */
    private void services() {
        Application app = RuntimeEnvironment.getApplication();
        List<ServiceConnection> bound = shadowOf(app).getBoundServiceConnections();
        connected.retainAll(bound);
        List<ServiceConnection> fresh = new ArrayList<>();
        for (ServiceConnection sc : new ArrayList<>(bound)) if (connected.add(sc)) fresh.add(sc);
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ComponentName name = intent.getComponent();
            ResolveInfo r = name == null ? app.getPackageManager().resolveService(intent, 0) : null;
            if (r != null) name = new ComponentName(r.serviceInfo.packageName, r.serviceInfo.name);
            if (name == null) {
                System.out.println("  (no service answers " + intent + ")");
                continue;
            }
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> c = (Class<? extends Service>) Class.forName(name.getClassName());
                ServiceController<? extends Service> running = services.get(c);
                // a service that stopped itself is destroyed (its receivers go) before it starts again
                if (running != null && shadowOf(running.get()).isStoppedBySelf()) {
                    running.destroy();
                    running = null;
                }
                if (running == null) {
                    running = Robolectric.buildService(c, intent).create();
                    services.put(c, running);
                    System.out.println("[service] " + c.getSimpleName() + " started");
                }
                // the host here binds by action (the pen's bind) and starts by class
                if (intent.getComponent() == null && !fresh.isEmpty()) {
                    fresh.remove(0).onServiceConnected(name, running.get().onBind(intent));
                } else {
                    running.withIntent(intent).startCommand(0, ++startId);
                }
            } catch (ClassNotFoundException e) {
                System.out.println("  (no such service: " + name + ")");
            }
        }
    }

    /** Runs what is due on the main thread and follows the screens the app starts and finishes. */
    private void settle() {
        Application app = RuntimeEnvironment.getApplication();
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (View w : windows()) surfaces(w);
            services();
            boolean changed = false;
            // every start, in the order the app made them (the request code is -1 without a result)
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            ShadowActivity.IntentForResult r;
            while ((r = shadowOf(app).getNextStartedActivityForResult()) != null) started.add(0, r);
            shadowOf(app).clearNextStartedActivities();
            Activity caller = current();
            for (ShadowActivity.IntentForResult f : started) {
                Intent i = f.intent;
                ComponentName name = i.getComponent();
                ResolveInfo ri = name == null ? app.getPackageManager().resolveActivity(i, 0) : null;
                if (ri != null) name = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
                if (name != null && name.getPackageName().equals(app.getPackageName())) {
                    start(new Intent(i).setComponent(name), caller, f.requestCode);
                } else if (f.requestCode >= 0 && caller != null) {
                    Instrumentation.ActivityResult answer = systemAnswer(i);
                    System.out.println("[system] " + i + " -> " + (answer.getResultCode() == Activity.RESULT_OK ? "OK" : answer.getResultCode()));
                    shadowOf(caller).receiveResult(i, answer.getResultCode(), answer.getResultData());
                } else {
                    System.out.println("[outside the app] " + i);
                }
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Screen s = stack.get(i);
                if (!s.c.get().isFinishing()) continue;
                stack.remove(i);
                if (!s.stopped) s.c.pause();
                Screen back = i == stack.size() ? top() : null;
                if (back != null && back.stopped) back.c.restart();
                if (s.code >= 0 && stack.stream().anyMatch(x -> x.c.get() == s.caller)) {
                    // the result reaches the caller before it resumes, as Android delivers it
                    ShadowActivity done = shadowOf(s.c.get());
                    shadowOf(s.caller).receiveResult(s.request, done.getResultCode(), done.getResultIntent());
                }
                if (back != null) {
                    back.c.resume();
                    back.stopped = false;
                }
                if (!s.stopped) s.c.stop();
                s.c.destroy();
                changed = true;
            }
            Screen t = top();
            if (t != null && !t.stopped && shadowOf(t.c.get()).isTaskMovedToBack()) {
                t.c.pause().stop();
                t.stopped = true;
                ReflectionHelpers.setField(shadowOf(t.c.get()), "isTaskMovedToBack", false);
                changed = true;
            }
            if (!changed) return;
        }
    }

    private void waitFor(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            settle();
        }
    }

    /** Gives a shown TextureView its surface, as the tablet does when it first draws the view. */
    private void surfaces(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextureView && !((TextureView) v).isAvailable() && ((TextureView) v).getSurfaceTextureListener() != null
                && v.getWidth() > 0) {
            SurfaceTexture surface = new SurfaceTexture(false);
            ReflectionHelpers.setField(v, "mSurface", surface);
            ((TextureView) v).getSurfaceTextureListener().onSurfaceTextureAvailable(surface, v.getWidth(), v.getHeight());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) surfaces(((ViewGroup) v).getChildAt(i));
        }
    }

    private Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        Context owner = d == null ? null : d.getContext();
        while (owner instanceof android.content.ContextWrapper && !(owner instanceof Activity)) owner = ((android.content.ContextWrapper) owner).getBaseContext();
        // a dialog of a screen below the top one is not in sight
        return d != null && d.isShowing() && (!(owner instanceof Activity) || owner == current()) ? d : null;
    }

    /** The windows a finger reaches, topmost first: overlays and popups, the dialog, the screen. */
    private List<View> windows() {
        List<View> out = new ArrayList<>();
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        for (int i = views.size() - 1; i >= 0; i--) {
            if (!views.get(i).getClass().getSimpleName().equals("DecorView")) out.add(views.get(i));
        }
        Dialog d = dialog();
        if (d != null) out.add(d.getWindow().getDecorView());
        if (current() != null) out.add(current().getWindow().getDecorView());
        return out;
    }

    private void show() {
        String log = System.getProperty("k12.pc.log");
        if (log != null) {
            try (java.io.RandomAccessFile f = new java.io.RandomAccessFile(log, "r")) {
                f.seek(Math.min(pcLogRead, f.length()));
                byte[] b = new byte[(int) (f.length() - f.getFilePointer())];
                f.readFully(b);
                pcLogRead = f.length();
                for (String l : new String(b, "UTF-8").split("\n")) if (!l.isEmpty()) System.out.println("[pc] " + l);
            } catch (java.io.IOException ignored) {
            }
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        Activity a = current();
        System.out.println("== screen: " + (a == null ? "(none: the app closed)" : a.getClass().getName()
                + (top().stopped ? " (the app is in the background)" : "")));
        if (a != null) texts(a.getWindow().getDecorView(), "  ");
        Dialog d = dialog();
        if (d != null) {
            System.out.println("== dialog:");
            texts(d.getWindow().getDecorView(), "  ");
        }
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v.getClass().getSimpleName().equals("DecorView")) continue;
            System.out.println("== overlay: " + v.getClass().getSimpleName());
            texts(v, "  ");
        }
    }

    /**
     * Prints the shown texts, fields as [#id], and a clickable view that shows no text by its #id; a switch, check
     * box or radio button with its state, a video view with the address it plays.
     */
    private void texts(View v, String indent) {
        if (!v.isShown()) return;
        String state = v instanceof CompoundButton ? ((CompoundButton) v).isChecked() ? " (on)" : " (off)" : "";
        if (v instanceof VideoView) {
            String video = shadowOf((VideoView) v).getVideoURIString();
            System.out.println(indent + idName(v) + " (video " + (video != null ? video : shadowOf((VideoView) v).getVideoPath()) + ")");
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String s = t.getText().toString();
            if (v instanceof EditText) {
                System.out.println(indent + "[" + idName(v) + "] " + (s.isEmpty() ? "(" + t.getHint() + ")" : s));
            } else if (!s.trim().isEmpty()) {
                System.out.println(indent + s.replace('\n', ' ') + state);
            }
        }
        if (bare(v)) System.out.println(indent + idName(v) + state);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), indent);
        }
    }

    /** A view that takes a touch but shows no text: named by its #id, or #? without one. */
    private boolean bare(View v) {
        return (v.isClickable() || v.isLongClickable()) && !(v instanceof EditText) && !showsText(v);
    }

    private boolean showsText(View v) {
        if (!v.isShown()) return false;
        if (v instanceof TextView && !((TextView) v).getText().toString().trim().isEmpty()) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (showsText(((ViewGroup) v).getChildAt(i))) return true;
        }
        return false;
    }

    private String idName(View v) {
        if (v.getId() == View.NO_ID) return "#?";
        try {
            return "#" + v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "#?";
        }
    }

    /** The nth shown view with that text (or #id), topmost window first. */
    private View find(String what, int n) {
        List<View> found = new ArrayList<>();
        for (View w : windows()) find(w, what, found);
        return n >= 1 && found.size() >= n ? found.get(n - 1) : null;
    }

    private void find(View v, String what, List<View> found) {
        if (!v.isShown()) return;
        if (what.equals("#?") ? v.getId() == View.NO_ID && bare(v) : what.startsWith("#") ? idName(v).equals(what)
                : v instanceof TextView && ((TextView) v).getText().toString().trim().equals(what)) found.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) find(g.getChildAt(i), what, found);
        }
    }

    /**
     * Taps the view as a finger does: the nearest view (itself or a parent) that takes the touch gets it, and
     * clicks only when it is enabled; a list row is clicked as the list's item.
     */
    private void press(View v, boolean longPress) {
        List<View> windows = windows();
        View top = windows.get(0);
        ViewGroup.LayoutParams lp = top.getLayoutParams();
        if (top != v.getRootView() && top.getClass().getSimpleName().equals("PopupDecorView") && lp instanceof WindowManager.LayoutParams
                && (((WindowManager.LayoutParams) lp).flags & (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)) == 0) {
            // a focused popup takes every touch: one outside it dismisses it and reaches nothing else
            long now = SystemClock.uptimeMillis();
            MotionEvent e = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, -1, -1, 0);
            top.dispatchTouchEvent(e);
            e.recycle();
            System.out.println("  (the touch outside the popup closes it)");
            return;
        }
        Dialog d = dialog();
        if (d != null && windows.indexOf(v.getRootView()) > windows.indexOf(d.getWindow().getDecorView())) {
            // a dialog takes every touch below it: one outside it closes it when it closes so, and reaches nothing else
            long now = SystemClock.uptimeMillis();
            MotionEvent e = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, -10000, -10000, 0);
            d.dispatchTouchEvent(e);
            e.recycle();
            System.out.println("  (the touch is outside the dialog" + (d.isShowing() ? ")" : ", which closes)"));
            return;
        }
        for (View x = v; x != null; x = x.getParent() instanceof View ? (View) x.getParent() : null) {
            if (x.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) x.getParent();
                int pos = list.getPositionForView(x);
                if (longPress) x.performLongClick();
                else list.performItemClick(x, pos, list.getItemIdAtPosition(pos));
                return;
            }
            if (x.isClickable() || x.isLongClickable()) {
                if (!x.isEnabled()) System.out.println("  (" + describe(x) + " is disabled)");
                else if (!longPress) x.performClick();
                else if (x.isLongClickable()) x.performLongClick();
                return;
            }
        }
        System.out.println("  (" + describe(v) + " takes no touch)");
    }

    private String describe(View v) {
        return v instanceof TextView && !((TextView) v).getText().toString().trim().isEmpty()
                ? "\"" + ((TextView) v).getText() + "\"" : idName(v);
    }

    /** A key pressed and released, to the focused window: a popup that takes focus, the dialog, the screen. */
    private void key(int code) {
        for (View w : windows()) {
            ViewGroup.LayoutParams lp = w.getLayoutParams();
            if (lp instanceof WindowManager.LayoutParams && (((WindowManager.LayoutParams) lp).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0) continue;
            long now = SystemClock.uptimeMillis();
            w.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
            w.dispatchKeyEvent(new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
            return;
        }
    }

    /** A finger drag across v, from and to points given as fractions of its size, through its window. */
    private void drag(View v, float x0, float y0, float x1, float y1) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        View root = v.getRootView();
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            float f = Math.min(i, 10) / 10f;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                    at[0] + v.getWidth() * (x0 + (x1 - x0) * f), at[1] + v.getHeight() * (y0 + (y1 - y0) * f), 0);
            root.dispatchTouchEvent(e);
            e.recycle();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
        }
    }

    /** {@code pen connect}: the tablet connects; {@code pen X,Y ...}: one stroke, pen down at the points, then up. */
    private void pen(String arg) throws Exception {
        ServiceController<? extends Service> pen = services.get(TabletStandInService.class);
        if (pen == null) {
            System.out.println("  (the pen service is not running: no screen has bound it)");
            return;
        }
        TabletStandInService tablet = (TabletStandInService) pen.get();
        if (arg.equals("connect")) {
            PenRemoteService.UgeeServiceStub.asInterface(tablet.onBind(null)).connectDevice("00:00:00:00:A5:01");
            return;
        }
        String[] points = arg.trim().split(" +");
        int x = 0, y = 0;
        for (String point : points) {
            String[] xy = point.split(",");
            x = Integer.parseInt(xy[0]);
            y = Integer.parseInt(xy[1]);
            tablet.write(x, y, 800, (byte) 17);
        }
        tablet.write(x, y, 0, (byte) 16);
    }

    private WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = webView(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    /**
     * Without a link: prints the text and links of the page the top screen's WebView loaded, fetched from its
     * URL with the WebView's cookies. With one: hands that link to the WebView's own client, as a tap would.
     */
    private void page(String link) throws Exception {
        WebView w = current() == null ? null : webView(current().getWindow().getDecorView());
        String url = w == null ? null : shadowOf(w).getLastLoadedUrl();
        if (url == null) {
            System.out.println("  (no page is loaded here)");
            return;
        }
        java.net.URL u = new java.net.URL(url);
        if (!java.net.InetAddress.getByName(u.getHost()).isLoopbackAddress()) {
            System.out.println("  (" + url + " is not on this machine)");
            return;
        }
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) u.openConnection();
        String cookies = CookieManager.getInstance().getCookie(url);
        if (cookies != null) http.setRequestProperty("Cookie", cookies);
        String html;
        try (java.io.InputStream body = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream()) {
            html = new String(body == null ? new byte[0] : body.readAllBytes(), "UTF-8");
        }
        html = html.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "");
        Map<String, String> links = new LinkedHashMap<>();
        Matcher m = Pattern.compile("(?is)<a\\s[^>]*href\\s*=\\s*[\"']([^\"']*)[\"'][^>]*>(.*?)</a>").matcher(html);
        while (m.find()) links.put(Html.fromHtml(m.group(2), 0).toString().trim(), java.net.URI.create(url).resolve(m.group(1)).toString());
        if (link == null) {
            System.out.println("== page: " + url + " (" + http.getResponseCode() + ")");
            for (String l : Html.fromHtml(html, 0).toString().split("\n")) if (!l.trim().isEmpty()) System.out.println("  " + l.trim());
            links.forEach((text, href) -> System.out.println("  [link] " + text + " -> " + href));
            return;
        }
        String href = links.get(link);
        for (Map.Entry<String, String> e : links.entrySet()) if (href == null && e.getKey().contains(link)) href = e.getValue();
        if (href == null) {
            System.out.println("  (no link \"" + link + "\" on the page)");
            return;
        }
        String to = href;
        WebResourceRequest tap = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(to); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
        WebViewClient client = shadowOf(w).getWebViewClient();
        if (client == null || !client.shouldOverrideUrlLoading(w, tap)) w.loadUrl(to);
    }

    /**
     * {@code js [#id] NAME [ARG | [ARG, ...]]}: calls the JavaScript bridge method NAME of the top screen's WebView
     * (or the WebView #id) with ARG, or with the arguments of a JSON array, on a thread of its own as the page's
     * script would.
     */
    private void js(String arg) throws Exception {
        View root = current() == null ? null : current().getWindow().getDecorView();
        if (arg.startsWith("#")) {
            root = find(arg.split(" ", 2)[0], 1);
            arg = arg.contains(" ") ? arg.substring(arg.indexOf(' ') + 1) : "";
        }
        WebView w = root == null ? null : webView(root);
        String[] q = arg.split(" ", 2);
        List<?> values = q.length == 1 ? Collections.emptyList()
                : q[1].startsWith("[") ? new Gson().fromJson(q[1], List.class) : Collections.singletonList(q[1]);
        Map<String, Object> bridges = w == null ? new HashMap<>() : ReflectionHelpers.getField(shadowOf(w), "javascriptInterfaces");
        for (Object bridge : bridges.values()) {
            for (java.lang.reflect.Method m : bridge.getClass().getMethods()) {
                if (!m.getName().equals(q[0]) || !m.isAnnotationPresent(JavascriptInterface.class) || m.getParameterCount() != values.size()) continue;
                Object[] args = new Object[values.size()];
                for (int i = 0; i < args.length; i++) {
                    Object value = values.get(i); // a JSON number is a Double
                    String text = value instanceof Double && (Double) value % 1 == 0 ? String.valueOf(((Double) value).longValue()) : String.valueOf(value);
                    args[i] = m.getParameterTypes()[i] == int.class ? (Object) Integer.parseInt(text) : text;
                }
                Thread t = new Thread(() -> {
                    try {
                        Object r = m.invoke(bridge, args);
                        if (r != null) System.out.println("  = " + r);
                    } catch (Exception e) {
                        System.out.println("  ! " + (e.getCause() != null ? e.getCause() : e));
                    }
                }, "JavaBridge");
                t.start();
                for (int i = 0; i < 200 && t.isAlive(); i++) {
                    t.join(25);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                return;
            }
        }
        System.out.println("  (no page bridge has " + q[0] + ")");
    }

    /** An extra of {@code start}: text, int:N, list:a,b (an ArrayList of String) or json:CLASS:{...} (a Serializable model). */
    private void extra(Intent intent, String kv) throws ClassNotFoundException {
        String k = kv.substring(0, kv.indexOf('=')), v = kv.substring(kv.indexOf('=') + 1);
        if (v.startsWith("int:")) {
            intent.putExtra(k, Integer.parseInt(v.substring(4)));
        } else if (v.startsWith("list:")) {
            intent.putStringArrayListExtra(k, new ArrayList<>(Arrays.asList(v.substring(5).split(","))));
        } else if (v.startsWith("json:")) {
            int cut = v.indexOf(':', 5);
            intent.putExtra(k, (java.io.Serializable) new Gson().fromJson(v.substring(cut + 1), Class.forName(v.substring(5, cut))));
        } else {
            intent.putExtra(k, v);
        }
    }
}

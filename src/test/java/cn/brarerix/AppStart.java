package cn.brarerix;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host here, Robolectric, the way Android does: the manifest's Application, then its
 * LAUNCHER activity. Runtime permissions are granted and screen-capture consent is given as a user would. It
 * prints which screen the app reached and the texts it shows, then takes commands from standard input:
 * {@code click TEXT|#id}, {@code long TEXT|#id}, {@code type #id TEXT}, {@code wait SECONDS}, {@code back},
 * {@code show}, {@code quit}, and {@code pc LINE}, which types LINE at the teacher-PC stand-in's console (the
 * stand-in's output is shown as it comes). Run it with the README's start command, tools/start.sh.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DownloadService.class, ScreenCapture.ProjectionService.class, ScreenCapture.Mirror.class, ShadowImageReader.class, ScreenCapture.Frame.class}) // device stand-ins (issue 13: download service, screen capture)
public class AppStart {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private Intent forResult;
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
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(launch);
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
                    case "back": if (current() != null) current().onBackPressed(); break;
                    case "wait": waitFor((long) (Double.parseDouble(arg) * 1000)); break;
                    case "click": case "long": {
                        View v = find(arg);
                        if (v == null) { System.out.println("  (nothing shows \"" + arg + "\")"); break; }
                        press(v, p[0].equals("long"));
                        break;
                    }
                    case "type": {
                        String[] q = arg.split(" ", 2);
                        View v = find(q[0]);
                        if (v instanceof TextView) ((TextView) v).setText(q.length > 1 ? q[1] : "");
                        else System.out.println("  (no field " + q[0] + ")");
                        break;
                    }
                    default: System.out.println("  commands: click TEXT|#id, long TEXT|#id, type #id TEXT, wait S, back, show, quit");
                }
            } catch (RuntimeException e) {
                System.out.println("  ! " + e);
            }
            settle();
            show();
        }
    }

    private Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    private void start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            stack.add(Robolectric.buildActivity(c, intent).setup());
        } catch (ClassNotFoundException e) {
            System.out.println("  (no such screen: " + intent.getComponent() + ")");
        }
    }

    private void startService(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Service> c = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            ServiceController<? extends Service> running = services.get(c);
            if (running != null && shadowOf(running.get()).isStoppedBySelf()) { running.destroy(); running = null; } // issue 13: a stopped service is destroyed (its receivers go) before it starts again
            if (running == null) {
                running = Robolectric.buildService(c, intent).create();
                services.put(c, running);
                System.out.println("[service] " + c.getSimpleName() + " started");
            }
            running.withIntent(intent).startCommand(0, services.size());
        } catch (ClassNotFoundException e) {
            System.out.println("  (no such service: " + intent.getComponent() + ")");
        }
    }

    /** Runs what is due on the main thread and follows the screens the app starts and finishes. */
    private void settle() {
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            Activity top = current();
            if (top != null) {
                ShadowActivity sa = shadowOf(top);
                ShadowActivity.IntentForResult forResult = sa.getNextStartedActivityForResult();
                if (forResult != null) {
                    Intent i = forResult.intent;
                    this.forResult = i;
                    if (i.getComponent() != null && i.getComponent().getPackageName().equals(top.getPackageName())) {
                        start(i);
                    } else {
                        // the system's own screen (screen-capture consent and the like): the user agrees
                        System.out.println("[system] " + i + " -> OK");
                        sa.receiveResult(i, Activity.RESULT_OK, new Intent());
                    }
                    changed = true;
                }
            }
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && forResult != null && next.filterEquals(forResult)) {
                forResult = null;
            } else if (next != null) {
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                    start(next);
                } else {
                    System.out.println("[outside the app] " + next);
                }
                changed = true;
            }
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null) {
                startService(service);
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    ActivityController<? extends Activity> c = stack.remove(i);
                    c.pause().stop().destroy();
                    if (i == stack.size() && !stack.isEmpty()) stack.get(stack.size() - 1).resume();
                    changed = true;
                }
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

    private Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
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
        System.out.println("== screen: " + (a == null ? "(none: the app closed)" : a.getClass().getName()));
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

    private void texts(View v, String indent) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String s = t.getText().toString();
            if (v instanceof EditText) {
                System.out.println(indent + "[" + idName(v) + "] " + (s.isEmpty() ? "(" + t.getHint() + ")" : s));
            } else if (!s.trim().isEmpty()) {
                System.out.println(indent + s.replace('\n', ' '));
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), indent);
        }
    }

    private String idName(View v) {
        if (v.getId() == View.NO_ID) return "#?";
        try {
            return "#" + v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "#?";
        }
    }

    private View find(String what) {
        Dialog d = dialog();
        View v = d == null ? null : find(d.getWindow().getDecorView(), what);
        return v != null || current() == null ? v : find(current().getWindow().getDecorView(), what);
    }

    private View find(View v, String what) {
        if (!v.isShown()) return null;
        if (what.startsWith("#") ? idName(v).equals(what)
                : v instanceof TextView && ((TextView) v).getText().toString().trim().equals(what)) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), what);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Clicks the view or the nearest parent that takes clicks; a list row is clicked as the list's item. */
    private void press(View v, boolean longPress) {
        for (View x = v; x != null; x = x.getParent() instanceof View ? (View) x.getParent() : null) {
            if (x.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) x.getParent();
                int pos = list.getPositionForView(x);
                if (longPress) x.performLongClick();
                else list.performItemClick(x, pos, list.getItemIdAtPosition(pos));
                return;
            }
            if (longPress ? x.isLongClickable() : (x.hasOnClickListeners() || x.isClickable())) {
                if (longPress) x.performLongClick(); else x.performClick();
                return;
            }
        }
        if (longPress) v.performLongClick(); else v.performClick();
    }
}

/*
 * Static helpers that wrap Android system services and broadcasts. They cover window dimming,
 * vibration, launcher shortcuts and badges, the soft keyboard, Enter-key handling, cache deletion,
 * task, service and process queries, intent resolution and choosers, screen and keyguard locks,
 * the clipboard, and media scans. Most methods are stateless: they fetch a system service from the
 * given Context and return right away. The one shared state is the pair of static lock fields.
 * wakeScreenLock or wakeKeyguardLock sets them, and releaseScreenLock and releaseKeyguardLock
 * clear them, so every wake call needs a matching release.
 */
package com.quavalio.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SystemUtil {

    /**
     * 뒷배경을 어둡게 설정(액티비티 생성자에서 호출)
     * 
     * @param activity
     */
    public static void setTranslateBackground(Activity activity) {
        // A fresh LayoutParams object carries only FLAG_DIM_BEHIND and a 0.5 dim amount (half
        // dark, on a 0 to 1 scale), and it is applied as the window's whole attribute set.
        WindowManager.LayoutParams wml = new WindowManager.LayoutParams();
        wml.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND; // 0x00000002;
        wml.dimAmount = 0.5f;
        activity.getWindow().setAttributes(wml);
    }

    /**
     * Vibrates for a default of 1000 ms, through the overload below.
     */
    public static void vibrate(Context context) {
        vibrate(context, 1000);
    }

    public static void vibrate(Context context, int mills) {
        Vibrator vibe = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibe.vibrate(mills);
    }

    /**
     * 단축 아이콘을 만든다.
     * 
     * @param context
     * @param name
     *            단축 아이콘 이름
     * @param shortcutIntent
     *            단축 아이콘 인텐트
     * @param id
     *            아이콘 리소스 아이디
     */
    public static void installShortcut(Context context, String name, Intent shortcutIntent, int id) {
        // checkPermission runs before anything is built or sent. Both install overloads share the
        // action, name and target intent from getShortcutIntent and differ only in the icon extra
        // they add.
        Util.checkPermission(context, "com.android.launcher.permission.INSTALL_SHORTCUT");
        Intent intent = getShortcutIntent(name, shortcutIntent);

        Parcelable iconResource = Intent.ShortcutIconResource.fromContext(context, id);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        context.sendBroadcast(intent);
    }

    /**
     * 단축 아이콘을 만든다.
     * 
     * @param context
     * @param name
     *            단축 아이콘 이름
     * @param shortcutIntent
     *            단축 아이콘 인텐트
     * @param bitmap
     *            아이콘
     */
    public static void installShortcut(Context context, String name, Intent shortcutIntent, Bitmap bitmap) {
        Util.checkPermission(context, "com.android.launcher.permission.INSTALL_SHORTCUT");
        Intent intent = getShortcutIntent(name, shortcutIntent);

        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
        context.sendBroadcast(intent);
    }

    /**
     * 인스톨숏컷 인텐트 생성
     * 
     * @param name
     * @param shortcutIntent
     * @return
     */
    private static Intent getShortcutIntent(String name, Intent shortcutIntent) {
        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        // A false "duplicate" extra asks the launcher not to add a second shortcut with the same
        // name.
        intent.putExtra("duplicate", false);
        return intent;
    }

    /**
     * 단축 아이콘을 삭제한다.
     * 
     * @param context
     * @param name
     * @param shortcutIntent
     */
    public static void uninstallShortcut(Context context, String name, Intent shortcutIntent) {
        // The name and target intent must match the ones used at install time, since the launcher
        // identifies the shortcut by them.
        Util.checkPermission(context, "com.android.launcher.permission.UNINSTALL_SHORTCUT");

        Intent intent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        context.sendBroadcast(intent);
    }

    /**
     * 뱃지 카운트를 갱신한다.
     * 
     * @param context
     * @param count
     */
    public static void updateBadgeCount(Context context, int count) {
        // The badge broadcast names both the package and the class of its launcher activity.
        // getLaunchIntentForPackage supplies that activity, so the app needs a launchable entry
        // for this call to work.
        String packageName = context.getPackageName();
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", context.getPackageManager().getLaunchIntentForPackage(packageName).getComponent().getClassName());
        intent.putExtra("badge_count", count);
        context.sendBroadcast(intent);
    }

    /**
     * versionName 버전을 반환한다.
     * 
     * @param context
     * @return
     */
    public static String getVersion(Context context) {
        // Returns "" when the package lookup throws NameNotFoundException; otherwise it returns
        // info.versionName as is.
        String version = "";
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return version;
        }
        version = info.versionName;
        return version;
    }

    /**
     * SOFT_INPUT_STATE_VISIBLE 키보드와 함께 액티비티를 시작되게 함
     */
    public static void keyboardShow(Activity activity, View view) {
        // The window's soft-input state is set to visible first, so the keyboard also appears when
        // the activity starts. Then the view gets focus and an implicit show request through the
        // Context overload.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        keyboardShow(activity.getBaseContext(), view);
    }

    public static void keyboardShow(Context context, View view) {
        // A null view does nothing. Focus is requested before showSoftInput because the input
        // method shows only for a view that has focus.
        if (view != null) {
            view.requestFocus();
            InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void keyboardHide(Context context, View view) {
        // Hides the keyboard for the window that holds the view. A flag of 0 hides it however it
        // was shown.
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void keyboardBreak(Context context, View view) {
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Unlike keyboardHide, this passes HIDE_NOT_ALWAYS, which leaves alone a keyboard that
            // was shown with SHOW_FORCED.
            manager.hideSoftInputFromInputMethod(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static boolean isVisibleKeyboard(View activityView) {
        // Guesses keyboard visibility from how much of the root view the visible frame leaves
        // uncovered. For example, a root height of 1920 and a visible frame from 0 to 1100 give
        // 820, which is above 100, so the result is true. A gap of 100 px or less, such as a bar,
        // counts as no keyboard.
        final int heightDiff = 100;
        Rect rect = new Rect();
        View rootView = activityView.getRootView();
        rootView.getWindowVisibleDisplayFrame(rect);
        return rootView.getHeight() - (rect.bottom - rect.top) > heightDiff;
    }

    /**
     * Called with true when the keyboard becomes visible and false when it hides, and only when
     * the state changes.
     */
    public interface OnKeyboardChangeListener {

        public void onChange(boolean b);
    }

    /**
     * 액티비티에서 키보드 상태를 감지한다.
     * 
     * @param activity
     * @param listener
     */
    public static void setKeyboardChangeListener(Activity activity, final OnKeyboardChangeListener listener) {
        // The listener is bound to the decor view, so every global layout pass of the window runs
        // the check. It is never removed, so it lives as long as that view tree.
        final View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Holds the state from the previous layout pass, seeded when the listener is built, so
            // that only real transitions reach the listener.
            boolean isVisibleKeyboard = isVisibleKeyboard(decorView);

            @Override
            public void onGlobalLayout() {
                final boolean isVisible = isVisibleKeyboard(decorView);
                if (isVisible != isVisibleKeyboard && listener != null) {
                    listener.onChange(isVisible);
                }
                isVisibleKeyboard = isVisible;
            }
        });
    }

    /**
     * 커서가 얹어진 EditText에서 키보드 상태를 감지한다.
     * 
     * @param editText
     * @param listener
     */
    public static void setKeyboardChangeListener(final EditText editText, final OnKeyboardChangeListener listener) {
        // Same change detection as the Activity overload, but also tied to the EditText's focus. A
        // change is reported only if the field has focus now or had it while the keyboard was
        // visible.
        editText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            boolean isVisibleKeyboard = isVisibleKeyboard(editText);
            boolean isFocusedEditText = editText.hasFocus();

            @Override
            public void onGlobalLayout() {
                final boolean isVisible = isVisibleKeyboard(editText);

                if (isVisible != isVisibleKeyboard && (editText.hasFocus() || isFocusedEditText) && listener != null) {
                    listener.onChange(isVisible);
                }
                isVisibleKeyboard = isVisible;
                // Focus is remembered only while the keyboard is up. This lets the hide event
                // still be reported after focus has left the field. When the keyboard hides, the
                // flag resets to false.
                isFocusedEditText = isVisible ? editText.hasFocus() : false;
            }
        });
    }
    
    /**
     * Defaults: the text is not cleared and the keyboard is hidden after the simulated click.
     */
    public static void enterToClick(final EditText editText, final View buttonView) {
        enterToClick(editText, buttonView, false);
    }
    
    public static void enterToClick(final EditText editText, final View buttonView, final boolean clearEditText) {
        enterToClick(editText, buttonView, clearEditText, true);
    }
    
    public static void enterToClick(final EditText editText, final View buttonView, final boolean clearEditText, final boolean hideKeyboard) {
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP gives one click per Enter press, not two (down and up).
                // Returning true consumes the Enter event; every other key returns false and goes
                // through normal handling.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    // The click runs before the text is cleared, so the button's handler can still
                    // read what was typed.
                    buttonView.performClick();
                    if(clearEditText) {
                        editText.setText("");
                    }
                    if(hideKeyboard) {
                        keyboardHide(editText.getContext(), editText);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    public static void clearApplicationCache(Context context) {
        // Clears both the internal and the external cache. A null external cache dir, for example
        // with no external storage, is skipped by the null check in the File overload.
        clearApplicationCache(context.getCacheDir());
        clearApplicationCache(context.getExternalCacheDir());
    }

    /**
     * Deletes files recursively but never calls delete on a directory, so the folder tree stays
     * and only its files go. Exceptions during the walk are printed and stop the walk at that
     * level.
     */
    public static void clearApplicationCache(File dir) {
        if (dir == null)
            return;
        File[] children = dir.listFiles();
        try {
            for (int i = 0; i < children.length; i++)
                if (children[i].isDirectory())
                    clearApplicationCache(children[i]);
                else
                    children[i].delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void clearApplicationCache(Context context, File dir) {
        // A null dir falls back to the internal cache directory. The recursive calls always pass a
        // non-null child, so the fallback happens only at the top level.
        if(dir == null) {
            dir = context.getCacheDir();
        }
        
        if (dir == null) {
            return;
        }

        File[] children = dir.listFiles();
        try {
            for (int i = 0; i < children.length; i++) {
                if (children[i].isDirectory()) {
                    clearApplicationCache(context, children[i]);
                } else {
                    children[i].delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    public static boolean moveTaskToFront(Context context, String activityClassName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Asks for up to 10000 running tasks and brings the first task whose base (root) activity
        // class matches to the front, returning true. If no task matches, it returns false.
        List<ActivityManager.RunningTaskInfo> runningList = activityManager.getRunningTasks(10000);
        int cnt = runningList.size();
        for (int i = 0; i < cnt; i++) {
            ActivityManager.RunningTaskInfo running = runningList.get(i);
            if (running != null && running.baseActivity.getClassName().equals(activityClassName)) {
                activityManager.moveTaskToFront(running.id, 0);
                return true;
            }
        }

        return false;
    }
    @SuppressWarnings("deprecation")
    public static boolean isForegroundActivity(Context context, Class<?> cls) {
        // Uses the fully qualified class name, which is the form the task list reports.
        return isForegroundActivity(context, cls.getName());
    }

    /**
     * 액티비티를 실행중인지 확인한다.
     * 
     * @param context
     * @param activityClassName
     * @return
     */
    @SuppressWarnings("deprecation")
    public static boolean isForegroundActivity(Context context, String activityClassName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the single most recent task is fetched, and its top activity's class name is
        // compared. So the result is true only when that exact activity is on top of the front
        // task.
        String className = activityManager.getRunningTasks(1).get(0).topActivity.getClassName();
        return activityClassName.equals(className);
    }

    public static boolean isRunningService(Context context, Class<?> cls) {
        return isRunningService(context, cls.getName());
    }

    /**
     * 서비스가 실행중인지 확인한다.
     * 
     * @param context
     * @param serviceClassName
     * @return
     */
    public static boolean isRunningService(Context context, String serviceClassName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Scans up to 10000 running services for an exact class-name match. Null entries are
        // skipped.
        List<ActivityManager.RunningServiceInfo> runningList = activityManager.getRunningServices(10000);
        for (ActivityManager.RunningServiceInfo running : runningList) {
            if (running != null) {
                if (running.service.getClassName().equals(serviceClassName)) {
                    return true;
                }

            }
        }

        return false;
    }

    /**
     * 현재 포그라운드 앱이 이 앱인지 확인
     * 
     * @param context
     * @return
     */
    public static boolean isForegroundApp(Context context) {
        // Uses this app's own package name as the process name to look for.
        return isForegroundApp(context, context.getPackageName());
    }

    /**
     * 패키지명에 해당하는 앱이 포그라운드인지 확인
     * 
     * @param context
     * @param packageName
     * @return
     */
    public static boolean isForegroundApp(Context context, String packageName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> runningList = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo running : runningList) {
            if (running != null && running.processName != null) {
                // Matches a process whose name equals the package name. That is normally the
                // default process; processes with a ":suffix" name do not match. The process must
                // also be at IMPORTANCE_FOREGROUND, so a visible but background process returns
                // false.
                if (running.processName.equals(packageName) && running.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean isInstalledApp(Context context, String packageName) {
        // Lists every installed package and compares names one by one. GET_ACTIVITIES fills in
        // activity data that this check does not read.
        List<PackageInfo> packageList = context.getPackageManager().getInstalledPackages(PackageManager.GET_ACTIVITIES);
        for (PackageInfo info : packageList) {
            if (info != null && info.packageName != null) {
                if (info.packageName.equals(packageName)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 패키지명에 해당하는 앱을 시작한다.
     * 
     * @param context
     * @param packageName
     * @return
     */
    public static boolean startActivityForPackage(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // A package with no launcher entry gives a null intent, and the method returns false
        // without starting anything.
        if (intent != null) {
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * 패키지명에 해당하는 시작 인텐트를 반환
     * 
     * @param context
     * @param packageName
     * @return
     */
    public static Intent getLaunchIntentForPackage(Context context, String packageName) {
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }

    public static int getPid(Context context) {
        // Looks up the pid of the process named after this app's package.
        return getPid(context, context.getPackageName());
    }

    public static int getPid(Context context, String packageName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningList = activityManager.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo running : runningList) {
            if (running != null && running.processName != null) {
                // Returns the pid of the first process whose name exactly equals the package name,
                // or -1 when there is none.
                if (running.processName.equals(packageName)) {
                    return running.pid;
                }
            }
        }

        return -1;
    }

    /**
     * 인텐트를 실행할 수 있는 액티비티 목록을 반환한다.
     * 
     * @param context
     * @param intent
     * @return
     */
    public static List<ResolveInfo> getAvailableIntentInfoList(Context context, Intent intent) {
        // GET_INTENT_FILTERS also fills each ResolveInfo's filter. The returned list holds one
        // entry per activity that can handle the intent.
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
        return list;
    }

    public static ArrayList<Intent> getAvailableIntent(Context context, Intent intent) {
        ArrayList<Intent> retList = new ArrayList<Intent>();
        List<ResolveInfo> list = getAvailableIntentInfoList(context, intent);
        Intent i = null;
        for (ResolveInfo info : list) {
            // Each result copies the caller's intent and pins it to one resolved activity, so the
            // original intent is left unchanged.
            i = new Intent(intent);
            i.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            retList.add(i);
        }
        return retList;
    }

    public static Intent getAvailableIntent(Context context, Intent intent, String packageName) {
        // Mutates and returns the caller's own intent. Clearing the component first lets the query
        // return every handler, not just an earlier pinned target. Returns null when no activity
        // in packageName handles it, in which case the component stays cleared.
        intent.setComponent(null);
        List<ResolveInfo> list = getAvailableIntentInfoList(context, intent);
        for (ResolveInfo info : list) {
            if (info.activityInfo.packageName.equals(packageName)) {
                intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                return intent;
            }
        }
        return null;
    }

    public static boolean isAvailableIntent(Context context, Intent intent) {
        List<ResolveInfo> list = getAvailableIntentInfoList(context, intent);
        // True when at least one activity can handle the intent.
        return (list != null && list.size() > 0);
    }

    /**
     * 액티비티 선택 창 생성
     * 
     * @param context
     * @param title
     * @param intents
     * @return
     */
    public static Intent createIntentChooser(Context context, String title, Intent... intents) {
        int len = intents.length;
        // With no intents it logs a warning and returns null, since the chooser needs intents[0]
        // as its main target.
        if (len <= 0) {
            Echo.w("createChooser intents length is 0");
            return null;
        }

        Intent chooserIntent = null;

        ArrayList<Intent> intentList = new ArrayList<Intent>();
        ArrayList<ComponentName> addedList = new ArrayList<ComponentName>();
        // intents[0] is the chooser's main intent, so the system lists its handlers itself. In the
        // loop below they are only recorded in addedList, never added as extra intents.
        chooserIntent = Intent.createChooser(intents[0], title);

        for (int i = 0; i < len; i++) {
            // 사용가능한 목록만 포함
            List<ResolveInfo> list = getAvailableIntentInfoList(context, intents[i]);
            for (ResolveInfo res : list) {
                ComponentName component = new ComponentName(res.activityInfo.packageName, res.activityInfo.name);

                if (i == 0) {
                    addedList.add(component);
                } else {
                    // 중복된 앱은 포함하지 않음
                    boolean add = true;
                    for (ComponentName addedComponent : addedList) {
                        // Components are compared by package and class. Example: if intents[0] and
                        // intents[1] both resolve to the same mail activity, only intents[1]'s
                        // other handlers become extra entries.
                        if (addedComponent.getPackageName().equals(component.getPackageName()) && addedComponent.getClassName().equals(component.getClassName())) {
                            add = false;
                            break;
                        }
                    }

                    if (add == true) {
                        Intent intent = new Intent(intents[i]);
                        intent.setComponent(component);
                        intentList.add(intent);
                        addedList.add(intent.getComponent());
                    }
                }
            }
        }

        // The extra intents, each pinned to one component, are shown alongside the main intent's
        // handlers.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[0]));

        intentList.clear();
        addedList.clear();

        return chooserIntent;
    }

    /**
     * 자동 잠금시 wake lock을 잡는다.
     * 
     * 화면이 켜지고 자동 잠금때까지 켜진 화면을 유지한다.
     * 
     * 사용후에 releaseScreenLock를 호출해야 한다.
     * 
     * 
     * @param context
     */
    public static void wakeScreenLock(Context context) {
        wakeScreenLock(context, -1);
    }

    /**
     * 자동 잠금시 wake lock을 잡는다.
     * 
     * 화면이 켜지고 지정된 시간동안 켜진 화면을 유지한다.
     * 
     * 사용후에 releaseScreenLock를 호출해야 한다.
     * 
     * 
     * @param context
     * @param mills
     *            화면 유지 시간, -1이면 해제할 때까지 유지
     */
    private static PowerManager.WakeLock mWakelock;

    /**
     * The lock is a full wake lock that turns the screen on when acquired, and ON_AFTER_RELEASE
     * keeps it lit briefly after release. It is kept in the static mWakelock field, which
     * releaseScreenLock reads.
     */
    @SuppressWarnings("deprecation")
    public static void wakeScreenLock(Context context, int mills) {
        // A lock still held from an earlier call is released first, so its reference is not lost.
        releaseScreenLock();

        mWakelock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "ScreenLockTag");

        // -1 means hold until releaseScreenLock. Any other value is a timeout in milliseconds,
        // after which the system drops the lock itself.
        if (mills == -1) {
            mWakelock.acquire();
        } else {
            mWakelock.acquire(mills);
        }
    }

    public static void releaseScreenLock() {
        Echo.d("releaseScreenLock " + mWakelock);
        // The field is cleared only when the lock is still held. A timed-out lock keeps its
        // reference until the next wakeScreenLock call replaces it.
        if (mWakelock == null)
            return;
        if (mWakelock.isHeld()){
            mWakelock.release();
            mWakelock = null;
        }
    }

    /**
     * 자동 잠금시 wake lock을 잡는다.(잠금 화면 무시)
     * 
     * 자동 잠금으로 가지 않게 한다.
     * 
     * 사용후에 releaseKeyguardLock와 releaseScreenLock를 호출해야 한다.
     * 
     * @param context
     */
    private static KeyguardManager.KeyguardLock mKeyguardLock;

    /**
     * Turns the screen on through wakeScreenLock, then disables the keyguard, but only when it is
     * actually showing (restricted input mode). Both locks stay held until releaseKeyguardLock and
     * releaseScreenLock are called.
     */
    public static void wakeKeyguardLock(Context context) {
        wakeScreenLock(context);

        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        mKeyguardLock = km.newKeyguardLock("KeyguardLockTag");

        if (km.inKeyguardRestrictedInputMode()) {
            mKeyguardLock.disableKeyguard();
        }
    }

    /**
     * 자동 잠금시 wake lock을 잡는다.(잠금 화면 무시)
     * 
     * 자동 잠금으로 가지 않게 한다.
     * 
     * 일정 시간 이후 lock 해제 준비 상태로 돌아간다.
     * 
     * 
     * @param context
     * @param mills
     *            lock 유지 시간
     */
    public static void wakeKeyguardLock(Context context, final int mills) {
        // A background thread sleeps for mills ms and then releases the keyguard lock first and
        // the wake lock second. Both are released even if the sleep is interrupted.
        wakeKeyguardLock(context);
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(mills);
                    releaseKeyguardLock();
                    releaseScreenLock();
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                    releaseKeyguardLock();
                    releaseScreenLock();
                }
            }
        });
        thread.start();
    }

    /**
     * KeyguardLock 해제
     */
    public static void releaseKeyguardLock() {
        if (mKeyguardLock == null)
            return;

        // Re-enables the keyguard and drops the reference, so a second call does nothing.
        mKeyguardLock.reenableKeyguard();
        mKeyguardLock = null;
    }

    /**
     * 복사 기능
     * 
     * @param context
     * @param txt
     */
    @SuppressWarnings("deprecation")
    public static void saveClipboard(Context context, String txt) {
        // Below Honeycomb only the text-only android.text.ClipboardManager exists. Later versions
        // store a plain-text ClipData in the primary clip.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(txt);
        } else {
            android.content.ClipboardManager clipboard =
                    (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Label text", txt);
            clipboard.setPrimaryClip(clip);
        }
    }

    /**
     * 붙여넣기 기능
     * 
     * @param context
     * @return 복사한 문자열
     */
    @SuppressWarnings("deprecation")
    public static String loadClipboard(Context context) {
        // Returns "" when the clipboard is empty or has no text, never null. Only the first item
        // of a clip is read.
        String text = "";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // getText returns null when the clipboard holds no text; that gives "".
            text = clipboard.hasText() ? clipboard.getText().toString() : "";
        } else {
            android.content.ClipboardManager clipboard =
                    (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // getPrimaryClip returns null when the clipboard is empty; a non-text item is coerced to text.
            ClipData clip = clipboard.getPrimaryClip();
            text = (clip != null && clip.getItemCount() > 0) ? clip.getItemAt(0).coerceToText(context).toString() : "";
        }
        return text;
    }

    /**
     * onStart and onFinish follow the scanner's started and finished broadcasts.
     */
    public interface OnMediaScanListener {
        public void onStart();

        public void onFinish();
    }

    public static void startMediaScan(Context context, OnMediaScanListener listener) {
        startMediaScan(context, null, listener);
    }
    
    /**
     * 미디어 스캔 시작, 끝시 Listener 호출
     * 
     * @param context
     * @param absoluteFilePath
     *            스캔할 파일 경로, null이면 외부 저장소 전체
     * @param listener
     */
    public static void startMediaScan(Context context, String absoluteFilePath, final OnMediaScanListener listener) {

        // With no listener, no receiver is registered and the scan is only requested.
        if (listener != null) {
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
    
                    // These broadcasts come from the system scanner, and they can be for any scan,
                    // not only the one requested here.
                    if (intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_STARTED)) {
                        listener.onStart();
                    } else if (intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
                        listener.onFinish();
                        // One scan, one receiver: it is removed once the scan has finished.
                        context.unregisterReceiver(this);
                    }
                }
            };
            
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);
            intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
            // The scanner broadcasts carry file: URIs. An IntentFilter with actions only would not
            // match intents that have data, so the scheme must be added.
            intentFilter.addDataScheme("file");
            // The receiver is registered before the scan broadcast is sent, so the started event
            // cannot arrive before anyone is listening.
            context.registerReceiver(receiver, intentFilter);
        }
        if(absoluteFilePath == null) {
            // A null path rescans the whole external storage root. From KitKat on, MEDIA_MOUNTED is
            // a protected broadcast that an app may not send, so the root is passed to SCAN_FILE.
            context.sendBroadcast(new Intent(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? Intent.ACTION_MEDIA_MOUNTED : Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        } else {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + absoluteFilePath)));
        }
    }

}

package jp.cysara.owlhead;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import jp.cysara.engine.android.GameActivity;
import jp.cysara.engine.core.Screen;
import jp.cysara.host.GL10StandIn;
import jp.cysara.server.AdServer;
import jp.cysara.sprite.Walker;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host that Robolectric lacks: it builds OwlHead, plays the GL thread with the GL10 stand-in and
 * delivers touches, keys and text as a device would. Coordinates are design units (30 x 16.875,
 * origin bottom-left), as the scenes' cameras use. The start class and the tests drive the game
 * through it.
 */
public class GameHost {
    public static final float UNITS_X = 30f;
    public static final float UNITS_Y = 16.875f;

    public ActivityController<OwlHead> controller;
    public OwlHead activity;
    final ExecutorService glThread = Executors.newSingleThreadExecutor();
    final Map<Integer, float[]> pointers = new LinkedHashMap<>();
    long downTime;
    int broadcastsSeen;

    /** Starts the ad stand-in server, then OwlHead (create, start, resume) and its first surface. */
    public GameHost start() throws Exception {
        AdServer.start();
        // An hour long: Robolectric's player posts two events at each end of a looping track, so a
        // short looping BGM doubles the main looper's queue every lap until the heap is full.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        controller = Robolectric.buildActivity(OwlHead.class).create().start().resume().visible();
        activity = controller.get();
        idle(0);
        newSurface();
        return this;
    }

    public void stop() {
        glThread.shutdownNow();
        AdServer.stop();
    }

    /** Runs one GL task on the GL thread and waits for it, letting the UI thread run meanwhile. */
    void onGl(Runnable task) throws Exception {
        Future<?> done = glThread.submit(task);
        while (!done.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(1);
        }
        done.get();
    }

    void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A new EGL context: a new GL10, as GLSurfaceView hands over after the app returns. */
    public void newSurface() throws Exception {
        GL10StandIn gl = new GL10StandIn();
        onGl(() -> activity.onSurfaceCreated(gl, null));
        onGl(() -> activity.onSurfaceChanged(gl, view().getWidth(), view().getHeight()));
        this.gl = gl;
    }

    GL10StandIn gl;

    /** One frame at about 60 per second, then the UI thread's due tasks. */
    public void frames(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            Thread.sleep(16);
            onGl(() -> activity.onDrawFrame(gl));
            idle(16);
        }
    }

    GLSurfaceView view() {
        return (GLSurfaceView) field(GameActivity.class, activity, "glView");
    }

    public void down(float x, float y, int pointer) throws Exception {
        pointers.put(pointer, new float[] {x, y});
        if (pointers.size() == 1) {
            downTime = SystemClock.uptimeMillis();
            touch(MotionEvent.ACTION_DOWN, pointer);
        } else {
            touch(MotionEvent.ACTION_POINTER_DOWN, pointer);
        }
    }

    public void move(float x, float y, int pointer) throws Exception {
        pointers.put(pointer, new float[] {x, y});
        touch(MotionEvent.ACTION_MOVE, pointer);
    }

    public void up(float x, float y, int pointer) throws Exception {
        pointers.put(pointer, new float[] {x, y});
        touch(pointers.size() == 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_POINTER_UP, pointer);
        pointers.remove(pointer);
    }

    /** A tap: press, a frame, release, a frame. */
    public void tap(float x, float y) throws Exception {
        down(x, y, 0);
        frames(1);
        up(x, y, 0);
        frames(1);
    }

    void touch(int action, int pointer) {
        int count = pointers.size();
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        int index = 0;
        int i = 0;
        for (Map.Entry<Integer, float[]> p : pointers.entrySet()) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = p.getKey();
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = p.getValue()[0] / UNITS_X * view().getWidth();
            coords[i].y = (1 - p.getValue()[1] / UNITS_Y) * view().getHeight();
            if (p.getKey() == pointer) index = i;
            i++;
        }
        if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
            action |= index << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        }
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count, props, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
        view().dispatchTouchEvent(event);
        event.recycle();
    }

    /** A hardware key (KeyEvent.KEYCODE_BACK or KEYCODE_MENU), pressed and released. */
    public void key(int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle(0);
    }

    /** Text typed into the focused EditText, the name box when none has focus. */
    public void type(String text) {
        EditText box = activity.getCurrentFocus() instanceof EditText
                ? (EditText) activity.getCurrentFocus()
                : (EditText) field(GameActivity.class, activity, "nameInput");
        box.setText(text);
        idle(0);
    }

    /** Pausing waits for the GL thread, so frames run on it until the pause returns. */
    public void pause() throws Exception {
        Future<?> pump = glThread.submit(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                activity.onDrawFrame(gl);
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        controller.pause();
        pump.cancel(true);
        while (!pump.isDone()) Thread.sleep(1);
    }

    public void resume() throws Exception {
        controller.resume();
        idle(0);
        onGl(() -> activity.onSurfaceCreated(gl, null));
    }

    public Screen screen() {
        return (Screen) field(GameActivity.class, activity, "currentScreen");
    }

    /** The OwlheadStage's MapScene, or null on other screens. */
    public MapScene map() {
        return screen() instanceof OwlheadStage ? ((OwlheadStage) screen()).state : null;
    }

    public Walker hero() {
        MapScene map = map();
        if (map == null) return null;
        for (Object o : map.characterList) {
            if (((Walker) o).kind == 5) return (Walker) o;
        }
        return null;
    }

    /** Intents started or broadcast since the last call. */
    public List<Intent> intents() {
        List<Intent> list = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) list.add(next);
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        list.addAll(sent.subList(Math.min(broadcastsSeen, sent.size()), sent.size()));
        broadcastsSeen = sent.size();
        return list;
    }

    /** One line of what a player would see. */
    public String describe() {
        StringBuilder s = new StringBuilder();
        Screen screen = screen();
        s.append("screen=").append(screen == null ? "-" : screen.getClass().getSimpleName());
        s.append(" menu=").append(MenuScene.state).append(" name=").append(NameInputScene.stage)
                .append(" settings=").append(GameScreen.state).append(" map.state=").append(MapScene.stateId)
                .append(" text=").append(MapScene.textActive);
        MapScene map = map();
        if (map != null) {
            s.append(" map=").append(map.stageName);
            Walker hero = hero();
            if (hero != null) s.append(String.format(" hero=(%.2f,%.2f)", hero.position.x, hero.position.y));
            if (MapScene.textActive && map.dialogLine != null) {
                s.append(" msg=").append(map.dialogSpeaker == null ? "" : map.dialogSpeaker + ":")
                        .append(map.dialogLine.replace("\n", "/"));
            }
        }
        ProgressDialog loading = (ProgressDialog) field(GameActivity.class, activity, "loadingDialog");
        if (loading.isShowing()) s.append(" loading=").append(loading.getProgress());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != loading && dialog.isShowing()) {
            TextView message = dialog.findViewById(android.R.id.message);
            TextView info = (TextView) field(GameActivity.class, activity, "textView");
            s.append(" dialog=").append((message != null ? message.getText() : info.getParent() != null
                    ? info.getText() : dialog.getClass().getSimpleName()).toString().replace("\n", "/"));
        }
        for (Intent intent : intents()) {
            s.append(" intent=").append(intent.getAction() != null ? intent.getAction() : intent.getComponent().getShortClassName());
            if (intent.getData() != null) s.append(' ').append(intent.getData());
            if (intent.getStringExtra(Intent.EXTRA_TEXT) != null) {
                s.append(' ').append(intent.getStringExtra(Intent.EXTRA_TEXT).replace("\n", "/"));
            }
        }
        return s.toString();
    }

    static Object field(Class<?> type, Object target, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

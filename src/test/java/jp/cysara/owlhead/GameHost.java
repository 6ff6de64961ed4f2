/*
 * Runs OwlHead under Robolectric as a device would. create builds the activity and resets the
 * screens' static state. newSurface and frames call the renderer's callbacks on a single executor
 * thread that plays the GL thread, and the main looper is idled during and after each call so UI
 * work posted from rendering runs. Touches are given in design units, converted to view pixels and
 * dispatched to the GLSurfaceView, with tracked pointers giving the multi-touch action and index.
 * Reflection helpers read private fields for tests and for describe, which prints one line of
 * visible state. stop must be called after each use to end the thread and the server.
 */
package jp.cysara.owlhead;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import java.util.function.BooleanSupplier;

import jp.cysara.billiards.BilliardsScene;
import jp.cysara.billiards.SafeScene;
import jp.cysara.billiards.ScriptPlayer;
import jp.cysara.billiards.ScriptRunner;
import jp.cysara.ads.Ads;
import jp.cysara.engine.android.GameActivity;
import jp.cysara.engine.core.BgmTrack;
import jp.cysara.engine.core.Screen;
import jp.cysara.host.GL10StandIn;
import jp.cysara.server.AdServer;
import jp.cysara.sprite.Walker;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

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
    /**
     * One thread, so GL callbacks run in order on a single thread while the test thread acts as
     * the UI thread.
     */
    final ExecutorService glThread = Executors.newSingleThreadExecutor();
    /**
     * Maps pointer id to x and y in design units. Insertion order makes a pointer's index in each
     * MotionEvent follow press order.
     */
    final Map<Integer, float[]> pointers = new LinkedHashMap<>();
    /**
     * Set on the first press and shared by every event of the gesture as MotionEvent's downTime.
     */
    long downTime;
    /**
     * How many broadcast intents intents() has already returned, so each call returns only newer
     * ones.
     */
    int broadcastsSeen;

    /** Starts the ad stand-in server, then OwlHead (create, start, resume) and its first surface. */
    public GameHost start() throws Exception {
        create();
        newSurface();
        return this;
    }

    /**
     * Starts the ad stand-in server and OwlHead (create, start, resume), before any surface. With the
     * system property adserver.off=true the server is stopped again: the settings point at a closed port.
     */
    public GameHost create() throws Exception {
        AdServer.start();
        // Boolean.getBoolean reads a system property, so the server is started and then stopped
        // again when that property is set.
        if (Boolean.getBoolean("adserver.off")) AdServer.stop();
        // Ten minutes a track: Robolectric's player doubles its queued events on every pass of a
        // looping track, which floods the UI thread's queue within a few minutes of play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        // A new process starts with the screens' static states unset; Robolectric keeps them between tests.
        MapScene.stateId = 0;
        MapScene.textActive = false;
        MapScene.catBirdMode = false;
        MenuScene.state = 0;
        NameInputScene.stage = 0;
        GameScreen.state = 0;
        // visible() attaches the window, which gives the view the width and height that touch
        // conversion uses.
        controller = Robolectric.buildActivity(OwlHead.class).create().start().resume().visible();
        activity = controller.get();
        // idle(0) runs the main looper tasks that are already due, without moving the clock.
        idle(0);
        return this;
    }

    /** The app closed and opened again: OwlHead paused, stopped and destroyed, then a new one
     *  started with its first surface. Private files and preferences stay, as on a device. */
    public void restart() throws Exception {
        pause();
        // Pausing first matters because a pause waits for the GL thread; see pause.
        controller.stop().destroy();
        controller = Robolectric.buildActivity(OwlHead.class).create().start().resume().visible();
        activity = controller.get();
        idle(0);
        newSurface();
    }

    public void stop() {
        glThread.shutdownNow();
        AdServer.stop();
    }

    /** Runs one GL task on the GL thread and waits for it, letting the UI thread run meanwhile. */
    void onGl(Runnable task) throws Exception {
        Future<?> done = glThread.submit(task);
        // Polls instead of blocking and idles the main looper meanwhile, so a GL task that waits
        // on UI-thread work cannot deadlock.
        while (!done.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(1);
        }
        // get rethrows an exception from the task as an ExecutionException, so a GL failure fails
        // the test.
        done.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void idle(long millis) {
        // idleFor moves Robolectric's looper clock forward by millis and runs the tasks that fall
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A new EGL context: a new GL10, as GLSurfaceView hands over after the app returns. */
    public void newSurface() throws Exception {
        GL10StandIn gl = new GL10StandIn();
        // Both callbacks use the new gl; the field is set last, and frames read it from there.
        onGl(() -> activity.onSurfaceCreated(gl, null));
        onGl(() -> activity.onSurfaceChanged(gl, view().getWidth(), view().getHeight()));
        this.gl = gl;
    }

    GL10StandIn gl;

    /** Builds a screen on the GL thread and sets it, as a scene's own setScreen call does, then one frame. */
    public void show(java.util.function.Supplier<Screen> screen) throws Exception {
        // supplier.get runs inside the GL task, so the screen is constructed on the GL thread just
        // as the scene's own call would construct it.
        onGl(() -> activity.setScreen(screen.get()));
        frames(1);
    }

    /** One frame at about 60 per second, then the UI thread's due tasks. */
    public void frames(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            // Real sleep for code that measures wall time, then 16 ms of looper time for tasks
            // posted with delays.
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
        // The first pointer sends ACTION_DOWN and starts a new downTime; any later pointer sends
        // ACTION_POINTER_DOWN.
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
        // The pointer is still in the map here, so a size of 1 means the last finger is lifting
        // (ACTION_UP). It is removed only after the event, so the event still lists it.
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

    /** A drag: press, a frame, move, a frame, release, a frame. */
    public void drag(float x, float y, float toX, float toY) throws Exception {
        down(x, y, 0);
        frames(1);
        move(toX, toY, 0);
        frames(1);
        up(toX, toY, 0);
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
            // x scales from 0 to 30 onto the view width, and y is flipped because design y grows
            // upward. For example, on a 1920 x 1080 view, (15, 3) becomes x 960 and y (1 - 3 /
            // 16.875) x 1080 = 888.
            coords[i].x = p.getValue()[0] / UNITS_X * view().getWidth();
            coords[i].y = (1 - p.getValue()[1] / UNITS_Y) * view().getHeight();
            // index is the acting pointer's position among all held pointers, as MotionEvent
            // expects.
            if (p.getKey() == pointer) index = i;
            i++;
        }
        if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
            // Pointer actions carry the acting index in the bits above ACTION_POINTER_INDEX_SHIFT.
            // A second finger down is 5 | 1 << 8 = 261.
            action |= index << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        }
        // The trailing arguments set meta state, button state, x and y precision of 1, device,
        // edge flags, source and flags.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count, props, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
        view().dispatchTouchEvent(event);
        // Recycled after dispatch, as obtain hands out pooled events.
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
        // getCurrentFocus may be null, and then instanceof is false, so the name field is used.
        EditText box = activity.getCurrentFocus() instanceof EditText
                ? (EditText) activity.getCurrentFocus()
                : (EditText) field(GameActivity.class, activity, "nameInput");
        // setText replaces the whole content rather than appending to it.
        box.setText(text);
        idle(0);
    }

    /** Pausing waits for the GL thread, so frames run on it until the pause returns. */
    public void pause() throws Exception {
        Future<?> pump = glThread.submit(() -> {
            // Draws frames until interrupted. An interrupt during sleep ends the loop through the
            // catch, and one between sleeps is caught by the loop check.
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
        // cancel(true) interrupts the pump once the pause has returned. The wait below keeps any
        // frame from overlapping the steps that follow.
        pump.cancel(true);
        while (!pump.isDone()) Thread.sleep(1);
    }

    public void resume() throws Exception {
        controller.resume();
        idle(0);
        // Reuses the same gl, unlike newSurface, which builds a new one as for a lost context.
        onGl(() -> activity.onSurfaceCreated(gl, null));
    }

    public Screen screen() {
        return (Screen) field(GameActivity.class, activity, "currentScreen");
    }

    /** The OwlheadStage's MapScene, or null on other screens. */
    public MapScene map() {
        // The MapScene is the stage's state field.
        return screen() instanceof OwlheadStage ? ((OwlheadStage) screen()).state : null;
    }

    public Walker hero() {
        MapScene map = map();
        if (map == null) return null;
        for (Object o : map.characterList) {
            // The hero is the first character of kind 5.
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
        // min keeps subList in range if the recorded broadcast list has become shorter than
        // broadcastsSeen, so the call yields nothing instead of throwing.
        list.addAll(sent.subList(Math.min(broadcastsSeen, sent.size()), sent.size()));
        broadcastsSeen = sent.size();
        return list;
    }

    /** Builds the Activity an intent started (Robolectric only records it) and brings it to the front. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T launch(Intent intent) throws Exception {
        // The intent must name an explicit component, because its class name is what gets loaded.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T started = Robolectric.buildActivity(type, intent).create().start().resume().visible().get();
        idle(0);
        return started;
    }

    /** Lets the UI thread and the background threads (loads, server calls) run until done holds, at most 10 s. */
    public void until(BooleanSupplier done) throws Exception {
        // 1000 rounds of 10 ms real time and 10 ms looper time, about 10 s; it returns silently if
        // done never holds.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(10);
        }
    }

    public Ads ads() {
        return (Ads) field(GameActivity.class, activity, "ads");
    }

    /** The ad layers that show, by Ads' field names. */
    public String adLayers() {
        StringBuilder s = new StringBuilder();
        Ads ads = ads();
        for (String name : new String[] {"admobParent", "nendParent", "nendIconParent", "imobileParent", "hauseAdIconParentLayout"}) {
            // Each name must be a declared field of Ads, or field throws IllegalStateException.
            if (((View) field(Ads.class, ads, name)).getVisibility() == View.VISIBLE) s.append(s.length() > 0 ? "," : "").append(name);
        }
        return s.toString();
    }

    /** Whether any BGM track plays. */
    public static boolean bgmPlaying() {
        // Requires the tracks to be loaded; describe checks for null before it iterates.
        for (Object track : GameAssets.bgmTracks) {
            if (((BgmTrack) track).isActive()) return true;
        }
        return false;
    }

    int soundsSeen;

    /** Sound effects played since the last call, each as "index@volume" (index into GameAssets.soundEffects). */
    @SuppressWarnings("unchecked")
    public List<String> sounds() {
        // Reads the SoundPool out of the sound manager, then the shadow's private list of played
        // sounds.
        Object pool = field(jp.cysara.engine.android.SoundPoolImpl.class, activity.getSoundManager(), "soundPool");
        List<ShadowSoundPool.Playback> played = (List<ShadowSoundPool.Playback>) field(ShadowSoundPool.class,
                shadowOf((android.media.SoundPool) pool), "playedSounds");
        List<String> list = new ArrayList<>();
        // Only sounds played since the previous call are returned, and soundsSeen then moves to
        // the end.
        for (ShadowSoundPool.Playback p : played.subList(Math.min(soundsSeen, played.size()), played.size())) {
            // -1 when no effect has the played soundId; if several match, the last one wins.
            int index = -1;
            for (int i = 0; i < GameAssets.soundEffects.size(); i++) {
                Object effect = GameAssets.soundEffects.get(i);
                if ((Integer) field(effect.getClass(), effect, "soundId") == p.soundId) index = i;
            }
            list.add(index + "@" + p.leftVolume);
        }
        soundsSeen = played.size();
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
        if (screen instanceof SafeScene || screen instanceof BilliardsScene) s.append(puzzle(screen));
        if (GameAssets.bgmTracks != null) {
            StringBuilder bgm = new StringBuilder();
            for (int i = 0; i < GameAssets.bgmTracks.size(); i++) {
                if (((BgmTrack) GameAssets.bgmTracks.get(i)).isActive()) bgm.append(bgm.length() > 0 ? "," : "").append(i);
            }
            s.append(" bgm=").append(bgm.length() > 0 ? bgm : "-");
        }
        String ads = adLayers();
        if (!ads.isEmpty()) s.append(" ads=").append(ads);
        if (screen instanceof GameScreen) {
            GameScreen settings = (GameScreen) screen;
            // Slider values map as (v - 5) / 20, so slider 15 prints 0.50.
            s.append(String.format(" volume=%.2f speed=%.2f pad=%.1f,%.1f,%.1f/%.1f,%.1f,%.1f/%.1f,%.1f,%.1f",
                    (settings.sliderAValue - 5) / 20, (settings.sliderBValue - 5) / 20,
                    settings.startHandleSize, settings.startHandleX, settings.startHandleY,
                    settings.endHandleSize, settings.endHandleX, settings.endHandleY,
                    settings.tailHandleSize, settings.tailHandleX, settings.tailHandleY));
        }
        // State 2 or more with titles loaded shows the slot list; state 3 also prints the slot
        // picked for confirmation.
        if (screen instanceof MenuScene && MenuScene.state >= 2 && ((MenuScene) screen).dataTitles != null) {
            s.append(" slots=").append(((MenuScene) screen).dataTitles).append(((MenuScene) screen).dataMeta);
            if (MenuScene.state == 3) s.append(" confirm=").append(((MenuScene) screen).selectedDataIndex);
        }
        // sounds() and intents() consume what they return, so describe advances their counters,
        // and a later call does not repeat these.
        for (String sound : sounds()) s.append(" sound=").append(sound);
        ProgressDialog loading = (ProgressDialog) field(GameActivity.class, activity, "loadingDialog");
        if (loading.isShowing()) s.append(" loading=").append(loading.getProgress());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog, skipping the loading dialog, which is printed separately above.
        if (dialog != null && dialog != loading && dialog.isShowing()) {
            TextView message = dialog.findViewById(android.R.id.message);
            TextView info = (TextView) field(GameActivity.class, activity, "textView");
            View root = dialog.getWindow().getDecorView();
            // If the activity's info TextView sits in this dialog, its text is used. Otherwise the
            // standard message view is used, or else every non-empty text in the dialog.
            s.append(" dialog=").append((info.getRootView() == root ? info.getText() : message != null
                    ? message.getText() : texts(root, new StringBuilder())).toString().replace("\n", "/"));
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

    /** The safe's close-up (its state, the digits typed) or the pool table's (the balls left, the pocketed count), and the line shown. */
    static String puzzle(Screen screen) {
        if (screen instanceof SafeScene) {
            ScriptPlayer p = (ScriptPlayer) field(SafeScene.class, screen, "dialog");
            // state and typing are static on ScriptPlayer; the digits and line come from the
            // scene's own player.
            return " safe.state=" + ScriptPlayer.state + " code=" + field(ScriptPlayer.class, p, "enteredDigits")
                    + (ScriptPlayer.typing ? " msg=" + p.speaker + ":" + p.currentText.replace("\n", "/") : "");
        }
        ScriptRunner r = (ScriptRunner) field(BilliardsScene.class, screen, "script");
        // balls is the size of the runner's holes list.
        return " pool.state=" + ScriptRunner.state + " balls=" + ((List<?>) field(ScriptRunner.class, r, "holes")).size()
                + " pocketed=" + field(ScriptRunner.class, r, "pocketedCount")
                + (ScriptRunner.textVisible ? " msg=" + r.speaker + ":" + r.currentLine.replace("\n", "/") : "");
    }

    /** The texts of a dialog without a message, e.g. the ad cut-in: "AppC|关闭". */
    static StringBuilder texts(View view, StringBuilder out) {
        // Walks the view tree depth-first, joining non-empty texts with "|".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(out.length() > 0 ? "|" : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    static Object field(Class<?> type, Object target, String name) {
        try {
            // getDeclaredField finds only fields declared by that exact class, not inherited ones.
            // That is why callers pass the declaring class, such as GameActivity for an OwlHead.
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            // Wrapped unchecked, so a wrong name or class fails the calling test without a throws
            // clause.
            throw new IllegalStateException(e);
        }
    }
}

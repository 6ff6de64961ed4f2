/*
 * Keeps settings, the live story state and eight save slots in static fields. init reads volume,
 * text speed and pad layout from SharedPreferences, loads starting flags and items from data CSVs,
 * builds playerState around those same two objects, and reads each slot file through MapLoader. A
 * save is built in memory by the two store methods, then written when storeActors calls saveSlot.
 * selectSlot loads a slot back by deep copy into the live flags and items. Every other method
 * needs init to have run first, since preferences, flags and items start null.
 */
package jp.cysara.owlhead;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import jp.cysara.engine.android.GameActivity;
import jp.cysara.engine.core.util.MapLoader;

/**
 * 設定・ストーリーの状態・セーブスロットをまとめて持つクラス
 * Settings and the installed version live in SharedPreferences; each of the 8 slots is a private
 * file SAVESLOT1..SAVESLOT8 holding one serialized list.
 */
public class GameConfig {

    public static int savedProgress = 0;                // 読み込みの進捗（BGMが揃ってから0より大きくなる）
    public static boolean dataChanged = false;          // 読み込み後にタイトルを作り直すフラグ

    public static float soundVolume = 0.5f;             // 音量 0..1
    public static float textSpeed = 0.05f;              // 1文字あたりの秒数
    public static ArrayList padLayout;                  // パッドの大きさと位置 ×3 (Float)

    public static HashMap flags;                        // フラグ名→値 (Integer)
    public static ArrayList items;                      // アイテム (SaveData)
    public static HashMap itemIndex;                    // アイテム名→items上の番号
    public static HashMap itemEventContents;            // アイテム用の共通イベント
    public static ArrayList itemMessages;               // アイテム用のメッセージ
    public static String playerName = "志贵";            // 主人公の名前
    public static HashMap playerState;                  // 現在の状態: "flags"→flags, "items"→items

    /**
     * Three pads of three values each; split drops the empty field after the last comma, and
     * Float.parseFloat accepts the 'f' suffix, so this parses as nine floats.
     */
    static final String padDefault = "8,5,5,4.5f,21,3,4.5f,26,3,";
    static final int slotCount = 8;
    static GameActivity activity;
    static SharedPreferences preferences;
    // Per slot (index 1-8): 0 map name ("" = never saved), 1 play time (Long),
    // 2 position rows, 3 copy of playerState, 4 player name, 5 save time (Long).
    static ArrayList[] slots = new ArrayList[slotCount + 1];

    /**
     * 設定・セーブデータを読み込み、フラグとアイテムを初期値にする
     * @param gameActivity GameActivityインスタンス
     */
    public static void init(GameActivity gameActivity) {
        activity = gameActivity;
        preferences = gameActivity.getSharedPreferences("GameConfig", Context.MODE_PRIVATE);
        set(preferences.getFloat("soundVolume", 0.5f), preferences.getFloat("textSpeed", 0.05f),
                preferences.getString("padLayout", padDefault));

        flags = new HashMap();
        // Each row is a flag name and an integer; a non-numeric value throws
        // NumberFormatException, and a repeated name keeps the later value.
        ArrayList rows = MapLoader.loadRows(gameActivity, "data/flags.csv");
        for (int i = 0; i < rows.size(); i++) {
            ArrayList row = (ArrayList) rows.get(i);
            flags.put(row.get(0), Integer.valueOf((String) row.get(1)));
        }
        items = new ArrayList();
        itemIndex = new HashMap();
        rows = MapLoader.loadRows(gameActivity, "data/items.csv");
        for (int i = 0; i < rows.size(); i++) {
            ArrayList row = (ArrayList) rows.get(i);
            // Columns 0-4 go to SaveData in order; column 1 is true only for the text 'true',
            // ignoring case.
            items.add(new SaveData((String) row.get(0), Boolean.parseBoolean((String) row.get(1)),
                    Integer.parseInt((String) row.get(2)), (String) row.get(3), (String) row.get(4)));
            // Maps a name to the item's position at load time; a repeated name points at its later
            // row.
            itemIndex.put(row.get(0), Integer.valueOf(i));
        }
        playerState = new HashMap();
        // playerState holds these very objects, not copies, so edits to flags and items show
        // through it; that is why selectSlot refills them in place rather than assigning new ones.
        playerState.put("flags", flags);
        playerState.put("items", items);

        for (int slot = 1; slot <= slotCount; slot++) {
            // A slot still null after this gets its defaults from slot() on first use.
            slots[slot] = (ArrayList) MapLoader.readCache(activity, "SAVESLOT" + slot);
        }
        dataChanged = true;
    }

    public static String getVersionName() {
        // Returns the empty string until saveVersion has stored a name.
        return preferences.getString("versionName", "");
    }

    public static void saveVersion(String versionName) {
        // commit writes synchronously, and its success result is ignored.
        preferences.edit().putString("versionName", versionName).commit();
    }

    /**
     * 音量・文字速度・パッド配置を設定（"8,5,5,..." 形式、末尾のカンマと "4.5f" も可）
     */
    public static void set(float volume, float speed, String padCsv) {
        soundVolume = volume;
        textSpeed = speed;
        padLayout = new ArrayList();
        // A value that is not a float throws NumberFormatException, after soundVolume and
        // textSpeed have already changed and with padLayout partly filled.
        String[] values = padCsv.split(",");
        for (int i = 0; i < values.length; i++) {
            padLayout.add(Float.valueOf(Float.parseFloat(values[i])));
        }
    }

    /**
     * 設定を書き込む（スロットは書き込まない）
     */
    public static void save() {
        StringBuilder pad = new StringBuilder();
        for (int i = 0; i < padLayout.size(); i++) {
            // Each value goes through Float.toString with a trailing comma, so 4.5f is stored as
            // '4.5,' and 8 as '8.0,', which set reads back.
            pad.append(padLayout.get(i)).append(",");
        }
        preferences.edit().putFloat("soundVolume", soundVolume).putFloat("textSpeed", textSpeed)
                .putString("padLayout", pad.toString()).commit();
    }

    /**
     * スロット1-8の状態（フラグ・アイテム・名前）を現在の状態にする
     */
    public static void selectSlot(int slot) {
        // Precondition: store(slot, state) has filled entry 3; for a fresh slot it is null, copy
        // returns null and state.get throws NullPointerException. The copy keeps the live flags
        // and items from sharing objects with the slot, so play after loading leaves the slot
        // unchanged.
        HashMap state = (HashMap) copy(slot(slot).get(3));
        flags.clear();
        flags.putAll((HashMap) state.get("flags"));
        items.clear();
        items.addAll((ArrayList) state.get("items"));
        playerName = (String) slot(slot).get(4);
    }

    public static String getStageName(int slot) {
        // An empty string marks a slot that was never saved, since slot() creates it with an empty
        // name.
        return (String) slot(slot).get(0);
    }

    /**
     * プレイ時間（秒）
     */
    public static long getStageDuration(int slot) {
        // 0 for a slot never stored.
        return ((Long) slot(slot).get(1)).longValue();
    }

    public static ArrayList getSavedEntries(int slot) {
        // A deep copy, so the caller may change the rows without altering the slot.
        return (ArrayList) copy(slot(slot).get(2));
    }

    public static String getSavedDate(int slot) {
        // Formats in the device's default time zone; Locale.US keeps the digits ASCII, and a slot
        // never written formats time 0.
        return new SimpleDateFormat("MM/dd HH:mm", Locale.US).format(new Date(((Long) slot(slot).get(5)).longValue()));
    }

    public static void store(int slot, long playTime) {
        // Changes memory only; the file is written by saveSlot.
        slot(slot).set(1, Long.valueOf(playTime));
    }

    /**
     * 状態（playerState）の写しと名前をスロットに記録
     */
    public static void store(int slot, Object state) {
        // Like the play time, this stays in memory until saveSlot runs.
        slot(slot).set(3, copy(state));
        slot(slot).set(4, playerName);
    }

    public static void storeActors(int slot, String stageName, ArrayList rows) {
        slot(slot).set(0, stageName);
        // Because it sets the name and rows and then writes, this is the last step of a save, and
        // the play time and state set before it go to disk in the same write.
        slot(slot).set(2, copy(rows));
        saveSlot(slot);
    }

    /**
     * スロットを書き込む
     */
    public static void saveSlot(int slot) {
        // Stamps the save time first so the written list carries it.
        slot(slot).set(5, Long.valueOf(System.currentTimeMillis()));
        MapLoader.writeCache(activity, "SAVESLOT" + slot, slot(slot));
    }

    static ArrayList slot(int slot) {
        // Creates the six default entries in the order listed at slots; a slot number below 0 or
        // above 8 throws ArrayIndexOutOfBoundsException.
        if (slots[slot] == null) {
            slots[slot] = new ArrayList();
            slots[slot].add("");
            slots[slot].add(Long.valueOf(0));
            slots[slot].add(new ArrayList());
            slots[slot].add(null);
            slots[slot].add(playerName);
            slots[slot].add(Long.valueOf(0));
        }
        return slots[slot];
    }

    /**
     * 直列化による深いコピー（スロットと現在の状態が同じオブジェクトを共有しないように）
     */
    static Object copy(Object data) {
        // Every object reached must be Serializable; a NotSerializableException is an IOException
        // here and becomes a RuntimeException, and copy(null) returns null.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(data);
            out.close();
            return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}

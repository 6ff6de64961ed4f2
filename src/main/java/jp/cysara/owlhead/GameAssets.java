/*
 * Builds every texture, sprite, animation, sound and starting-map asset the game needs, and keeps
 * them in static fields that the rest of the program reads by list index. loadAssets compares the
 * installed package version with the one GameConfig saved. On a mismatch it slices the sprite
 * sheets by hand and serializes each list to a private file, through the save methods. Otherwise
 * it reads those lists back with the matching load methods. The BGM helpers share the bgmTracks
 * list and the parallel bgmPlaying flag list, so pauseAllBgm must run before resumeAllBgm can
 * restart anything.
 */
package jp.cysara.owlhead;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;

import jp.cysara.engine.core.BgmTrack;
import jp.cysara.engine.core.SoundEffect;
import jp.cysara.engine.android.GameActivity;
import jp.cysara.engine.core.graphics.FontRenderer;
import jp.cysara.engine.core.graphics.FrameAnimation;
import jp.cysara.engine.core.graphics.Sprite;
import jp.cysara.engine.core.graphics.Texture;
import jp.cysara.engine.core.util.MapLoader;

/**
 * ゲーム内のアセット（画像・音声）・マップ等アセ系まとめておくクラス
 */
@SuppressLint("UseSparseArrays")
public class GameAssets {

    /**
     * Only loadAssets sets this, as its last step, after sounds, controller sprites and the first
     * map have all loaded.
     */
    public static boolean initialized = false;          // 最初に読み込みを行ったらtrueにする
    /**
     * loadAssets sets this to true on the setup path; nothing in this class sets it back to false.
     */
    public static boolean needsSetup = false;           // 新しい構成の場合はtrueにする
    /**
     * Cleared at the start of each setup run and set by any save method whose write throws an
     * IOException; while true, loadAssets skips GameConfig.saveVersion.
     */
    public static boolean saveFailed = false;           // 書き込みに失敗した場合はtrueにする（バージョンを保存しない）

    /**
     * Keys are Integer positions in the "map" folder listing and values are the String names at
     * those positions, so a map's number depends on its place in that listing.
     */
    public static HashMap mapNames;                     // マップ番号→マップ名
    /**
     * The exact reverse of mapNames: each map name maps back to its Integer position, and both
     * maps are filled in the same loop.
     */
    public static HashMap mapNumbers;                   // マップ名→マップ番号

    public static Texture tipsImage;                    // タイル類読み込み
    /**
     * 325 sprites of 16×16 cut row by row from tipsImage, 128 per row; saved under mapTipsKey and
     * loaded from it.
     */
    public static ArrayList<Sprite> mapTiles;       // マップタイルまとめ
    /**
     * Raw list that mixes Sprite and FrameAnimation entries, so callers must cast each entry by
     * what was added at that index; entry 0 is a zero-size sprite.
     */
    public static ArrayList charaTiles;                 // アイテム・キャラクター用タイルまとめ
    /**
     * Raw list of FrameAnimation entries: index 0 is a zero-size single frame, followed by 88
     * four-frame animations, for 89 entries in all; saved under charaTipsKey.
     */
    public static ArrayList charaGraphics;              // キャラクター画像まとめ
    /**
     * Twelve 16×16 sprites along y = 256 of tipsImage, at x = 0, 16 … 176.
     */
    public static ArrayList<Sprite> uiTiles;        // アイコンなど画面上に配置するタイル
    /**
     * Holds one FrameAnimation, saved under uiAnimTipsKey and loaded back with loadCharas.
     */
    public static ArrayList uiAnimations;               // アイコンなどのアニメーション

    public static Texture graphicsImage;                // グラフィック読み込み
    /**
     * Index 0 is a zero-size sprite; indices 1 to 30 are 200×250 cuts of graphicsImage. This list
     * is stored under charaGraphicsKey.
     */
    public static ArrayList<Sprite> graphicSprites; // グラフィック画像のスプライトまとめ
    public static Texture controllerImage;              // コントローラー読み込み
    public static Sprite padButtonA;
    public static Sprite padButtonB;
    public static Sprite padButtonC;
    public static Sprite padButtonD;
    public static Sprite padBase;
    public static FrameAnimation padStickAnimation;
    public static Sprite padThumb;
    public static Sprite padTrack;
    public static Sprite padLabel;
    public static Texture fontImage;                    // フォント読み込み
    public static FontRenderer bitmapFont;              // ビットマップフォントのRenderer
    public static Texture gameOverImage;                // ゲームオーバー用画像読み込み
    public static Sprite gameOverSprite;
    public static Texture filterImage;                  // フィルター用画像読み込み
    /**
     * Two 8×8 sprites from filterImage, at x = 0 and x = 8.
     */
    public static ArrayList<Sprite> filterSprites;  // フィルター用スプライト

    /**
     * Filled in a fixed order by loadAssets; playBgm, stopBgm and the bulk methods address tracks
     * by that position, and every entry is cast to BgmTrack.
     */
    public static ArrayList bgmTracks;                  // BGM用音声
    /**
     * Always the same length as bgmTracks; entry i is true only while track i was paused by
     * pauseAllBgm and not yet resumed or stopped.
     */
    public static ArrayList bgmPlaying;                 // 一時停止したBGMのフラグ
    /**
     * Each entry is cast to SoundEffect by playSound; the index passed to playSound is the
     * position of the file in the load order.
     */
    public static ArrayList soundEffects;               // SE用音声

    /**以下、マップの名前・イベント用データ等読み書き用のキー**/
    public static String mapNumberKey = "MAPNUMBERKEY";             // マップ番号→マップ名の書き込み用キー
    /**
     * Names the private file that holds mapNumbers, the name-to-number map; mapNumberKey holds
     * mapNames, the reverse map.
     */
    public static String mapNameKey = "MAPNAMEKEY";                 // マップ名→マップ番号の書き込み用キー
    /**
     * Each key below names one private file; the save call in the setup path and the load call in
     * the other path must use the same key for the same list.
     */
    public static String mapTipsKey = "MAPTIPS";                    // マップタイルの書き込み用キー
    public static String itemTipsKey = "ITEMTIPS";                  // アイテム画像の書き込み用キー
    public static String charaTipsKey = "CHARATIPS";                // キャラクター画像の書き込み用キー
    public static String uiTipsKey = "UITIPS";                      // UIタイルの書き込み用キー
    public static String uiAnimTipsKey = "UIANIMTIPS";              // UIアニメーションの書き込み用キー
    /**
     * Despite the name, this key stores graphicSprites, while charaTipsKey stores charaGraphics.
     */
    public static String charaGraphicsKey = "CHARAGRAPHICS";        // キャラ用グラフィックの書き込み用キー
    public static String fontKey = "FONT";                          // フォント用書き込みキー
    public static String filtersKey = "FILTERS";                    // フィルター用書き込みキー
    /**
     * bgmKey and soundsKey are not used by any method here; audio is loaded from the bgm and sound
     * assets on every start.
     */
    public static String bgmKey = "BGM";                            // BGM用書き込みキー
    public static String soundsKey = "SOUNDS";                      // SE用書き込みキー

    /**
     * すべてのアセットをロード
     * @param gameActivity GameActivityインスタンス
     */
    public static void loadAssets(GameActivity gameActivity) {
        // Step size for setProgress: 3 on the setup path, which makes many calls, and 5 on the
        // load path, which makes fewer.
        int progress;
        // The five sheet textures are created before the version check because both paths cut or
        // use sprites on them; the lists saved on disk refer to these texture objects.
        tipsImage = new Texture(gameActivity, "img/tips.png", true);
        graphicsImage = new Texture(gameActivity, "img/graphics.png", false);
        fontImage = new Texture(gameActivity, "font/font.png", false);
        filterImage = new Texture(gameActivity, "img/filter.png", true);
        gameOverImage = new Texture(gameActivity, "img/gameover.png", false);
        // One 800×450 sprite covering the top-left of the game-over texture.
        gameOverSprite = new Sprite(gameOverImage, 0, 0, 800, 450);

        String versionName = "";
        try {
            // Reads the installed version name from the package manager; if the package cannot be
            // found, versionName stays the empty string.
            PackageInfo info = gameActivity.getPackageManager().getPackageInfo(gameActivity.getPackageName(), PackageManager.GET_ACTIVITIES);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Any difference from the stored version, including the first start when nothing matching
        // is stored, sends control into the full setup path.
        if (!versionName.equals(GameConfig.getVersionName())) {
            /**初回起動時またはバージョン更新時のみ設定ファイルの出力等を行う**/
            needsSetup = true;
            // Reset here so that a write failure from an earlier run does not block saving the
            // version this time.
            saveFailed = false;
            // Puts the setup notice on screen before the slow work that follows.
            gameActivity.showText("安装游戏中。\n\n本处理只会在初次启动游戏或升级补丁后实行。");
            // マップ名前とナンバーを一旦読み込み
            mapNames = new HashMap();
            mapNumbers = new HashMap();
            String[] mapNumberArray = null;
            try {
                // Lists the asset folder "map"; each returned name becomes a map, numbered by its
                // position in the array.
                mapNumberArray = gameActivity.getResourceProvider().listFiles("map");
            } catch (IOException e) {
                e.printStackTrace();
            }
            // For a listing of, say, three names a, b, c, mapNames becomes {0→a, 1→b, 2→c} and
            // mapNumbers {a→0, b→1, c→2}.
            for (int i = 0; i < mapNumberArray.length; i++) {
                // ファイル名を番号と対応づけて読み込む
                mapNames.put(i, mapNumberArray[i]);
                mapNumbers.put(mapNumberArray[i], i);
            }
            // The setup path calls setProgress 23 times at 3 each, 69 in all, against 9 calls at
            // 5, 45 in all, on the load path; both then make 13 more calls at their own step,
            // giving 108 and 110.
            setProgress(gameActivity, 3);
            saveMapNumbers(gameActivity, mapNames);                 // マップ番号を書き込み
            setProgress(gameActivity, 3);
            saveMapNames(gameActivity, mapNumbers);                 // マップ名前を書き込み
            // deleteStaleData walks mapNames, so it has to run after the loop above has filled
            // that map.
            setProgress(gameActivity, 3);
            // 残存データを削除
            deleteStaleData(gameActivity);
            setProgress(gameActivity, 3);
            // マップタイル
            mapTiles = new ArrayList();
            // sx is the column and advances every tile, wrapping at 128; sy is the row, taken as i
            // / 128. For i = 200: sy = 1 and sx = 72, so the tile is cut at (1152, 16).
            int sx = 0;
            int sy;
            for (int i = 0; i < 325; i++) {
                sy = i / 128;
                mapTiles.add(new Sprite(tipsImage, sx * 16, sy * 16, 16, 16));
                sx++;
                if (sx >= 128) sx = 0;
                // True at i = 0, 50 … 300, so this loop reports progress seven times.
                if (i % 50 == 0) {
                    // 50件ごとに進捗を更新
                    setProgress(gameActivity, 3);
                }
            }
            // Written as soon as the list is complete, so the tiles are on disk even if a later
            // step fails.
            saveTiles(gameActivity, mapTiles, mapTipsKey);   // マップチップ書き込み
            // UIタイル読み込み
            uiTiles = new ArrayList();
            // Source x steps by 16 per icon, from 0 to 176, all on y = 256.
            for (int i = 0; i < 12; i++) {
                uiTiles.add(new Sprite(tipsImage, i * 16, 256, 16, 16));
            }
            saveTiles(gameActivity, uiTiles, uiTipsKey); //  UIタイル書き込み
            // UIアニメーション読み込み
            uiAnimations = new ArrayList();
            Sprite[] frames;
            // frames is reused for each animation below; a new array is allocated before every
            // use, so no animation shares another's array.
            frames = new Sprite[2];
            frames[0] = new Sprite(tipsImage, 0, 384, 16, 16);
            // The second frame has the same position but zero size, so this animation alternates
            // the 16×16 icon with an empty frame.
            frames[1] = new Sprite(tipsImage, 0, 384, 0, 0);
            uiAnimations.add(new FrameAnimation(0.5f, frames));
            // saveCharas, saveItems and saveTiles all write one serialized list; the method used
            // only matters for which load method is paired with it.
            saveCharas(gameActivity, uiAnimations, uiAnimTipsKey);      // UIアニメーション書き込み
            setProgress(gameActivity, 3);
            // アイテム・キャラクタータイル
            charaTiles = new ArrayList();
            // Index 0 is a zero-size sprite; indices 1 onward follow the order of the add calls,
            // which other code uses as item and character ids.
            charaTiles.add(new Sprite(tipsImage, 0, 512, 0, 0));
            charaTiles.add(new Sprite(tipsImage, 0, 512, 48, 64));
            charaTiles.add(new Sprite(tipsImage, 48, 512, 32, 48));
            charaTiles.add(new Sprite(tipsImage, 80, 512, 16, 80));
            charaTiles.add(new Sprite(tipsImage, 96, 512, 16, 80));
            charaTiles.add(new Sprite(tipsImage, 112, 512, 16, 80));
            charaTiles.add(new Sprite(tipsImage, 128, 512, 16, 80));
            charaTiles.add(new Sprite(tipsImage, 144, 512, 16, 112));
            charaTiles.add(new Sprite(tipsImage, 160, 512, 32, 48));
            charaTiles.add(new Sprite(tipsImage, 192, 512, 16, 32));
            charaTiles.add(new Sprite(tipsImage, 208, 512, 16, 32));
            charaTiles.add(new Sprite(tipsImage, 224, 512, 16, 32));
            frames = new Sprite[3];
            for (int i = 0; i < frames.length; i++) {
                // Three 64×32 frames at x = 302, 366, 430 on y = 512.
                frames[i] = new Sprite(tipsImage, 64 * i + 302, 512, 64, 32);
            }
            // A still sprite at x = 238 is added just before its three-frame animation, so the two
            // sit at adjacent indices.
            charaTiles.add(new Sprite(tipsImage, 238, 512, 64, 32));
            // Entries like this one are FrameAnimation, not Sprite, so code reading charaTiles has
            // to know which indices hold animations.
            charaTiles.add(new FrameAnimation(0.1f, frames));
            charaTiles.add(new Sprite(tipsImage, 496, 512, 64, 64));
            charaTiles.add(new Sprite(tipsImage, 560, 512, 16, 48));
            charaTiles.add(new Sprite(tipsImage, 576, 512, 16, 48));
            charaTiles.add(new Sprite(tipsImage, 592, 512, 16, 48));
            charaTiles.add(new Sprite(tipsImage, 608, 512, 16, 48));
            charaTiles.add(new Sprite(tipsImage, 624, 512, 16, 48));
            charaTiles.add(new Sprite(tipsImage, 640, 512, 16, 32));
            charaTiles.add(new Sprite(tipsImage, 656, 512, 16, 32));
            charaTiles.add(new Sprite(tipsImage, 672, 512, 16, 32));
            charaTiles.add(new Sprite(tipsImage, 688, 512, 16, 32));
            charaTiles.add(new Sprite(tipsImage, 704, 512, 16, 16));
            charaTiles.add(new Sprite(tipsImage, 720, 512, 16, 16));
            charaTiles.add(new Sprite(tipsImage, 736, 512, 16, 32));
            frames = new Sprite[3];
            for (int i = 0; i < frames.length; i++) {
                // Three 32×32 frames at x = 784, 816, 848.
                frames[i] = new Sprite(tipsImage, 32 * i + 784, 512, 32, 32);
            }
            charaTiles.add(new Sprite(tipsImage, 752, 512, 32, 32));
            charaTiles.add(new FrameAnimation(0.1f, frames));
            charaTiles.add(new Sprite(tipsImage, 880, 512, 16, 32));
            charaTiles.add(new Sprite(tipsImage, 896, 512, 16, 40));
            frames = new Sprite[3];
            for (int i = 0; i < frames.length; i++) {
                // Three 48×32 frames at x = 288, 336, 384 on y = 544.
                frames[i] = new Sprite(tipsImage, 48 * i + 288, 544, 48, 32);
            }
            charaTiles.add(new Sprite(tipsImage, 240, 544, 48, 32));
            charaTiles.add(new FrameAnimation(0.1f, frames));
            charaTiles.add(new Sprite(tipsImage, 912, 512, 16, 16));
            charaTiles.add(new Sprite(tipsImage, 928, 512, 16, 16));
            charaTiles.add(new Sprite(tipsImage, 944, 512, 16, 16));
            charaTiles.add(new Sprite(tipsImage, 960, 512, 16, 16));
            charaTiles.add(new Sprite(tipsImage, 976, 512, 16, 16));
            charaTiles.add(new Sprite(tipsImage, 992, 512, 16, 16));
            charaTiles.add(new Sprite(tipsImage, 1008, 512, 64, 40));
            charaTiles.add(new Sprite(tipsImage, 1072, 512, 48, 32));
            charaTiles.add(new Sprite(tipsImage, 1120, 512, 32, 56));
            charaTiles.add(new Sprite(tipsImage, 1152, 512, 32, 56));
            charaTiles.add(new Sprite(tipsImage, 1184, 512, 32, 16));
            charaTiles.add(new Sprite(tipsImage, 1184, 528, 32, 40));
            charaTiles.add(new Sprite(tipsImage, 1216, 512, 32, 32));
            charaTiles.add(new Sprite(tipsImage, 1248, 512, 32, 32));
            charaTiles.add(new Sprite(tipsImage, 1280, 512, 32, 32));
            setProgress(gameActivity, 3);
            // Twelve 16×16 sprites in a row from x = 1312 to 1488 on y = 512, added at consecutive
            // indices.
            for (int i = 0; i < 12; i++) {
                charaTiles.add(new Sprite(tipsImage, 1312 + i * 16, 512, 16, 16));
            }
            charaTiles.add(new Sprite(tipsImage, 1504, 512, 48, 40));
            charaTiles.add(new Sprite(tipsImage, 1552, 512, 16, 32));
            charaTiles.add(new Sprite(tipsImage, 1568, 512, 32, 32));
            charaTiles.add(new Sprite(tipsImage, 1600, 512, 32, 40));
            charaTiles.add(new Sprite(tipsImage, 1632, 512, 32, 56));
            charaTiles.add(new Sprite(tipsImage, 1664, 512, 32, 56));
            charaTiles.add(new Sprite(tipsImage, 1696, 512, 16, 16));
            charaTiles.add(new Sprite(tipsImage, 1712, 512, 16, 16));
            charaTiles.add(new Sprite(tipsImage, 1728, 512, 16, 16));
            charaTiles.add(new Sprite(tipsImage, 1744, 512, 16, 16));
            charaTiles.add(new Sprite(tipsImage, 1760, 512, 32, 40));
            charaTiles.add(new Sprite(tipsImage, 1792, 512, 32, 48));
            charaTiles.add(new Sprite(tipsImage, 1824, 512, 16, 16));
            charaTiles.add(new Sprite(tipsImage, 1840, 512, 16, 16));
            charaTiles.add(new Sprite(tipsImage, 1856, 512, 16, 16));
            charaTiles.add(new Sprite(tipsImage, 1872, 512, 16, 48));
            charaTiles.add(new Sprite(tipsImage, 1888, 512, 48, 32));
            charaTiles.add(new Sprite(tipsImage, 1936, 512, 48, 32));
            // Four 16×16 frames at x = 1984, 2000, 2016, 2032, stored as a single animation entry.
            frames = new Sprite[4];
            for (int i = 0; i < frames.length; i++) {
                frames[i] = new Sprite(tipsImage, i * 16 + 1984, 512, 16, 16);
            }
            charaTiles.add(new FrameAnimation(0.2f, frames));
            charaTiles.add(new Sprite(tipsImage, 0, 576, 16, 32));
            charaTiles.add(new Sprite(tipsImage, 16, 576, 16, 32));
            charaTiles.add(new Sprite(tipsImage, 32, 576, 16, 16));
            charaTiles.add(new Sprite(tipsImage, 48, 560, 16, 16));
            charaTiles.add(new Sprite(tipsImage, 64, 560, 16, 16));
            charaTiles.add(new Sprite(tipsImage, 48, 576, 16, 16));
            charaTiles.add(new Sprite(tipsImage, 64, 576, 16, 16));
            charaTiles.add(new Sprite(tipsImage, 32, 592, 16, 16));
            charaTiles.add(new Sprite(tipsImage, 48, 592, 16, 16));
            charaTiles.add(new Sprite(tipsImage, 64, 592, 16, 16));
            charaTiles.add(new Sprite(tipsImage, 80, 592, 16, 16));
            charaTiles.add(new Sprite(tipsImage, 96, 592, 16, 16));
            charaTiles.add(new Sprite(tipsImage, 112, 592, 16, 16));
            charaTiles.add(new Sprite(tipsImage, 160, 560, 32, 64));
            charaTiles.add(new Sprite(tipsImage, 192, 544, 32, 64));
            charaTiles.add(new Sprite(tipsImage, 224, 560, 16, 16));
            charaTiles.add(new Sprite(tipsImage, 224, 576, 16, 32));
            charaTiles.add(new Sprite(tipsImage, 240, 576, 16, 32));
            charaTiles.add(new Sprite(tipsImage, 256, 576, 16, 32));
            charaTiles.add(new Sprite(tipsImage, 272, 576, 16, 32));
            charaTiles.add(new Sprite(tipsImage, 288, 576, 48, 32));
            charaTiles.add(new Sprite(tipsImage, 336, 576, 48, 40));
            charaTiles.add(new Sprite(tipsImage, 384, 576, 32, 40));
            setProgress(gameActivity, 3);
            // Twelve 16×16 sprites on y = 576 from x = 416 to 592, followed by nine more on y =
            // 592 from x = 416 to 544.
            for (int i = 0; i < 12; i++) {
                charaTiles.add(new Sprite(tipsImage, 416 + i * 16, 576, 16, 16));
            }
            for (int i = 0; i < 9; i++) {
                charaTiles.add(new Sprite(tipsImage, 416 + i * 16, 592, 16, 16));
            }
            charaTiles.add(new Sprite(tipsImage, 608, 560, 32, 40));
            charaTiles.add(new Sprite(tipsImage, 640, 544, 48, 40));
            charaTiles.add(new Sprite(tipsImage, 688, 544, 48, 32));
            charaTiles.add(new Sprite(tipsImage, 736, 544, 48, 32));
            charaTiles.add(new Sprite(tipsImage, 784, 544, 16, 48));
            charaTiles.add(new Sprite(tipsImage, 800, 544, 32, 32));
            charaTiles.add(new Sprite(tipsImage, 832, 544, 16, 32));
            charaTiles.add(new Sprite(tipsImage, 848, 544, 16, 32));
            charaTiles.add(new Sprite(tipsImage, 864, 544, 32, 32));
            charaTiles.add(new Sprite(tipsImage, 896, 552, 16, 32));
            charaTiles.add(new Sprite(tipsImage, 912, 528, 48, 56));
            charaTiles.add(new Sprite(tipsImage, 960, 528, 48, 48));
            charaTiles.add(new Sprite(tipsImage, 1008, 552, 16, 48));
            charaTiles.add(new Sprite(tipsImage, 1024, 552, 16, 48));
            charaTiles.add(new Sprite(tipsImage, 1040, 552, 16, 48));
            charaTiles.add(new Sprite(tipsImage, 1056, 568, 32, 32));
            charaTiles.add(new Sprite(tipsImage, 1072, 544, 16, 16));
            frames = new Sprite[3];
            // Three 16×16 frames at x = 1072, 1088, 1104.
            for (int i = 0; i < 3; i++) {
                frames[i] = new Sprite(tipsImage, 1072 + i * 16, 544, 16, 16);
            }
            charaTiles.add(new FrameAnimation(0.2f, frames));
            charaTiles.add(new Sprite(tipsImage, 1104, 544, 16, 16));
            frames = new Sprite[3];
            for (int i = 0; i < 3; i++) {
                // The same three cells taken backwards, at x = 1104, 1088, 1072, making a reversed
                // copy of the animation two entries before.
                frames[i] = new Sprite(tipsImage, 1104 - i * 16, 544, 16, 16);
            }
            charaTiles.add(new FrameAnimation(0.2f, frames));
            charaTiles.add(new Sprite(tipsImage, 1088, 560, 16, 16));
            charaTiles.add(new Sprite(tipsImage, 1216, 544, 16, 16));
            charaTiles.add(new Sprite(tipsImage, 1232, 544, 16, 16));
            charaTiles.add(new Sprite(tipsImage, 1248, 544, 16, 16));
            charaTiles.add(new Sprite(tipsImage, 1264, 544, 16, 16));
            charaTiles.add(new Sprite(tipsImage, 1280, 544, 16, 16));
            charaTiles.add(new Sprite(tipsImage, 1296, 544, 16, 16));
            charaTiles.add(new Sprite(tipsImage, 1312, 528, 32, 32));
            charaTiles.add(new Sprite(tipsImage, 1344, 528, 32, 32));
            setProgress(gameActivity, 3);
            charaTiles.add(new Sprite(tipsImage, 1376, 528, 32, 32));
            charaTiles.add(new Sprite(tipsImage, 1408, 528, 16, 48));
            charaTiles.add(new Sprite(tipsImage, 1424, 528, 16, 32));
            charaTiles.add(new Sprite(tipsImage, 1440, 528, 16, 32));
            charaTiles.add(new Sprite(tipsImage, 1456, 528, 16, 40));
            charaTiles.add(new Sprite(tipsImage, 1472, 528, 16, 16));
            charaTiles.add(new Sprite(tipsImage, 1696, 528, 16, 64));
            charaTiles.add(new Sprite(tipsImage, 1712, 528, 16, 64));
            charaTiles.add(new Sprite(tipsImage, 1728, 528, 16, 64));
            charaTiles.add(new Sprite(tipsImage, 1744, 560, 32, 24));
            charaTiles.add(new Sprite(tipsImage, 1776, 560, 16, 24));
            charaTiles.add(new Sprite(tipsImage, 1824, 528, 48, 56));
            charaTiles.add(new Sprite(tipsImage, 1888, 544, 16, 64));
            charaTiles.add(new Sprite(tipsImage, 1904, 544, 32, 64));
            charaTiles.add(new Sprite(tipsImage, 1936, 544, 16, 32));
            charaTiles.add(new Sprite(tipsImage, 1936, 576, 16, 24));
            charaTiles.add(new Sprite(tipsImage, 1952, 544, 32, 64));
            charaTiles.add(new Sprite(tipsImage, 1984, 528, 16, 24));
            charaTiles.add(new Sprite(tipsImage, 1984, 560, 16, 64));
            charaTiles.add(new Sprite(tipsImage, 2000, 528, 48, 96));
            charaTiles.add(new Sprite(tipsImage, 0, 608, 32, 48));
            charaTiles.add(new Sprite(tipsImage, 32, 608, 32, 48));
            charaTiles.add(new Sprite(tipsImage, 64, 608, 32, 32));
            charaTiles.add(new Sprite(tipsImage, 64, 640, 16, 32));
            charaTiles.add(new Sprite(tipsImage, 96, 624, 64, 64));
            charaTiles.add(new Sprite(tipsImage, 160, 624, 64, 64));
            charaTiles.add(new Sprite(tipsImage, 224, 624, 64, 64));
            charaTiles.add(new Sprite(tipsImage, 288, 624, 64, 64));
            charaTiles.add(new Sprite(tipsImage, 352, 624, 32, 32));
            charaTiles.add(new Sprite(tipsImage, 384, 624, 16, 64));
            charaTiles.add(new Sprite(tipsImage, 400, 624, 16, 64));
            charaTiles.add(new Sprite(tipsImage, 416, 624, 16, 64));
            charaTiles.add(new Sprite(tipsImage, 432, 608, 32, 40));
            charaTiles.add(new Sprite(tipsImage, 464, 608, 32, 40));
            charaTiles.add(new Sprite(tipsImage, 496, 608, 32, 24));
            charaTiles.add(new Sprite(tipsImage, 528, 608, 32, 32));
            charaTiles.add(new Sprite(tipsImage, 560, 608, 32, 32));
            charaTiles.add(new Sprite(tipsImage, 592, 592, 16, 72));
            // Nine 16×16 sprites on y = 592 from x = 640 to 768.
            for (int i = 0; i < 9; i++) {
                charaTiles.add(new Sprite(tipsImage, 640 + i * 16, 592, 16, 16));
            }
            charaTiles.add(new Sprite(tipsImage, 800, 576, 16, 32));
            charaTiles.add(new Sprite(tipsImage, 816, 576, 16, 32));
            charaTiles.add(new Sprite(tipsImage, 832, 576, 16, 16));
            setProgress(gameActivity, 3);
            charaTiles.add(new Sprite(tipsImage, 848, 576, 16, 16));
            charaTiles.add(new Sprite(tipsImage, 864, 576, 16, 16));
            charaTiles.add(new Sprite(tipsImage, 880, 576, 16, 16));
            charaTiles.add(new Sprite(tipsImage, 832, 592, 16, 32));
            charaTiles.add(new Sprite(tipsImage, 848, 592, 16, 32));
            charaTiles.add(new Sprite(tipsImage, 864, 592, 16, 16));
            charaTiles.add(new Sprite(tipsImage, 880, 592, 16, 16));
            charaTiles.add(new Sprite(tipsImage, 896, 592, 48, 32));
            charaTiles.add(new Sprite(tipsImage, 944, 592, 16, 32));
            charaTiles.add(new Sprite(tipsImage, 960, 576, 16, 16));
            charaTiles.add(new Sprite(tipsImage, 960, 592, 16, 32));
            charaTiles.add(new Sprite(tipsImage, 976, 576, 32, 40));
            charaTiles.add(new Sprite(tipsImage, 1104, 560, 16, 32));
            charaTiles.add(new Sprite(tipsImage, 1120, 576, 32, 48));
            charaTiles.add(new Sprite(tipsImage, 1152, 576, 32, 48));
            charaTiles.add(new Sprite(tipsImage, 1184, 576, 32, 56));
            charaTiles.add(new Sprite(tipsImage, 1216, 560, 32, 48));
            charaTiles.add(new Sprite(tipsImage, 1248, 560, 16, 16));
            charaTiles.add(new Sprite(tipsImage, 1248, 576, 16, 32));
            charaTiles.add(new Sprite(tipsImage, 1264, 560, 32, 48));
            charaTiles.add(new Sprite(tipsImage, 1296, 560, 32, 48));
            charaTiles.add(new Sprite(tipsImage, 1328, 560, 32, 48));
            charaTiles.add(new Sprite(tipsImage, 1360, 576, 32, 32));
            charaTiles.add(new Sprite(tipsImage, 1392, 576, 32, 32));
            charaTiles.add(new Sprite(tipsImage, 1424, 576, 16, 32));
            charaTiles.add(new Sprite(tipsImage, 1440, 576, 16, 24));
            charaTiles.add(new Sprite(tipsImage, 1456, 576, 16, 24));
            charaTiles.add(new Sprite(tipsImage, 1472, 560, 32, 16));
            charaTiles.add(new Sprite(tipsImage, 1472, 576, 32, 16));
            charaTiles.add(new Sprite(tipsImage, 1504, 560, 64, 16));
            charaTiles.add(new Sprite(tipsImage, 1504, 576, 16, 32));
            charaTiles.add(new Sprite(tipsImage, 1520, 576, 32, 40));
            charaTiles.add(new Sprite(tipsImage, 1552, 576, 16, 40));
            charaTiles.add(new Sprite(tipsImage, 1568, 576, 16, 40));
            charaTiles.add(new Sprite(tipsImage, 1584, 560, 16, 40));
            charaTiles.add(new Sprite(tipsImage, 1600, 576, 32, 32));
            charaTiles.add(new Sprite(tipsImage, 1632, 576, 32, 56));
            charaTiles.add(new Sprite(tipsImage, 1664, 576, 16, 72));
            charaTiles.add(new Sprite(tipsImage, 1680, 576, 16, 64));
            charaTiles.add(new Sprite(tipsImage, 1696, 592, 16, 16));
            charaTiles.add(new Sprite(tipsImage, 1712, 592, 16, 16));
            setProgress(gameActivity, 3);
            for (int i = 0; i < 9; i++) {
                charaTiles.add(new Sprite(tipsImage, 1728 + i * 16, 592, 16, 16));
            }
            charaTiles.add(new Sprite(tipsImage, 0, 672, 80, 56));
            charaTiles.add(new Sprite(tipsImage, 80, 688, 32, 16));
            charaTiles.add(new Sprite(tipsImage, 112, 688, 48, 16));
            charaTiles.add(new Sprite(tipsImage, 160, 688, 32, 48));
            charaTiles.add(new Sprite(tipsImage, 192, 688, 16, 16));
            charaTiles.add(new Sprite(tipsImage, 192, 704, 16, 16));
            charaTiles.add(new Sprite(tipsImage, 192, 720, 16, 16));
            charaTiles.add(new Sprite(tipsImage, 208, 688, 64, 56));
            charaTiles.add(new Sprite(tipsImage, 272, 688, 64, 64));
            charaTiles.add(new Sprite(tipsImage, 336, 688, 48, 80));
            charaTiles.add(new Sprite(tipsImage, 384, 688, 48, 48));
            charaTiles.add(new Sprite(tipsImage, 432, 656, 32, 40));
            charaTiles.add(new Sprite(tipsImage, 464, 656, 32, 56));
            charaTiles.add(new Sprite(tipsImage, 496, 656, 32, 56));
            charaTiles.add(new Sprite(tipsImage, 528, 656, 32, 56));
            charaTiles.add(new Sprite(tipsImage, 608, 608, 32, 32));
            charaTiles.add(new Sprite(tipsImage, 640, 608, 16, 32));
            charaTiles.add(new Sprite(tipsImage, 656, 608, 32, 32));
            charaTiles.add(new Sprite(tipsImage, 688, 608, 32, 32));
            charaTiles.add(new Sprite(tipsImage, 720, 608, 16, 32));
            charaTiles.add(new Sprite(tipsImage, 736, 608, 32, 48));
            charaTiles.add(new Sprite(tipsImage, 768, 608, 16, 32));
            charaTiles.add(new Sprite(tipsImage, 784, 608, 16, 48));
            charaTiles.add(new Sprite(tipsImage, 800, 608, 16, 16));
            charaTiles.add(new Sprite(tipsImage, 800, 624, 32, 56));
            charaTiles.add(new Sprite(tipsImage, 832, 624, 48, 48));
            charaTiles.add(new Sprite(tipsImage, 880, 624, 32, 32));
            charaTiles.add(new Sprite(tipsImage, 912, 624, 32, 32));
            charaTiles.add(new Sprite(tipsImage, 944, 624, 48, 32));
            // Eight 16×16 sprites on y = 624 from x = 992 to 1104.
            for (int i = 0; i < 8; i++) {
                charaTiles.add(new Sprite(tipsImage, 992 + i * 16, 624, 16, 16));
            }
            charaTiles.add(new Sprite(tipsImage, 1216, 608, 96, 48));
            charaTiles.add(new Sprite(tipsImage, 1312, 608, 96, 48));
            charaTiles.add(new Sprite(tipsImage, 1408, 624, 160, 48));
            charaTiles.add(new Sprite(tipsImage, 1568, 624, 16, 48));
            frames = new Sprite[3];
            for (int i = 0; i < frames.length; i++) {
                // Three 16×32 frames at x = 1584, 1600, 1616 on y = 608.
                frames[i] = new Sprite(tipsImage, 16 * i + 1584, 608, 16, 32);
            }
            charaTiles.add(new FrameAnimation(0.3f, frames));
            charaTiles.add(new Sprite(tipsImage, 1696, 608, 16, 40));
            charaTiles.add(new Sprite(tipsImage, 1712, 608, 32, 16));
            charaTiles.add(new Sprite(tipsImage, 1744, 608, 16, 32));
            charaTiles.add(new Sprite(tipsImage, 1760, 608, 16, 32));
            charaTiles.add(new Sprite(tipsImage, 1776, 608, 16, 48));
            charaTiles.add(new Sprite(tipsImage, 1792, 608, 48, 16));
            charaTiles.add(new Sprite(tipsImage, 1792, 624, 32, 64));
            // Nine frames of 32×64 at x = 1792 + 32 × i; frames 0 to 7 cover x = 1792 to 2016.
            frames = new Sprite[9];
            for (int i = 0; i < frames.length; i++) {
                // At i = 8 the position would be 2048; this frame gets zero size, so the animation
                // ends on an empty frame.
                if (i == 8) {
                    // 最後のフレームは空
                    frames[i] = new Sprite(tipsImage, 32 * i + 1792, 624, 0, 0);
                } else {
                    frames[i] = new Sprite(tipsImage, 32 * i + 1792, 624, 32, 64);
                }
            }
            charaTiles.add(new FrameAnimation(0.15f, frames));
            charaTiles.add(new Sprite(tipsImage, 560, 672, 32, 64));
            charaTiles.add(new Sprite(tipsImage, 592, 672, 16, 16));
            charaTiles.add(new Sprite(tipsImage, 608, 640, 16, 16));
            charaTiles.add(new Sprite(tipsImage, 624, 640, 48, 64));
            charaTiles.add(new Sprite(tipsImage, 672, 640, 16, 40));
            charaTiles.add(new Sprite(tipsImage, 688, 640, 16, 40));
            frames = new Sprite[3];
            for (int i = 0; i < frames.length; i++) {
                // The same three cells as the animation at 447, but cut 16×16 instead of 16×32, so
                // only their top halves are used.
                frames[i] = new Sprite(tipsImage, 16 * i + 1584, 608, 16, 16);
            }
            charaTiles.add(new FrameAnimation(0.3f, frames));
            charaTiles.add(new Sprite(tipsImage, 704, 656, 48, 32));
            charaTiles.add(new Sprite(tipsImage, 880, 656, 32, 40));
            charaTiles.add(new Sprite(tipsImage, 912, 656, 48, 32));
            charaTiles.add(new Sprite(tipsImage, 960, 656, 48, 32));
            charaTiles.add(new Sprite(tipsImage, 1008, 640, 48, 56));
            // Fifteen 32×32 frames on y = 656 that play a run, hold one cell, then continue.
            frames = new Sprite[15];
            for (int i = 0; i < frames.length; i++) {
                // Frames 0 to 3 move right from x = 1056 to 1152.
                if (i < 4) {    // [0]〜[3]まで
                    frames[i] = new Sprite(tipsImage, 32 * i + 1056, 656, 32, 32);
                } else if (i > 11) {  // [12]〜
                    // Frames 12 to 14 continue with 32 × (i − 8) + 1056, giving x = 1184, 1216,
                    // 1248.
                    frames[i] = new Sprite(tipsImage, 32 * (i - 8) + 1056, 656, 32, 32);
                } else {
                    // Frames 4 to 11 all repeat x = 1152, so together with frame 3 the cell at
                    // 1152 shows for nine frames in a row.
                    frames[i] = new Sprite(tipsImage, 1152, 656, 32, 32);
                }
            }
            charaTiles.add(new FrameAnimation(0.15f, frames));
            charaTiles.add(new Sprite(tipsImage, 1280, 656, 32, 32));
            charaTiles.add(new Sprite(tipsImage, 1312, 656, 32, 56));
            charaTiles.add(new Sprite(tipsImage, 1344, 656, 32, 64));
            charaTiles.add(new Sprite(tipsImage, 1376, 656, 32, 48));
            // charaTiles is serialized under itemTipsKey and loaded back with loadItems.
            saveItems(gameActivity, charaTiles, itemTipsKey);             // アイテム・キャラ画像を書き込み
            setProgress(gameActivity, 3);
            // キャラクターグラフィック読み込み
            charaGraphics = new ArrayList();
            // Index 0 is a single zero-size frame, so real character animations start at index 1.
            charaGraphics.add(new FrameAnimation(0f, new Sprite(tipsImage, 0, 0, 0, 0)));     // [0]：ダミーイベントキャラ画像
            // Each block is 128 pixels wide; i picks the block, j the 48-pixel row inside it, and
            // k the 32-pixel frame. Indices come out as 1 + 4i + j.
            for (int i = 0; i < 10; i++) {
                for (int j = 0; j < 4; j++) {
                    frames = new Sprite[4];
                    for (int k = 0; k < 4; k++) {
                        // Example: i = 2, j = 1, k = 3 cuts x = 96 + 256 = 352, y = 48 + 1856 =
                        // 1904, and the animation lands at index 10.
                        frames[k] = new Sprite(tipsImage, k * 32 + i * 128, j * 48 + 1856, 32, 48);
                    }
                    charaGraphics.add(new FrameAnimation(0.2f, frames));
                }
            }
            setProgress(gameActivity, 3);
            // The same 10 × 4 layout from y = 1664, filling indices 41 to 80.
            for (int i2 = 0; i2 < 10; i2++) {
                for (int j2 = 0; j2 < 4; j2++) {
                    frames = new Sprite[4];
                    for (int k2 = 0; k2 < 4; k2++) {
                        frames[k2] = new Sprite(tipsImage, k2 * 32 + i2 * 128, j2 * 48 + 1664, 32, 48);
                    }
                    charaGraphics.add(new FrameAnimation(0.2f, frames));
                }
            }
            setProgress(gameActivity, 3);
            // Four taller 32×64 animations from x = 1280, rows stepping by 64 from y = 1792, at
            // indices 81 to 84.
            for (int i3 = 0; i3 < 4; i3++) {
                frames = new Sprite[4];
                for (int k3 = 0; k3 < 4; k3++) {
                    frames[k3] = new Sprite(tipsImage, k3 * 32 + 1280, i3 * 64 + 1792, 32, 64);
                }
                charaGraphics.add(new FrameAnimation(0.2f, frames));
            }
            // Four more like the ones above from x = 1408, at indices 85 to 88, for 89 entries in
            // total.
            for (int i4 = 0; i4 < 4; i4++) {
                frames = new Sprite[4];
                for (int k4 = 0; k4 < 4; k4++) {
                    frames[k4] = new Sprite(tipsImage, k4 * 32 + 1408, i4 * 64 + 1792, 32, 64);
                }
                charaGraphics.add(new FrameAnimation(0.2f, frames));
            }
            // charaGraphics is written under charaTipsKey, the key the load path reads it from.
            saveCharas(gameActivity, charaGraphics, charaTipsKey);     // グラフィック書き込み
            setProgress(gameActivity, 3);
            // グラフィック読み込み
            graphicSprites = new ArrayList();
            // Index 0 is a zero-size sprite, so graphics are numbered from 1.
            graphicSprites.add(new Sprite(graphicsImage, 0, 0, 0, 0));         // [0]：ダミー用
            for (int i5 = 0; i5 < 3; i5++) {
                // i5 is the row on a 252 pixel pitch and j3 the column on a 200 pixel pitch; i5
                // goes no higher than 2 and j3 no higher than 9, so the product reaches at most
                // 18, every row yields 10 sprites, and the list ends with 31 entries.
                for (int j3 = 0; j3 < 10 && i5 * j3 <= 25; j3++) {
                    graphicSprites.add(new Sprite(graphicsImage, j3 * 200, i5 * 252, 200, 250));
                }
            }
            // graphicSprites is stored under charaGraphicsKey.
            saveTiles(gameActivity, graphicSprites, charaGraphicsKey);       // グラフィック書き込み
            setProgress(gameActivity, 3);
            // フィルター用スプライト読み込み
            filterSprites = new ArrayList();
            // Two 8×8 cells side by side at x = 0 and x = 8 of filterImage.
            for (int i = 0; i < 2; i++) {
                filterSprites.add(new Sprite(filterImage, i * 8, 0, 8, 8));
            }
            // filterSprites is the last list written; after this the version is saved only if
            // every save call above succeeded.
            saveTiles(gameActivity, filterSprites, filtersKey);              // フィルター書き込み
            setProgress(gameActivity, 3);
            /** 以上の画像まとめ読み込み作業終了 **/
            // A failed write leaves the version unsaved, so the next start sets up again.
            if (!saveFailed) GameConfig.saveVersion(versionName);
            // Sets the step for the common setProgress calls below the branch.
            progress = 3;
        } else {
            // Load path: used when the stored version matches the installed one, so the files from
            // an earlier setup run are read back instead of slicing the sheets again.
            gameActivity.showText("读取游戏中。\n请稍等一下。");
            // loadMapNumbers reads the number-to-name map, which is why its result goes into
            // mapNames.
            mapNames = loadMapNumbers(gameActivity);
            setProgress(gameActivity, 5);
            // loadMapNames reads the name-to-number map into mapNumbers.
            mapNumbers = loadMapNames(gameActivity);
            setProgress(gameActivity, 5);
            // Each load call here reads the key its list was saved under in the setup path; the
            // load methods return null when reading fails.
            mapTiles = loadTiles(gameActivity, mapTipsKey);
            setProgress(gameActivity, 5);
            // charaTiles was written with saveItems, so it is read back with loadItems.
            charaTiles = loadItems(gameActivity, itemTipsKey);
            setProgress(gameActivity, 5);
            // charaGraphics was written under charaTipsKey, so it is read back from that key.
            charaGraphics = loadCharas(gameActivity, charaTipsKey);
            setProgress(gameActivity, 5);
            uiTiles = loadTiles(gameActivity, uiTipsKey);
            setProgress(gameActivity, 5);
            uiAnimations = loadCharas(gameActivity, uiAnimTipsKey);
            setProgress(gameActivity, 5);
            // charaGraphicsKey holds graphicSprites, matching the saveTiles call in the setup
            // path.
            graphicSprites = loadTiles(gameActivity, charaGraphicsKey);
            setProgress(gameActivity, 5);
            filterSprites = loadTiles(gameActivity, filtersKey);
            setProgress(gameActivity, 5);
            // Load path step size; the common calls below use it too.
            progress = 5;
        }
        // フォント読み込み・音声読み込み・各BGMおよびSEをArrayListにまとめる
        bitmapFont = new FontRenderer(gameActivity, fontImage, "font/font.fnt");
        // The font, audio, controller and first-map work below run on both paths, because none of
        // it is part of the serialized files.
        setProgress(gameActivity, progress);
        // BGM ids are positions in this list, from 0 for the first track loaded to 10 for the
        // last.
        bgmTracks = new ArrayList();
        bgmTracks.add(gameActivity.getSoundManager().loadBgm("bgm/wind.ogg"));
        bgmTracks.add(gameActivity.getSoundManager().loadBgm("bgm/vogel_als_prophet.ogg"));
        bgmTracks.add(gameActivity.getSoundManager().loadBgm("bgm/eating.ogg"));
        bgmTracks.add(gameActivity.getSoundManager().loadBgm("bgm/nightmare.ogg"));
        bgmTracks.add(gameActivity.getSoundManager().loadBgm("bgm/kurodennwa20.ogg"));
        bgmTracks.add(gameActivity.getSoundManager().loadBgm("bgm/0meri1.ogg"));
        bgmTracks.add(gameActivity.getSoundManager().loadBgm("bgm/mecha00.ogg"));
        bgmTracks.add(gameActivity.getSoundManager().loadBgm("bgm/flohwalzer.ogg"));
        bgmTracks.add(gameActivity.getSoundManager().loadBgm("bgm/tyarumera.ogg"));
        bgmTracks.add(gameActivity.getSoundManager().loadBgm("bgm/0mituketa2.ogg"));
        bgmTracks.add(gameActivity.getSoundManager().loadBgm("bgm/blook_in_cave.ogg"));
        // One false flag per track, built from bgmTracks.size() so the two lists always have the
        // same length.
        bgmPlaying = new ArrayList();
        for (int i = 0; i < bgmTracks.size(); i++) {
            bgmPlaying.add(false);
        }
        setProgress(gameActivity, progress);
        // Sound-effect ids are load positions; playSound(0) plays click.ogg, and the last of the
        // 41 entries is index 40.
        soundEffects = new ArrayList();
        soundEffects.add(gameActivity.getSoundManager().loadSoundEffect("sound/click.ogg"));
        soundEffects.add(gameActivity.getSoundManager().loadSoundEffect("sound/dadan.ogg"));
        soundEffects.add(gameActivity.getSoundManager().loadSoundEffect("sound/mizunihairu.ogg"));
        soundEffects.add(gameActivity.getSoundManager().loadSoundEffect("sound/nugisuteru.ogg"));
        soundEffects.add(gameActivity.getSoundManager().loadSoundEffect("sound/gatyagatya.ogg"));
        soundEffects.add(gameActivity.getSoundManager().loadSoundEffect("sound/doorgii.ogg"));
        soundEffects.add(gameActivity.getSoundManager().loadSoundEffect("sound/doorclose.ogg"));
        soundEffects.add(gameActivity.getSoundManager().loadSoundEffect("sound/kachi06.ogg"));
        soundEffects.add(gameActivity.getSoundManager().loadSoundEffect("sound/gara06.ogg"));
        soundEffects.add(gameActivity.getSoundManager().loadSoundEffect("sound/gatyabatan.ogg"));
        soundEffects.add(gameActivity.getSoundManager().loadSoundEffect("sound/coin03.ogg"));
        soundEffects.add(gameActivity.getSoundManager().loadSoundEffect("sound/step13a.ogg"));
        soundEffects.add(gameActivity.getSoundManager().loadSoundEffect("sound/roar2.ogg"));
        soundEffects.add(gameActivity.getSoundManager().loadSoundEffect("sound/fire01.ogg"));
        soundEffects.add(gameActivity.getSoundManager().loadSoundEffect("sound/chari02.ogg"));
        soundEffects.add(gameActivity.getSoundManager().loadSoundEffect("sound/kachi00.ogg"));
        soundEffects.add(gameActivity.getSoundManager().loadSoundEffect("sound/jya06.ogg"));
        soundEffects.add(gameActivity.getSoundManager().loadSoundEffect("sound/crash08.ogg"));
        soundEffects.add(gameActivity.getSoundManager().loadSoundEffect("sound/crash16_c.ogg"));
        soundEffects.add(gameActivity.getSoundManager().loadSoundEffect("sound/water01_c.ogg"));
        soundEffects.add(gameActivity.getSoundManager().loadSoundEffect("sound/open54.ogg"));
        soundEffects.add(gameActivity.getSoundManager().loadSoundEffect("sound/step00.ogg"));
        soundEffects.add(gameActivity.getSoundManager().loadSoundEffect("sound/kucha01.ogg"));
        soundEffects.add(gameActivity.getSoundManager().loadSoundEffect("sound/fire02.ogg"));
        soundEffects.add(gameActivity.getSoundManager().loadSoundEffect("sound/kurushii.ogg"));
        soundEffects.add(gameActivity.getSoundManager().loadSoundEffect("sound/bosu26_b.ogg"));
        soundEffects.add(gameActivity.getSoundManager().loadSoundEffect("sound/terrorattack.ogg"));
        soundEffects.add(gameActivity.getSoundManager().loadSoundEffect("sound/open08.ogg"));
        soundEffects.add(gameActivity.getSoundManager().loadSoundEffect("sound/smoke01.ogg"));
        soundEffects.add(gameActivity.getSoundManager().loadSoundEffect("sound/koro00.ogg"));
        soundEffects.add(gameActivity.getSoundManager().loadSoundEffect("sound/hit15.ogg"));
        soundEffects.add(gameActivity.getSoundManager().loadSoundEffect("sound/gara03.ogg"));
        soundEffects.add(gameActivity.getSoundManager().loadSoundEffect("sound/goro02.ogg"));
        soundEffects.add(gameActivity.getSoundManager().loadSoundEffect("sound/don07.ogg"));
        soundEffects.add(gameActivity.getSoundManager().loadSoundEffect("sound/drag03.ogg"));
        soundEffects.add(gameActivity.getSoundManager().loadSoundEffect("sound/gun01.ogg"));
        soundEffects.add(gameActivity.getSoundManager().loadSoundEffect("sound/sha03.ogg"));
        soundEffects.add(gameActivity.getSoundManager().loadSoundEffect("sound/metal48.ogg"));
        soundEffects.add(gameActivity.getSoundManager().loadSoundEffect("sound/in_toilet.ogg"));
        soundEffects.add(gameActivity.getSoundManager().loadSoundEffect("sound/suspicion3.ogg"));
        soundEffects.add(gameActivity.getSoundManager().loadSoundEffect("sound/crash25r.ogg"));
        soundEffects.add(gameActivity.getSoundManager().loadSoundEffect("sound/crash18_a.ogg"));
        setProgress(gameActivity, progress);

        // コントローラー画像等読み込み
        controllerImage = new Texture(gameActivity, "img/controller.png", false);
        // The four 240×240 buttons sit on a 256 pixel stride along y = 0, in the order D, C, B, A.
        padButtonD = new Sprite(controllerImage, 0, 0, 240, 240);
        padButtonC = new Sprite(controllerImage, 256, 0, 240, 240);
        padButtonB = new Sprite(controllerImage, 512, 0, 240, 240);
        padButtonA = new Sprite(controllerImage, 768, 0, 240, 240);
        // A 288×288 base cut from y = 256 under the buttons.
        padBase = new Sprite(controllerImage, 0, 256, 288, 288);
        // Two frames: a zero-size sprite and a 144×64 cut at (288, 256), so this animation
        // alternates an empty frame with that cut.
        padStickAnimation = new FrameAnimation(0.5f, new Sprite(controllerImage, 0, 0, 0, 0), new Sprite(controllerImage, 288, 256, 144, 64));
        padThumb = new Sprite(controllerImage, 304, 336, 64, 64);
        // Same origin as padThumb, but only 4 pixels wide.
        padTrack = new Sprite(controllerImage, 304, 336, 4, 64);
        padLabel = new Sprite(controllerImage, 392, 336, 96, 64);
        setProgress(gameActivity, progress);

        // 最初のマップ読み込み
        String nextMap = "kyoumeikan1f";
        // Loads each kind of data for the starting map in turn, reporting progress after each
        // call.
        MapLoader.loadLayers(gameActivity, nextMap);
        setProgress(gameActivity, progress);
        MapLoader.loadPositions(gameActivity, nextMap);
        setProgress(gameActivity, progress);
        MapLoader.loadCollision(gameActivity, nextMap);
        setProgress(gameActivity, progress);
        MapLoader.loadTouchEvents(gameActivity, nextMap);
        setProgress(gameActivity, progress);
        MapLoader.loadWalkEvents(gameActivity, nextMap);
        setProgress(gameActivity, progress);
        MapLoader.loadAutoEvents(gameActivity, nextMap);
        setProgress(gameActivity, progress);
        MapLoader.loadMessages(gameActivity, nextMap);
        setProgress(gameActivity, progress);
        MapLoader.loadMonologues(gameActivity, nextMap);
        setProgress(gameActivity, progress);
        MapLoader.loadEventContents(gameActivity, nextMap);
        setProgress(gameActivity, progress);
        // Item event contents and item messages are not tied to a map, so they are loaded once
        // here and stored on GameConfig.
        GameConfig.itemEventContents = MapLoader.loadItemEventContents(gameActivity);
        GameConfig.itemMessages = MapLoader.loadItemMessages(gameActivity);

        // Set last, so it becomes true only after every load above has run without an exception.
        initialized = true;
    }

    /**
     * 進捗表示を更新
     * @param gameActivity  表示先のGameActivity
     * @param progress      進捗量
     */
    public static void setProgress(GameActivity gameActivity, int progress) {
        // The amount is passed to addProgress unchanged; each caller picks it per step.
        gameActivity.addProgress(progress);
        // The same amount is also added to GameConfig.savedProgress, so that counter grows by the
        // same total as the activity's bar.
        GameConfig.savedProgress += progress;
    }

    /**
     * アプリ更新で既存の削除されたマップのデータを残したままにしないよう事前に消去
     * @param gameActivity  FileOutputStreamが用意されているGameActivityを渡す
     */
    public static void deleteStaleData(GameActivity gameActivity) {
        // Shows a wait notice while the files are removed; the setup notice is put back at the
        // end.
        gameActivity.showText("存在数据确认中……。\n\n本处理可能会用到30秒～1分左右的时间。\n请稍微等一下。");
        // The two item data files are deleted on every setup run, whatever maps exist.
        gameActivity.deleteFile("ITEMEVENTCONTENTS");
        gameActivity.deleteFile("ITEMMESSAGEDATA");

        // Walks map numbers 0 to size − 1, using the names that loadAssets has just built from the
        // current "map" listing.
        for (int i = 0; i < mapNames.size(); i++) {
            String path = (String) mapNames.get(i);
            // マップレイヤーが存在すれば同時に他のデータも存在するものとみなし、消去する
            if (gameActivity.deleteFile("MAPLAYERSDATA" + path)) {
                gameActivity.deleteFile("POSITIONSDATA" + path);
                gameActivity.deleteFile("THROUGHLAYERDATA" + path);
                gameActivity.deleteFile("COLLISIONDATA" + path);
                // タッチイベント
                gameActivity.deleteFile("TOUCHEVENTDATA" + path);
                // 踏みイベント
                gameActivity.deleteFile("WALKEVENTDATA" + path);
                // 自動イベントリスト
                gameActivity.deleteFile("MAPAUTOEVENTLIST" + path);
                String[] autoFiles = null;
                try {
                    // The auto-event files are named after the entries of the map's "auto" asset
                    // folder, so that listing gives the names to delete.
                    autoFiles = gameActivity.getResourceProvider().listFiles("map/" + mapNames.get(i) + "/auto");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Each file name is built as prefix + map name + auto file name.
                for (int j = 0; j < autoFiles.length; j++) {
                    gameActivity.deleteFile("AUTOEVENTDATA" + path + autoFiles[j]);
                }
                gameActivity.deleteFile("EVENTCONTENTSDATA" + path);
                gameActivity.deleteFile("MESSAGEDATA" + path);
                gameActivity.deleteFile("MONOLOGUEDATA" + path);
            }
        }
        // Puts back the setup notice that loadAssets showed before this call.
        gameActivity.showText("安装游戏中。\n\n本处理只会在初次启动游戏或升级补丁后实行。");
    }

    /**
     * マップナンバーを書き込み
     * @param gameActivity  FileOutputStreamが用意されているGameActivityを渡す
     * @param map           マップのマップナンバーリスト
     */
    public static void saveMapNumbers(GameActivity gameActivity, HashMap map) {
        try {
            // Opens the file named by mapNumberKey; the number-to-name map passed in is serialized
            // into it whole.
            FileOutputStream fos = gameActivity.getResourceProvider().openOutput(mapNumberKey);
            ObjectOutputStream ob = new ObjectOutputStream(fos);
            // The HashMap and its entries are written through Java serialization, so
            // loadMapNumbers must read it back with the same class layout.
            ob.writeObject(map);
            ob.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Any IOException here marks the whole setup as failed, so the version is not saved
            // and setup runs again on the next start.
            saveFailed = true;
        }
    }

    /**
     * マップ名称を書き込み
     * @param gameActivity  FileOutputStreamが用意されているGameActivityを渡す
     * @param map           マップの名称リスト
     */
    public static void saveMapNames(GameActivity gameActivity, HashMap map) {
        try {
            // Writes the name-to-number map under mapNameKey, the file loadMapNames later reads.
            FileOutputStream fos = gameActivity.getResourceProvider().openOutput(mapNameKey);
            ObjectOutputStream ob = new ObjectOutputStream(fos);
            ob.writeObject(map);
            ob.close();
        } catch (IOException e) {
            e.printStackTrace();
            saveFailed = true;
        }
    }

    /**
     * マップタイル書き込み
     * もし書き込めなかった場合はバージョンを保存せず、次回起動時に再度書き込む
     * @param gameActivity  FileOutputStreamが用意されているGameActivityを渡す
     * @param list          書き込むリスト
     * @param key           アセットの名称（保存に必要）
     */
    public static void saveTiles(GameActivity gameActivity, ArrayList list, String key) {
        // The file named by key receives one serialized list. An IOException is printed and sets
        // saveFailed, so loadAssets does not save the version.
        try {
            FileOutputStream fos = gameActivity.getResourceProvider().openOutput(key);
            ObjectOutputStream ob = new ObjectOutputStream(fos);
            ob.writeObject(list);
            ob.close();
        } catch (IOException e) {
            e.printStackTrace();
            saveFailed = true;
        }
    }

    /**
     * アイテム・キャラ・建物画像用書き込み
     * もし書き込めなかった場合はバージョンを保存せず、次回起動時に再度書き込む
     * @param gameActivity  FileOutputStreamが用意されているGameActivityを渡す
     * @param list          書き込むリスト
     * @param key           アセットの名称（保存に必要）
     */
    public static void saveItems(GameActivity gameActivity, ArrayList list, String key) {
        try {
            // Same write path as saveTiles: one serialized list under the given key, and
            // saveFailed on IOException.
            FileOutputStream fos = gameActivity.getResourceProvider().openOutput(key);
            ObjectOutputStream ob = new ObjectOutputStream(fos);
            ob.writeObject(list);
            ob.close();
        } catch (IOException e) {
            e.printStackTrace();
            saveFailed = true;
        }
    }

    /**
     * アイテム・キャラ・建物画像用書き込み
     * もし書き込めなかった場合はバージョンを保存せず、次回起動時に再度書き込む
     * @param gameActivity  FileOutputStreamが用意されているGameActivityを渡す
     * @param list          書き込むリスト
     * @param key           アセットの名称（保存に必要）
     */
    public static void saveCharas(GameActivity gameActivity, ArrayList list, String key) {
        try {
            // Same write path as saveTiles; loadAssets uses it for the UI animation list and the
            // character graphics.
            FileOutputStream fos = gameActivity.getResourceProvider().openOutput(key);
            ObjectOutputStream ob = new ObjectOutputStream(fos);
            ob.writeObject(list);
            ob.close();
        } catch (IOException e) {
            e.printStackTrace();
            saveFailed = true;
        }
    }

    /**
     * マップタイル用読み込み
     * 読み込み先のデータがない、あるいは読み込み時に変換でエラーが発生した場合nullを返すので呼び出し先でnullチェックを行う
     * @param gameActivity  FileInputStreamが用意されているGameActivityを渡す
     * @param key           アセットの名称（保存に必要）
     * @return              取り込み先のリスト
     */
    public static ArrayList loadTiles(GameActivity gameActivity, String key) {
        ArrayList list = null;
        // try-with-resources closes both streams whether reading succeeds or throws.
        try (FileInputStream fis = gameActivity.getResourceProvider().openInput(key);
                ObjectInputStream ob = new ObjectInputStream(fis)) {
            // The file must hold exactly one serialized ArrayList, as written by the save methods
            // with the same key.
            list = (ArrayList) ob.readObject();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // null when the file is missing, damaged or names an unknown class;
        // StreamCorruptedException is caught first because it is a subclass of IOException.
        return list;
    }

    /**
     * アイテム・キャラ・建物画像用読み込み
     * 読み込み先のデータがない、あるいは読み込み時に変換でエラーが発生した場合nullを返すので呼び出し先でnullチェックを行う
     * @param gameActivity  FileInputStreamが用意されているGameActivityを渡す
     * @param key           アセットの名称（保存に必要）
     * @return              取り込み先のリスト
     */
    public static ArrayList loadItems(GameActivity gameActivity, String key) {
        ArrayList list = null;
        // Same read path as loadTiles; used for charaTiles.
        try (FileInputStream fis = gameActivity.getResourceProvider().openInput(key);
                ObjectInputStream ob = new ObjectInputStream(fis)) {
            list = (ArrayList) ob.readObject();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * アイテム・キャラ・建物画像用読み込み
     * 読み込み先のデータがない、あるいは読み込み時に変換でエラーが発生した場合nullを返すので呼び出し先でnullチェックを行う
     * @param gameActivity  FileInputStreamが用意されているGameActivityを渡す
     * @param key           アセットの名称（保存に必要）
     * @return              取り込み先のリスト
     */
    public static ArrayList loadCharas(GameActivity gameActivity, String key) {
        ArrayList list = null;
        // Same read path as loadTiles; used for charaGraphics and uiAnimations.
        try (FileInputStream fis = gameActivity.getResourceProvider().openInput(key);
                ObjectInputStream ob = new ObjectInputStream(fis)) {
            list = (ArrayList) ob.readObject();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * マップナンバーを読み込み
     * 読み込み先のデータがない、あるいは読み込み時に変換でエラーが発生した場合nullを返すので呼び出し先でnullチェックを行う
     * @param gameActivity  FileInputStreamが用意されているGameActivityを渡す
     * @return              マップナンバーリスト
     */
    public static HashMap loadMapNumbers(GameActivity gameActivity) {
        HashMap map = null;
        // Reads the file under mapNumberKey, the number-to-name map written by saveMapNumbers.
        try (FileInputStream fis = gameActivity.getResourceProvider().openInput(mapNumberKey);
                ObjectInputStream ob = new ObjectInputStream(fis)) {
            map = (HashMap) ob.readObject();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * マップ名称を読み込み
     * 読み込み先のデータがない、あるいは読み込み時に変換でエラーが発生した場合nullを返すので呼び出し先でnullチェックを行う
     * @param gameActivity  FileInputStreamが用意されているGameActivityを渡す
     * @return              マップ名称リスト
     */
    public static HashMap loadMapNames(GameActivity gameActivity) {
        HashMap map = null;
        // Reads the file under mapNameKey, the name-to-number map written by saveMapNames.
        try (FileInputStream fis = gameActivity.getResourceProvider().openInput(mapNameKey);
                ObjectInputStream ob = new ObjectInputStream(fis)) {
            map = (HashMap) ob.readObject();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * すべての画像リソースを破棄し、一時停止中のBGMを再開
     */
    public static void disposeAll() {
        // All six textures are used without null checks, so this must only run after loadAssets.
        // After disposal, any BGM flagged by pauseAllBgm is restarted, unless the in-game menu
        // (states 2 to 8) paused it: closing the menu restarts it then.
        tipsImage.dispose();
        graphicsImage.dispose();
        controllerImage.dispose();
        fontImage.dispose();
        filterImage.dispose();
        gameOverImage.dispose();
        if (MapScene.stateId < 2 || MapScene.stateId > 8) resumeAllBgm();
    }

    /**
     * 効果音を鳴らす
     * @param key 鳴らすSEのArrayList上のid
     */
    public static void playSound(final int key) {
        // With a volume of 0 or below the effect is skipped; the id indexes soundEffects directly.
        if (GameConfig.soundVolume > 0) {
            ((SoundEffect)soundEffects.get(key)).play(GameConfig.soundVolume);
        }
    }

    /**
     * BGMを鳴らす
     * @param key               鳴らすBGMのArrayList上のid
     * @param doesLoop          ループ再生するフラグ
     */
    public static void playBgm(final int key, boolean doesLoop) {
        // Looping and volume are set again on every call, so the same track can be started once as
        // a loop and later as a single play.
        if (GameConfig.soundVolume > 0) {
            ((BgmTrack)bgmTracks.get(key)).setLooping(doesLoop);
            ((BgmTrack)bgmTracks.get(key)).setVolume(GameConfig.soundVolume);
            ((BgmTrack)bgmTracks.get(key)).start();
        }
    }

    /**
     * BGMを停止
     * @param key 停止するBGMのArrayList上のid
     */
    public static void stopBgm(final int key) {
        // The track is paused and then rewound.
        if (GameConfig.soundVolume > 0) {
            ((BgmTrack)bgmTracks.get(key)).pause();
            ((BgmTrack)bgmTracks.get(key)).rewind();
        }
    }

    /**
     * BGMをすべて停止
     */
    public static void stopAllBgm() {
        // Every track is paused and rewound, whether or not it was playing.
        // Its pause flag is cleared too, so no later resumeAllBgm restarts it.
        if (GameConfig.soundVolume > 0) {
            for (int i = 0; i < bgmTracks.size(); i++) {
                ((BgmTrack)bgmTracks.get(i)).pause();
                ((BgmTrack)bgmTracks.get(i)).rewind();
                bgmPlaying.set(i, false);
            }
        }
    }

    /**
     * BGMをすべて一時停止
     */
    public static void pauseAllBgm() {
        // With a volume of 0 or below, nothing is paused and no flags change.
        if (GameConfig.soundVolume > 0) {
            for (int i = 0; i < bgmTracks.size(); i++) {
                // Only tracks that report themselves active are paused and flagged, so
                // resumeAllBgm restarts only what was actually playing.
                if (((BgmTrack)bgmTracks.get(i)).isActive()) {
                    ((BgmTrack)bgmTracks.get(i)).pause();
                    // The flag stays true until resumeAllBgm or stopAllBgm clears it.
                    bgmPlaying.set(i, true);
                }
            }
        }
    }

    /**
     * 一時停止中のBGMを再開
     */
    public static void resumeAllBgm() {
        // With a volume of 0 or below, flagged tracks stay paused and keep their flags.
        if (GameConfig.soundVolume > 0) {
            for (int i = 0; i < bgmTracks.size(); i++) {
                // Only tracks flagged by pauseAllBgm are restarted; start continues from the
                // paused position, since pause did not rewind.
                if ((Boolean)bgmPlaying.get(i)) {
                    ((BgmTrack)bgmTracks.get(i)).start();
                    // Clearing the flag keeps a second resumeAllBgm call from starting the track
                    // again.
                    bgmPlaying.set(i, false);
                }
            }
        }
    }
}

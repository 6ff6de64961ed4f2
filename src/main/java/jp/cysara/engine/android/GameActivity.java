/*
 * Hosts the game as a full-screen Android activity. It sizes a 16:9 GLSurfaceView inside a black
 * root layout, acts as that view's renderer, and updates and draws the current Screen once per
 * frame on the GL thread. onPause and onDrawFrame share the state field under lock, so the render
 * thread pauses or disposes the screen before the GL view stops. Game code calls the show,
 * vibrate, share, ad and name-input helpers, and each helper posts a task to the main-thread
 * handler. That task then works on the views, vibrator and Ads object built in onCreate. Back and
 * Menu keys step the static scene states back.
 */
package jp.cysara.engine.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.os.Vibrator;
import android.text.InputFilter;
import android.text.InputType;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.cysara.ads.Ads;
import jp.cysara.engine.core.GameContext;
import jp.cysara.engine.core.InputSource;
import jp.cysara.engine.core.ResourceProvider;
import jp.cysara.engine.core.Screen;
import jp.cysara.engine.core.SoundManager;
import jp.cysara.engine.core.util.ScreenScale;
import jp.cysara.owlhead.GameAssets;
import jp.cysara.owlhead.GameConfig;
import jp.cysara.owlhead.GameScreen;
import jp.cysara.owlhead.MapScene;
import jp.cysara.owlhead.MenuScene;
import jp.cysara.owlhead.NameInputScene;

public abstract class GameActivity extends Activity
	implements GLSurfaceView.Renderer, GameContext
{
	GLSurfaceView glView;
	GameRenderer renderer;
	ResourceProvider resourceProvider;
	SoundManager soundManager;	
	InputSource inputSource;
	/**
	 * Screen updated and drawn on the GL thread. getStartScreen creates it on the first surface,
	 * and setScreen replaces it.
	 */
	Screen currentScreen;
	/**
	 * Render life-cycle flag written by the UI thread in onPause and by the GL thread in
	 * onSurfaceCreated and onDrawFrame, always under lock. Initialized means no screen exists yet.
	 */
	RenderState state = RenderState.Initialized;
	/**
	 * onPause waits on this monitor until onDrawFrame sets Idle and calls notifyAll.
	 */
	Object lock = new Object();
	/**
	 * Previous frame time in nanoseconds, reset on each surface creation so the first delta after
	 * a resume leaves out the paused time.
	 */
	long lastFrameTime = System.nanoTime();
	
	/**
	 * After onCreate, screenWidth is the display's long side and screenHeight is that width at
	 * 16:9, not the raw display height.
	 */
	public int screenWidth;
	public int screenHeight;
	public FrameLayout rootLayout;
	/**
	 * A design grid of 30 by 16.875 units has a 16:9 ratio, so unitX and unitY come out equal, up
	 * to float rounding.
	 */
	public final float designUnitsX = 30.0f;
	public final float designUnitsY = 16.875f;
	/**
	 * offsetX is half the spare space along the display's short side and offsetY half along its
	 * long side, each clamped at zero.
	 */
	int offsetX;
	int offsetY;
	float unitX;
	float unitY;

	/**
	 * Created on the main thread in onCreate, so every task posted to it runs on the UI thread.
	 */
	Handler handler;
	Activity activity;
	AlertDialog.Builder dialogBuilder;
	ScrollView scrollView;
	TextView textView;
	LinearLayout inputLayout;
	EditText nameInput;
	LinearLayout.LayoutParams nameParams;
	/**
	 * Given to rootLayout and handed to Ads.
	 */
	final int rootViewId = 100;
	final String infoUrl = System.getProperty("owlhead.infoUrl", "http://studio.example/qg/owlhead_info.txt");
	ProgressDialog loadingDialog;
	Vibrator vibrator;
	Ads ads;

	public static Context appContext;
	public static String defaultText = "志贵";
	int pendingCount = 0;
	String statusText = "";
	String messageText = "";
	String nameText = "";

	final String shareTitlePrefix = "猫头鹰之头 ";
	final String shareTitleSuffix = " 通关！ ";
	final String storeLink = " https://play.google.com/store/apps/details?id=com.example.owlhead";
	
	public GameActivity()
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The loading dialog appears before the window is configured, with a 0 to 100 range, and
		// the user cannot cancel it.
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		loadingDialog.setMax(100);
		loadingDialog.setMessage("猫头鹰之头启动中...");
		loadingDialog.setCancelable(false);		
		loadingDialog.show();
		
		// タイトルバー非表示化
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 全画面表示
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// スリープしない
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Worked example for a 1200 by 1920 portrait display: screenWidth becomes 1920,
		// screenHeight is floor(1920 * 9 / 16 + 0.5) = 1080, longSide is 1920 and tmpWidth stays
		// 1200. That gives offsetX = (1200 - 1080) / 2 = 60 and offsetY = 0; a 1920 by 1200
		// landscape display gives the same numbers.
		screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
		int tmpWidth = screenWidth;
		int tmpHeight = screenHeight;
		
		if (screenHeight > screenWidth) screenWidth = screenHeight;
		screenHeight = (int) Math.floor(screenWidth / (16.0 / 9.0) + 0.5);
		int longSide;
		// Both branches leave the long side in longSide and the short side in tmpWidth.
		if (tmpHeight > tmpWidth)
		{
			longSide = screenWidth;
		}
		else
		{
			longSide = tmpWidth;
			tmpWidth = tmpHeight;
		}

		// tmpWidth now holds the shorter side of the display
		offsetX = (tmpWidth - screenHeight) / 2;
		offsetY = (longSide - screenWidth) / 2;
		// A display wider than 16:9, such as 2400 by 1080, gets a height of 1350 and an offsetX of
		// (1080 - 1350) / 2 = -135, which is clamped to 0.
		if (offsetX < 0) offsetX = 0;
		if (offsetY < 0) offsetY = 0;

		// Pixels per design unit: 1920 / 30 = 64 and 1080 / 16.875 = 64 in the worked example.
		// ScreenScale receives the offsets in Y, X order, before the name field and text view
		// below take their sizes from it.
		unitX = screenWidth / designUnitsX;
		unitY = screenHeight / designUnitsY;		
		ScreenScale.init(this, unitX, unitY, offsetY, offsetX);


		activity = this;
		appContext = getApplicationContext();
		rootLayout = new FrameLayout(this);
		rootLayout.setBackgroundColor(Color.BLACK);
		rootLayout.setId(rootViewId);
		setContentView(rootLayout);

		// The GL view is exactly screenWidth by screenHeight and centred, so the black background
		// shows in any border around it.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, screenHeight);
		params.gravity = Gravity.CENTER;
		glView = new GLSurfaceView(this);
		glView.setRenderer(this);
		rootLayout.addView(glView, params);

		// Engine services are built once the GL view exists, because the renderer and InputManager
		// take it. The scale of 1, 1 keeps touch coordinates in GL view pixels.
		renderer = new GameRenderer(glView);
		resourceProvider = new AssetLoader(getAssets(), this);
		soundManager = new SoundPoolImpl(this);
		inputSource = new InputManager(this, glView, 1, 1);

		handler = new Handler();
		// Name-entry row with a centred field capped at 5 characters by the LengthFilter. It stays
		// GONE until showNameInput runs.
		inputLayout = new LinearLayout(this);
		nameInput = new EditText(this);
		nameParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
				ScreenScale.getSize(15.0f, 0), ScreenScale.getSize(3.0f, 1)));
		nameParams.setMargins(ScreenScale.getMargin(7.5f, 0), ScreenScale.getMargin(2.25f, 1), 0, 0);
		nameInput.setLayoutParams(nameParams);
		InputFilter[] filter = new InputFilter[] {new InputFilter.LengthFilter(5),};
		nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
		nameInput.setFilters(filter);
		nameInput.setSelectAllOnFocus(true);
		
		nameInput.setText("志贵");
		nameInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenScale.scale(26));
		nameInput.setGravity(Gravity.CENTER);
		nameInput.addTextChangedListener(new InputWatcher(this));
		inputLayout.addView(nameInput);
		rootLayout.addView(inputLayout);
		inputLayout.setVisibility(LinearLayout.GONE);
		
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		
		ads = new Ads(this, rootViewId);

		// Dialog builder plus a scrollable white text view in which web URLs turn into links.
		dialogBuilder = new AlertDialog.Builder(this);
		scrollView = new ScrollView(this);
		textView = new TextView(this);
		textView.setAutoLinkMask(Linkify.WEB_URLS);
		textView.setTextColor(Color.parseColor("#ffffff"));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenScale.scale(18));
		textView.setPadding(ScreenScale.scale(20), ScreenScale.scale(20), ScreenScale.scale(20), ScreenScale.scale(20));
		scrollView.addView(textView);
		
		loadInfo();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Analytics tracking is paired between onStart and onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// GLSurfaceView builds a new surface after a pause, so onSurfaceCreated runs again and
		// resumes currentScreen there.
		glView.onResume();
	}

	/**
	 * Runs on the GL thread for the first surface and for each surface rebuilt after a pause. Only
	 * the first call, while state is still Initialized, creates the start screen; later calls
	 * resume the screen that onDrawFrame paused.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		renderer.setGL(gl);
		
		synchronized (lock)
		{
			if (state == RenderState.Initialized)
				currentScreen = getStartScreen();
			state = RenderState.Running;
			currentScreen.resume();
			lastFrameTime = System.nanoTime();
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
	}

	/**
	 * The state is copied under lock and acted on outside it, so screen work never holds the
	 * monitor that onPause waits on. Running updates and then draws. Paused and Finished run the
	 * screen's pause, plus dispose for Finished, on this GL thread, then set Idle to release
	 * onPause. Idle does nothing.
	 */
	@Override
	public void onDrawFrame(GL10 gl)
	{
		RenderState state = null;
		synchronized (lock)
		{
			state = this.state;
		}		

		if (state == RenderState.Running)
		{
			// Delta in seconds: 16,666,667 ns / 1e9 is about 0.0167 at 60 frames per second.
			float deltaTime = (System.nanoTime() - lastFrameTime) / 1000000000.0f;
			lastFrameTime = System.nanoTime();
			currentScreen.update(deltaTime);
			currentScreen.present(deltaTime);
		}
		
		if (state == RenderState.Paused)
		{
			currentScreen.pause();
			synchronized (lock)
			{
				this.state = RenderState.Idle;
				lock.notifyAll();
			}
		}
		
		if (state == RenderState.Finished)
		{
			currentScreen.pause();
			currentScreen.dispose();
			synchronized (lock)
			{
				this.state = RenderState.Idle;
				lock.notifyAll();
			}
		}
	}
	
	/**
	 * Blocks the UI thread until onDrawFrame acknowledges, so the screen's pause, and its dispose
	 * when finishing, complete before glView.onPause stops the render thread.
	 */
	@Override
	public void onPause()
	{
		synchronized (lock)
		{
			if (isFinishing())
				state = RenderState.Finished;
			else
				state = RenderState.Paused;
			
			// wait for the render thread to acknowledge; retry only when interrupted
			while (true)
			{
				try
				{
					lock.wait();
					break;
				}
				catch (InterruptedException e)
				{
				}
			}
		}
				
		glView.onPause();
		super.onPause();
	}

	public GameRenderer getRenderer()
	{
		return renderer;
	}

	@Override
	public InputSource getInput()
	{
		return inputSource;
	}

	@Override
	public ResourceProvider getResourceProvider()
	{
		return resourceProvider;
	}
	
	public SoundManager getSoundManager()
	{
		return soundManager;
	}

	/**
	 * Runs without taking lock. The old screen is paused and disposed, then the new one is resumed
	 * and updated once with a zero delta before its first present. A null screen is rejected
	 * before the old screen is touched.
	 */
	@Override
	public void setScreen(Screen s)
	{
		if (s == null)
			throw new IllegalArgumentException("Screen must not be null");

		currentScreen.pause();
		currentScreen.dispose();
		s.resume();
		s.update(0);
		currentScreen = s;
	}

	/**
	 * Some strings act as markers rather than URLs. "WebViewActivity.class" does nothing, two
	 * other class-name strings call Ads methods, and any other string opens as an ACTION_VIEW
	 * intent.
	 */
	@Override
	public void openLink(String url)
	{
		if (!url.equals("WebViewActivity.class"))
		{
			if (url.equals("GameFeat.class"))
			{
				ads.addGameFeat();
			}
			else if (url.equals("Octoba.class"))
			{
				ads.addOctoba();
			}
			else
			{
		    	Uri uri = Uri.parse(url);
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
		}
	}

	/**
	 * Back and Menu are handled only on release; their press and all other keys go to the default
	 * handling. On release, the map, menu, game screen and name-input states each step back in
	 * that order. A menu in state 1 triggers an Ads call and returns false before the later
	 * switches run.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		if (event.getAction() == KeyEvent.ACTION_UP)
		{
			switch (event.getKeyCode())
			{
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_MENU:
				boolean isPaused = MapScene.textActive || MapScene.catBirdMode;
				
				// The MapScene switch is skipped while textActive or catBirdMode is set, but the
				// switches below still run.
				if (!isPaused)
				switch (MapScene.stateId)
				{
				// Map states 1, 3, 4 and 6 move to pause state 2, stopping music and showing an
				// ad. State 2 undoes both and returns to 1, while 5 and 7 drop back to 4 and 6.
				case 1:
				case 3:
				case 4:
				case 6:
					MapScene.stateId = 2;
					
					GameAssets.pauseAllBgm();
					showAd();
					break;
					
				case 2:
					removeAd();
					GameAssets.resumeAllBgm();
					MapScene.stateId = 1;
					break;
					
				case 5:
					MapScene.stateId = 4;
					break;
					
				case 7:
					MapScene.stateId = 6;
					break;
					
				default:
					break;
				}
				
				switch(MenuScene.state)
				{
				case 1:
					ads.addAppCCutIn();
					return false;
					
				case 2:
					MenuScene.state = 1;
					break;
					
				case 3:
					MenuScene.state = 2;
					break;
					
				default:
					break;
				}
				
				switch(GameScreen.state)
				{
				case 1:
					GameScreen.state = 2;
					break;
					
				default:
					break;
				}

				// Both branches return true, so a released Back or Menu that gets this far never
				// reaches super.
				switch(NameInputScene.stage)
				{
				case 1:
					NameInputScene.stage = 3;
					return true;
					
				default:
					return true;
				}
				
			default:
				break;
			}
		}
		
		return super.dispatchKeyEvent(event);
	}
	


	/**
	 * Starts LoadInfoTask through its own execute call rather than the handler.
	 */
	public void loadInfo()
	{
		new LoadInfoTask(this).execute();
	}

	/**
	 * These helpers can be called off the UI thread. Each wraps its work in a task and posts it
	 * with no delay, so it runs on the UI thread after any tasks already queued.
	 */
	public void showMenu()
	{
		ShowMenuTask showMenuTask =
			new ShowMenuTask(this);
		handler.postDelayed(showMenuTask, 0);
	}

	public void showText(String msg)
	{
		ShowTextTask showTextTask =
			new ShowTextTask(this, msg);
		handler.postDelayed(showTextTask, 0);
	}

	public void addProgress(int amount)
	{
		AddProgressTask addProgressTask =
			new AddProgressTask(this, amount);
		handler.postDelayed(addProgressTask, 0);
	}

	public void showDialog()
	{
		ShowDialogTask showDialogTask =
			new ShowDialogTask(this);
		handler.postDelayed(showDialogTask, 0);
	}

	public void showScore()
	{
		ShowScoreTask showScoreTask =
			new ShowScoreTask(this);
		handler.postDelayed(showScoreTask, 0);
	}

	public void showSettings()
	{
		ShowSettingsTask showSettingsTask =
			new ShowSettingsTask(this);
		handler.postDelayed(showSettingsTask, 0);
	}

	public void showHelp()
	{
		ShowHelpTask showHelpTask =
			new ShowHelpTask(this);
		handler.postDelayed(showHelpTask, 0);
	}
	
	// バイブレータ実行
	public void vibrate(int pattern)
	{
		// VibrateTask knows the codes -1 (stop) and 1 to 5 (fixed lengths or patterns); any other
		// code only cancels.
		VibrateTask vibrateTask = new VibrateTask(this, pattern);
		handler.postDelayed(vibrateTask, 0);			
	}

	public void vibrateFor(int msec)
	{
		VibrateDurationTask vibrateDurationTask = new VibrateDurationTask(this, msec);
		handler.postDelayed(vibrateDurationTask, 0);			
	}


	public void shareScore(String level, String info)
	{
		ShareTask shareTask =
				new ShareTask(this, level, info);
		handler.postDelayed(shareTask, 0);
	}	

	public void showAd()
	{
		ShowAdTask showAdTask = new ShowAdTask(this);
		handler.postDelayed(showAdTask, 0);
	}
	
	public void removeAd()
	{
		RemoveAdTask removeAdTask = new RemoveAdTask(this);
		handler.postDelayed(removeAdTask, 0);
	}

	// 名前入力欄を表示
	public void showNameInput()
	{
		handler.postDelayed(new ShowNameInputTask(this, true), 0);
	}

	// 名前入力欄を隠し、入力した名前を主人公の名前にする
	public void acceptName()
	{
		// GameConfig.playerName changes immediately, while the field is hidden later by the posted
		// task.
		GameConfig.playerName = defaultText;
		hideNameInput();
	}

	// 名前入力欄を隠す
	public void hideNameInput()
	{
		handler.postDelayed(new ShowNameInputTask(this, false), 0);
	}

	/**
	 * Releases the ads, then ends the whole process after the framework's teardown, so the static
	 * scene flags and appContext start fresh on the next launch.
	 */
	@Override
	protected void onDestroy()
	{
		ads.adDestroy();
		super.onDestroy();
		Process.killProcess(Process.myPid());
	}
}

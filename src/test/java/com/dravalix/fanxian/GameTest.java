/*
 * Robolectric tests that drive the game activity on a simulated phone and judge it by the lines
 * the game library prints, toasts, views, files on external storage and started activities.
 * Phone.setUp runs before each test to reset process statics, mount storage and record System.out;
 * most tests then launch the game, which waits for the login reply, before acting.
 */
package com.dravalix.fanxian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	private final File card = Environment.getExternalStorageDirectory();

	@Before
	public void setUp() throws Exception {
		Phone.setUp();
		// The voice singleton would otherwise survive from an earlier test, so each test gets a
		// fresh recorder and player.
		MediaRecordAndPlay.g_instance = null;
	}

	@Test
	public void startChoosesTheCardAsStorageRootOrWarnsWithoutCard() {
		// Cleared first so the assertion proves the launch set it, not an earlier test.
		FanXian.sdcardPath = null;
		Phone.launch();
		assertEquals(card.toString(), FanXian.sdcardPath);
		assertTrue(Phone.printed("game: InitCrashReport()"));
		assertFalse(ShadowToast.showedToast("当前无SD卡，可能无法进行游戏。请检查SD卡状态！"));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// newProcess makes the second launch a cold start, now without a card: an empty path and
		// the warning toast.
		Phone.newProcess();
		Phone.launch();
		assertEquals("", FanXian.sdcardPath);
		assertTrue(ShadowToast.showedToast("当前无SD卡，可能无法进行游戏。请检查SD卡状态！"));
	}

	@Test
	public void copiesTheBundledFilesToTheCard() throws Exception {
		Phone.launch();
		FanXian.s_percent = 0;
		FanXian.startCopyFiles();
		File root = new File(card, FanXian.sdRoot);
		File first = new File(root, "res/placeholder1.txt"), second = new File(root, "res/placeholder2.txt");
		// The copy runs in the background; the test waits for a percent of 500 and both 23-byte
		// files before reading one.
		Phone.waitFor(() -> FanXian.getCopyFilePercent() == 500 && first.length() == 23 && second.length() == 23);
		assertFalse(FanXian.s_isFail);
		assertEquals("placeholder resource 1\n", new String(Files.readAllBytes(first.toPath())));
	}

	@Test
	public void aCopyFailureIsMarkedWithItsReason() {
		Phone.launch();
		// A Temp task for a path that isn't bundled sets s_isFail and reports FILEERROR to the
		// game.
		new Temp("/res/missing.txt").run();
		assertTrue(FanXian.s_isFail);
		assertTrue(Phone.printed("game: setFailTag(" + FanXian.FILEERROR + ")"));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		FanXian.startCopyFiles();
		// With storage removed a new copy reports NOSDCARD from another thread, hence the wait.
		Phone.waitFor(() -> Phone.printed("game: setFailTag(" + FanXian.NOSDCARD + ")"));
		FanXian.s_percent = 500; // ends the progress thread, which runs until the copy is done
	}

	@Test
	public void theCoverIsClearedAndItsFifthTapTurnsOnRepairMode() {
		Phone.launch();
		View cover = FanXian.s_coverImageView;
		assertTrue(cover.isShown());
		// Four taps change nothing; the fifth turns repair mode on, both in the game and by a
		// toast.
		for (int tap = 1; tap <= 4; tap++) {
			cover.performClick();
		}
		assertFalse(Phone.printed("game: setRepair(1)"));
		cover.performClick();
		assertTrue(Phone.printed("game: setRepair(1)"));
		assertTrue(ShadowToast.showedToast("开启修复模式"));

		FanXian.clearCoverImage();
		// clearCoverImage posts its work to the main looper, which must run before the cover is
		// gone and setPlatform has been sent.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, cover.getVisibility());
		assertTrue(Phone.printed("game: setPlatform(3372)"));
	}

	@Test
	public void theInGamePageOpensWhereAskedAndCloses() {
		Phone.launch();
		// The page container must take margins 10 and 20 and width 300, and the web view must load
		// the URL.
		FanXian.openWeb("http://127.0.0.1/news", 10, 20, 300, 200);
		shadowOf(Looper.getMainLooper()).idle();
		FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) FanXian.sRLContent.getLayoutParams();
		assertEquals(10, place.leftMargin);
		assertEquals(20, place.topMargin);
		assertEquals(300, place.width);
		assertEquals(View.VISIBLE, FanXian.sRLContent.getVisibility());
		assertEquals("http://127.0.0.1/news", ((ShadowWebView) Shadow.extract(FanXian.sWebView)).getLastLoadedUrl());

		FanXian.closeWebView();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, FanXian.sRLContent.getVisibility());
	}

	@Test
	public void aCrashIsLoggedAndHandedToTheGameAtTheNextStart() throws Exception {
		Phone.launch();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		final Throwable[] handedOn = new Throwable[1];
		// Installed before init so init keeps it as the previous handler, which must then receive
		// the same crash.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn[0] = e);
		UnCaughtException.getInstance().init(RuntimeEnvironment.getApplication());
		RuntimeException crash = new RuntimeException("crash");
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		// Restored before asserting so a failure can't leave the test handler installed.
		Thread.setDefaultUncaughtExceptionHandler(before);
		assertEquals(crash, handedOn[0]);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CrashHandler.class.getName(), started.getComponent().getClassName());

		Robolectric.buildActivity(CrashHandler.class, started).setup();
		File dump = new File(card, FanXian.sdRoot + "dump");
		// Three seconds of looper time let CrashHandler's delayed work run before waiting for one
		// non-empty log.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Phone.waitFor(() -> dump.list() != null && dump.list().length == 1 && dump.listFiles()[0].length() > 0);
		File log = dump.listFiles()[0];
		// The log name starts with "log-", the IMEI and a dash; the body must hold the MAC and
		// network type lines.
		assertTrue(log.getName().startsWith("log-" + CrashHandler.getIMEI() + "-"));
		Phone.waitFor(() -> {
			try {
				return new String(Files.readAllBytes(log.toPath())).contains("MAC:  02:00:00:00:00:00\nNet work type : 1\n");
			} catch (java.io.IOException e) {
				throw new AssertionError(e);
			}
		});

		// The dump is uploaded only at the next start: no upLoadDump yet, then one after a fresh
		// launch.
		assertFalse(Phone.printed("game: upLoadDump()"));
		Phone.newProcess();
		Phone.launch();
		Phone.waitFor(() -> Phone.printed("game: upLoadDump()"));
	}

	@Test
	public void voiceMessagesNeedFiveMegabytesRecordToThePathAndResumeGameSoundAfterPlaying() throws Exception {
		FanXian game = Phone.launch();
		MediaRecordAndPlay voice = MediaRecordAndPlay.getInstance(game);
		File record = new File(card, "voice/1.amr");
		voice.initRecorder(record.getPath());
		assertTrue(record.getParentFile().isDirectory());
		// A nonzero code shows that startRecord resets it to 0.
		C2Java2.g_errorCode = 7;
		voice.startRecord(record.getPath());
		ShadowMediaRecorder recorder = Shadow.extract(ReflectionHelpers.getField(voice, "m_recorder"));
		assertEquals(record.getPath(), recorder.getOutputPath());
		assertEquals(0, C2Java2.g_errorCode);
		assertTrue(Phone.printed("game: pauseAllGameSound()"));
		voice.stopRecord();
		// A recorder whose stop fails can't be set up again, as on a phone; the next recording takes a new one.
		MediaRecorder broken = new MediaRecorder() {
			@Override
			public void stop() {
				throw new IllegalStateException("stop failed");
			}

			@Override
			public void setAudioSource(int source) {
				throw new IllegalStateException("not idle");
			}
		};
		voice.m_recorder = broken;
		voice.startRecord(record.getPath());
		assertTrue(voice.m_recorder != broken);
		voice.stopRecord();

		Files.write(record.toPath(), new byte[] {1, 2, 3});
		// Each source lasts 1000 ms, so two seconds of looper time finish playback, and the only
		// printed line must be resumeAllGameSound.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		voice.playRecord(record.getPath());
		Phone.printed.clear();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(List.of("game: resumeAllGameSound()"), Phone.printed);
		MediaPlayer played = voice.m_player;
		// A second playback must release the first player, leaving it in END.
		voice.playRecord(record.getPath());
		assertEquals(ShadowMediaPlayer.State.END, ((ShadowMediaPlayer) Shadow.extract(played)).getState());

		// 1024 free blocks of the shadow's 4096 bytes are 4 MB, below the 5 MB initRecorder
		// demands, so it throws and toasts.
		ShadowStatFs.registerStats(card, 1024, 1024, 1024);
		try {
			voice.initRecorder(record.getPath());
			throw new AssertionError("4 MB free is not enough");
		} catch (MyException e) {
			assertTrue(ShadowToast.showedToast("sd卡空间不足，至少需要5M剩余内存！"));
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		try {
			voice.initPlayer("");
			throw new AssertionError("without a card there is no space");
		} catch (MyException e) {
		}
	}

	/**
	 * Plays a video on the card as the game library does and gives it its surface, as the screen would;
	 * a corrupt one is left in the error state, so that its prepare fails.
	 */
	private VideoHelper play(FanXian game, ShadowMediaPlayer.MediaInfo media, boolean corrupt) throws Exception {
		// Each call rewrites a one-byte file at the same path and registers the given media for
		// it, so duration and errors come from that media.
		File video = new File(card, FanXian.sdRoot + "video/start.mp4");
		video.getParentFile().mkdirs();
		Files.write(video.toPath(), new byte[] {1});
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), media);
		FanXian.playVideo("video/start.mp4");
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(shown(game))).getFakeSurfaceHolder();
		// The holder's first callback is the VideoHelper, which the test drives as the screen
		// would.
		VideoHelper playing = (VideoHelper) holder.getCallbacks().iterator().next();
		ShadowMediaPlayer player = Shadow.extract(ReflectionHelpers.getField(playing, "player"));
		ReflectionHelpers.setField(player, "videoWidth", 640); // the host reads no video, so its size is given
		ReflectionHelpers.setField(player, "videoHeight", 360);
		if (corrupt) {
			player.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			player.setState(ShadowMediaPlayer.State.ERROR);
		}
		// Handing over the surface and running the looper lets prepare and its posted callbacks
		// happen before the caller looks.
		playing.surfaceCreated(holder);
		shadowOf(Looper.getMainLooper()).idle();
		return playing;
	}

	private static View shown(FanXian game) {
		// The content frame's first child is what the game shows: the video surface or the game's
		// frame layout.
		return ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void aVideoOnTheCardPlaysSizedToTheScreenAndGivesTheGameBackWhenItEnds() throws Exception {
		FanXian game = Phone.launch();
		VideoHelper playing = play(game, new ShadowMediaPlayer.MediaInfo(1000, 0), false);
		assertEquals(playing.surfaceView, shown(game));
		FrameLayout.LayoutParams size = (FrameLayout.LayoutParams) playing.surfaceView.getLayoutParams();
		// The 640 x 360 video takes the whole 854 x 480 screen set by Phone.setUp.
		assertEquals(854, size.width);
		assertEquals(480, size.height);
		// Once the 1000 ms clip completes, the game's frame layout is shown again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(FanXian.framelayout, shown(game));
	}

	@Test
	public void aLongPressAnErrorOrAFailedPrepareReturnsToTheGame() throws Exception {
		FanXian game = Phone.launch();
		ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(1000, 0);
		// The error fires 500 ms in; the long press returns before it, the second run waits for
		// it, and the third fails at prepare.
		broken.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertTrue(play(game, broken, false).surfaceView.performLongClick());
		assertEquals(FanXian.framelayout, shown(game));

		play(game, broken, false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(FanXian.framelayout, shown(game));

		play(game, new ShadowMediaPlayer.MediaInfo(1000, 0), true);
		assertEquals(FanXian.framelayout, shown(game));
	}

	@Test
	public void aMissingVideoLeavesTheGameAsItIs() {
		FanXian game = Phone.launch();
		// No file exists there, so nothing replaces the game view.
		FanXian.playVideo("video/none.mp4");
		assertEquals(FanXian.framelayout, shown(game));
	}

	@Test
	public void deviceQueriesOfTheGame() throws Exception {
		FanXian game = Phone.launch();
		assertEquals(FanXian.WIFI, FanXian.getConnectedType());
		Phone.setNetwork(false);
		assertEquals(FanXian.NO_NET, FanXian.getConnectedType());

		// Bundled names are looked up for the empty directory; the file created only on the card
		// is found under "/maps/".
		assertTrue(FanXian.isFileExistInAssets("", "base_res"));
		assertFalse(FanXian.isFileExistInAssets("", "nothing"));
		File onCard = new File(card, "maps/a.map");
		onCard.getParentFile().mkdirs();
		onCard.createNewFile();
		assertTrue(FanXian.isFileExistInAssets("/maps/", "a.map"));

		// First-run state is true on a fresh install and false once saveFirstRun(game, false) has
		// stored it.
		assertTrue(Utils.isFirstRun(game));
		Utils.saveFirstRun(game, false);
		assertFalse(Utils.isFirstRun(game));
	}
}

/*
 * Robolectric tests of MainActivity's state machine. Each test picks menu items by title and taps
 * the view, steps frames with tick, and then checks the state that PaintView reports and the frame
 * it draws. The end of each animation reaches onAnimationEnd as frames are stepped, so the tests
 * can follow chains such as Listen to Speak to idle, or Runaway to the empty room.
 */
package com.obdera.times.cc.free;

import static com.obdera.times.cc.free.GameTest.colour;
import static com.obdera.times.cc.free.GameTest.drawn;
import static com.obdera.times.cc.free.GameTest.tick;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import com.obdera.times.cc.free.g2d.Animation;
import com.obdera.times.cc.free.g2d.PaintView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	private MainActivity mActivity;
	private PaintView mView;

	@Before
	public void setUp()
	{
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		mActivity = controller.get();
		mView = GameTest.view(controller);
		// The tap heights 50, 150 and 250 used below assume this 300-pixel height: onTouch splits
		// the height at a third and two thirds, 100 and 200.
		mView.surfaceChanged(null, 0, 300, 300);
		// the prologue ends: the pet idles
		tick(mView, 23);
	}

	private void pick(String title)
	{
		// A fresh menu is filled by onCreateOptionsMenu each time; findItem matches titles
		// ignoring case and throws if none matches.
		RoboMenu menu = new RoboMenu(mActivity);
		mActivity.onCreateOptionsMenu(menu);
		mActivity.onOptionsItemSelected(PlayGame.findItem(menu, title));
	}

	private void tap(float y)
	{
		mView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, y, 0));
	}

	private void assertPlays(int state, String frame) throws IOException
	{
		assertEquals(state, mView.getState());
		assertEquals(colour(frame), drawn(mView));
	}

	@Test
	public void tapsTouchHeadBellyOrFeetButNotInTheDark() throws IOException
	{
		// Each tap replaces the running action at once; in DARK onTouch ignores taps, so Dark
		// stays on its first frame.
		tap(50);
		assertPlays(MainActivity.ACTION, "head/motou000.jpg");
		tap(150);
		assertPlays(MainActivity.ACTION, "belly/moduzi000.jpg");
		tap(250);
		assertPlays(MainActivity.ACTION, "feet/mojiao000.jpg");
		pick("Light");
		tap(50);
		assertPlays(MainActivity.DARK, "dark/bianhei000.jpg");
	}

	@Test
	public void bonePlaysItsSoundsInOrderThenIdles() throws IOException
	{
		pick("Bone");
		ShadowSoundPool pool = GameTest.pool();
		int[] sounds = {R.raw.bone_turna, R.raw.bone_walk, R.raw.bone_take, R.raw.bone_stun,
				R.raw.bone_throw, R.raw.bone_hit, R.raw.bone_blink};
		List<Integer> heard = new ArrayList<>();
		// Sounds are cleared before each frame, so each one heard is logged with the index of the
		// frame that played it.
		for (int frame = 0; frame < 103; frame++)
		{
			pool.clearPlayed();
			mView.advanceFrame();
			for (int s : sounds)
			{
				if (pool.wasResourcePlayed(s))
				{
					heard.add(frame);
					heard.add(s);
				}
			}
		}
		assertArrayEquals(new int[]{17, sounds[0], 25, sounds[1], 34, sounds[2], 51, sounds[3],
				68, sounds[4], 93, sounds[5], 99, sounds[6]}, heard.stream().mapToInt(i -> i).toArray());
		// The prologue's end in setUp played Idle1 and flipped bIdle2, so the end of Eat starts
		// Idle2.
		assertPlays(MainActivity.IDLE, "idle2/kongxian2.000.jpg");
	}

	@Test
	public void onlyRiceActsWhileAway() throws IOException
	{
		// After 45 frames Runaway ends and onAnimationEnd loops Blank in state AWAY, which shows
		// the prologue's first frame; there Bone is ignored and Rice plays Rice2.
		mView.playAnimation(Animation.get_Runaway(), MainActivity.RUNAWAY);
		tick(mView, 45);
		pick("Bone");
		assertPlays(MainActivity.AWAY, "prologue/kaichang000.jpg");
		pick("Rice");
		assertPlays(MainActivity.ACTION, "rice2/chimioutside000.jpg");
	}

	@Test
	public void lightGoesOffIntoTheDarkLoopUntilItComesBackOn() throws IOException
	{
		pick("Light");
		assertPlays(MainActivity.DARK, "dark/bianhei000.jpg");
		// 9 + 10 frames run past the end of Dark into the looping DarkMode, which again shows
		// bianhei006; in DARK every item but Light is ignored.
		tick(mView, 9 + 10);
		pick("Bone");
		assertPlays(MainActivity.DARK, "dark/bianhei006.jpg");
		pick("Light");
		assertPlays(MainActivity.ACTION, "light/bianliang000.jpg");
		tick(mView, 9);
		assertEquals(MainActivity.IDLE, mView.getState());
	}

	@Test
	public void standHoldsAndTalkListensThenSpeaks() throws IOException
	{
		pick("Stand");
		// StandAlone ends and StandStatic loops in state STAND; Talk then plays Listen, whose end
		// after one frame goes through the LISTEN case to Speak as an ACTION.
		tick(mView, 6 + 10);
		assertPlays(MainActivity.STAND, "sa/jinjiduli006.jpg");
		pick("Talk");
		assertPlays(MainActivity.LISTEN, "listen/ting.jpg");
		tick(mView, 1);
		assertPlays(MainActivity.ACTION, "speak/speak000.jpg");
		tick(mView, 4);
		assertEquals(MainActivity.IDLE, mView.getState());
	}

	@Test
	public void aBoredPetRunsAwayAndATapBringsItBack() throws Exception
	{
		// Idle1 ends before BORED_SPAN has passed, so the IDLE case falls through to play Idle2.
		tick(mView, 21);
		assertPlays(MainActivity.IDLE, "idle2/kongxian2.000.jpg");
		// A real wait just past BORED_SPAN's 20000 ms, so isExpired is true when Idle2 ends and
		// Runaway starts.
		Thread.sleep(20001);
		tick(mView, 15);
		assertPlays(MainActivity.RUNAWAY, "runaway/wuliaozouchu000.jpg");
		// Runaway ends into the Blank loop of AWAY, where a tap restarts the prologue.
		tick(mView, 45 + 10);
		assertPlays(MainActivity.AWAY, "prologue/kaichang000.jpg");
		tap(150);
		assertEquals(MainActivity.PROLOGUE, mView.getState());
	}
}

/*
 * Robolectric tests of the game's start, its sound table, its frame assets and the render loop,
 * plus helpers that MainActivityTest reuses. Most tests step frames by hand with advanceFrame.
 * They tell which frame is shown by comparing the top-left pixel of the bitmap that doDraw hands
 * the canvas with that of a frame's asset. One test instead lets the real render thread draw on
 * ShadowScreen's bitmap. pool() exposes which raw resources SoundMan's SoundPool played, so sounds
 * can be checked frame by frame.
 */
package com.obdera.times.cc.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.SoundPool;
import android.view.ViewGroup;

import com.obdera.times.cc.free.g2d.Animation;
import com.obdera.times.cc.free.g2d.PaintView;
import com.obdera.times.cc.free.g2d.ViewThread;

import java.io.IOException;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameTest
{
	static PaintView view(ActivityController<MainActivity> controller)
	{
		// MainActivity makes the PaintView its content view, so it is the one child of the content
		// frame.
		return (PaintView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
	}

	static ShadowSoundPool pool()
	{
		// SoundMan keeps its SoundPool in the private field mSP; the pool's Robolectric shadow
		// records each resource played.
		return shadowOf((SoundPool) ReflectionHelpers.getField(SoundMan.getMan(), "mSP"));
	}

	static void tick(PaintView view, int n)
	{
		for (int i = 0; i < n; i++)
			view.advanceFrame();
	}

	/**
	 * The colour of the frame that the view draws now.
	 */
	static int drawn(PaintView view)
	{
		int[] colour = {0};
		// Only the drawBitmap overload with a destination RectF is recorded, and the result stays
		// 0 if doDraw draws no bitmap through it; the one-element array lets the anonymous class
		// hand the colour out.
		view.doDraw(new Canvas()
		{
			@Override
			public void drawBitmap(Bitmap bmp, Rect src, RectF dst, Paint paint)
			{
				colour[0] = bmp.getPixel(0, 0);
			}
		});
		return colour[0];
	}

	static int colour(String frame) throws IOException
	{
		return BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getAssets().open(frame)).getPixel(0, 0);
	}

	@Test
	public void startPlaysThePrologueWithItsSoundsThenIdles() throws IOException
	{
		PaintView view = view(Robolectric.buildActivity(MainActivity.class).setup());
		// The prologue's first frame plays bone_walk, while pro_break comes on the sixth frame and
		// not before.
		tick(view, 1);
		assertTrue(pool().wasResourcePlayed(R.raw.bone_walk));
		tick(view, 4);
		assertFalse(pool().wasResourcePlayed(R.raw.pro_break));
		tick(view, 1);
		assertTrue(pool().wasResourcePlayed(R.raw.pro_break));
		assertEquals(MainActivity.PROLOGUE, view.getState());
		// The 23rd frame ends the prologue; onAnimationEnd's default branch then starts Idle1,
		// since bIdle2 starts false.
		tick(view, 17);
		assertEquals(MainActivity.IDLE, view.getState());
		assertEquals(colour("idle1/kongxian1000.jpg"), drawn(view));
	}

	@Test
	public void soundManPlaysTheSoundOfEachId()
	{
		// setup runs onCreate, which initializes SoundMan before any sound is played.
		Robolectric.buildActivity(MainActivity.class).setup();
		// Pairs of a SoundMan id and the raw resource it must play, read two at a time below.
		int[] pairs = {SoundMan.ID_PRO_WALK, R.raw.pro_walk, SoundMan.ID_PRO_BREAK, R.raw.pro_break,
				SoundMan.ID_BONE_TURNAROUND, R.raw.bone_turna, SoundMan.ID_BONE_WALK, R.raw.bone_walk,
				SoundMan.ID_BONE_TAKE, R.raw.bone_take, SoundMan.ID_BONE_STUN, R.raw.bone_stun,
				SoundMan.ID_BONE_THROW, R.raw.bone_throw, SoundMan.ID_BONE_BLINK, R.raw.bone_blink,
				SoundMan.ID_TOUCH_BELLY, R.raw.touch_belly, SoundMan.ID_TOUCH_FEET, R.raw.touch_feet,
				SoundMan.ID_TOUCH_HEAD, R.raw.touch_head, SoundMan.ID_CREST_FALL, R.raw.crest_fall,
				SoundMan.ID_CREST_RUN, R.raw.crest_run, SoundMan.ID_CREST_FIX, R.raw.crest_fix,
				SoundMan.ID_TURN_LEFT, R.raw.turnl, SoundMan.ID_TURN_RIGHT, R.raw.turnr,
				SoundMan.ID_RICE_EAT, R.raw.rice_eat, SoundMan.ID_RICE_DROP, R.raw.rice_drop,
				SoundMan.ID_RICE_FULL, R.raw.rice_full, SoundMan.ID_RICE_HIT, R.raw.rice_hit,
				SoundMan.ID_RICE_RUN, R.raw.rice_run, SoundMan.ID_RUNAWAY_YAWN, R.raw.runaway_yawn,
				SoundMan.ID_RUNAWAY_WALK, R.raw.runaway_walk, SoundMan.ID_BONE_HIT, R.raw.bone_hit};
		for (int i = 0; i < pairs.length; i += 2)
		{
			// Clearing first makes each check see only the sound of this one play call.
			pool().clearPlayed();
			SoundMan.getMan().play(pairs[i]);
			assertTrue(pool().wasResourcePlayed(pairs[i + 1]));
		}
	}

	@Test
	public void everyFrameOfEveryAnimationOpensFromTheAssets() throws Exception
	{
		int animations = 0;
		// Each public method named get_ is invoked with no instance, so all must be static; open
		// throws if any frame's asset is missing.
		for (Method m : Animation.class.getMethods())
		{
			if (m.getName().startsWith("get_"))
			{
				Animation a = (Animation) m.invoke(null);
				for (int i = 0; i < a.getTotalFrames(); i++)
					RuntimeEnvironment.getApplication().getAssets().open(a.getImagePath(i)).close();
				animations++;
			}
		}
		// 21 matches the getters MainActivity uses, so a renamed or dropped get_ method fails here
		// instead of being skipped silently.
		assertEquals(21, animations);
		// DarkMode's frames start at bianhei006 and go on one image per frame.
		assertEquals("dark/bianhei006.jpg", Animation.get_DarkMode().getImagePath(0));
		assertEquals("dark/bianhei008.jpg", Animation.get_DarkMode().getImagePath(2));
	}

	@Test
	@Config(shadows = ShadowScreen.class)
	public void renderLoopDrawsWhileTheSurfaceIsThere() throws Exception
	{
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		PaintView view = view(controller);
		ShadowScreen screen = Shadow.extract(view);
		// With ShadowScreen the real render thread draws the prologue, and hiding the surface must
		// stop that thread.
		waitFor(screen, colour("prologue/kaichang000.jpg"));
		screen.hide();
		assertFalse(renderThreadRuns());

		// a short animation on the next surface: its end hands over to the idle pet
		view.playAnimation(Animation.get_Speak(), MainActivity.ACTION);
		screen.show();
		waitFor(screen, colour("idle1/kongxian1000.jpg"));
		// Destroying the activity must also end the render thread.
		controller.pause().stop().destroy();
		assertFalse(renderThreadRuns());
	}

	private static void waitFor(ShadowScreen screen, int colour) throws InterruptedException
	{
		// Polls up to 300 times at 10 ms, about 3 s, then the assert reports the colour actually
		// found.
		for (int i = 0; i < 300 && screen.getCentre() != colour; i++)
			Thread.sleep(10);
		assertEquals(colour, screen.getCentre());
	}

	private static boolean renderThreadRuns()
	{
		// True while any live thread is a ViewThread.
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof ViewThread);
	}
}

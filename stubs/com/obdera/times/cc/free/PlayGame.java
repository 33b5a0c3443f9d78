package com.obdera.times.cc.free;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.SoundPool;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.obdera.times.cc.free.g2d.PaintView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Stands in for the device to start the game on this host: runs the real MainActivity with
 * ShadowScreen as its screen and Speaker as its loudspeaker, lets the real ViewThread run in real
 * time and takes the steps of -Dplay, separated by commas: N runs the game N seconds; tap:F taps
 * the pet at F of its height (0 top, 1 bottom); hide and show take the surface away and give it
 * back; any other word picks the options-menu item of that title. It prints each step, each change
 * of state or of the colour at the screen's centre, and each sound, and at the end writes the
 * screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowScreen.class, PlayGame.Speaker.class})
public class PlayGame
{
	private static long mStart;

	private MainActivity mActivity;
	private PaintView mView;
	private ShadowScreen mScreen;
	private String mLast = null;

	/**
	 * Stands in for the device's loudspeaker: prints each sound played, by its raw resource name.
	 */
	@Implements(SoundPool.class)
	public static class Speaker extends ShadowSoundPool
	{
		private final SparseArray<String> mNames = new SparseArray<>();

		@Override
		@Implementation
		protected int load(Context ctx, int resId, int priority)
		{
			int id = super.load(ctx, resId, priority);
			mNames.put(id, ctx.getResources().getResourceEntryName(resId));
			return id;
		}

		@Override
		protected int _play(int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate)
		{
			// SoundMan.stop() plays a muted sound
			print("sound " + (leftVolume == 0 ? "stop" : mNames.get(soundID)));
			return super._play(soundID, leftVolume, rightVolume, priority, loop, rate);
		}
	}

	private static void print(String line)
	{
		System.out.printf("%.2fs %s%n", (System.currentTimeMillis() - mStart) / 1000.0, line);
	}

	@Test
	public void play() throws Exception
	{
		mStart = System.currentTimeMillis();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		mActivity = controller.get();
		mView = (PaintView) ((ViewGroup) mActivity.findViewById(android.R.id.content)).getChildAt(0);
		mScreen = Shadow.extract(mView);
		Menu menu = new RoboMenu(mActivity);
		mActivity.onCreateOptionsMenu(menu);

		watch(0);
		for (String step : System.getProperty("play", "5").split(","))
		{
			step = step.trim();
			print("step " + step);
			if (step.matches("\\d+(\\.\\d+)?"))
				watch((long) (Double.parseDouble(step) * 1000));
			else if (step.startsWith("tap:"))
				tap(Float.parseFloat(step.substring(4)));
			else if (step.equals("hide"))
				mScreen.hide();
			else if (step.equals("show"))
				mScreen.show();
			else
				mActivity.onOptionsItemSelected(findItem(menu, step));
			watch(0);
		}

		try (FileOutputStream out = new FileOutputStream("target/screen.png"))
		{
			mScreen.getScreen().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		controller.pause().stop().destroy();
	}

	/**
	 * Lets the game run for ms, printing each change of state or of the colour at the centre.
	 */
	private void watch(long ms) throws InterruptedException
	{
		long end = System.currentTimeMillis() + ms;
		do
		{
			String now = String.format("state %d screen #%06x", mView.getState(), mScreen.getCentre() & 0xffffff);
			if (!now.equals(mLast))
				print(now);
			mLast = now;
			Thread.sleep(10);
		}
		while (System.currentTimeMillis() < end);
	}

	/**
	 * A finger's tap at the view's horizontal middle, through the activity's window.
	 */
	private void tap(float f)
	{
		int[] at = new int[2];
		mView.getLocationInWindow(at);
		float x = at[0] + mView.getWidth() / 2f;
		float y = at[1] + Math.min(f * mView.getHeight(), mView.getHeight() - 1);
		long t = SystemClock.uptimeMillis();
		mActivity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		mActivity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	static android.view.MenuItem findItem(Menu menu, String title)
	{
		for (int i = 0; i < menu.size(); i++)
		{
			if (menu.getItem(i).getTitle().toString().equalsIgnoreCase(title))
				return menu.getItem(i);
		}
		throw new IllegalArgumentException("no step or menu item: " + title);
	}
}

package com.obdera.times.cc.free;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.obdera.times.cc.free.g2d.Animation;
import com.obdera.times.cc.free.g2d.PaintView;

/**
 * The game's one screen: a PaintView that shows the pet, driven by taps, the options menu and the
 * end of each animation. The state passed to PaintView tells what the pet is doing.
 */
public class MainActivity extends Activity implements PaintView.Listener, View.OnTouchListener
{
	public final static int PROLOGUE	= 0;
	public final static int IDLE		= 1;
	public final static int ACTION		= 2;
	public final static int RUNAWAY		= 3;
	public final static int AWAY		= 4;
	public final static int DARK		= 5;
	public final static int STAND		= 6;
	public final static int LISTEN		= 7;

	// item ids of the options menu, in the order of R.array.menu
	public final static int MENU_BONE		= 0;
	public final static int MENU_RICE		= 1;
	public final static int MENU_CREST		= 2;
	public final static int MENU_TURN_LEFT	= 3;
	public final static int MENU_TURN_RIGHT	= 4;
	public final static int MENU_STAND		= 5;
	public final static int MENU_TALK		= 6;
	public final static int MENU_LIGHT		= 7;

	// an idle pet runs away once this many ms have passed since the first idle after its last action
	private final static long BORED_SPAN = 20000;

	private PaintView mView;
	private boolean bIdle2 = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		SoundMan.getMan().initialize(this);
		mView = new PaintView(this, this);
		mView.setOnTouchListener(this);
		setContentView(mView);

		mView.playAnimation(Animation.get_Prologue(), PROLOGUE);
	}

	/**
	 * Runs on the render thread when a non-looping animation ends.
	 */
	@Override
	public void onAnimationEnd()
	{
		switch (mView.getState())
		{
		case RUNAWAY:
			mView.playAnimation(Animation.get_Blank(), AWAY, true, false);
			break;
		case DARK:
			mView.playAnimation(Animation.get_DarkMode(), DARK, true, false);
			break;
		case STAND:
			mView.playAnimation(Animation.get_StandStatic(), STAND, true, false);
			break;
		case LISTEN:
			mView.playAnimation(Animation.get_Speak(), ACTION);
			break;
		case IDLE:
			if (mView.isExpired(BORED_SPAN))
			{
				mView.playAnimation(Animation.get_Runaway(), RUNAWAY);
				break;
			}
			// not bored yet: the next idle
		default:
			mView.playAnimation(bIdle2 ? Animation.get_Idle2() : Animation.get_Idle1(), IDLE);
			bIdle2 = !bIdle2;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if (event.getAction() != MotionEvent.ACTION_DOWN)
			return false;

		switch (mView.getState())
		{
		case AWAY:
			mView.playAnimation(Animation.get_Prologue(), PROLOGUE);
			break;
		case DARK:
			break;
		default:
			if (event.getY() < PaintView.mHeight / 3)
				mView.playAnimation(Animation.get_TouchHead(), ACTION);
			else if (event.getY() < PaintView.mHeight * 2 / 3)
				mView.playAnimation(Animation.get_TouchBelly(), ACTION);
			else
				mView.playAnimation(Animation.get_TouchFeet(), ACTION);
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		String[] titles = getResources().getStringArray(R.array.menu);
		for (int i = 0; i < titles.length; i++)
			menu.add(Menu.NONE, i, i, titles[i]);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		switch (mView.getState())
		{
		case AWAY:
			// the empty room: only rice brings the pet in
			if (id == MENU_RICE)
				mView.playAnimation(Animation.get_Rice2(), ACTION);
			break;
		case DARK:
			if (id == MENU_LIGHT)
				mView.playAnimation(Animation.get_Light(), ACTION);
			break;
		default:
			switch (id)
			{
			case MENU_BONE:
				mView.playAnimation(Animation.get_Eat(), ACTION);
				break;
			case MENU_RICE:
				mView.playAnimation(Animation.get_Rice(), ACTION);
				break;
			case MENU_CREST:
				mView.playAnimation(Animation.get_Crest(), ACTION);
				break;
			case MENU_TURN_LEFT:
				mView.playAnimation(Animation.get_TurnLeft(), ACTION);
				break;
			case MENU_TURN_RIGHT:
				mView.playAnimation(Animation.get_TurnRight(), ACTION);
				break;
			case MENU_STAND:
				mView.playAnimation(Animation.get_StandAlone(), STAND);
				break;
			case MENU_TALK:
				mView.playAnimation(Animation.get_Listen(), LISTEN);
				break;
			case MENU_LIGHT:
				mView.playAnimation(Animation.get_Dark(), DARK);
				break;
			}
		}
		return true;
	}
}

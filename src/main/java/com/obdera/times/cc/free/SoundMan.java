/*
 * Plays short sound effects through one shared SoundPool. Callers get the single instance from
 * getMan, call initialize once with a Context to load every raw resource, then pass an ID_
 * constant to play. The pool allows one stream at a time, so starting a sound takes the place of
 * the one already playing.
 */
package com.obdera.times.cc.free;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundMan
{
	/**
	 * Each value is an index into Res and mSoundIDs, so the constants and the array must stay in
	 * the same order.
	 */
	public final static int ID_PRO_WALK			= 0;
	public final static int ID_PRO_BREAK		= 1;
	public final static int ID_BONE_TURNAROUND	= 2;
	public final static int ID_BONE_WALK		= 3;
	public final static int ID_BONE_TAKE		= 4;
	public final static int ID_BONE_STUN		= 5;
	public final static int ID_BONE_THROW		= 6;
	public final static int ID_BONE_BLINK		= 7;
	public final static int ID_TOUCH_BELLY		= 8;
	public final static int ID_TOUCH_FEET		= 9;
	public final static int ID_TOUCH_HEAD		= 10;
	public final static int ID_CREST_FALL		= 11;
	public final static int ID_CREST_RUN			= 12;
	public final static int ID_CREST_FIX			= 13;
	public final static int ID_TURN_LEFT			= 14;
	public final static int ID_TURN_RIGHT		= 15;
	public final static int ID_RICE_EAT			= 16;
	public final static int ID_RICE_DROP			= 17;
	public final static int ID_RICE_FULL			= 18;
	public final static int ID_RICE_HIT			= 19;
	public final static int ID_RICE_RUN			= 20;
	public final static int ID_RUNAWAY_YAWN		= 21;
	public final static int ID_RUNAWAY_WALK		= 22;
	public final static int ID_BONE_HIT			= 23;


	
	/**
	 * Raw resource IDs listed in ID_ order; its length also sizes mSoundIDs.
	 */
	private static final int[] Res = {
		R.raw.pro_walk,			// 0
		R.raw.pro_break,		// 1
		R.raw.bone_turna,		// 2
		R.raw.bone_walk,		// 3
		R.raw.bone_take,		// 4
		R.raw.bone_stun,		// 5
		R.raw.bone_throw,		// 6
		R.raw.bone_blink,		// 7
		R.raw.touch_belly,		// 8
		R.raw.touch_feet,		// 9
		R.raw.touch_head,		// 10
		R.raw.crest_fall,		// 11
		R.raw.crest_run,		// 12
		R.raw.crest_fix,		// 13
		R.raw.turnl,			// 14
		R.raw.turnr,			// 15
		R.raw.rice_eat,			// 16
		R.raw.rice_drop,		// 17
		R.raw.rice_full,		// 18
		R.raw.rice_hit,			// 19
		R.raw.rice_run,			// 20
		R.raw.runaway_yawn,		// 21
		R.raw.runaway_walk,		// 22
		R.raw.bone_hit,			// 23
	};
	
	/**
	 * getMan creates this without any locking.
	 */
	private static SoundMan mThis = null;
	
	/**
	 * Sample IDs returned by the pool, filled by initialize. Calling play or stop before
	 * initialize throws a NullPointerException, because mSP is still null.
	 */
	private int[] mSoundIDs = new int[Res.length];
	private SoundPool mSP = null;
	
	private SoundMan()
	{
		
	}
	
	public static SoundMan getMan()
	{
		if (mThis == null)
			mThis = new SoundMan();
		
		return mThis;
	}
	
	public void initialize(Context ctx)
	{
		// One stream at most on the music stream. SoundPool.load works asynchronously, so a sound
		// played right after initialize may not have finished loading.
		mSP = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		for (int i = 0; i < Res.length; i++)
		{
			mSoundIDs[i] = mSP.load(ctx, Res[i], 0);			
		}
		
		mSP.setVolume(0, 1.0f, 1.0f);
	}
	
	public void play(int idx)
	{
		mSP.stop(0);
		// Plays at full volume on both channels, with priority 1, no loop and normal rate.
		mSP.play(mSoundIDs[idx], 1.0f, 1.0f, 1, 0, 1.0f);
	}
	
	public void stop()
	{
		// A silent play takes over the single stream from whatever sound is running, which cuts
		// that sound off.
		mSP.play(mSoundIDs[ID_PRO_WALK], 0.0f, 0.0f, 1, 0, 1.0f);
		mSP.stop(0);
	}
}

/*
 * Turns the release of a single touch into a simulated drag that carries the touched point to the
 * centre of the SView. It feeds native touch down, move and up events on the view's native id,
 * synchronously on the calling thread.
 */
package ht.svbase.views;

import android.view.MotionEvent;

import ht.svbase.natives.ViewNatives;

public class SelectFitCenter
{
	private static final int TOUCH_MOVE = 2;
	private float[] screenPnts = new float[10];
	private float[] screenCenterPnts = new float[2];
	private SView view = null;
	private int animTimes = 20;

	public SelectFitCenter(SView view)
	{
		init(view);
	}

	public SView getView()
	{
		return view;
	}

	public boolean OnTouchHandle(MotionEvent ev)
	{
		final int action = ev.getAction();
		if ((action&MotionEvent.ACTION_MASK)==MotionEvent.ACTION_UP ||
				(action&MotionEvent.ACTION_MASK)==MotionEvent.ACTION_POINTER_UP)
		{
			int pntcnt = ev.getPointerCount();
			if (pntcnt == 1)
			{
				float x, y;
				float mx, my;
				x = ev.getX();
				y = ev.getY();
				mx = view.getWidth() / 2;
				my = view.getHeight() / 2;
				// Each step covers one animTimes-th of the gap. For an 800x600 view touched at
				// (100,100) the step is (15,10), and twenty steps end exactly at the centre
				// (400,300).
				mx = (mx - x) / animTimes;
				my = (my - y) / animTimes;
				screenPnts[0] = x;
				screenPnts[1] = y;
				for (int i = 0; i < animTimes; i++)
				{
					if (i == 0)
					{
						ViewNatives.TouchDown(screenPnts, 1,
								view.getNativeViewID());
						screenPnts[0] += mx;
						screenPnts[1] += my;
					} else
					{
						screenPnts[0] += mx;
						screenPnts[1] += my;
						ViewNatives.TouchMove(TOUCH_MOVE, screenPnts, 1,
								view.getNativeViewID());
						try
						{
							// The 20 ms pause after each of the 19 moves keeps this call blocked
							// for about 380 ms.
							Thread.sleep(20);
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				}
				ViewNatives.TouchUp(screenPnts, 1, view.getNativeViewID());
			}
		}
		return true;
	}
	
	public void setView(SView view){
		this.view = view;
	}

	private void init(SView view)
	{
		setView(view);
	}
}

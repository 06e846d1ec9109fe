/*
 * An ImageView whose drawing step catches and ignores any Throwable from the standard image
 * drawing, so such an error ends that frame's drawing instead of propagating.
 */
package de.renrira.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyImageView extends ImageView {

	
	public MyImageView(Context c)
	{
		super(c);
	}
	public MyImageView(Context c,AttributeSet a)
	{
		super(c,a);
	}
	public MyImageView(Context c,AttributeSet a, int defStyle)
	{
		super(c,a,defStyle);
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		try{
			super.onDraw(canvas);
		}catch(Throwable t){}
	}
	
}

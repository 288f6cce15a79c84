/*
 * Draws a small swatch of the current color as a square whose corners are cut in single-pixel
 * steps, then softened by translucent rectangles of the same color. setColor stores the color and
 * redraws.
 */
package com.teltario.ephoto.photoeditor.painter.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.teltario.ephoto.R;
import com.teltario.ephoto.util.EPhotoUtils;

public class ColorBlockView extends View {   
	private Paint paint = new Paint();   
	private int color = Color.rgb(62, 62, 62);
	
	private int x = 0;
	private int y = 0;
	
	public ColorBlockView(Context context, AttributeSet attrs) {
		super(context, attrs);   
		this.paint.setStyle(Paint.Style.FILL);   
		this.paint.setColor(this.color);     
	} 
	 
	@Override  
	protected void onDraw(Canvas canvas) {     
		super.onDraw(canvas);
		paint.setColor(this.color);
		int canvasLength = 
		getResources().getDimensionPixelSize(R.dimen.painter_color_switch_preview_width_height);
		// Three opaque overlapping rectangles make a square from 2 to canvasLength whose corners
		// are stepped in by a pixel.
		canvas.drawRect(2, 4, canvasLength, canvasLength - 2, paint);
        canvas.drawRect(4, 2, canvasLength - 2, canvasLength, paint);
        canvas.drawRect(3, 3, canvasLength - 1, canvasLength - 1, paint);
        // Alpha 76 of 255 is about 30 percent; the next three rectangles cover the corner steps
        // faintly, softening the corners.
        paint.setColor(Color.argb(76, Color.red(this.color),
		 Color.green(this.color), Color.blue(this.color)));
        canvas.drawRect(2, 3, canvasLength, canvasLength - 1, paint);
        canvas.drawRect(3, 2, canvasLength - 1, canvasLength, paint);
        canvas.drawRect(2, 2, canvasLength, canvasLength, paint);
	}
	
	public void setColor(int color) {     
		this.color = color;     
		this.paint.setColor(color);     
		invalidate(); 
	}
	
	public void setDensity(float Density){
		if(Density == 1.5){
			x = 18;
			y = 37;
		}
	}
	
	public void setBlockSize(){
		x = getResources().getDimensionPixelSize(R.dimen.painter_color_block_size_x);
		y = getResources().getDimensionPixelSize(R.dimen.painter_color_block_size_y);
		if(Build.DEVICE.equals("TF300T") || (Build.DEVICE.equals("A68")&& EPhotoUtils.isTablet())){
			x = 2;
			y = -42;
		}
	}
}

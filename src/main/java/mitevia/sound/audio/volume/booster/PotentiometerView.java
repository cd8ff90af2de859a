package mitevia.sound.audio.volume.booster;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class PotentiometerView extends ImageView {
	
	private float angle = 0;
	private float theta_old = 0;

	private PotentiometerListener listener;
	
	public void setPotentiometerListener(PotentiometerListener listener) {
		this.listener = listener;
	}
	
	/**
	 * This returns the touch angle around the view centre in degrees, in [0, 360). A touch exactly
	 * at the centre has length 0 and yields NaN.
	 */
	private float getTheta(float x, float y) {
	    float sx = x - (getWidth() / 2.0f);  
	    float sy = y - (getHeight() / 2.0f);
	    float length = (float) Math.sqrt(sx * sx + sy * sy);
	    float nx = sx / length;   // Normalize to 1  
	    float ny = sy / length;
	    float theta = (float) Math.atan2(ny, nx);

	    final float rad2deg = (float) (180.0/Math.PI);
	    float thetaDeg = theta * rad2deg;
	    return (thetaDeg < 0) ? thetaDeg + 360.0f : thetaDeg;
	}
	
	@SuppressLint("ClickableViewAccessibility")
	public void initialize() {
		setImageResource(R.drawable.pointer);
		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the first pointer's position is used.
				float x = event.getX(0);
	            float y = event.getY(0);
	            
	            float theta = getTheta(x, y);
	            
	            
	            int action = event.getAction();
		        switch (action & MotionEvent.ACTION_MASK) {
		            case MotionEvent.ACTION_MOVE:
		            	// Only the direction of motion counts. Each move that changes the angle turns the knob
		            	// 3 degrees, however far the finger went, and a NaN delta counts as -1.
		            	float delta_theta = theta - theta_old;
		            	theta_old = theta;
		            	// Across the 0/360 wrap, the short way round gives the direction.
		            	if (delta_theta > 180) delta_theta -= 360;
		            	else if (delta_theta < -180) delta_theta += 360;
		            	int sign = (delta_theta > 0) ? 1 : -1;
		            	
		            	// Ignore moves that keep the angle and steps that would leave the allowed range
		            	float angle_new = angle + sign * 3;
		            	// Starting from 0 in steps of 3, this bound stops the knob at ±135 (45
		            	// steps each way).
		            	if (delta_theta != 0 && angle_new >= -136.0f && angle_new <= 136.0f) {
		            		angle = angle_new;
		            		invalidate();
		            		notifyListener(angle);
		            	}
		            	break;
		            // The reference angle is re-based when a finger goes down, so the first move
		            // does not jump.
		            case MotionEvent.ACTION_DOWN:
		            case MotionEvent.ACTION_POINTER_DOWN:
		                theta_old   = theta;
		                break;
		        }
		        
		        // Consuming every event keeps ACTION_MOVE events coming to this listener.
		        return true;
			}

		});
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
	}
	
	private void notifyListener(float angle) {
		if (null != listener) {
			// For example, -135 gives 0, 0 gives 499, and 135 gives 999.
			int value1000 = (int)((angle + 135.0f) * 3.7f);
			
			listener.onPotentiometerChanged(value1000);
		}
	}

	public PotentiometerView(Context context) {
		super(context);
		initialize();
	}

	public PotentiometerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public PotentiometerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The canvas is rotated about the centre before the image draws, so the pointer image
		// turns with angle.
		canvas.rotate(angle, getWidth() / 2,  getHeight() / 2);

		super.onDraw(canvas);
	}
	
	/**
	 * @param progress 0 - 1000
	 */
	public void setProgress(int progress) {
		// This is the inverse of notifyListener: 0 gives -135, 800 gives about 81.2 and 1000 gives
		// about 135.3. It can leave angle off the 3-degree grid.
		angle = progress / 3.7f - 135.0f;
		invalidate();
	}
	
	public interface PotentiometerListener {
		public abstract void onPotentiometerChanged(int value1000);
	}

}

/*
 * Stand-in for the window view of the StandOut floating-window library, which no registry serves:
 * a title bar with a hide button when the flags ask for the system decoration, then the body that
 * the window class fills. Dragging the body moves the window when FLAG_BODY_MOVE_ENABLE is set.
 */
package wei.mark.standout.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;

public class Window extends LinearLayout {
	public final int id;
	public final FrameLayout body;

	public Window(final StandOutWindow context, final int id) {
		super(context);
		this.id = id;
		setOrientation(VERTICAL);
		int flags = context.getFlags(id);

		// This stub's title bar has only the title and a Cacher button, where StandOut's system
		// decoration also has close and maximize buttons.
		if ((flags & StandOutFlags.FLAG_DECORATION_SYSTEM) != 0) {
			LinearLayout titlebar = new LinearLayout(context);
			titlebar.setBackgroundColor(0xFF424242);
			TextView title = new TextView(context);
			title.setText(context.getTitle(id));
			title.setTextColor(0xFFFFFFFF);
			titlebar.addView(title, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			Button hide = new Button(context);
			hide.setText("Cacher");
			hide.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					context.hide(id);
				}
			});
			titlebar.addView(hide);
			addView(titlebar);
		}

		body = new FrameLayout(context);
		addView(body, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		context.createAndAttachView(id, body);

		// Only the body drags the window in this stub; in StandOut the title bar moves it too.
		if ((flags & StandOutFlags.FLAG_BODY_MOVE_ENABLE) != 0) {
			// Only touches that no child of the body takes reach this listener.
			body.setOnTouchListener(new View.OnTouchListener() {
				float lastX, lastY;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
						params.x += (int) (event.getRawX() - lastX);
						params.y += (int) (event.getRawY() - lastY);
						((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(Window.this, params);
					}
					lastX = event.getRawX();
					lastY = event.getRawY();
					return true;
				}
			});
		}
	}
}

package app.order;

import com.wl.usrapp.R;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

public class TooltipPopup {
    private View contentView;

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so construct this on a
     * thread that has one, such as the main thread. Message 100 dismisses the popup only if it is
     * still showing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
            }
        }
    };

    private PopupWindow popup;

    public TooltipPopup(Context context, String text) {
        popup = new PopupWindow(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.tooltip_layout_wrap, null);

        TextView description = (TextView) contentView.findViewById(R.id.tooltip_text);
        // Limits the text width to 400 pixels.
        description.setMaxWidth(400);
        description.setText(text);
    }

    public void showAtView(View view, boolean autoDismiss) {
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        // The popup itself receives no touches and takes no focus.
        popup.setTouchable(false);
        popup.setFocusable(false);

        popup.setBackgroundDrawable(null);
        popup.setContentView(contentView);

        int[] location = new int[2];
        view.getLocationOnScreen(location);

        int x = location[0];
        int y = location[1];

        Rect rect = new Rect(x, y, x + view.getWidth(), y + view.getHeight());

        contentView.measure(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        // Placed at the view's top-right corner in screen pixels, since NO_GRAVITY treats x and y
        // as absolute.
        popup.showAtLocation(view, Gravity.NO_GRAVITY, rect.right, rect.top);

        if(autoDismiss){
            // Dismisses after 3000 ms. Without autoDismiss the popup stays up.
            handler.sendEmptyMessageDelayed(100, 3000);
        }
    }
}

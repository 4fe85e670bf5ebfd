/*
 * Holds a row's text view and, when trim is true, limits it to one line that ends in an ellipsis
 * when the text is too long.
 */
package app.checkout;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wl.usrapp.R;

class TitleHolder extends RecyclerView.ViewHolder {
    TextView titleView;

    public TitleHolder(View itemView, boolean trim) {
        super(itemView);
        titleView = itemView.findViewById(R.id.text);
        if (trim) {
            titleView.setMaxLines(1);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
        }

    }
}

package app.order;

import app.config.Colors;
import com.wl.usrapp.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds the dialog that searches by zip, or by city and state, and reports the choice through
 * listener.
 */
public class LocationSearchDialog {
    Dialog dialog;
    public OnLocationChosenListener listener;

    /**
     * When finishActivity is true, context must be an Activity. OK casts it and finishes it after
     * dismissing.
     */
    public static void showMessageDialog(final Context context, String message, final boolean finishActivity) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.message_dialog);

        Button okButton = (Button) dialog.findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if(finishActivity){
                    Activity act = (Activity) context;
                    act.finish();
                }
            }
        });

        TextView dialogMessage = (TextView) dialog.findViewById(R.id.dialog_message);
        dialogMessage.setText(message);

        dialog.show();
    }

    public Dialog buildDialog(final Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.location_search_dialog);

        Button search = (Button) dialog.findViewById(R.id.search_in_dialog);
        LinearLayout currentLocation = (LinearLayout) dialog.findViewById(R.id.lytUseCurrentLocation);
        final EditText zipCode = (EditText) dialog.findViewById(R.id.txtZipCode);
        final EditText city = (EditText) dialog.findViewById(R.id.txtCity);
        final EditText state = (EditText) dialog.findViewById(R.id.txtState);

        // Touching zip clears city and state, and touching either of those clears zip, so only one
        // search mode holds text. Returning false lets the field still take focus and place the
        // cursor.
        zipCode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                city.setText("");
                state.setText("");
                return false;
            }
        });

        city.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                zipCode.setText("");
                return false;
            }
        });

        state.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                zipCode.setText("");
                return false;
            }
        });

        ImageView arrow = (ImageView) dialog.findViewById(R.id.arrow);
        arrow.setColorFilter(Color.WHITE);

        search.setBackgroundColor(Colors.PRIMARY);
        currentLocation.setBackgroundColor(Colors.PRIMARY);

        currentLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Three empty strings signal use of the current position. The dialog stays
                    // open.
                    listener.onLocationChosen("", "", "");
                }
            }
        });

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String zip = zipCode.getText().toString().trim();
                String cityText = city.getText().toString().trim();
                String stateText = state.getText().toString().trim();

                // Zip takes precedence. City and state are used only together. listener must be
                // set before search is pressed.
                if (zip.length() > 0) {
                    listener.onLocationChosen(zip, "", "");
                    dialog.dismiss();
                } else if (stateText.length() > 0 && cityText.length() > 0) {
                    listener.onLocationChosen("", cityText, stateText);
                    dialog.dismiss();
                } else {
                    AppUtils.showToast(context, "Please provide either zipcode or city and state to search locations.");
                }
            }
        });

        return dialog;
    }

    /**
     * Receives a zipcode with empty city and state, or city and state with an empty zipcode, or
     * all three empty.
     */
    public static interface OnLocationChosenListener {
        void onLocationChosen(String zipcode, String city, String state);
    }
}

/*
 * Lets the user choose pickup or delivery, and choose between as soon as possible and a scheduled
 * slot, then writes the choice back to the shared Cart. The current location supplies the open
 * dates for Cart.orderType. One day's slots are loaded into availableTimes, which drives both the
 * date list's highlight and the time spinner. The static selectedTime holds the chosen slot, with
 * null meaning as soon as possible. selectFirstTime, loadSlotsForDay, updateHoursLabel and
 * updateTimeSpinner each read what the step before set, so their order matters. Pressing Set
 * copies selectedTime into Cart.scheduledTime and closes the screen.
 */
package com.wl.usrapp;

import app.cart.AppManager;
import app.cart.Cart;
import app.cart.OrderingSettings;
import app.cart.Order;
import app.checkout.CalendarAdapter;
import app.order.AppUtils;
import app.order.ScheduleUtils;

import app.model.DateListener;

import app.config.Colors;
import config.Constants;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ScheduleOrderActivity extends BaseActivity implements DateListener, AdapterView.OnItemSelectedListener {
    ImageView iconImage;
    TextView asapButton, scheduleButton, selectedTimeText, hoursTitle, hoursDetail;
    TextView deliveryButton, pickUpButton, deliveryNotice;
    LinearLayout scheduleLayout, timeSelectionLayout;
    RecyclerView timeList;
    Spinner timeSpinner;

    /**
     * Raw lists of Calendar values: the dates the current location offers for Cart.orderType, and
     * the slots of the day held in selectedTime. Each load replaces the list rather than adding to
     * it.
     */
    ArrayList locationDates, availableTimes;

    /**
     * Static, so every instance of this activity shares one value, and it keeps its last value
     * after the screen closes. Null means as soon as possible; otherwise it holds a slot taken
     * from availableTimes.
     */
    public static Calendar selectedTime;
    CalendarAdapter timeAdapter;

    @Override
    protected void setupHeader() {
        super.setupHeader();
        navButton.setImageResource(R.drawable.close);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitles(null, null);
        setNavMode(NavMode.None);

        // Dates are loaded before any view exists, so a location with no open day shows only the
        // closed alert and never inflates the layout.
        loadLocationDates();
        if (locationDates.size() > 0) {
            initViews();
            // updateServiceType reloads the dates and the first day's slots, so it runs before the
            // selected time is set.
            updateServiceType();

            // A time already in the cart is kept, and its day's slots are loaded so the spinner
            // can find its position. Otherwise the first slot of the first open day is chosen.
            if (Cart.getInstance().scheduledTime != null) {
                this.selectedTime = Cart.getInstance().scheduledTime;
                loadSlotsForDay();
                timeAdapter.setSelectedDate(this.selectedTime);
            } else {
                selectFirstTime();
            }
            // The screen opens in schedule mode; selectSchedule picks a slot itself only when
            // selectedTime is still null.
            selectSchedule();
        } else {
            showClosedAlert();
        }
    }

    /**
     * The only button finishes the activity, since there is nothing to schedule. The day count in
     * the message comes from OrderingSettings.getScheduleDays().
     */
    void showClosedAlert() {
        new AlertDialog.Builder(context).setTitle("").setMessage("This location is closed for next " + OrderingSettings.getScheduleDays() + " days")
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }

    /**
     * Cart.orderType is static, so the dates follow whichever service type is set at the time of
     * the call; updateServiceType calls this again after a switch.
     */
    void loadLocationDates() {
        locationDates = AppManager.getCurrentLocation().getAvailableDates(Cart.orderType);
    }

    public void initViews() {
        LinearLayout wrapper = (LinearLayout) findViewById(R.id.mainLayout);
        // The schedule layout is inflated without a parent and added to mainLayout, which is why
        // the later findViewById lookups find its views.
        View view = getLayoutInflater().inflate(R.layout.activity_schedule, null);
        wrapper.addView(view);

        LinearLayout headerLayout = (LinearLayout) findViewById(R.id.headerLayout);
        headerLayout.setBackgroundColor(Colors.PRIMARY);

        LinearLayout toggleLayout = (LinearLayout) findViewById(R.id.toggleLayout);
        toggleLayout.setBackgroundColor(Colors.PRIMARY);

        timeSelectionLayout = (LinearLayout) findViewById(R.id.timeSelectionLayout);

        iconImage = (ImageView) findViewById(R.id.scheduleIcon);
        selectedTimeText = (TextView) findViewById(R.id.selectedTimeText);
        actionButton.setText("Set");

        asapButton = (TextView) findViewById(R.id.asapButton);
        asapButton.setOnClickListener(this);

        deliveryNotice = (TextView) findViewById(R.id.deliveryNotice);
        deliveryNotice.setTextColor(Color.RED);

        hoursTitle = (TextView) findViewById(R.id.hoursTitle);
        hoursDetail = (TextView) findViewById(R.id.hoursDetail);

        scheduleButton = (TextView) findViewById(R.id.scheduleButton);
        scheduleButton.setOnClickListener(this);

        deliveryButton = (TextView) findViewById(R.id.deliveryButton);
        deliveryButton.setOnClickListener(this);
        pickUpButton = (TextView) findViewById(R.id.pickUpButton);
        pickUpButton.setOnClickListener(this);

        scheduleLayout = (LinearLayout) findViewById(R.id.scheduleLayout);
        timeList = (RecyclerView) findViewById(R.id.timeList);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        timeList.setLayoutManager(layoutManager);

        // The date list starts on the cart's scheduled time, which may be null; onCreate sets the
        // selected date again once a slot is known.
        timeAdapter = new CalendarAdapter(context, Cart.getInstance().scheduledTime, this);
        timeList.setAdapter(timeAdapter);
        actionButton.setOnClickListener(this);

        timeSpinner = (Spinner) findViewById(R.id.timeSpinner);
        timeSpinner.setOnItemSelectedListener(this);
    }

    private void selectAsap() {
        asapButton.setBackgroundColor(Colors.PRIMARY);
        asapButton.setTextColor(Color.WHITE);

        scheduleButton.setBackgroundColor(Color.WHITE);
        scheduleButton.setTextColor(Colors.PRIMARY);

        iconImage.setImageResource(R.drawable.mail);
        selectedTimeText.setText("As soon as possible");
        // Null is the as-soon-as-possible marker that confirmSchedule stores in the cart and that
        // onItemSelected checks before acting.
        selectedTime = null;
    }

    private void selectSchedule() {
        // Coming from as soon as possible there is no slot, so the first slot of the first open
        // day is taken; an existing choice is kept.
        if (selectedTime == null) {
            refreshTimeSlots();
        }

        scheduleButton.setBackgroundColor(Colors.PRIMARY);
        scheduleButton.setTextColor(Color.WHITE);

        asapButton.setBackgroundColor(Color.WHITE);
        asapButton.setTextColor(Colors.PRIMARY);

        iconImage.setImageResource(R.drawable.delivery);
        selectedTimeText.setText(ScheduleUtils.formatDateTime(selectedTime));
        updateHoursLabel();
        updateTimeSpinner();
    }

    void updateServiceType() {
        // Both views are reset first, so switching back to pickup undoes the delivery notice.
        // Delivery at a location without delivery info shows the notice and hides the time
        // controls.
        deliveryNotice.setVisibility(View.GONE);
        timeSelectionLayout.setVisibility(View.VISIBLE);
        if (Cart.orderType == Order.OrderType.PickUp) {
            pickUpButton.setBackgroundColor(Colors.PRIMARY);
            pickUpButton.setTextColor(Color.WHITE);

            deliveryButton.setBackgroundColor(Color.WHITE);
            deliveryButton.setTextColor(Colors.PRIMARY);
        } else {
            if (!AppManager.getCurrentLocation().hasDeliveryInfo()) {
                deliveryNotice.setVisibility(View.VISIBLE);
                timeSelectionLayout.setVisibility(View.GONE);
            }
            deliveryButton.setBackgroundColor(Colors.PRIMARY);
            deliveryButton.setTextColor(Color.WHITE);

            pickUpButton.setBackgroundColor(Color.WHITE);
            pickUpButton.setTextColor(Colors.PRIMARY);
        }
        // Dates are reloaded because the open days can differ between pickup and delivery.
        loadLocationDates();
        if (locationDates.isEmpty()) {
            showClosedAlert();
            return;
        }

        // As soon as possible stays chosen; the first slot only fills the hours and the spinner.
        boolean asap = selectedTime == null;
        // refreshTimeSlots overwrites selectedTime with the first slot so updateHoursLabel has a
        // date to read; the saved flag restores null afterwards.
        refreshTimeSlots();
        updateHoursLabel();
        if (asap) {
            selectedTime = null;
        }
        updateTimeSpinner();
    }

    void selectFirstTime() {
        // Takes the first open date, loads that day's slots, then replaces the date with the first
        // slot. That day needs at least one slot, since get(0) on an empty list throws
        // IndexOutOfBoundsException.
        this.selectedTime = (Calendar) locationDates.get(0);
        loadSlotsForDay();
        this.selectedTime = (Calendar) availableTimes.get(0);
    }

    private void refreshTimeSlots() {
        selectFirstTime();
        // Keeps the date list's highlighted day in step with the new first slot.
        timeAdapter.setSelectedDate(this.selectedTime);
    }

    void updateTimeSpinner() {
        Calendar scheduledTime = null;
        int scheduledTimeIndex = 0;
        // Matches the cart's time against the slots by hour, minute and AM/PM only, so the date is
        // not compared. The last match wins, and no match leaves index 0. Example: a cart time of
        // 18:30 with slots 18:00, 18:30, 19:00 gives index 1.
        if (availableTimes.size() > 0 && Cart.getInstance().scheduledTime != null) {
            scheduledTime = Cart.getInstance().scheduledTime;

            for (int i = 0; i < availableTimes.size(); i++) {
                Calendar time = (Calendar) availableTimes.get(i);
                if (time.get(Calendar.HOUR_OF_DAY) == scheduledTime.get(Calendar.HOUR_OF_DAY)
                        && time.get(Calendar.MINUTE) == scheduledTime.get(Calendar.MINUTE)
                        && time.get(Calendar.AM_PM) == scheduledTime.get(Calendar.AM_PM)) {
                    scheduledTimeIndex = i;
                }
            }
        }

        List times = new ArrayList<>();

        // Spinner rows are built in availableTimes order, so a spinner index is also an index into
        // that list, which onItemSelected relies on.
        for (Calendar date : (ArrayList<Calendar>) availableTimes) {
            times.add(ScheduleUtils.formatTime(date));
        }
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, times);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


        this.timeSpinner.setAdapter(adapter);
        this.timeSpinner.setSelection(scheduledTimeIndex);
    }

    void loadSlotsForDay() {
        // Without a selected day, the previous availableTimes stays as it is.
        if (selectedTime == null) return;

        // For today, slots start from the location's current time. For another day they start from
        // a clone of selectedTime passed through clearTime, so selectedTime itself keeps its hour
        // and minute.
        Calendar time = AppManager.getCurrentLocation().getNow();
        boolean today = ScheduleUtils.isToday(selectedTime);
        if (!today) {
            time = ScheduleUtils.clearTime((Calendar) selectedTime.clone());
        }
        availableTimes = AppManager.getCurrentLocation().getSlots(Cart.orderType, time);
    }

    void updateHoursLabel() {
        StringBuilder titleText = new StringBuilder();
        // Reads selectedTime, so it must not be null here. Example: a delivery slot on a day other
        // than today gives the dayName result followed by " Delivery Hours". The detail is what
        // findHoursValue returns for that day name and the hours of the current order type.
        boolean today = ScheduleUtils.isToday(selectedTime);
        if (today) {
            titleText.append("Today");
        } else {
            titleText.append(ScheduleUtils.dayName(selectedTime.get(Calendar.DAY_OF_WEEK)));
        }
        if (Cart.orderType == Order.OrderType.PickUp) {
            titleText.append(" Pick Up Hours");
        } else {
            titleText.append(" Delivery Hours");
        }

        hoursTitle.setText(titleText.toString());
        hoursDetail.setText(ScheduleUtils.findHoursValue(ScheduleUtils.dayName(selectedTime.get(Calendar.DAY_OF_WEEK)),
                AppManager.getCurrentLocation().getHoursFor(Cart.orderType)));
    }

    @Override
    public void onDateSelected(Calendar date) {
        // Date taps are ignored whenever the cart already holds a scheduled time. Otherwise the
        // tapped day's first slot becomes the choice, so that day needs at least one slot.
        if (date == null) return;
        if (Cart.getInstance().scheduledTime != null) return;

        this.selectedTime = date;
        loadSlotsForDay();

        this.selectedTime = (Calendar) availableTimes.get(0);
        selectedTimeText.setText(ScheduleUtils.formatDateTime(this.selectedTime));
        updateHoursLabel();
        updateTimeSpinner();
    }

    void confirmSchedule() {
        // Delivery can't be confirmed until the location has delivery info; the alert leaves the
        // screen open.
        if (Cart.orderType == Order.OrderType.Delivery && !AppManager.getCurrentLocation().hasDeliveryInfo()) {
            AppUtils.buildAlertDialog(context, "Alert!", getString(R.string.delivery_info_required), "Ok").show();
            return;
        }
        // A null selectedTime also clears any earlier scheduled time, which records as soon as
        // possible.
        if (this.selectedTime != null) {
            Cart.getInstance().scheduledTime = selectedTime;
        } else {
            Cart.getInstance().scheduledTime = null;
        }
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.asapButton) {
            // INVISIBLE rather than GONE, so the schedule area keeps its space and the views below
            // it don't move.
            scheduleLayout.setVisibility(View.INVISIBLE);
            selectAsap();
        }
        if (view.getId() == R.id.scheduleButton) {
            scheduleLayout.setVisibility(View.VISIBLE);
            selectSchedule();
        }
        if (view.getId() == R.id.deliveryButton) {
            Cart.orderType = Order.OrderType.Delivery;
            // Switching service also resets the tip, to Constants.TIP_20 for delivery and
            // Constants.TIP_NONE for pickup, before dates and slots are reloaded for the new type.
            Cart.getInstance().setTipOption(Constants.TIP_20);
            updateServiceType();
        }
        if (view.getId() == R.id.pickUpButton) {
            Cart.orderType = Order.OrderType.PickUp;
            Cart.getInstance().setTipOption(Constants.TIP_NONE);
            updateServiceType();
        }
        if (view.getId() == R.id.action_button) {
            confirmSchedule();
        }
    }


    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
        int selectIndex = index;
        // While as soon as possible is chosen the spinner is hidden, and its calls after a reload
        // are ignored.
        if (selectedTime == null) selectIndex = -1;

        // Example: while as soon as possible is chosen, index 2 becomes -1 and nothing changes.
        // With a slot chosen, index 2 selects the third slot in availableTimes.
        if (selectIndex >= 0) {
            selectedTime = (Calendar) availableTimes.get(selectIndex);
            selectedTimeText.setText(ScheduleUtils.formatDateTime(selectedTime));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}

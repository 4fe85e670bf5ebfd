/*
 * Shows the current location's available dates for the cart's order type as a row of day buttons
 * and keeps one selected date. Binding highlights the row that matches selectedDate, or the first
 * row when nothing is selected. Tapping a day highlights it, clears the cart's scheduled time,
 * reports the day to the DateListener and rebinds every row so only the new choice stays
 * highlighted. setSelectedDate reloads the dates and rebinds.
 */
package app.checkout;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.cart.AppManager;
import app.cart.Cart;
import app.config.Colors;
import app.model.DateListener;
import app.order.ScheduleUtils;

import com.wl.usrapp.R;

import java.util.ArrayList;
import java.util.Calendar;

public class CalendarAdapter extends RecyclerView.Adapter{

	Context context;
	Calendar selectedDate;
	DateListener dateListener;
	/**
	 * Calendar entries in display order; an adapter position indexes straight into this list.
	 */
	ArrayList days;
	LayoutInflater inflater;

	public CalendarAdapter(Context context, Calendar selectedDate, DateListener dateListener)
	{
		this.context = context;
		this.selectedDate = selectedDate;
		this.dateListener = dateListener;
		days = AppManager.getCurrentLocation().getAvailableDates(Cart.orderType);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getItemCount() {
		return days.size();
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		DayViewHolder h = (DayViewHolder) holder;
		final Calendar day = (Calendar) days.get(position);
		h.dayButton.setText((String) DateFormat.format("d", day));
		String dayLabel = ScheduleUtils.isToday(day) ? "Today" : ScheduleUtils.dayName(day.get(Calendar.DAY_OF_WEEK));
		h.weekdayText.setText(dayLabel);

		// With no selection the first available date is drawn as selected. Passing null keeps
		// selectedDate null, so this default highlight is not stored as a choice.
		if (selectedDate == null && position == 0)  {
			highlightDay(h, null);
		} else {
			boolean selected = selectedDate != null && day != null && ScheduleUtils.isSameDay(selectedDate, day);
			if (selected) {
				highlightDay(h, day);
			} else {
				// unselect
				h.dayButton.setBackgroundColor(Color.WHITE);
				h.dayButton.setTextColor(Color.BLACK);
				h.weekdayText.setTextColor(Color.BLACK);
			}
		}

		h.dayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					highlightDay(h, day);
					// The scheduled time is cleared on every tap, even a tap on the day already
					// selected. The list is rebound after the listener runs, so the previously
					// highlighted row is repainted white.
					Cart.getInstance().scheduledTime = null;
					dateListener.onDateSelected(day);
					notifyDataSetChanged();
			}
		});
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.day_layout, parent, false);
		return new DayViewHolder(v);

	}

	public class DayViewHolder extends RecyclerView.ViewHolder {
		public TextView weekdayText;
		public Button dayButton;

		public DayViewHolder(View view)
		{
			super(view);
			weekdayText = (TextView) view.findViewById(R.id.weekdayText);
			dayButton = (Button) view.findViewById(R.id.dayBtn);
		}
	}

	public void setSelectedDate(Calendar date) {
		selectedDate = date;
		days.clear();
		// The dates are read again from the current location and order type, so a change to either
		// since construction shows after the rebind.
		days = AppManager.getCurrentLocation().getAvailableDates(Cart.orderType);
		notifyDataSetChanged();
	}

	/**
	 * Records date as the selection and colors only this holder; other rows are not touched, which
	 * is why the click handler rebinds the whole list afterwards.
	 */
	void highlightDay(DayViewHolder holder, Calendar date) {
		selectedDate = date;
		holder.dayButton.setBackgroundColor(Colors.PRIMARY);
		holder.dayButton.setTextColor(Color.WHITE);
		holder.weekdayText.setTextColor(Colors.PRIMARY);
	}
}

/*
 * Lists saved payment cards in a RecyclerView backed by PaymentCardAdapter. The add-card text and
 * the FAB both open AddCardDetailActivity with request code 100, and the list refreshes when that
 * returns RESULT_OK and again on every onResume. The header action button switches the adapter's
 * select mode, with its own label serving as the current state.
 */
package com.wl.usrapp;

import app.checkout.PaymentCardAdapter;

import app.config.Colors;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class PaymentCardListActivity extends BaseActivity {
    private Context context;

    PaymentCardAdapter cardAdapter;

    RecyclerView recyclerView;
    TextView addCardButton;

    @Override
    protected void toggleSelectMode() {
        // The label is the state: when it reads the edit text, it changes to cancel and select
        // mode turns on; any other label flips it back and turns select mode off.
        if (actionButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.action_edit))) {
            actionButton.setText(getResources().getString(R.string.cancel));
            cardAdapter.setSelectMode(true);
        } else {
            actionButton.setText(getResources().getString(R.string.action_edit));
            cardAdapter.setSelectMode(false);
        }
    }

    @Override
    protected void setupHeader() {
        super.setupHeader();
        navButton.setImageResource(R.drawable.back_arrow);
    }

    public void setupViews() {
        LinearLayout mainLayout = findViewById(R.id.mainLayout);
        View contentView = getLayoutInflater().inflate(R.layout.activity_payment_card_list, null);
        mainLayout.addView(contentView);

        recyclerView = findViewById(R.id.recycler_view);
        addCardButton = findViewById(R.id.add_card_button);
        addCardButton.setOnClickListener(this);

        final LinearLayoutManager llm = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(llm);

        cardAdapter = new PaymentCardAdapter(context, false);
        recyclerView.setAdapter(cardAdapter);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                llm.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);

        addCardButton.setTextColor(Colors.PRIMARY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // 100 matches the request code used when AddCardDetailActivity is launched in onClick;
            // other results are ignored.
            case 100:
                if (resultCode == RESULT_OK) {
                    cardAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.base_fab:
            case R.id.add_card_button:
                Intent intent = new Intent(context, AddCardDetailActivity.class);
                startActivityForResult(intent, 100);
                break;
            case R.id.action_button:
                toggleSelectMode();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // context must be set before setupViews, which passes it to the layout manager and the
        // adapter.
        this.context = this;
        setupViews();

        setTitles("Payment Cards", null);
        setNavMode(NavMode.Edit);

        setFabVisible(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // cardAdapter is assigned in onCreate; the null check only guards a resume that arrives
        // before that.
        if (cardAdapter != null) {
            cardAdapter.notifyDataSetChanged();
        }
    }
}

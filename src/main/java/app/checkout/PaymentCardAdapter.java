/*
 * Lists the signed-in user's saved payment cards, reading AddressRepository.getCards() on every
 * count and bind instead of holding its own list. Behaviour depends on the host. Inside
 * MyAccountActivity a row tap calls onPaymentCardClicked; elsewhere a tap makes the card the
 * selected payment method and rebinds. In selectMode each card row shows a delete button that
 * calls ApiService.deleteCard behind a progress dialog. The result is handled on the main thread
 * by refreshing the rows and, on the account screen, calling onCardDeleted.
 */
package app.checkout;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.cart.AddressRepository;
import app.cart.CurrentUser;
import app.dialogs.ProgressDialog;
import app.order.ApiService;
import app.order.AppUtils;

import app.callback.Callback;
import payment.PaymentCard;
import payment.PaymentMethod;

import com.wl.usrapp.LoginActivity;
import com.wl.usrapp.MyAccountActivity;
import com.wl.usrapp.R;

import java.util.ArrayList;

public class PaymentCardAdapter extends RecyclerView.Adapter {

    Context context;
    LayoutInflater inflater;
    boolean selectMode = false;

    public PaymentCardAdapter(Context context, boolean selectableMode) {
        super();
        this.context = context;
        this.selectMode = selectableMode;
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Compares the context's exact class name with MyAccountActivity's, so it is true only when
     * the context is that activity itself, not a subclass or a wrapper.
     */
    private boolean isMyAccount(){
        return context.getClass().getName().equals(MyAccountActivity.class.getName());
    }
    /**
     * Worked cases: logged out gives 1 row, and the account screen with 0 cards gives 1 row. Any
     * other host with 0 cards gives 0 rows, so the "No saved cards" branch below, with its cast to
     * MyAccountActivity, is reached only on the account screen.
     */
    @Override
    public int getItemCount() {
        // A single placeholder row when logged out or when the account screen has no cards
        return CurrentUser.getCurrent() == null||  (isMyAccount()&&AddressRepository.getCards().isEmpty())
                ? 1 : AddressRepository.getCards().size();
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }
    /**
     * Delete results are posted through this handler so the dialog, alert and rebind run on the
     * main thread, whatever thread delivers the callback.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CardViewHolder holder = (CardViewHolder) viewHolder;

        // Every branch sets the action button's visibility because holders are recycled and would
        // otherwise keep the previous row's state.
        if (CurrentUser.getCurrent() == null) {
            holder.actionButton.setVisibility(View.GONE);
            holder.cardText.setText("Please login to see payment cards");
        } else if (AddressRepository.getCards().isEmpty()) {
            holder.cardText.setText("No saved cards");
            holder.actionButton.setVisibility(View.GONE);
            holder.icon.setVisibility(View.VISIBLE);
            holder.cardText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MyAccountActivity)context).onPaymentCardClicked();
                }
            });
        } else {
            // The position indexes straight into the repository list, which here has
            // getItemCount() entries.
            PaymentCard card = AddressRepository.getCards().get(position);
            holder.cardText.setText(card.getLabel());
            if (isMyAccount()) {
                if (selectMode) {
                    holder.actionButton.setVisibility(View.VISIBLE);
                    holder.icon.setVisibility(View.GONE);
                } else {
                    holder.actionButton.setVisibility(View.GONE);
                    holder.icon.setVisibility(View.VISIBLE);
                    holder.cardText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((MyAccountActivity)context).onPaymentCardClicked();
                        }
                    });
                }
            } else {
                if (selectMode) {
                    holder.actionButton.setVisibility(View.VISIBLE);
                    holder.icon.setVisibility(View.GONE);
                } else {
                    holder.actionButton.setVisibility(View.GONE);
                    // Outside the account screen the icon becomes a checkmark, shown only for
                    // cards whose isUsable() is true.
                    holder.icon.setImageResource(R.drawable.ic_done);
                    holder.icon.setVisibility(card.isUsable() ? View.VISIBLE : View.GONE);
                }

                holder.cardText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The payment type is set to Card before the card is stored as selected.
                        // All rows are then rebound so their icons are recomputed.
                        AddressRepository.getPaymentMethod().setType(PaymentMethod.CardType.Card);
                        AddressRepository.setSelectedCard(card);
                        notifyDataSetChanged();
                    }
                });
            }

            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //delete card

                    ProgressDialog dialog = ProgressDialog.show(context, "", false, false, null);
                    // The dialog is shown before the session check and dismissed on both paths.
                    // Without a session token the user is sent to LoginActivity instead of the API
                    // being called.
                    if (CurrentUser.getCurrent() != null && CurrentUser.getCurrent().getSessionToken() != null) {

                        // card is the one bound when this listener was set, so its id names the
                        // card to delete.
                        ApiService.deleteCard(card.getId(), new Callback() {
                            @Override
                            public void onResult(ArrayList objects, String error) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                        if (null != error) {

                                            AppUtils.buildAlertDialog(context, "Error!", error, "Ok").show();
                                        }
                                        // Rebinds from repository state whether or not an error
                                        // came back.
                                        notifyDataSetChanged();

                                        // Only an account-screen host is told of the deletion.
                                        if (context instanceof MyAccountActivity) {

                                            ((MyAccountActivity) context).onCardDeleted();
                                        }
                                    }

                                });
                            }
                        });

                    } else {
                        dialog.dismiss();
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                    }
                }
            });
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates from the parent's context rather than the stored inflater.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_row_payment_card, parent, false);
        return new CardViewHolder(itemView);
    }
    /**
     * Rebinds every row so delete buttons and icons follow the new mode.
     */
    public void setSelectMode(boolean val) {
        this.selectMode = val;
        notifyDataSetChanged();
    }
    public class CardViewHolder extends RecyclerView.ViewHolder {
        public TextView cardText;
        public ImageView icon,actionButton;

        /**
         * Views are looked up once per holder; binding only changes their text, visibility and
         * listeners.
         */
        public CardViewHolder(View view) {
            super(view);
            cardText = view.findViewById(2131296336);
            icon = view.findViewById(2131296351);
            actionButton =view.findViewById(R.id.delete_button);
        }
    }
}

// Stand-in for the card processor (a billing service, not rebuilt here). It answers unpaid:
// every card and every charge is declined until a test's own call (POST /test/billing
// {"pay": true}) sets it to pay. It keeps nothing: cards are stored with the customer in Parse.
let paying = false;

function setPaying(value) {
  paying = value === true;
}

// A card as the app sends it: {number, expMonth, expYear, cvc}. Returns the stored form.
function addCard(card) {
  if (!paying) return { error: 'Your card was declined.' };
  const digits = String(card.number || '').replace(/\D/g, '');
  if (digits.length < 12) return { error: 'Your card number is incorrect.' };
  return {
    card: {
      id: 'card_' + Date.now().toString(36) + Math.random().toString(36).slice(2, 8),
      last4: digits.slice(-4),
      expMonth: Number(card.expMonth),
      expYear: Number(card.expYear),
    },
  };
}

function charge(amount, card) {
  if (!paying) return { error: 'Payment declined.' };
  if (!card) return { error: 'No payment card.' };
  if (!(amount > 0)) return { error: 'Invalid amount.' };
  return { chargeId: 'ch_' + Date.now().toString(36) };
}

module.exports = { setPaying, addCard, charge };

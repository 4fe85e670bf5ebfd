// Stand-in for the order web API that the app's OrderApi calls: POST /<Path> with
// {functionName, params, userId?, userSession?} and the X-WL-Web-Key header; replies
// {"data": ...} or {"error": {"message", "code"}}, code 209 when Parse does not know the session.
// The catalogue and coupons come from seed.json; orders and customers are kept in Parse (classes
// Order and Customer) through the server's own SDK with the master key; cards and payments go to
// the billing stand-in (billing.js).
const Parse = require('parse/node');
const billing = require('./billing');

const fail = (message, code = 141) => Object.assign(new Error(message), { code });

module.exports = (express, seed, webKey) => {
  const location = (id) => seed.locations.find((l) => l.objectId === id);
  // a coupon code is matched trimmed and in any case
  const findCoupon = (bizId, code) => seed.coupons.find((c) => c.bizId === bizId
    && c.couponCode.toLowerCase() === String(code || '').trim().toLowerCase());

  // the business's groups, or those of one location with their child groups
  function groupsFor({ bizId, locId }) {
    const groups = seed.groups.filter((g) => g.bizId === bizId);
    if (!locId) return groups;
    const ids = new Set((location(locId) || { groupIds: [] }).groupIds);
    let added = true;
    while (added) {
      added = false;
      for (const g of groups) {
        if (!ids.has(g.objectId) && g.parentGroup && ids.has(g.parentGroup.objectId)) {
          ids.add(g.objectId);
          added = true;
        }
      }
    }
    return groups.filter((g) => ids.has(g.objectId));
  }

  async function sessionUser({ userId, userSession }) {
    if (!userSession) return null;
    const session = await new Parse.Query(Parse.Session).equalTo('sessionToken', userSession)
      .include('user').first({ useMasterKey: true });
    if (!session || !session.get('user') || session.get('user').id !== userId) return null;
    if (session.get('expiresAt') && session.get('expiresAt') < new Date()) return null;
    return session.get('user');
  }

  async function userOrder(user, orderId) {
    const order = await new Parse.Query('Order').equalTo('userObjectId', user.id).get(orderId, { useMasterKey: true })
      .catch(() => null);
    if (!order) throw fail('Order not found.', 101);
    return order;
  }

  async function customerOf(user) {
    const id = user.get('cus_id');
    return id ? new Parse.Query('Customer').get(id, { useMasterKey: true }).catch(() => null) : null;
  }

  const customerJson = (c) => (c ? {
    id: c.id, name: c.get('name'), email: c.get('email'), phone: c.get('phone'), cards: c.get('cards') || [],
  } : { cards: [] });

  function orderLines(p) {
    const lines = [];
    for (let n = 0; n < p.itemCount; n++) {
      const item = seed.items.find((i) => i.objectId === p[`itemObjectId${n}`]);
      if (!item || item.live === false) throw fail(`An item of the order is not available.`);
      lines.push({
        itemObjectId: item.objectId, itemName: item.itemName, itemQty: p[`itemQty${n}`],
        itemOrderInst: p[`itemOrderInst${n}`], itemOptionCategories: p[`itemOptionCategories${n}`] || [],
      });
    }
    return lines;
  }

  const handlers = {
    BusinessDetail: {
      getAllLocations: ({ params }) => seed.locations.filter((l) => l.bizId === params.bizId),
    },
    GroupDetail: {
      getGroupDetails: ({ params }) => groupsFor(params),
    },
    ItemDetail: {
      getItemDetails: ({ params }) => {
        const ids = new Set(groupsFor(params).map((g) => g.objectId));
        return seed.items.filter((i) => ids.has(i.groupDetailPointer.objectId));
      },
    },
    Coupon: {
      validateCoupon: ({ params }) => {
        const coupon = findCoupon(params.bizId, params.couponCode);
        if (!coupon || (coupon.locIds && !coupon.locIds.includes(params.locId))) throw fail('Invalid coupon code.');
        if (coupon.minSubTotal && params.subTotal < coupon.minSubTotal) {
          throw fail(`This coupon needs a subtotal of at least $${coupon.minSubTotal.toFixed(2)}.`);
        }
        const data = { isCouponValid: true, couponCode: coupon.couponCode };
        if (coupon.percentOff) data.percentOff = coupon.percentOff;
        if (coupon.amountOff) data.amountOff = coupon.amountOff;
        return data;
      },
    },
    Order: {
      acceptPayment: async ({ params: p }, user) => {
        const loc = location(p.locationObjectId);
        if (!loc) throw fail('Unknown location.');
        const items = orderLines(p);
        const customer = await customerOf(user);
        const card = customer && (customer.get('cards') || []).find((c) => c.id === p.cardId);
        const payment = billing.charge(p.totalAmount, card);
        if (payment.error) throw fail(payment.error);

        const userInfo = p.orderType === 'Delivery'
          ? (({ name, phone, deliveryAddLine1, deliveryAddLine2, deliveryCity, deliveryState, deliveryZip }) =>
            ({ name, phone, deliveryAddLine1, deliveryAddLine2, deliveryCity, deliveryState, deliveryZip }))(p)
          : { name: user.get('name') || user.get('username'), phone: p.userPhone };
        const coupon = p.couponCode && findCoupon(loc.bizId, p.couponCode);
        const now = new Date();
        const order = new Parse.Object('Order');
        order.set({
          bizId: loc.bizId, userObjectId: user.id, locationDetailPointer: { objectId: loc.objectId },
          // with no constraint Parse on PostgreSQL answers a count with the table's estimate
          orderNum: 1001 + await new Parse.Query('Order').exists('orderNum').count({ useMasterKey: true }),
          orderState: 'Created', orderStateChanges: [{ orderState: 'Created', changedAt: now.toISOString() }],
          orderType: p.orderType, paymentType: p.paymentType, items, itemCount: items.length, itemsToPrep: p.itemsToPrep,
          subTotal: p.subTotal, taxes: p.taxes, serviceFee: p.serviceFee, tipAmount: p.tipAmount,
          deliveryFee: p.deliveryFee || 0, totalAmount: p.totalAmount, userInfo, orderInstructions: p.orderInstructions || '',
          isFavorite: false, deviceToken: p.deviceToken, chargeId: payment.chargeId,
        });
        if (coupon) {
          order.set('couponInfo', { couponCode: coupon.couponCode, percentOff: coupon.percentOff,
            amountOff: coupon.amountOff, discountAmount: p.discountAmount });
        }
        if (p.scheduledAt) order.set('scheduledAt', new Date(p.scheduledAt.iso));
        if (p.curbsidePickup) order.set('curbsidePickup', p.curbsidePickup);
        order.setACL(new Parse.ACL());
        await order.save(null, { useMasterKey: true });
        return { orderId: order.id, orderNum: order.get('orderNum') };
      },
      get: async ({ params }, user) => (await userOrder(user, params.objectId)).toJSON(),
      getPastOrders: async ({ params }, user) => {
        const orders = await new Parse.Query('Order').equalTo('userObjectId', user.id).equalTo('bizId', params.bizId)
          .descending('createdAt').limit(params.limit || 10).find({ useMasterKey: true });
        return orders.map((o) => o.toJSON());
      },
      markFavoriteOrder: async ({ params }, user) => {
        const order = await userOrder(user, params.orderId);
        order.set('isFavorite', params.isFavorite === true);
        await order.save(null, { useMasterKey: true });
        return { objectId: order.id, isFavorite: order.get('isFavorite'), updatedAt: order.updatedAt.toISOString() };
      },
    },
    UserAccount: {
      findCustomerData: async ({ params }, user) => {
        const customer = await customerOf(user);
        if (params.customerId && (!customer || customer.id !== params.customerId)) throw fail('Customer not found.', 101);
        return customerJson(customer);
      },
      createCustomer: async ({ params }, user) => {
        const added = billing.addCard(params.card || {});
        if (added.error) throw fail(added.error);
        const customer = (await customerOf(user)) || new Parse.Object('Customer');
        customer.set({ userId: user.id, name: params.name, email: params.email, phone: params.phone });
        customer.set('cards', [...(customer.get('cards') || []), added.card]);
        customer.setACL(new Parse.ACL());
        await customer.save(null, { useMasterKey: true });
        if (user.get('cus_id') !== customer.id) {
          user.set('cus_id', customer.id);
          await user.save(null, { useMasterKey: true });
        }
        return customerJson(customer);
      },
      deletePaymentMethod: async ({ params }, user) => {
        const customer = await customerOf(user);
        const cards = customer ? customer.get('cards') || [] : [];
        if (!cards.some((c) => c.id === params.cardId)) throw fail('Card not found.', 101);
        customer.set('cards', cards.filter((c) => c.id !== params.cardId));
        await customer.save(null, { useMasterKey: true });
        return customerJson(customer);
      },
    },
  };
  const needsUser = new Set(['Order', 'UserAccount']);

  const router = express.Router();
  router.use(express.json());
  router.post('/:path', async (req, res) => {
    const reply = (error, data) => res.json(error ? { error: { message: error.message, code: error.code || 141 } } : { data });
    try {
      if (req.get('X-WL-Web-Key') !== webKey) throw fail('Unknown web key.', 119);
      const body = req.body || {};
      const fn = (handlers[req.params.path] || {})[body.functionName];
      if (!fn) throw fail(`Unknown function ${req.params.path}.${body.functionName}.`);
      const user = needsUser.has(req.params.path) ? await sessionUser(body) : null;
      if (needsUser.has(req.params.path) && !user) throw fail('Invalid session token', 209);
      reply(null, await fn({ ...body, params: body.params || {} }, user));
    } catch (error) {
      reply(error);
    }
  });
  return router;
};

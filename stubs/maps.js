// Stand-in for Google's Maps web services (geocoding and distance matrix), in Google's reply
// shape. Places come from the small gazetteer "places" of seed.json: a query matches a place
// whose zip code, or "city" or "city state" (case ignored), it contains. Distances are
// great-circle distances in metres.
const EARTH_RADIUS_M = 6371008.8;

function findPlace(places, text) {
  const query = String(text || '').toLowerCase();
  const byZip = places.find((p) => new RegExp(`\\b${p.zip}\\b`).test(query));
  if (byZip) return byZip;
  // the longest name first, so "Springfield Airport" wins over "Springfield"
  return [...places].sort((a, b) => b.name.length - a.name.length)
    .find((p) => query.includes(p.name.toLowerCase()) || query.includes(`${p.city} ${p.state}`.toLowerCase()));
}

// "lat,lng" or a place name
function toPoint(places, text) {
  const m = /^\s*(-?\d+(\.\d+)?)\s*,\s*(-?\d+(\.\d+)?)\s*$/.exec(text || '');
  if (m) return { lat: Number(m[1]), lng: Number(m[3]) };
  return findPlace(places, text);
}

function distanceMeters(a, b) {
  const rad = (d) => (d * Math.PI) / 180;
  const h = Math.sin(rad(b.lat - a.lat) / 2) ** 2
    + Math.cos(rad(a.lat)) * Math.cos(rad(b.lat)) * Math.sin(rad(b.lng - a.lng) / 2) ** 2;
  return Math.round(2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(h)));
}

function geocode(places, address) {
  const place = findPlace(places, address);
  if (!place) return { results: [], status: 'ZERO_RESULTS' };
  return {
    status: 'OK',
    results: [{
      formatted_address: `${address}, ${place.city}, ${place.state} ${place.zip}, USA`,
      geometry: { location: { lat: place.lat, lng: place.lng }, location_type: 'APPROXIMATE' },
      address_components: [
        { long_name: place.city, short_name: place.city, types: ['locality', 'political'] },
        { long_name: place.state, short_name: place.state, types: ['administrative_area_level_1', 'political'] },
        { long_name: place.zip, short_name: place.zip, types: ['postal_code'] },
      ],
    }],
  };
}

function distanceMatrix(places, origins, destinations) {
  const split = (s) => String(s || '').split('|');
  const rows = split(origins).map((o) => ({
    elements: split(destinations).map((d) => {
      const from = toPoint(places, o);
      const to = toPoint(places, d);
      if (!from || !to) return { status: 'NOT_FOUND' };
      const meters = distanceMeters(from, to);
      return {
        status: 'OK',
        distance: { text: `${(meters / 1609.344).toFixed(1)} mi`, value: meters },
        duration: { text: `${Math.round(meters / 600)} mins`, value: Math.round(meters / 10) },
      };
    }),
  }));
  return { status: 'OK', origin_addresses: split(origins), destination_addresses: split(destinations), rows };
}

module.exports = (express, seed, apiKey) => {
  const router = express.Router();
  router.use((req, res, next) => (req.query.key === apiKey ? next()
    : res.json({ status: 'REQUEST_DENIED', error_message: 'The provided API key is invalid.', results: [], rows: [] })));
  router.get('/geocode/json', (req, res) => res.json(geocode(seed.places, req.query.address)));
  router.get('/distancematrix/json', (req, res) =>
    res.json(distanceMatrix(seed.places, req.query.origins, req.query.destinations)));
  return router;
};

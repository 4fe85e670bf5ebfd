/*
 * Parses a tax configuration holding lastId and a taxRates array, and indexes each rate by its
 * integer id for lookup. getRate falls back to 0.0 when no rate has the id.
 */
package app.cart;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaxConfig {
    private Map taxRates = new HashMap();
    private final int lastId;

    /**
     * A missing lastId or taxRates, or a rate entry missing id, name or rate, throws from the
     * constructor. When two entries share an id, the later one wins.
     */
    public TaxConfig(JSONObject json) throws JSONException {
        this.lastId = json.getInt("lastId");

        JSONArray taxRateArray = json.getJSONArray("taxRates");
        for(int i = 0; i < taxRateArray.length(); ++i) {
            JSONObject taxRateJSON = taxRateArray.getJSONObject(i);
            TaxConfig.TaxRate taxRate = new TaxConfig.TaxRate(taxRateJSON);
            // The keys are boxed Integers, which matches the boxing of the int passed to get in
            // findRate.
            this.taxRates.put(taxRateJSON.getInt("id"), taxRate);
        }

    }

    /**
     * Example: getRate(7) with no entry 7 returns 0.0, which cannot be told apart from a stored
     * rate of 0; use findRate to tell the two apart.
     */
    public Double getRate(int id) {
        TaxConfig.TaxRate taxRate = this.findRate(id);
        return taxRate == null ? 0.0 : taxRate.getRate();
    }

    public TaxConfig.TaxRate findRate(int id) {
        return ((TaxConfig.TaxRate)this.taxRates.get(id));
    }

    public boolean hasRates() {
        return taxRates.size() > 0;
    }

    public static class TaxRate {
        private final int id;
        private final String name;
        private final String description;
        private final double rate;

        public TaxRate(JSONObject json) throws JSONException {
            id = json.getInt("id");
            name = json.getString("name");
            description = json.optString("description");
            rate = json.getDouble("rate");
        }

        public double getRate() {
            return rate;
        }
    }
}

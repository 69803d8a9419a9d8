/*
 * Gson maps the answer's GenerateEHICResult object onto GeneratedEHICResult, and its ResponseCode
 * and InsuranceCards keys fill the nested fields.
 */
package iak.mobile.rest;

import com.google.gson.annotations.SerializedName;

import iak.mobile.db.dataObjects.InsuranceCard;

import java.util.List;

/**
 * Result of the EHIC generation
 */
public class EHICResponse {

    /**
     * Null when the answer lacks the GenerateEHICResult key; inside that object, a missing
     * ResponseCode leaves 0 and missing InsuranceCards leaves null.
     */
    @SerializedName("GenerateEHICResult")
    private GeneratedEHICResult generatedEHIC;

    public GeneratedEHICResult getGeneratedEHIC() {
        return generatedEHIC;
    }

    public static class GeneratedEHICResult {

        @SerializedName("ResponseCode")
        private int responseCode;

        @SerializedName("InsuranceCards")
        private List<InsuranceCard> insuranceCards;

        public int getResponseCode() {
            return responseCode;
        }

        public List<InsuranceCard> getInsuranceCards() {
            return insuranceCards;
        }
    }
}

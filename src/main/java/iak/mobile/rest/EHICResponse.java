package iak.mobile.rest;

import com.google.gson.annotations.SerializedName;

import iak.mobile.db.dataObjects.InsuranceCard;

import java.util.List;

/**
 * Result of the EHIC generation
 */
public class EHICResponse {

    @SerializedName("GenerateEHICResult")
    private GeneratedEIHCResult generatedEIHC;

    public GeneratedEIHCResult getGeneratedEIHC() {
        return generatedEIHC;
    }

    public static class GeneratedEIHCResult {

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

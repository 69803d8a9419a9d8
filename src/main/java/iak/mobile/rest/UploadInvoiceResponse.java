/*
 * Gson model of the upload answer: the nested UploadInvoiceResult object carries the numeric
 * ResponseCode.
 */
package iak.mobile.rest;

import com.google.gson.annotations.SerializedName;

/**
 * Result of the invoice upload
 */
public class UploadInvoiceResponse {

    @SerializedName("UploadInvoiceResult")
    private UploadInvoiceResult uploadInvoiceResult;

    /**
     * Returns null when the answer has no UploadInvoiceResult; a missing ResponseCode reads as 0.
     */
    public UploadInvoiceResult getUploadInvoiceResult() {
        return uploadInvoiceResult;
    }

    public static class UploadInvoiceResult {

        @SerializedName("ResponseCode")
        private int responseCode;

        public int getResponseCode() {
            return responseCode;
        }
    }
}

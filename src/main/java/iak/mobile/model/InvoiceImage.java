package iak.mobile.model;

import com.google.gson.annotations.SerializedName;

/**
 * Invoice photo sent to the gateway (UploadInvoice)
 */
public class InvoiceImage {

    @SerializedName("Name")
    private final String name;

    @SerializedName("Image")
    private final String image;

    @SerializedName("Member")
    private final String member;

    @SerializedName("Total")
    private final int total;

    @SerializedName("Accident")
    private final boolean accident;

    @SerializedName("Collective")
    private final String collective;

    @SerializedName("PhotoFromAlbum")
    private final boolean photoFromAlbum;

    /**
     * @param name           file name of the invoice
     * @param image          base64 JPEG image
     * @param member         insured person the invoice is for
     * @param total          invoice total
     * @param accident       whether the invoice is about an accident
     * @param collective     collective number
     * @param photoFromAlbum whether the photo comes from the photo album
     */
    public InvoiceImage(String name, String image, String member, int total, boolean accident, String collective, boolean photoFromAlbum) {
        this.name = name;
        this.image = image;
        this.member = member;
        this.total = total;
        this.accident = accident;
        this.collective = collective;
        this.photoFromAlbum = photoFromAlbum;
    }
}

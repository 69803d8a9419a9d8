/*
 * Copies the member, album-photo value, insured number, and image and thumbnail paths from the
 * DeclarationGlobal singleton into one row. It then saves that row through IAKdbManage's not-sent
 * invoice store, opening the database before the save and closing it after.
 */
package iak.mobile.utils;

import android.content.ContentValues;
import android.content.Context;

import iak.mobile.db.IAKdbManage;
import iak.mobile.icmobile.DeclarationGlobal;

public class ArchiveUtils {

    public static void AddToNotSentArchive(Context context) {
        IAKdbManage db;
        db = new IAKdbManage(context);
        db.open();

        // Keys are the column names passed to SaveInvoiceNotSent as they stand, including the
        // spelling PhotoFormAlbum.
        ContentValues values = new ContentValues();
        values.put("Member", DeclarationGlobal.getInstance().getMember());
        values.put("PhotoFormAlbum", DeclarationGlobal.getInstance().getPhotoFromAlbum());
        values.put("InsuredNumber", DeclarationGlobal.getInstance().getInsuredNumber());
        values.put("ImagePath", DeclarationGlobal.getInstance().getImage());
        values.put("ImagePathThumbinal", DeclarationGlobal.getInstance().getImage_thumbinal());
        db.SaveInvoiceNotSent(values);
        db.close();
    }
}

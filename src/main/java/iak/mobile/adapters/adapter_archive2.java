/*
 * Shows the same archived-invoice rows but without a send date, and deletes on a single tap with
 * no confirmation. A tap removes the Archive row whose _id is in the row's map, then removes that
 * entry from the list passed to the constructor and refreshes the view. getItem returns the row's
 * map itself, so callers can read its keys directly.
 */
package iak.mobile.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import iak.icmobile.R;
import iak.mobile.db.IAKdbManage;

import java.util.ArrayList;
import java.util.HashMap;

public class adapter_archive2 extends BaseAdapter 
{
    private Activity activity;
    private LayoutInflater inflater=null;
    
	public adapter_archive2(Activity a, ArrayList<HashMap<String, String>> d)
	{
		activity = a;
		Archive_data=d;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return Archive_data.size();
	}

	public Object getItem(int position) {
		return Archive_data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) 
	{
    	// A recycled convertView is reused; image, name and listener are set on every call so a
    	// recycled row shows the current entry.
    	View vi=convertView;
		if(convertView==null)
		{
			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(R.layout.adapter_archive_row_view, null);
		}
		
		 ImageButton bt_delete_single_invoice = (ImageButton) vi.findViewById(R.id.adapter_archive_delete);
		 TextView tv_name = (TextView) vi.findViewById(R.id.adapter_archive_name);
		 ImageView iv_foto = (ImageView) vi.findViewById(R.id.adapter_archive_image);
		 
		 HashMap<String, String> listbind = Archive_data.get(position);
			
			 // A missing or unreadable image path yields a null bitmap, which clears the
			 // thumbnail.
			 Bitmap bmp = BitmapFactory.decodeFile(listbind.get("ImagePath"));
			 iv_foto.setImageBitmap(bmp);
	      
			 tv_name.setText(listbind.get("Name"));
			 
			 final HashMap<String, String> finalListbind = listbind;
	      
		bt_delete_single_invoice.setOnClickListener(new View.OnClickListener() {

			// The database delete runs before the list removal, so if DeleteSingleInvoice throws,
			// the entry stays in the list.
			public void onClick(View v) {
				// remove item from db
				String id = finalListbind.get("_id");
				IAKdbManage db = new IAKdbManage(activity);
				db.open();
				db.DeleteSingleInvoice(id);
				Archive_data.remove(position);
				notifyDataSetChanged();
				db.close();
				notifyDataSetChanged();
			}

		});
			
		notifyDataSetChanged();
	
		return vi;
	}
	private ArrayList<HashMap<String, String>> Archive_data;
	IAKdbManage db;

}

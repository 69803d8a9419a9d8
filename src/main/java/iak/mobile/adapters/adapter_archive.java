/*
 * Backs a list of archived invoices, where each row is a map with the keys Name, ImagePath,
 * SendDate and _id. Each row view shows the image loaded from ImagePath, the name and the send
 * date. The row's delete button opens a two-button dialog. Confirming it deletes the matching
 * Archive row through IAKdbManage, removes the entry at that position from the list and refreshes
 * the view. The list is stored as passed in, not copied, so removals here also change the caller's
 * list.
 */
package iak.mobile.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import iak.icmobile.R;
import iak.mobile.db.IAKdbManage;

import java.util.ArrayList;
import java.util.HashMap;

public class adapter_archive extends BaseAdapter 
{
    private Activity activity;
    private Context context;
    private LayoutInflater inflater=null;
    
	/**
	 * The activity supplies the inflater and the database context for deletions, while the
	 * separate context builds the dialog and reads its strings.
	 */
	public adapter_archive(Activity a, ArrayList<HashMap<String, String>> d,
			Context context) {
		activity = a;
		this.context = context;
		Archive_data=d;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}

	public int getCount() {
		return Archive_data.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		
			// A recycled convertView is reused, so every field below is set on each call;
			// otherwise a recycled row would keep the previous row's text and image.
			View vi=convertView;
			
			if(convertView==null)
				vi = inflater.inflate(R.layout.adapter_archive_row_view, null);
			
		 ImageButton bt_delete_single_invoice = (ImageButton) vi.findViewById(R.id.adapter_archive_delete);
			 TextView tv_name = (TextView) vi.findViewById(R.id.adapter_archive_name);
			 ImageView iv_foto = (ImageView) vi.findViewById(R.id.adapter_archive_image);
			 TextView tv_date = (TextView) vi.findViewById(R.id.adapter_archive_date);
			 
			 HashMap<String, String> listbind = Archive_data.get(position);
				
				 // decodeFile reads the image at full size from the stored path and returns null
				 // when it cannot decode it, which leaves the ImageView empty.
				 Bitmap bmp = BitmapFactory.decodeFile(listbind.get("ImagePath"));
				 iv_foto.setImageBitmap(bmp);
		      
					tv_name.setText(listbind.get("Name"));
					
					try
					{
						tv_date.setText(listbind.get("SendDate"));
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					
					// Made final so the click listeners below can read this row's map, including
					// its _id.
					final HashMap<String, String> finalListbind = listbind;
					
					bt_delete_single_invoice.setOnClickListener(new View.OnClickListener() 
					{
						public void onClick(View v) 
						{
							// A new dialog is built per click; FEATURE_NO_TITLE has to be
							// requested before setContentView, or the window rejects it.
							final Dialog dialog = new Dialog(context);
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setContentView(R.layout.custom_alert_dialog_two_buttons);
							dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

							final TextView tv_message = (TextView) dialog
									.findViewById(R.id.dialog_two_buttons_alert_text);
							tv_message.setText(context.getResources().getString(R.string.removal_note));

							final Button bt_positive = (Button) dialog
									.findViewById(R.id.dialog_two_buttons_positive);
							bt_positive.setText(context.getResources()
									.getString(R.string.remove), TextView.BufferType.NORMAL);
							bt_positive.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									
									String id = finalListbind.get("_id");
									
									// Opens a writable database just for this delete and closes it
									// afterwards; DeleteSingleInvoice matches this value against
									// the Archive _id column.
									IAKdbManage db = new IAKdbManage(activity);
									db.open();
									
									db.DeleteSingleInvoice(id);
									
									
									db.close();
									Log.d("/// LIST POSITION", ""+position);
									finalListbind.remove(Integer.valueOf(position));
									// Removing by index shifts every later entry down by one, and
									// notifyDataSetChanged makes the list rebind rows so their
									// positions line up again.
									Archive_data.remove(position);
									notifyDataSetChanged();
									
									 
									dialog.dismiss();
								}
							});
							final Button bt_negative = (Button) dialog
									.findViewById(R.id.dialog_two_buttons_negative);
							bt_negative.setText(context.getResources()
									.getString(R.string.btn_break), TextView.BufferType.NORMAL);
							bt_negative.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
							dialog.show();

							// Set after show(), copying the current attributes so only width and
							// height change; the dialog spans the full width and fits its content
							// height.
							WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
							Window window = dialog.getWindow();
							lp.copyFrom(window.getAttributes());
							lp.width = WindowManager.LayoutParams.MATCH_PARENT;
							lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
							window.setAttributes(lp);
						}
					});
			 
			notifyDataSetChanged();
	
		return vi;
	}
	private ArrayList<HashMap<String, String>> Archive_data;
	IAKdbManage db;
	
	

}

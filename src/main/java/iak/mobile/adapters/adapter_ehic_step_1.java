/*
 * Lists relatives as read-only rows of name and date, read from the Name and Date keys of each map
 * in the supplied list.
 */
package iak.mobile.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import iak.icmobile.R;

import java.util.ArrayList;
import java.util.HashMap;

public class adapter_ehic_step_1 extends BaseAdapter 
{
    private Activity activity;
    private LayoutInflater inflater=null;
    
	public adapter_ehic_step_1(Activity a, ArrayList<HashMap<String, String>> d)
	{
		activity = a;
		Relative_data=d;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return Relative_data.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A new row is inflated on every call and convertView is ignored, so nothing from an earlier
	 * row can carry over into this one.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) 
	{	View vi=inflater.inflate(R.layout.adapter_ehic_step1_row_view, null);

		TextView tv_name = (TextView) vi.findViewById(R.id.adapter_ehic_step1_name);
		TextView tv_date = (TextView) vi.findViewById(R.id.adapter_ehic_step1_date);
		 
		HashMap<String, String> listbind = Relative_data.get(position);

		tv_name.setText(listbind.get("Name"));
		tv_date.setText(listbind.get("Date"));
		
		return vi;
	}
	private ArrayList<HashMap<String, String>> Relative_data;
	

}

package iak.mobile.icmobile;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Adapter of the spinner items; textViewResourceId 0 means the item layout is itself the TextView
 */
public class ikArrayAdapter extends ArrayAdapter<String>
{
	public ikArrayAdapter(Context context, int resource, List<String> objects, int textViewResourceId)
	{
		super(context, resource, textViewResourceId, objects);
	}
}

/*
 * Extends the section-aware list adapter so that rows can also show CheckboxObject values as
 * checkboxes. Section rows are passed to the parent adapter. Every other row is drawn here from
 * cell_layout, mapping each from key to its to view by the value's type: String as text, Integer
 * as an image resource, and CheckboxObject as a checkbox.
 */
package it.milato.vini.android.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckboxAdapter extends SectionSimpleAdapter
{
	public static String CHECKBOX = "checkbox";

	public CheckboxAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			               String[] from, int[] to)
	{
		super(context, data, resource, from, to);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		HashMap<String, Object> mapSource = dataAdapter.get(position);

		// Only rows with a SECTION key go to the parent. Rows carrying HEADER or FOOTER are drawn
		// here as ordinary cells.
		if (!mapSource.containsKey(SECTION))
		{
			// A fresh view is inflated on every call; convertView is not reused.
			View view = layoutInflater.inflate(this.cell_layout, null);

			for (int i = 0; i < this.from.length; i++)
			{
				if (mapSource.get(this.from[i]) instanceof String)
				{
					((TextView) view.findViewById(to[i])).setText((String) mapSource.get(this.from[i]));
				}

				if (mapSource.get(this.from[i]) instanceof Integer)
				{
					((ImageView) view.findViewById(to[i])).setImageResource((Integer) mapSource.get(from[i]));
				}

				if (mapSource.get(this.from[i]) instanceof CheckboxObject)
				{
					CheckboxObject support = (CheckboxObject)mapSource.get(from[i]);

					CheckBox cb = ((CheckBox) view.findViewById(to[i]));
					cb.setChecked(support.getChecked());
					// Turning off clickability means touches don't change the box. Its state comes
					// only from the CheckboxObject.
					cb.setClickable(false);
				}
			}

			return view;
		}

		return super.getView(position, convertView, parent);
	}
}
